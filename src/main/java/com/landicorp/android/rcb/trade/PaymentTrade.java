/*
 * Runs a card payment. start tags the trade as a payment, then reader callbacks fill sendTradeData
 * either from encrypted magnetic tracks or from an EMV chip read that needs online PIN, and each
 * path connects to the server through the base flow. The server's EMV data is handed back to the
 * chip in emvComplete. tradeCompleteProcess builds one PaymentResult and reports it. For codes A0,
 * 96 or 68 it also starts a PayConfirmTrade over SSL for the traced payment, and reports the same
 * result object again when that confirmation ends.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.PaymentResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

/**
 * 付款交易
 * 
 *
 */
public class PaymentTrade extends BaseTrade {
	
	/**
	 * 批次号
	 * @param tradeBatch
	 */
	public void setTradeBatch(String tradeBatch) {
		sendTradeData.setTradeBatch(tradeBatch);
	}
	
	/**
	 * 扣款金额
	 * @param amount
	 */
	public void setAmount(String amount) {
		sendTradeData.setAmount(amount);
	}
	
	/**
	 * 业务代码
	 * @param businessCode
	 */
	public void setBusinessCode(String businessCode) {
		sendTradeData.setBusiness_code(businessCode);
	}
	
	/**
	 * 定单号
	 * @param orderNum
	 */
	public void setOrderNum(String orderNum){
		sendTradeData.setOrdernum(orderNum);
	}
	
	public void setPaymentTradeParam(	String bankName,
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
	 * 获取付款交易结果
	 * @param l
	 */
	public void setOnPaymentFinishListener(TradeInterfaces.OnPaymentFinishListener l) {
		mOnPaymentFinishListener = l;
	}
	
	public PaymentTrade(DeviceInfo deviceInfo,Context context,ServerMode serverModel) {
		super(deviceInfo,context,serverModel);
		// Takes the shared AIPReader instance and registers this trade as its delegate, so track,
		// EMV and MAC callbacks land here.
		aipReader =  AIPReader.getAIPInstance();
		aipReader.setReaderDelegate(this);

	}
	
	//----------------------------------
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}
	
