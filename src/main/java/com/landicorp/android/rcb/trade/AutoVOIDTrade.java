/*
 * Reverses an earlier transaction, identified by its old trace and old transaction type, through
 * the BaseTrade flow with a MAC. When the POS time arrives it stamps the request and connects. The
 * server reply reaches tradeCompleteProcess and connection failures reach tradeFailedProcess, and
 * both may retry. Callers set the old trace, old type and trade type before start, as
 * CashReceiptsTrade does.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;

import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.robert.comm.api.DeviceInfo;

public class AutoVOIDTrade extends BaseTrade {
	protected static int 					timeout;
	protected static String 				ip;
	protected static int 					port;
	protected static  String				certificate;
	protected static  String				password;

	/**
	 * One counter serves both retry paths: return code 96 retries while it is below 10 and
	 * connection failures retry while it is below 3, so retries of either kind use up the other's
	 * budget.
	 */
	protected int 							tryTimes = 0;

	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	public AutoVOIDTrade(DeviceInfo aipDevice, Context context, ServerMode serverMode) {
		super(aipDevice, context, serverMode);
		TAG = "AutoVOIDTrade";
		tryTimes = 0;
	}

	public void setBusinessCode(String businessCode){
		sendTradeData.setBusiness_code(businessCode);
	}

	public void setOldTransactionType(int value){
		sendTradeData.setOld_trans_type(value);
	}

	public void setOldTrace(int oldTrace) {
		sendTradeData.setOld_trace(oldTrace);
	}

	@Override
	public void onGetDateTime(String s) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
		}
		// The first eight characters of s become the date and the rest the time. A string shorter
		// than eight characters throws StringIndexOutOfBoundsException. Both fields must be set
		// before connectServer sends the request.
		sendTradeData.setPos_date(s.substring(0, 8));
		sendTradeData.setPos_time(s.substring(8));
		connectServer();
	}

	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		disconnectServer();
		finishTrade();
		TradeResult tradeResult = new RechargeResult();

		// A null or non-"00" code is reported as a failure, once the retries are used up.
		if (serverReturnCode == null || !serverReturnCode.equalsIgnoreCase("00")) {
			// Return code "96" triggers a retry, at most 10 times. finishTrade has closed the
			// reader, which the retry needs for its MAC, so the retry opens it again.
			if ("96".equalsIgnoreCase(serverReturnCode) && (tryTimes++) < 10) {
				aipReader.setReaderDelegate(this);
				startTrade();
			} else if (mOnTradeFinishListener != null) {
				mOnTradeFinishListener.onTradeFailed(serverReturnCode, recvTradeData.getReturn_describe());
			}
			return;
		} else {
			tradeResult.setTrans_type(tradeType);
			// 设置服务端返回码
			tradeResult.setServerReturnCode(serverReturnCode);

			if(serverReturnCode.equalsIgnoreCase("00")){
				tradeResult.setResultDescription("冲正成功");
				tradeResult.setFailedDescription(null);
			}
			else{
				tradeResult.setResultDescription("冲正失败");
				tradeResult.setFailedDescription(null);
			}

			tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
			tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
			tradeResult.setRetriRefNum(recvTradeData.getRetriRefNum());
			tradeResult.setPsam_no(recvTradeData.getPsam_no());
			tradeResult.setMerchant_name(recvTradeData.getMerchant_name());
			// The result's date and time come from the sent request's host fields, not from the
			// reply.
			tradeResult.setTransDate(sendTradeData.getHost_date());
			tradeResult.setTransTime(sendTradeData.getHost_time());
		}

		if (mOnTradeFinishListener != null) {
			mOnTradeFinishListener.onTradeResult(tradeResult);
		}
	}

	@Override
	protected void tradeFailedProcess(String errorReason) {
		// The post-increment compares the old value: starting from 0, the calls made at 0, 1 and 2
		// reconnect, and the fourth call falls through to the base failure handling.
		if (tryTimes++ < 3) {
			log("Try Times:" + tryTimes + " Timeout:" + timeout);
			connectServer();
		} else {
			super.tradeFailedProcess(errorReason);
		}
	}
}
