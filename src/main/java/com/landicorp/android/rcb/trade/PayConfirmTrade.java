/*
 * Sends a payment-confirmation request that points back to an earlier trade by its trace number,
 * transaction type and entry mode, with bank, account and business details written straight into
 * sendTradeData before the trade starts. When the POS time arrives, it stamps the date and time
 * and connects to the server, and the base flow then runs the MAC, send and receive steps. A reply
 * with code 00 is reported as a result, and code 96 restarts the whole trade. Failures before
 * completion reconnect, and both retry paths share one counter, so together they retry at most
 * three times.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;

import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * 付款确认交易
 * 
 *
 */
public class PayConfirmTrade extends BaseTrade {

	
	
	/**
	 * 业务代码
	 * @param businessCode
	 */
	public void setBusinessCode(String businessCode) {
		sendTradeData.setBusiness_code(businessCode);
	}
	
	/**
	 * 付款确认交易的参数。
	 * @param bankName
	 * @param accountName
	 * @param holder_name
	 * @param id_no
	 * @param note
	 */
	public void setPayConfirmTradeParam(	String bankName,
											String accountName,
											String holder_name,
											String id_no,
											String note){
		sendTradeData.setBank_name(bankName);
		sendTradeData.setAccount_name(accountName);
		sendTradeData.setHolder_name(holder_name);
		sendTradeData.setNote(note);
		sendTradeData.setId_no(id_no);

	}
	
	/**
	 * 原交易类型
	 * @param type
	 */
	public void setOldTransactionType(int type){
		sendTradeData.setOld_trans_type(type);
	}
	/**
	 * 原交易流水号
	 * @param oldTrace
	 */
	public void setOldTrace(int oldTrace){
		sendTradeData.setOld_trace(oldTrace);
	}
	
	public void setEntryMode(String entryMode){
		sendTradeData.setEntryMode(entryMode);
	}
	
	public PayConfirmTrade(DeviceInfo deviceInfo,Context context,ServerMode serverModel) {
		super(deviceInfo,context,serverModel);
		TAG = "AutoVOIDTrade";

	}
	
	
	//------------------------------------------------
	//--------------------delegate func---------------
	//------------------------------------------------
	@Override
	public void onGetDateTime(String dateTime) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
		}
		// Expects at least 8 characters: the first 8 become the POS date and the rest the time, so
		// a 14-character value gives an 8-character date and a 6-character time. A shorter string
		// throws StringIndexOutOfBoundsException.
		sendTradeData.setPos_date(dateTime.substring(0,8)); //pos日期
		sendTradeData.setPos_time(dateTime.substring(8));	//pos时间
		connectServer(); 									//连接服务器并完成后续交易
	}
	
	

	//------------------------------------------------
	//-------------- packaging --------------
	
	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {

		disconnectServer();
		finishTrade();
		TradeResult tradeResult = new RechargeResult();
		// serverReturnCode must not be null. Only 00 builds a result; the other branches return
		// early, so onTradeResult is never reached for them.
		if (serverReturnCode.equalsIgnoreCase("00")) {
			tradeResult.setTrans_type(tradeType);
			tradeResult.setServerReturnCode(serverReturnCode);
			if (serverReturnCode.equalsIgnoreCase("00")) {
				tradeResult.setResultDescription("交易成功");
				tradeResult.setFailedDescription(null);
			} else {
				tradeResult.setResultDescription(recvTradeData
						.getReturn_describe());
				tradeResult.setFailedDescription(null);
			}
			tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
			tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
			tradeResult.setRetriRefNum(recvTradeData.getRetriRefNum());
			tradeResult.setPsam_no(recvTradeData.getPsam_no());
			tradeResult.setMerchant_name(recvTradeData.getMerchant_name());
			tradeResult.setTransDate(sendTradeData.getHost_date());
			tradeResult.setTransTime(sendTradeData.getHost_time());
		} else if(serverReturnCode.equalsIgnoreCase("96") && (tryTimes++)<3){
			// finishTrade has closed the reader, which the retry needs for its MAC: the retry
			// opens it again, and only its own outcome is reported
			aipReader.setReaderDelegate(this);
			// tryTimes is raised only when the code is 96, because && short-circuits. Starting
			// from 0, this branch restarts at most three times before the code falls through to
			// onTradeFailed.
			startTrade();
			return;
		} else {
			if (mOnTradeFinishListener != null) {
				mOnTradeFinishListener.onTradeFailed(serverReturnCode, recvTradeData.getReturn_describe());
			}
			return;
		}

		if (mOnTradeFinishListener != null) {
			mOnTradeFinishListener.onTradeResult(tradeResult);
		}
	}

	@Override
	protected boolean isNeedCalMac() {
		// Requests and replies both go through reader MAC steps, since the base flow checks this
		// on connect and again on receipt.
		return true;
	}

	
	//------------失败后重试3次-----------
	protected int tryTimes = 0;
	@Override
	protected void tradeFailedProcess(String errorCode) {
		// The post-increment compares the old value, so counts 0, 1 and 2 reconnect and the log
		// shows 1, 2 and 3. Restarts already taken for code 96 leave fewer reconnects here.
		if(tryTimes++<3){
			log("Try Times:"+tryTimes+" Timeout:"+timeout);
			connectServer();
		}else{
			super.tradeFailedProcess(errorCode);
		}
	}
}
