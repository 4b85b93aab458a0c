/*
 * Runs a cash-out trade that only accepts the card whose number was given through
 * setWithdrawlCardNo, and returns the result through an OnWithdrawalFinishListener. After start()
 * the base flow calls onWaitingCard, which requests the PAN. onGetPAN compares it and sends IC
 * cards down the EMV path (onEMVProcess, then onEMVContinueTradeCompleted) and magnetic cards down
 * the track path (onGetTrackDataCipher); both paths end in connectServer. On completion, some
 * server codes start a separate PayConfirmTrade that reports back through the same listener. On a
 * send or receive failure, tradeFailedProcess calls autoPayment with this request's trace.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.ErrorEnum;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.android.rcb.model.WithdrawalResult;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

 public class WithdrawalTrade extends BaseTrade {
	

	public WithdrawalTrade(DeviceInfo deviceInfo, Context context,
			ServerMode serverMode) {
		super(deviceInfo, context, serverMode);
		// Registering as the reader singleton's delegate routes the reader callbacks below to this
		// trade.
		aipReader = AIPReader.getAIPInstance();
		aipReader.setReaderDelegate(this);
	}

	/************************* 参数配置接口 *************************/

	/** 设置交易批次号 */
	public void setTradeBatch(String tradeBatch) {
		sendTradeData.setTradeBatch(tradeBatch);
	}
	
	public void setAmount(String amount) {
		sendTradeData.setAmount(amount);
	}


	/**
	 * The card number the presented card must match in onGetPAN. If it is never set, every card is
	 * rejected, because equalsIgnoreCase(null) returns false.
	 */
	private String cardNo;
	public void setBusinessCode(String businessCode) {
		sendTradeData.setBusiness_code(businessCode);
	}

	/************************* 回调接口 *************************/
	/** 重写，获取终端加密后的磁道信息 */
	public void onGetTrackDataCipher(String track1, String track2, String track3) {
		// Track 1 is dropped; only tracks 2 and 3 go into the request before the server is
		// contacted.
		if (mOnTradeProgressListener != null)
			mOnTradeProgressListener.onTradeProgress("终端加密数据成功");
		sendTradeData.setTrack2(track2);
		sendTradeData.setTrack3(track3);
		connectServer();
	}

	@Override
	public void onEMVProcess(MPosEMVProcessResult emvProcessResult) {
		sendTradeData.setPan(emvProcessResult.getPan());
		// Only online PIN verification lets the trade continue; any other cardholder
		// authentication ends it through tradeFailedProcess.
		if (emvProcessResult.getAuthentication() == MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH) {
			// 继续交易
			emvContinueTrade();
		} else {
			tradeFailedProcess("终端处理失败");
		}
	}

	protected void onEMVContinueTradeCompleted() {
		sendTradeData.setEntryMode("1000"); // 从刷卡器输入密码
		connectServer();
	}

	/** 设置回调，将交易的最终结果通过此接口返回 */
	public void setOnWithdrawalResultFinishListener(TradeInterfaces.OnWithdrawalFinishListener l) {
		this.mOnWithdrawalFinishListener = l;
	}

	/**
	 * The handling matches the account verification trade. The last two bytes of tag 91 give the
	 * response code, with the host return code as the fallback. Tags 71 and 72 become scripts, and
	 * EMVComplete runs even after a logged parse error.
	 */
	@Override
	protected void emvComplete() {
		String data = recvTradeData.getEMVData();
		MPosPBOCOnlineData oData = new MPosPBOCOnlineData();

		try {
			byte[] bytes = StringUtil.hexStringToBytes(data);
			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes);

			BERTLV tag91 = tlvs.get("91");
			if (tag91 != null) {
				log("has 91 tag");
				byte[] issuerAuth = tag91.getValueBytes();
				oData.setIssuerAuthentication(issuerAuth);
				byte[] respCode = new byte[2];
				System.arraycopy(issuerAuth, issuerAuth.length - 2, respCode, 0, 2);
				oData.setAuthorizationRespCode(respCode);
			} else{
				String rtn = recvTradeData.getReturn_code();
				oData.setAuthorizationRespCode(rtn.getBytes());
			}

			BERTLV tag71 = tlvs.get("71");
			if (tag71 != null) {
				log("has 71 tag");
				oData.setScript71(tag71.getValueBytes());
			}
			BERTLV tag72 = tlvs.get("72");
			if (tag72 != null) {
				log("has 72 tag");
				oData.setScript72(tag72.getValueBytes());
			}
		} catch (Exception e) {
			Log.e(TAG, "服务器响应数据解析错误", e);
		}
		// EMV完成
		aipReader.EMVComplete(oData);

	}

	public void start() {
		if(mOnTradeProgressListener!=null)
			mOnTradeProgressListener.onTradeProgress("设备认证中");
		// Marks the request as a cash-out before the base class starts the trade.
		setTradeType(AipGlobalParams.NS_CASH_OUT);
		super.start();
	}
	/**
	 * The stored card type later chooses the IC or magnetic branch in onGetPAN and in
	 * tradeFailedProcess.
	 */
	public void onWaitingCard(BasicReaderDelegate.CardType cardType) {
		 Log.d(TAG, "card type " + cardType);
		 this.cardType=cardType;
		//获取卡号
		 getPan();
	}
	@Override
	public void onGetPAN(String pan) {
		// 设置卡号，并与指定卡号比对
		sendTradeData.setPan(pan);
		// On a match, IC cards continue with configOnlineDol and magnetic cards with getTrackData.
		// A mismatch reports code 99 directly to the listener, and neither disconnectServer nor
		// finishTrade is called here.
		if(pan.equalsIgnoreCase(cardNo)){//匹配
			if(cardType==BasicReaderDelegate.CardType.IC_CARD){
				configOnlineDol();
			}else{
				getTrackData();
			}
		}else {//不匹配，交易失败
			if(mOnWithdrawalFinishListener!=null)
				mOnWithdrawalFinishListener.onTradeFailed("99", "卡号匹配失败");
		}
	}
	public void setWithdrawlCardNo(String cardNo)
	{
		this.cardNo = cardNo;
	}
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}
	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		disconnectServer();
		finishTrade();
		/* 设置收款结果 */
		WithdrawalResult withdrawalResult = new WithdrawalResult();
		// 默认不冲正
		withdrawalResult.setNeedVoid(false);	
		/**  设置服务器端返回值 */
		withdrawalResult.setServerReturnCode(serverReturnCode);

		if (serverReturnCode.equalsIgnoreCase("00")) {
			withdrawalResult.setResultDescription("交易成功");
			withdrawalResult.setFailedDescription(null);
		} else {
			// On any code other than "00", the host's own description is used, and the trace and
			// trade type are filled in on the result.
			withdrawalResult.setResultDescription(recvTradeData
					.getReturn_describe());
			withdrawalResult.setFailedDescription(null);
			withdrawalResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			withdrawalResult.setTrans_type(AipGlobalParams.NS_CASH_OUT);
			//需要发起冲正
			if(serverReturnCode.equalsIgnoreCase("A0")||
					serverReturnCode.equalsIgnoreCase("96")
					||serverReturnCode.equalsIgnoreCase("68")){
				// These three codes are the only ones that ask for a void; every other failure
				// code is reported with needVoid left false.
				withdrawalResult.setNeedVoid(true);	
			}
		}
		/** 设置商户信息*/
		withdrawalResult.setMerchant_id(recvTradeData.getMerchant_id());
		// These fields are read from recvTradeData with no null fallback, unlike the account
		// verification result.
		withdrawalResult.setTerminal_id(recvTradeData.getTerminal_id());
		withdrawalResult.setRetriRefNum(recvTradeData.getRetriRefNum());
		withdrawalResult.setMerchant_id(recvTradeData.getMerchant_id());
		withdrawalResult.setTerminal_id(recvTradeData.getTerminal_id());
		withdrawalResult.setRetriRefNum(recvTradeData.getRetriRefNum());
		/** 设置  psam 卡号 */
		withdrawalResult.setPsam_no(recvTradeData.getPsam_no());
		/** 设置交易日期时间 */
		withdrawalResult.setTransDate(recvTradeData.getHost_date());
		withdrawalResult.setTransTime(recvTradeData.getHost_time());
		withdrawalResult.setMerchant_name(recvTradeData.getMerchant_name());
		
		/** 设置mac校验码 */
		withdrawalResult.setMac((recvTradeData.getMacKey()));
		// The listener receives the result here first. When a void is needed, it is called a
		// second time with this same object after the confirmation finishes.
		if(mOnWithdrawalFinishListener!=null)
			mOnWithdrawalFinishListener.onWithdrawalResult(withdrawalResult);
	
		// 要发起冲正，连接支付确认
		if (withdrawalResult.isNeedVoid()) {
			// Confirmation runs as a separate SSL PayConfirmTrade to the configured confirm
			// address and port. It refers to the host reply's trace and the cash-out type.
			PayConfirmTrade payConfirmTrade = new PayConfirmTrade(deviceInfo,
					context, ServerMode.SSL);
			payConfirmTrade
					.setSSLServerAddress(payConfirmIp, payConfirmPort,
							certificate, password);

			payConfirmTrade.setTradeType(AipGlobalParams.NS_PAYCONFIRM);
			payConfirmTrade.setOldTrace(recvTradeData.getTrace());
			payConfirmTrade.setOldTransactionType(AipGlobalParams.NS_CASH_OUT);
			payConfirmTrade
					.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
						@Override
						public void onTradeStart() {
							if (mOnTradeProgressListener != null)
								mOnTradeProgressListener
										.onTradeProgress("付款确认中...");
						}
					});
			payConfirmTrade
					.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
						@Override
						public void onTradeResult(TradeResult tradeResult) {
							// A successful confirmation rewrites the code to "00". A failed one
							// sets "99" and appends the confirm error to the description.
							withdrawalResult.setServerReturnCode("00");
							withdrawalResult.setResultDescription("付款确认成功");
							if(mOnWithdrawalFinishListener!=null)
								mOnWithdrawalFinishListener.onWithdrawalResult(withdrawalResult);
						}

						@Override
						public void onTradeFailed(String errorCode,
								String errorDsc) {

							withdrawalResult.setResultDescription("付款确认失败:"
									+ errorDsc);
							withdrawalResult.setServerReturnCode("99");
							if(mOnWithdrawalFinishListener!=null)
								mOnWithdrawalFinishListener.onWithdrawalResult(withdrawalResult);
						}
					});
			// 连接服务器
			payConfirmTrade.start();
		}

	}

	/**
	 * The first failure on an IC card only records the code and stops EMV. A later call with
	 * tradeException set, or any non-IC card, disconnects and finishes the trade, then reports
	 * through onTradeFailed.
	 */
	@Override
	protected void tradeFailedProcess(String errorCode) {
		// 判断是否通知过，避免重复通知
		if(tradeException==false && cardType==BasicReaderDelegate.CardType.IC_CARD){
			tradeException=true;
			this.errorCode = errorCode;
			emvStop();
		}else{
			disconnectServer();
			finishTrade();
			/* 设置收款结果 */
			WithdrawalResult withdrawalResult = new WithdrawalResult();
			/**  设置交易码 */
			withdrawalResult.setServerReturnCode(null);
			withdrawalResult.setResultDescription("交易失败");
			withdrawalResult.setFailedDescription(errorCode);
			
			if(mOnWithdrawalFinishListener!=null)
				mOnWithdrawalFinishListener.onTradeFailed(ErrorEnum.getCode(errorCode), errorCode);
			
			//发送或接收数据失败，发起补偿
			if( errorCode.equalsIgnoreCase("发送数据失败")||
					errorCode.equalsIgnoreCase("接收数据失败")){
				// Only the exact send-failed or receive-failed messages start autoPayment, using
				// the trace and type of the request just sent. It runs after the listener is
				// notified and before the listeners are cleared.
				autoPayment(payConfirmIp, payConfirmPort, this.sendTradeData.getTrace(), this.sendTradeData.getTrans_type());
			} 
			clearListeners();
		}
	}

}
