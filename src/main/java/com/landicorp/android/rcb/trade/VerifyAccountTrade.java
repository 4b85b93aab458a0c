/*
 * Runs an account-verification trade through the card reader and reports the outcome to an
 * OnVerifyAccountFinishListener. The caller fills sendTradeData through setAmount and
 * setVerfyAccountParam, then calls start(), which marks the trade as an account check and hands
 * control to the base flow. IC cards reach the server through onEMVContinueTradeCompleted, and
 * magnetic cards through onInputMagneticCardPin. emvComplete feeds the host's EMV reply back to
 * the reader, and tradeCompleteProcess or tradeFailedProcess builds the result.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.ErrorEnum;
import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.VerifyAccountResult;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

 public class VerifyAccountTrade extends BaseTrade {
	

	public VerifyAccountTrade(DeviceInfo deviceInfo, Context context,ServerMode serverMode) {
		super(deviceInfo, context,serverMode);

		// Registering as the AIPReader singleton's delegate is what routes reader callbacks, such
		// as onEMVContinueTradeCompleted, to this object.
		aipReader = AIPReader.getAIPInstance();
		aipReader.setReaderDelegate(this);
	}
	
	public void setAmount(String amount) {
		sendTradeData.setAmount(amount);
	}
	
	/**
	 * The five account details go into sendTradeData exactly as given, with no check for null or
	 * empty values.
	 */
	public void setVerfyAccountParam(String bank_name, String account_name,
			String holder_name, String id_no, String note) {
		sendTradeData.setBank_name(bank_name);
		sendTradeData.setAccount_name(account_name);
		sendTradeData.setHolder_name(holder_name);
		sendTradeData.setNote(note);
		sendTradeData.setId_no(id_no);
	}

	/************************* 回调接口 *************************/
	
	public void setOnVerifyAccountFinishListener(
			TradeInterfaces.OnVerifyAccountFinishListener l) {
		this.mOnVerifyAccountFinishListener = l;
	}
	/**
	 * Parses the host's hex EMV field into TLV tags and builds the online data for the card. The
	 * response code comes from the issuer authentication data in tag 91, or from the host return
	 * code's bytes when tag 91 is absent. Tags 71 and 72 become the issuer scripts.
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
				// For a 10-byte tag 91 value, bytes 8 and 9 become the response code. A value
				// shorter than two bytes makes arraycopy throw, and the catch below logs that.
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
			// A parse failure is only logged, so EMVComplete below still runs with whatever fields
			// were set before the exception.
			Log.e(TAG, "服务器响应数据解析错误", e);
		}
		// EMV完成
		aipReader.EMVComplete(oData);

	}
	public void start() {
		if(mOnTradeProgressListener!=null)
			mOnTradeProgressListener.onTradeProgress("设备认证中");
		// The trade type must be set before super.start(), which runs the shared trade flow.
		setTradeType(AipGlobalParams.NS_ACCOUNT_CHECK);
		super.start();
	}
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	@Override
	public void onEMVContinueTradeCompleted() {
		// IC path: after the reader's continue step the entry mode is fixed, then the host is
		// contacted.
		sendTradeData.setEntryMode("1000");
		connectServer();
	}

	@Override
	protected void onInputMagneticCardPin() {
		// Magnetic path: the server is contacted right after PIN entry, with no EMV step.
		connectServer();
	}
	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		disconnectServer();
		finishTrade();
		VerifyAccountResult  verifyAccountResult = new VerifyAccountResult();
		verifyAccountResult.setTrans_type(tradeType);
		/**  设置服务器端返回值 */
		verifyAccountResult.setServerReturnCode(serverReturnCode);

		// Only "00", compared case-insensitively, counts as success; any other code gets the
		// failure description.
		if (serverReturnCode.equalsIgnoreCase("00")) {
			verifyAccountResult.setResultDescription("交易成功");
			verifyAccountResult.setFailedDescription(null);
		} else {
			verifyAccountResult.setResultDescription("交易失败");
			verifyAccountResult.setFailedDescription(null);
		}
		/** 设置商户信息*/
		verifyAccountResult.setMerchant_id(recvTradeData != null? recvTradeData.getMerchant_id():"");
		// Without a host reply, the fields fall back to empty strings, except the terminal id,
		// which is taken from the request data.
		verifyAccountResult.setTerminal_id(recvTradeData != null? recvTradeData.getTerminal_id():sendTradeData.getTerminal_id());
		verifyAccountResult.setRetriRefNum(recvTradeData != null? recvTradeData.getRetriRefNum():"");
		verifyAccountResult.setMerchant_id(recvTradeData != null? recvTradeData.getMerchant_id():"");
		verifyAccountResult.setRetriRefNum(recvTradeData != null? recvTradeData.getRetriRefNum():"");
		/** 设置  psam 卡号 */
		verifyAccountResult.setPsam_no(recvTradeData != null? recvTradeData.getPsam_no():"");
		/** 设置卡号 */
		verifyAccountResult.setPayCardNo(recvTradeData != null?sendTradeData.getPan() : sendTradeData.getPan());
		verifyAccountResult.setPsam_no(recvTradeData != null? recvTradeData.getPsam_no():"");
		verifyAccountResult.setMerchant_name(recvTradeData != null? recvTradeData.getMerchant_name():"");
		if(mOnVerifyAccountFinishListener!=null)
			mOnVerifyAccountFinishListener.onVerifyAccountResult(verifyAccountResult);

	}

	@Override
	protected void tradeFailedProcess(String errorCode) {
		// The first failure on an IC card only records the error code and stops EMV, without
		// notifying anyone. A call made with tradeException already set, or for any non-IC card,
		// disconnects, finishes the trade, reports through onTradeFailed and clears the listeners.
		if(tradeException==false && cardType==BasicReaderDelegate.CardType.IC_CARD){
			tradeException=true;
			this.errorCode = errorCode;
			emvStop();
		}else{
			disconnectServer();
			finishTrade();
			RechargeResult rechargeRes = new RechargeResult();
			rechargeRes.setResultDescription(recvTradeData != null? recvTradeData.getReturn_describe():"");
			rechargeRes.setFailedDescription(errorCode);
			rechargeRes.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			if(mOnVerifyAccountFinishListener!=null)
				mOnVerifyAccountFinishListener.onTradeFailed(ErrorEnum.getCode(errorCode), errorCode);
			clearListeners();
		}
	}
}