	//----------------------------------
	@Override
	public void start() {
		
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("设备认证中");
		}
		// tradeCompleteProcess later copies tradeType into the result, so the type is set before
		// the base start begins the flow.
		setTradeType(AipGlobalParams.NS_PAYMENT);
		super.start();
	}
	@Override
	protected void emvComplete() {
		
		String data = recvTradeData.getEMVData();
		
		MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
		try{
			// The response EMV field is a hex string parsed into tags. Tag 91 supplies issuer
			// authentication data, and its last two bytes become the response code; for example, a
			// 10-byte value yields bytes 8 and 9. Without tag 91, the server return code string is
			// used as bytes.
			byte[] bytes = StringUtil.hexStringToBytes(data);
			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes);
			
			BERTLV t = tlvs.get("91");
			if(t!=null){
				log("has 91 tag");
				byte[] issuerAuth = t.getValueBytes(); //获取91域
				onlineData.setIssuerAuthentication(issuerAuth); //设置91域
				
				byte[] respCode = new byte[2];
				System.arraycopy(issuerAuth, issuerAuth.length-2, respCode, 0, 2);
				onlineData.setAuthorizationRespCode(respCode); //如果有91域，则从91域取respcode
			}else{
				String returnCode = recvTradeData.getReturn_code();
				onlineData.setAuthorizationRespCode(returnCode.getBytes());
			}
			
			BERTLV t1 = tlvs.get("71");
			if(t1!=null){
				log("has 71 tag");
				onlineData.setScript71(t1.getValueBytes());
			}
			
			BERTLV t2 = tlvs.get("72");
			if(t2!=null){
				log("has 72 tag");
				onlineData.setScript72(t2.getValueBytes());
			}
		}catch (Exception e) {
			// A parse failure, a missing return code, or a tag 91 value shorter than two bytes
			// lands here, leaving onlineData with only the fields set so far.
			Log.e(TAG, "服务器响应数据解析错误",e);
		}
		
		// This call sits outside the try, so the card always gets a completion call even when the
		// response could not be parsed.
		aipReader.EMVComplete(onlineData);

	}
	
	//------------------------------------------------
	//--------------------delegate func---------------
	//------------------------------------------------
	@Override
	public void onGetTrackDataCipher(String track1,String track2,String track3) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("终端加密数据成功");
		}
		// Only tracks 2 and 3 are sent; track 1 is dropped.
		sendTradeData.setTrack2(track2);
		sendTradeData.setTrack3(track3);
		connectServer(); 									//连接服务器并完成后续交易
	}
	
	@Override
	public void onEMVProcess(MPosEMVProcessResult result) {
		sendTradeData.setPan(result.getPan());
		// Only online PIN verification lets the chip path continue. Any other cardholder method
		// fails the trade before the server is contacted.
		if(result.getAuthentication() == MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH){
			emvContinueTrade();
		}else{
			tradeFailedProcess("终端处理失败");
		}
	}
	
	@Override
	protected void onEMVContinueTradeCompleted() {
		// Entry mode 1000 marks the chip path; the track path does not set an entry mode here.
		sendTradeData.setEntryMode("1000");
		connectServer(); 									//连接服务器并完成后续交易
	}
	
	
	//-------------包装--------------------------------
	
	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		disconnectServer();
		finishTrade();
		PaymentResult paymentResult = new PaymentResult();
		paymentResult.setTransactionType(tradeType);
		paymentResult.setNeedVoid(false); // 默认不需要冲正
		paymentResult.setResultType(PaymentResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		paymentResult.setServerReturnCode(serverReturnCode);
		
		if(serverReturnCode.equalsIgnoreCase("00")){
			//交易成功
			paymentResult.setNeedVoid(false); //不需要冲正
			paymentResult.setResultDescription("交易成功");
			paymentResult.setFailedDescription(null);
		}else{
			paymentResult.setResultDescription(recvTradeData.getReturn_describe());
			paymentResult.setFailedDescription(null);
			// AUTOVOID_TRACE holds the trace that calculateMacToServer assigned to this payment's
			// request, kept for the confirmation.
			paymentResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE); //刷卡流水号,用于冲正
			paymentResult.setTrans_type(AipGlobalParams.NS_PAYMENT); //原交易类型，冲正用
			
			// Only these three codes call for confirmation; any other non-00 code is reported once
			// and ends the payment.
			if(serverReturnCode.equalsIgnoreCase("A0") || serverReturnCode.equalsIgnoreCase("96")
					|| serverReturnCode.equalsIgnoreCase("68")){
				paymentResult.setNeedVoid(true); //需要冲正
			}
		}
		paymentResult.setMerchant_id(recvTradeData.getMerchant_id());
		paymentResult.setTerminal_id(recvTradeData.getTerminal_id());
		paymentResult.setRetriRefNum(recvTradeData.getRetriRefNum());
		//服务器返回日期
		paymentResult.setTransDate(recvTradeData.getHost_date());
		paymentResult.setTransTime(sendTradeData.getHost_time());
		//卡号
		paymentResult.setPayCardNo(sendTradeData.getPan());
		//交易金额
		paymentResult.setAmount(sendTradeData.getAmount());
		//服务器返回参考号
		paymentResult.setRefferNO(recvTradeData.getRetriRefNum());
		//服务器认证码
		paymentResult.setAuthorNO(recvTradeData.getAuth_code());
		//获取psamid
		paymentResult.setPsam_no(recvTradeData.getPsam_no());
		
		// This is the first report. When needVoid is set, the confirmation's listener reports the
		// same object again, so the payment listener can receive two results for one payment.
		if(mOnPaymentFinishListener != null){
			mOnPaymentFinishListener.onPaymentResult(paymentResult);
		}
		
		//付款确认交易
		if(paymentResult.isNeedVoid()){
			
			// A separate trade object with its own data, sent over SSL to the same address, port,
			// certificate and password as this trade.
			PayConfirmTrade payConfirmTrade = new PayConfirmTrade(deviceInfo,context, ServerMode.SSL);
			payConfirmTrade.setSSLServerAddress(ip, port, certificate, password);

			payConfirmTrade.setTradeType(AipGlobalParams.NS_PAYCONFIRM);									//付款确认交易
			// The confirmation refers to the trace echoed in the payment response, and falls back
			// to entry mode 0000 when the response carries none.
			payConfirmTrade.setOldTrace(recvTradeData.getTrace()); 				//待冲正的交易流水号
			payConfirmTrade.setEntryMode(recvTradeData.getEntryMode()!=null
					?recvTradeData.getEntryMode()
					:"0000"); 													//使用支付交易的刷卡方式
			payConfirmTrade.setOldTransactionType(AipGlobalParams.NS_PAYMENT); 						//原交易类型
			
			payConfirmTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
				@Override
				public void onTradeStart() {
					if(mOnTradeProgressListener!=null){
						mOnTradeProgressListener.onTradeProgress("付款确认中...");
					}
				}
			});
			
			payConfirmTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
				@Override
				public void onTradeResult(TradeResult tradeResult) {
					// Overwrites fields on the shared result so the second report carries the
					// confirmation outcome with code 00, while amount, card number and reference
					// number stay as set by the payment.
					paymentResult.setTransactionType(tradeType);
					paymentResult.setResultType(PaymentResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
					paymentResult.setServerReturnCode("00");
					paymentResult.setResultDescription("付款确认成功");
					paymentResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
					if(mOnPaymentFinishListener!=null){
						mOnPaymentFinishListener.onPaymentResult(paymentResult);
					}
				}
				
				@Override
				public void onTradeFailed(String errCode, String errDesc) {
					paymentResult.setResultDescription("付款确认失败:"+errDesc);
					paymentResult.setServerReturnCode("99"); //服务器没有返回码，用人为的99表示冲正发起临时错误
					if(mOnPaymentFinishListener!=null){
						mOnPaymentFinishListener.onPaymentResult(paymentResult);
					}
				}
			});
			payConfirmTrade.start();
			clearListeners();
		}
	}
}
