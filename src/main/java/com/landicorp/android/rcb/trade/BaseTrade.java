/*
 * Runs one card trade between an Android app, a card reader and an SSL server, as the shared base
 * for concrete trades that implement tradeCompleteProcess. start opens the socket and the device,
 * and each reader callback then calls the next step: device info, POS time, wait for a card, then
 * either the EMV steps for an IC card or PAN, track data and PIN for a magnetic card. Both paths
 * end in signature and receipt handlers, and onReceiptComplete connects to the server. The server
 * reply reaches onReaderSocketSuccess, which either completes the EMV steps or reports the result.
 * The sendTradeData and recvTradeData fields carry the trade through all of this, and failures are
 * funnelled into tradeFailedProcess.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.CashReceiptsResult;
import com.landicorp.android.rcb.model.GetTradeResult;
import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.model.PaymentResult;
import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.android.rcb.model.VerifyAccountResult;
import com.landicorp.android.rcb.model.WithdrawalResult;
import com.landicorp.android.rcb.utils.CommUtil;
import com.landicorp.android.rcb.utils.MposLibUtils;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseTrade extends ReaderSocketBase implements TradeInterfaces.OnSignatureListener, TradeInterfaces.OnReceiptListener,EmvTcUpload.EmvTcUploadListener,TradeInterfaces.OnEnterTransferListener{
	private final String DEBUG_TAG = "BaseTrade";

	protected BasicReaderDelegate.CardType cardType;
	/**
	 * Holds CONFIG_ONLINE_DOL or CONFIG_RESPONSE_DOL, whichever list was configured last, so that
	 * onConfigDol knows whether to configure the second list or start the EMV trade.
	 */
	protected int dolStep;
	protected final static int CONFIG_ONLINE_DOL = 0x01;
	protected final static int CONFIG_RESPONSE_DOL = 0x02;
	protected Context context;
	/**
	 * Response DOL taken from the EMV complete result in onEMVStop and handed to EmvTcUpload.
	 */
	protected byte[] emvTc;
	protected MPosEMVCompleteResult emvCompleteResult;

	/**
	 * Raw DOL bytes the card returned in onEMVContinueTrade, kept from the last online request.
	 */
	private byte[] dol;

	protected static boolean autoVoid = false;
	/**
	 * Set by onError(int, String) to "3" for one reader error code and to "2" for most others.
	 */
	protected String result = "";
	/**
	 * Set on the first IC-card failure so that the second pass through tradeFailedProcess, after
	 * EMVStop, reports and cleans up instead of stopping EMV again.
	 */
	protected boolean tradeException;
	/**
	 * The first IC-card failure message, kept until onEMVStop can report it.
	 */
	protected String errorCode;

	/**
	 * Server used by autoPayment after a socket send or receive failure, set through
	 * setPayConfirmServerAddress.
	 */
	protected String payConfirmIp;
	protected int payConfirmPort;

	protected int tradeType;
	protected DeviceInfo deviceInfo;

	protected TradeInterfaces.GetCardNoListener mOnGetCardNoListener;
	protected TradeInterfaces.OnTradeStartListener mOnTradeStartListener;
	protected TradeInterfaces.OnTradeFinishListener mOnTradeFinishListener;
	protected TradeInterfaces.SignatureHandler mOnRequestSignatureListener;
	protected TradeInterfaces.ReceiptHandler mOnRequestReceiptListener;
	protected TradeInterfaces.TransferHandler mOnTransferHandler;

	protected TradeInterfaces.OnBalanceFinishListener mOnBalanceFinishListener;
	protected TradeInterfaces.OnVerifyAccountFinishListener mOnVerifyAccountFinishListener;
	protected TradeInterfaces.OnPaymentFinishListener mOnPaymentFinishListener;
	protected TradeInterfaces.OnRechargeFinishListener mOnRechargeFinishListener;
	protected TradeInterfaces.OnCashReceiptsFinishListener mOnCashReceiptsFinishListener;
	protected TradeInterfaces.OnWithdrawalFinishListener mOnWithdrawalFinishListener;

	/**
	 * The reader is a shared instance from AIPReader.getAIPInstance, and this trade becomes its
	 * delegate, so its callbacks drive the steps below until finishTrade swaps in the empty
	 * delegate.
	 */
	public BaseTrade(DeviceInfo deviceInfo, Context context, ServerMode serverModel) {
		this.deviceInfo = deviceInfo;
		this.context = context;
		this.serverModel = serverModel;
		aipReader = AIPReader.getAIPInstance();
		aipReader.init(this.context);
		aipReader.setReaderDelegate(this);			
		sendTradeData = new JsonTradeData();
	}

	public void setTradeType(int tradeType)
	{
		this.tradeType = tradeType;
	}
	
	public int getTradeType()
	{
		return tradeType;
	}
	public Context getContext() {
		return context;
	}

	/**
	 * 生成位置信息：L + 运营商代码 + 小区号 + 位置区号 + 系统号，各段左补空格至8位
	 */
	public String getLocation()
	{
		try{
			// Any exception in this block, such as an operator string shorter than three
			// characters or a cell location of the other class, is caught below and the
			// space-filled fallback is returned.
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

			// Returns the MCC+MNC (mobile country code + mobile network code)
			// as a String.
			String operator = mTelephonyManager.getNetworkOperator();
			Log.e("BaseTrade","operator="+operator);
			// The first three characters of the operator string are the country code and the rest
			// is the network code. For example, "46001" splits into "460" and "01", which gives
			// carrier code "02".
			String mcc = operator.substring(0, 3);
			String mnc = operator.substring(3, operator.length());
			String carrierCode = "  ";//2字节
			StringBuilder sb_cellid=new StringBuilder();
			StringBuilder sb_lac=new StringBuilder();			
			StringBuilder sb_sid=new StringBuilder();

			// Outside country code 460, and for unlisted network codes, carrierCode stays two
			// spaces and the CDMA branch below is used.
			if (mcc.equalsIgnoreCase("460")) {
				if (mnc.equalsIgnoreCase("00") 
						|| mnc.equalsIgnoreCase("02") || mnc.equalsIgnoreCase("07"))// 中国移动
				{
					carrierCode = "01";
				} else if(mnc.equalsIgnoreCase("01") || mnc.equalsIgnoreCase("06"))
				{
					carrierCode = "02";
				} else if(mnc.equalsIgnoreCase("03") || mnc.equalsIgnoreCase("05")) 
				{
					carrierCode = "03";
				} else if(mnc.equalsIgnoreCase("20")) 
				{
					carrierCode = "  ";
				}
			}


			// Only carrier codes "01" and "02" read a GSM location. Every other code casts the
			// cell location to CdmaCellLocation.
			if(carrierCode.equalsIgnoreCase("01")||carrierCode.equalsIgnoreCase("02"))
			{

				GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
				int cellId = location.getCid();
				int lac = location.getLac();
				String hexCellID=Integer.toHexString(cellId);
				this.log("CELL ID "+hexCellID);
				int len=hexCellID.length();
				// Only the last four hex digits of the cell ID are kept. For example, 0x1A2B3C
				// becomes "1a2b3c", is cut to "2b3c" and is appended in decimal as 11068.
				if(len>4)
				{
					hexCellID=hexCellID.substring(len-4, len);
					cellId=Integer.valueOf(hexCellID,16);

				}

				// The GSM path fills the cell and area fields only, so the system ID field stays
				// empty and becomes eight spaces.
				sb_cellid.append(cellId);
				sb_lac.append(lac);
			}
			else
			{
				CdmaCellLocation location = (CdmaCellLocation) mTelephonyManager.getCellLocation();
				int bid=location.getBaseStationId();
				// A CDMA field reported as -1 is left empty and is padded to spaces by format.
				if (bid != -1) 
				{ 
					sb_cellid.append(String.valueOf(bid));
				}
				int netid=location.getNetworkId();
				if (netid != -1) 
				{ 
					sb_lac.append(String.valueOf(netid));
				}
				int sid = location.getSystemId();
				if (sid != -1) 
				{ 
					sb_sid.append(String.valueOf(sid));
				}
			}
			// The result is "L", then two carrier characters, then three fields of eight
			// characters each. For example, cell 11068 and area 4096 give "L01   11068    4096
			// ".
			format(sb_cellid);
			format(sb_lac);
			format(sb_sid);
			StringBuilder ret_LOCBuilder=new StringBuilder();
			ret_LOCBuilder.append("L");
			ret_LOCBuilder.append(carrierCode);
			ret_LOCBuilder.append(sb_cellid);
			ret_LOCBuilder.append(sb_lac);
			ret_LOCBuilder.append(sb_sid);
			Log.e(TAG, "LOC:"+ret_LOCBuilder.toString());
			return ret_LOCBuilder.toString();
		}catch(Exception exception)
		{
			Log.e(TAG, "error to get loaction",exception);
		}
		return "L                          ";
	}
	/**
	 * Left-pads the builder with spaces to eight characters. Longer content gives zero or negative
	 * padding and is left as it is, not cut.
	 */
	protected void format(StringBuilder sb)
	{
		int padding=8-sb.toString().length();
		for(int n=0;n<padding;n++)
		{
			sb.insert(0,' ');
		}
	}




	/**
	 * 设置附加信息<br />
	 * @param bankName 开户银行名称
	 * @param accountName 账户名称
	 * @param holder_name 人员名称
	 * @param id_no 身份证号
	 */
	public void setTradeParam(String bankName,String accountName,String holder_name,String id_no, String note) {
		// These values only go into the outgoing trade data, so they must be set before
		// onReceiptComplete connects to the server.
		sendTradeData.setBank_name(bankName);
		sendTradeData.setAccount_name(accountName);
		sendTradeData.setHolder_name(holder_name);
		sendTradeData.setNote(note);
		sendTradeData.setId_no(id_no);
	}

	public void setOnGetCardNoListener(TradeInterfaces.GetCardNoListener listener) {
		mOnGetCardNoListener = listener;
	}

	/**
	 * 设置开始交易的回调接口
	 * @param l
	 */
	public void setOnTradeStartListener(TradeInterfaces.OnTradeStartListener l) {
		mOnTradeStartListener = l;
	}

	/**
	 * 设置完成交易的回调接口
	 * @param l
	 */
	public void setOnTradeFinishListener(TradeInterfaces.OnTradeFinishListener l) {
		mOnTradeFinishListener = l;
	}

	/**
	 * 设置电子签名的回调接口
	 * @param l
	 */
	public void setRequestSignatureListener(TradeInterfaces.SignatureHandler l) {
		mOnRequestSignatureListener = l;
	}

	public void setRequestReceiptListener(TradeInterfaces.ReceiptHandler l) {
		mOnRequestReceiptListener = l;
	}

	public void setRequestTransferListener(TradeInterfaces.TransferHandler l) {
		mOnTransferHandler = l;
	}

	/**
	 * Called when the server exchange fails, and the trade is failed with that message.
	 */
	@Override
	protected void onReaderSocketFailed(String errorMessage) {
		tradeFailedProcess(errorMessage);
	}

	/**
	 * Called after the server reply is in recvTradeData. An IC card still needs the reply passed
	 * to the card by emvComplete, while a magnetic card goes straight to the result.
	 */
	@Override
	protected void onReaderSocketSuccess() {
		if (cardType == BasicReaderDelegate.CardType.IC_CARD) {
			emvComplete();
		} else {
			onTradeComplete();
		}
	}

	/**
	 * 开始交易
	 */
	public void start() {
		// The socket is made from whatever address, certificate, password and timeout fields are
		// set at this moment, so setSSLServerAddress must be called before start.
		sslSocketOperator = new SSLSocketOperator(ip, port, certificate, password,timeout);
		sslSocketOperator.setSocketOperatorListener(this);
		Log.d("Memory", "start trade " + TAG + " " + this);	

		if (mOnTradeStartListener != null) {
			mOnTradeStartListener.onTradeStart();
		}		
		// The trade type and location are stored before the device is opened because every later
		// message is built from sendTradeData.
		sendTradeData.setTrans_type(tradeType);
		sendTradeData.setLocation(getLocation());
		startTrade();
	}

	/**
	 * 开始交易流程<br />
	 * 流程包括：连接设备-获取设备序列号-获取时间-等待卡
	 */
	protected void startTrade() {
		if (mOnTradeProgressListener != null)
		{
			mOnTradeProgressListener.onTradeProgress("连接设备");
		}		
		// Only the open is requested here. onOpenSucc or onOpenFail continues the flow.
		aipReader.openDevice(deviceInfo);
	}

	protected void getDeviceInfo() {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取序列号");
		}		
		aipReader.getDeviceInfo();
	}

	protected void getDateTime() {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取POS时间");
		}		
		aipReader.getDateTime();
	}

	protected void waitingCard(BasicReaderDelegate.WaitCardType waitCardType) {
		if (mOnTradeProgressListener != null) {
			String message;
			if (waitCardType == BasicReaderDelegate.WaitCardType.MAGNETIC_CARD) {
				message = "请刷卡";
			} else if (waitCardType == BasicReaderDelegate.WaitCardType.IC_CARD) {
				message = "请插IC卡";
			} else {
				message = "请刷卡或插IC卡";
			}
			mOnTradeProgressListener.onTradeProgress(message);
		}

		// With no amount set, twelve zero characters are sent, the same default startEMVTrade
		// uses.
		String amount = sendTradeData.getAmount() != null ? sendTradeData.getAmount()
				: "000000000000";
		aipReader.waitingCard(waitCardType, amount,Config.WAIT_CARD_TIMEOUT);
	}

	protected void configOnlineDol() {
		// Tags the reader returns for the online request. The list is the response DOL list plus
		// "57", which onEMVContinueTrade uses for equivalent track 2 data and then removes.
		List<String> dolTag = new ArrayList<String>();
		dolTag.add("9F26");
		dolTag.add("9F27");
		dolTag.add("9F10");
		dolTag.add("9F37");
		dolTag.add("9F36");
		dolTag.add("95");
		dolTag.add("9A");
		dolTag.add("9C");
		dolTag.add("9F02");
		dolTag.add("5F2A");
		dolTag.add("82");
		dolTag.add("9F1A");
		dolTag.add("9F03");
		dolTag.add("9F33");
		dolTag.add("9F34");
		dolTag.add("9F35");
		dolTag.add("9F1E");
		dolTag.add("84");
		dolTag.add("9F09");
		dolTag.add("9F41");
		dolTag.add("5F34");
		dolTag.add("57");



		// dolStep is set before configDOL so that onConfigDol, which may run as soon as the reader
		// answers, sees the right step.
		dolStep = CONFIG_ONLINE_DOL;
		aipReader.configDOL(DOLType.ONLINE_DOL, dolTag);
	}

	protected void configResponseDol() {
		List<String> dolTag = new ArrayList<String>();
		dolTag.add("9F26");
		dolTag.add("9F27");
		dolTag.add("9F10");
		dolTag.add("9F37");
		dolTag.add("9F36");
		dolTag.add("95");
		dolTag.add("9A");
		dolTag.add("9C");
		dolTag.add("9F02");
		dolTag.add("5F2A");
		dolTag.add("82");
		dolTag.add("9F1A");
		dolTag.add("9F03");
		dolTag.add("9F33");
		dolTag.add("9F34");
		dolTag.add("9F35");
		dolTag.add("9F1E");
		dolTag.add("84");
		dolTag.add("9F09");
		dolTag.add("9F41");
		dolTag.add("5F34");

		dolStep = CONFIG_RESPONSE_DOL;
		aipReader.configDOL(DOLType.RESPONSE_DOL, dolTag);
	}




	protected void startEMVTrade() {
		Log.d(TAG, "startEMVTrade");
		String amount = sendTradeData.getAmount() != null ? sendTradeData.getAmount()
				: "000000000000";
		byte emvTradeType;
		// Maps the trade type to the EMV transaction type byte. Types other than VOID and BALANCE
		// get 0, the same as CONSUME.
		if (tradeType == AipGlobalParams.CONSUME) {
			emvTradeType = 0;
		} else if (tradeType == AipGlobalParams.VOID) {
			emvTradeType = 32;
		} else if (tradeType == AipGlobalParams.BALANCE) {
			emvTradeType = 49;
		} else {
        	emvTradeType = 0;
        }
        // getPos_date holds the first eight characters that onGetDateTime stored, and substring(2)
        // passes only the last six of them. This needs onGetDateTime to have run first.
        aipReader.startEMVTrade(MposLibUtils.createMPosEMVStartParameter(
        		(byte) 0x00,
        		emvTradeType, amount, "000000000000",
        		sendTradeData.getPos_date().substring(2),
        		sendTradeData.getPos_time()));
    }

    protected void emvProcess() {
        Log.d(TAG, "emvProcess");
        aipReader.EMVProcess(null);
    }

    protected void emvContinueTrade() {
        Log.d(TAG, "emvContinueTrade");
        // Reports cardholder validation as complete by online PIN, the only method onEMVProcess
        // lets through to PIN entry.
        MPosCardHolderValidResult result = new MPosCardHolderValidResult();
        result.setStep(CardHolderValidationStep.COMPLETE);
        result.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
        aipReader.EMVContinueTrade(result);
    }

    protected void signature() {
        Log.d(TAG, "signature");
        // The signature handler must be set, and the flow only goes on when it calls back
        // onSignatureComplete.
        mOnRequestSignatureListener.requestSignature(this);
    }

    protected void emvComplete() {
    	Log.d(TAG, "emvComplete");
    	String data = recvTradeData.getEMVData();
    	// With no EMV data in the reply, the card is stopped without completing. emvCompleteResult
    	// then stays unset, and onEMVStop goes straight to onTradeComplete.
    	if (TextUtils.isEmpty(data)) {
    		emvStop();
    	} else {
    		MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
    		try {
    			byte[] bytes = StringUtil.hexStringToBytes(data);
    			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes);
    			// Tag 91 holds issuer authentication data, and its last two bytes are used as the
    			// authorisation response code. With no tag 91, the bytes of the server return code
    			// are used.
    			BERTLV t = tlvs.get("91");
    			if (t != null) {
    				log("has 91 tag");
    				byte[] issuerAuth = t.getValueBytes();
    				onlineData.setIssuerAuthentication(issuerAuth);
    				byte[] respCode = new byte[2];
    				// A tag 91 value shorter than two bytes throws here. The catch below logs it,
    				// and EMVComplete still runs with whatever fields were set before the throw.
    				System.arraycopy(issuerAuth, issuerAuth.length - 2, respCode, 0, 2);
    				onlineData.setAuthorizationRespCode(respCode);
                } else {            
                	String returnCode = recvTradeData.getReturn_code();
                	onlineData.setAuthorizationRespCode(returnCode.getBytes());
                }
    			// Issuer scripts in tags 71 and 72 are passed on to the card only when the reply
    			// has them.
    			BERTLV t1 = tlvs.get("71");
    			if (t1 != null) {
    				log("has 71 tag");
    				onlineData.setScript71(t1.getValueBytes());
    			}
    			BERTLV t2 = tlvs.get("72");
                if (t2 != null) {
                	log("has 72 tag");
                	onlineData.setScript72(t2.getValueBytes());
                }
            } catch (Exception e) {
            	Log.e(TAG, "服务器响应数据解析错误", e);
            }
    		// Runs whether or not parsing succeeded. The card's answer arrives in onEMVComplete.
    		aipReader.EMVComplete(onlineData);
    	}
    }

    protected void emvStop() {
    	aipReader.EMVStop();
    }

    protected void getPan() {
    	PANParameter panParameter = new PANParameter();
    	panParameter.setManufacturerCode((byte) 0x01);
    	panParameter.setForceSwipe((byte) 0x00);
    	// Entry mode "0000" marks the magnetic path, and onEMVContinueTrade overwrites it with
    	// "1000" for IC cards.
    	sendTradeData.setEntryMode("0000");
    	aipReader.getPANPlain(panParameter);
    }

    protected void getTrackData() {
    	Log.e("BaseTrade", "getTrackData====");
    	if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("终端正在加密数据");
		}
    	aipReader.getTrackDataCipher(MposLibUtils.createMPosTrackParameter(
    			(byte) 0x01, (byte) 0x00));
    }

    /**
	 * 输入密码
	 */
	protected void inputPwd(){
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("请输入密码");
		}
		// The amount string is sent as bytes decoded from hex, together with the PAN that onGetPAN
		// or onEMVProcess stored, so both must be set before PIN entry.
		aipReader.inputPin(MposLibUtils.createMPosInputPinDataIn(
				(byte) 0x01, (byte) 0x00, (byte) 60,
				ByteUtils.hexString2ByteArray(sendTradeData.getAmount()),
				sendTradeData.getPan()));
	}
	
	protected void onTradeComplete() {				
		tradeCompleteProcess(recvTradeData.getReturn_code());
	}
	/**
	 * 交易失败后的处理<br />
	 * 禁用成功监听和完成监听
	 * @param errorCode
	 */
	protected void tradeFailedProcess(String errorCode) {
		Log.e("BaseTrade", "tradeFailedProcess:" + errorCode);		
		// First failure on an IC card: the message is kept and EMV is stopped. onEMVStop then
		// either builds a result or calls this method again, and the flag set here sends that
		// second call to the else branch.
		if (!tradeException && cardType == BasicReaderDelegate.CardType.IC_CARD) 
		{
			tradeException = true;
			this.errorCode = errorCode;
			emvStop();
		}else{
			disconnectServer();
			finishTrade();
			
			// The balance listener is dropped before notifying, so a balance trade gets no failure
			// callback from this branch.
			mOnBalanceFinishListener = null;
			
			// Only the first set listener in this order hears the failure.
			if(mOnTradeFinishListener!=null){
				mOnTradeFinishListener.onTradeFailed("", errorCode);
			}else if(mOnCashReceiptsFinishListener!=null){
				mOnCashReceiptsFinishListener.onTradeFailed("", errorCode);
			}else if(mOnPaymentFinishListener!=null){
				mOnPaymentFinishListener.onTradeFailed("", errorCode);
			}else if(mOnRechargeFinishListener!=null){
				mOnRechargeFinishListener.onTradeFailed("", errorCode);
			}else if(mOnWithdrawalFinishListener!=null){
				mOnWithdrawalFinishListener.onTradeFailed("", errorCode);
			}				

			// For the two messages matched here, autoPayment starts a follow-up trade using the
			// original trace and trade type.
			if (errorCode.equalsIgnoreCase("\u53d1\u9001\u6570\u636e\u5931\u8d25") || errorCode.equalsIgnoreCase("\u63a5\u6536\u6570\u636e\u5931\u8d25")) {
				autoPayment(payConfirmIp, payConfirmPort,
						sendTradeData.getTrace(), sendTradeData.getTrans_type());
			}
			// clearListeners leaves the recharge, cash receipts, payment and withdrawal listeners
			// in place, so the follow-up trade's callbacks below can still reach them.
			clearListeners();
		}
	}

	/**
	 * 通讯异常后的补发：915/910 发起冲正，909/913 发起付款确认
	 */
	protected void autoPayment(String ip,int port,int trace,int tradeType) {
		// Recharge and receipt trades are followed by an automatic void, while payment and
		// cash-out trades are followed by a payment confirmation. Other trade types start nothing.
		if (tradeType == AipGlobalParams.NS_RECHARGE || tradeType == AipGlobalParams.NS_RECEIPE) {
			// The follow-up trade reuses this trade's certificate and password but connects to the
			// given address.
			AutoVOIDTrade voidTrade = new AutoVOIDTrade(deviceInfo, context, ServerMode.SSL);
			voidTrade.setSSLServerAddress(ip, port, certificate,password);
			voidTrade.setTradeType(AipGlobalParams.AUTOVOID);
			voidTrade.setOldTrace(trace);
			voidTrade.setOldTransactionType(tradeType);
			voidTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

				@Override
				public void onTradeStart() {
					if (mOnTradeProgressListener != null) {
						mOnTradeProgressListener.onTradeProgress("交易异常，冲正中。。。");
					}
				}
			});
			voidTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {

				@Override
				public void onTradeFailed(String errorCode, String errorDescription) {
					// Each follow-up result goes to one listener only, checked in this order. That
					// listener is then cleared, so it is told at most once.
					if (mOnRechargeFinishListener != null) {
						mOnRechargeFinishListener.onTradeFailed(errorCode, errorDescription);
						mOnRechargeFinishListener = null;
					} else if (mOnCashReceiptsFinishListener != null) {
						mOnCashReceiptsFinishListener.onTradeFailed(errorCode, errorDescription);
						mOnCashReceiptsFinishListener = null;
					}
				}

				@Override
				public void onTradeResult(TradeResult tradeResult) {
					if (mOnRechargeFinishListener != null) {
						RechargeResult rechargeResult = GetTradeResult.getRechargeTradeResult(tradeResult);
						mOnRechargeFinishListener.onRechargeResult(rechargeResult);
						mOnRechargeFinishListener = null;
					} else if (mOnCashReceiptsFinishListener != null) {
						CashReceiptsResult cashReceiptsResult = GetTradeResult.getCashReceiptsTradeResult(tradeResult);
						// The cash receipts result reports AUTOVOID_TRACE as its trace number in
						// place of the one from the void's result.
						cashReceiptsResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
						mOnCashReceiptsFinishListener.onCashReceiptsResult(cashReceiptsResult);
						mOnCashReceiptsFinishListener = null;
					}
				}
			});
			voidTrade.start();
		} else if (tradeType == AipGlobalParams.NS_PAYMENT || tradeType == AipGlobalParams.NS_CASH_OUT) {
			PayConfirmTrade confirmTrade=new PayConfirmTrade(deviceInfo, context, ServerMode.SSL);
			confirmTrade.setSSLServerAddress(ip, port, certificate,password);
			confirmTrade.setTradeType(AipGlobalParams.NS_PAYCONFIRM);
			// Without a server reply, or an entry mode in it, "0000" is used, the same value getPan
			// sets for magnetic cards.
			confirmTrade.setEntryMode(recvTradeData!=null&&recvTradeData.getEntryMode()!=null?recvTradeData.getEntryMode():"0000");
			confirmTrade.setOldTrace(trace);
			confirmTrade.setOldTransactionType(tradeType);
			confirmTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
				
				@Override
				public void onTradeStart() {
					if(mOnTradeProgressListener != null){
						mOnTradeProgressListener.onTradeProgress("付款确认中。。。");
					}
				}
			});
			confirmTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
				
				@Override
				public void onTradeResult(TradeResult tradeResult) {
					if(mOnPaymentFinishListener != null){
						PaymentResult paymentResult = GetTradeResult.getPaymentTradeResult(tradeResult);
						mOnPaymentFinishListener.onPaymentResult(paymentResult);
						mOnPaymentFinishListener = null;
					}
					else if(mOnWithdrawalFinishListener != null){
						WithdrawalResult result=GetTradeResult.getWithdrawalTradeResult(tradeResult);
						mOnWithdrawalFinishListener.onWithdrawalResult(result);
						mOnWithdrawalFinishListener = null;
					}
				}
				
				@Override
				public void onTradeFailed(String errorCode, String errorDescription) {
					if (mOnWithdrawalFinishListener != null) {
						mOnWithdrawalFinishListener.onTradeFailed(errorCode, errorDescription);
						mOnWithdrawalFinishListener = null;
					} else if (mOnPaymentFinishListener != null) {
						mOnPaymentFinishListener.onTradeFailed(errorCode, errorDescription);
						mOnPaymentFinishListener = null;
					}
				}
			});
			confirmTrade.start();
		}
	}
	protected void finishTrade() {
		log("finishTrade");
		// The empty delegate is installed before closing, so reader callbacks that come late no
		// longer reach this trade.
		this.aipReader.setReaderDelegate(StubBasicReaderDelegate.EMPTY_DELEGATE);
		this.aipReader.closeDevice();
	}

	/**
	 * Called with the server return code on success, or with a card-decline message. Each concrete
	 * trade builds and reports its own result here.
	 */
	protected abstract void tradeCompleteProcess(String message);

	@Override
	public void onOpenSucc() {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("连接设备成功");
		}
		getDeviceInfo();
	}

	@Override
	public void onOpenFail() {
		tradeFailedProcess("连接设备失败");
	}

	
	@Override
	public void onGetDeviceInfo(MPosDeviceInfo deviceInfo) {

		// The reader's hardware serial number is sent as the PSAM number.
		String productSNStr = deviceInfo.hardwareSN;

		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取序列号成功");
		}
		sendTradeData.setPsam_no(productSNStr);
		getDateTime();		
	}

	@Override
	public void onGetDateTime(String dateTime) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
		}
		// The reader's date-time string is split after eight characters. For example, a
		// 14-character value gives an 8-character date and a 6-character time.
		sendTradeData.setPos_date(dateTime.substring(0, 8));
		sendTradeData.setPos_time(dateTime.substring(8));
		// The first wait accepts either card kind. Only the IC fallback path in onStartEmvTrade
		// narrows it to magnetic.
		waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD);
	}

	@Override
	public void onWaitingCard(BasicReaderDelegate.CardType type) {
		Log.d(TAG, "card type " + type);
		// cardType decides the later branches in onInputPin, onReaderSocketSuccess and
		// tradeFailedProcess.
		this.cardType = type;
		if (type == BasicReaderDelegate.CardType.IC_CARD) {
			configOnlineDol();
		} else {
			getPan();
		}
	}

	@Override
	public void onConfigDol() {
		// Runs twice for an IC card: after the online list it configures the response list, and
		// after that it starts the EMV trade.
		if (dolStep == CONFIG_ONLINE_DOL) {
			configResponseDol();
		} else {
			startEMVTrade();
		}

	}


	@Override
	public void onStartEmvTrade(MPosSelectApplicationResult result) {
		if (result.getResult() == MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE) {
			if (mOnTradeProgressListener != null) {
				mOnTradeProgressListener.onTradeProgress("IC卡处理中");
			}
			emvProcess();
		} else if (result.getResult() == MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL) {
			Log.e(TAG, "暂不支持手动选择AID");
			tradeFailedProcess("暂不支持手动选择AID");
		} else if (result.getResult() == MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK) {
			if (mOnTradeProgressListener != null) {
				mOnTradeProgressListener.onTradeProgress("IC卡暂不支持");
			}
			waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_CARD);
		}
	}

	@Override
	public void onEMVProcess(MPosEMVProcessResult result) {
		// The PAN is kept because inputPwd sends it with the PIN request.
		sendTradeData.setPan(result.getPan());
		
		if (mOnGetCardNoListener != null) {
			mOnGetCardNoListener.onGetCardNoListener(CommUtil.formatCard(result.getPan()));
		}
		MPosEMVProcessResult.CardHolderAuthentication authentication = result.getAuthentication();
		// Only online PIN leads to PIN entry. Any other method fails the trade.
		if (authentication == MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH) {
			inputPwd();
		} else {
			tradeFailedProcess("终端处理失败");
		}
	}

	@Override
	public void onEMVContinueTrade(MPosEMVContinueTradeResult result) {		
		if (result.getOption() == MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) {
			// Tag 5F34 is required, and without it the trade fails. The other tags are sent to the
			// server as EMV data.
			dol = result.getDol();
			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(dol);
			BERTLV t=tlvs.get("5F34");
			if(t!=null)
			{
				byte[] temp=t.getValueBytes();
				String cardNo = StringUtil.bytesToHexString(temp,temp.length);
				// The hex of 5F34 gets a leading "0". For example, the single byte 0x01 gives "01"
				// and then "001".
				sendTradeData.setEMVCardNo("0".concat(cardNo));
				t=tlvs.get("57");
				if(t!=null)
				{
					temp=t.getValueBytes();
					// In the hex text, "d" becomes "=" and every "f" is removed. For example,
					// "621234d2512f" becomes "621234=2512".
					String track2 = StringUtil.bytesToHexString(temp,temp.length).replaceAll("d", "=")
							  .replaceAll("f", "");
					Log.e(TAG, "等效二磁道:"+track2.length());
					sendTradeData.setTrack2(track2);
				}
				// 5F34 and 57 are removed so that they are not repeated in the EMV data built from
				// the remaining tags.
				tlvs.remove("5F34");
				tlvs.remove("57");
				byte[] onlinedata=TlvUtils.makeTlvHex(tlvs);
				sendTradeData.setEntryMode("1000");
				sendTradeData.setEMVData(StringUtil.bytesToHexString(onlinedata,onlinedata.length));
				sendTradeData.setEMVDataLen(onlinedata.length);
				
				// Protected hook that leads to the signature step by default. A subclass can
				// insert its own step before signing.
				onEMVContinueTradeCompleted();
			}
			else
			{
				tradeFailedProcess("终端处理失败");
			}
		} else {
			Log.e(TAG, "暂不支持OFFLINE");
			tradeFailedProcess("暂不支持OFFLINE");
		}
	}

	protected void onEMVContinueTradeCompleted() {
		signature();
	}

	@Override
	public void onEMVComplete(MPosEMVCompleteResult result) {
		// The card's result is only stored here, and the decision is made in onEMVStop after
		// EMVStop finishes.
		emvCompleteResult = result;
		emvStop();
	}
	
    @Override
	public void onEMVStop() {
    	// Failure path: tradeFailedProcess stopped EMV after an IC-card error.
    	if(tradeException){
			// With no reply from the host there is no result to build, so the kept error is told
			// as the failure, as for a magnetic card.
			if (recvTradeData == null) {
				tradeFailedProcess(errorCode);
				return;
			}
			// With a reply in hand, a result flagged as needing a void is reported for the current
			// trade type. TERMLOGIN instead goes through onTradeComplete.
			disconnectServer();	
			finishTrade();
			
			if(tradeType == AipGlobalParams.TERMLOGIN){
				onTradeComplete();
			}
			else if(tradeType == AipGlobalParams.BALANCE){
				BalanceResult balanceResult = new BalanceResult();
				balanceResult.setResultDescription(recvTradeData!=null?recvTradeData.getReturn_describe():"");
				balanceResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				mOnBalanceFinishListener.onBalanceResult(balanceResult);
			}
			else if (tradeType == AipGlobalParams.NS_CASH_OUT) {
				WithdrawalResult withdrawalResult = new WithdrawalResult();
				withdrawalResult.setResultDescription(recvTradeData.getReturn_describe());
				withdrawalResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				withdrawalResult.setTrans_type(AipGlobalParams.NS_CASH_OUT);
				withdrawalResult.setNeedVoid(true);
				mOnWithdrawalFinishListener.onWithdrawalResult(withdrawalResult);
			}
			else if (tradeType == AipGlobalParams.NS_RECHARGE) {
				RechargeResult rechargeResult = new RechargeResult();
				rechargeResult.setResultDescription(recvTradeData.getReturn_describe());
				rechargeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				rechargeResult.setTrans_type(AipGlobalParams.NS_RECHARGE);
				rechargeResult.setNeedVoid(true);
				mOnRechargeFinishListener.onRechargeResult(rechargeResult);
			}
			else if (tradeType == AipGlobalParams.NS_ACCOUNT_CHECK) {
				VerifyAccountResult verifyAccountResult = new VerifyAccountResult();
				verifyAccountResult.setResultDescription(recvTradeData.getReturn_describe());
				mOnVerifyAccountFinishListener.onVerifyAccountResult(verifyAccountResult);
			}
			else if (tradeType == AipGlobalParams.NS_RECEIPE) {
				CashReceiptsResult cashReceiptsResult = new CashReceiptsResult();
				cashReceiptsResult.setResultDescription(recvTradeData.getReturn_describe());
				cashReceiptsResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				cashReceiptsResult.setTrans_type(AipGlobalParams.NS_RECEIPE);
				cashReceiptsResult.setNeedVoid(true);
				mOnCashReceiptsFinishListener.onCashReceiptsResult(cashReceiptsResult);
			}
			else if (tradeType == AipGlobalParams.NS_PAYMENT) {
				PaymentResult tradeResult = new PaymentResult();
				tradeResult.setResultDescription(recvTradeData.getReturn_describe());
				tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				tradeResult.setTrans_type(AipGlobalParams.NS_PAYMENT);
				tradeResult.setNeedVoid(true);
				mOnPaymentFinishListener.onPaymentResult(tradeResult);
			}
			// The send-failed and receive-failed messages from the socket onError trigger the same
			// follow-up trade as in tradeFailedProcess.
			if (errorCode.equalsIgnoreCase("发送数据失败") || errorCode.equalsIgnoreCase("接收数据失败")) {
				autoPayment(payConfirmIp, payConfirmPort,
						sendTradeData.getTrace(), sendTradeData.getTrans_type());
			}
		}
		else
    	{
    		// Success path. emvCompleteResult is unset when emvComplete found no EMV data and
    		// stopped the card without completing.
    		if (emvCompleteResult == null) {
    			onTradeComplete();
    		} else {
    			if(emvCompleteResult.getResponDOL()!=null)
    			{
    				// When the card gave a response DOL, it is uploaded on a copy of the reply,
    				// and the outcome continues in onEmvTcUploadSuccess or onEmvTcUploadFailed.
    				emvTc = emvCompleteResult.getResponDOL();
    				JsonTradeData copyTradeData = (JsonTradeData) recvTradeData.clone();
    				EmvTcUpload emvTcUpload = new EmvTcUpload(this.aipReader, sslSocketOperator,
    						copyTradeData, this.sendTradeData.getPan(), emvTc,
    						this);
    				emvTcUpload.setOnTradeProgressListener(mOnTradeProgressListener);	
    				emvTcUpload.start();
    			}
    			else if(recvTradeData.getReturn_code().equalsIgnoreCase("00")) //已联机并获成功
    			{
    				if (emvCompleteResult.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE) 
    				{
    					log("onEMVComplete AC.AC_APPROVE NO EMVData");
    					onTradeComplete();
    				} 
    				else 
    				{
    					log("onEMVComplete AC.AC_DENIAL");
    					tradeCompleteProcess("卡片拒绝");
    				}	
    			}
    			else //未知交易或未联机
    			{
    				onTradeComplete();
    			}
    		}
    	}
    }
	
	/**
	 * The upload outcome does not change the result. Both upload callbacks apply the same rules as
	 * onEMVStop: approved "00" completes, a card decline on "00" lowers AUTOVOID_TRACE by one and
	 * reports the decline, and any other code completes.
	 */
	@Override
	public void onEmvTcUploadFailed(String error)
	{
		disconnectServer();
		log("EMV上送失败");
		if(recvTradeData.getReturn_code().equalsIgnoreCase("00"))
		{
			if (emvCompleteResult.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE) 
			{
				onTradeComplete();
			}
			else 
			{
				AipGlobalParams.AUTOVOID_TRACE -=1;
				log("onEMVComplete AC.AC_DENIAL");
				tradeCompleteProcess("卡片拒绝");
			}	
		}
		else //未知交易或未联机
		{
			onTradeComplete();
		}
	}
	
	@Override
	public void onEmvTcUploadSuccess(String value)
	{
		disconnectServer();
		log("TC/脚本上送成功");
		if(recvTradeData.getReturn_code().equalsIgnoreCase("00"))
		{
			if (emvCompleteResult.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE) 
			{
					onTradeComplete();
			}
			else 
			{
				AipGlobalParams.AUTOVOID_TRACE -=1;
				log("onEMVComplete AC.AC_DENIAL");
				tradeCompleteProcess("卡片拒绝");
			}	
		}
		else //未知交易或未联机
		{
			onTradeComplete();
		}
	}


	@Override
	public void onGetPAN(String pan) {
		// Magnetic path: the PAN is stored and shown to the listener, and then the encrypted track
		// data is requested.
		sendTradeData.setPan(pan);
		if (mOnGetCardNoListener != null) {
			mOnGetCardNoListener.onGetCardNoListener(CommUtil.formatCard(pan));
		}
		getTrackData();
	}


	@Override
	public void onGetTrackDataCipher(String track1, String track2,
			String track3) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("终端加密数据成功");
		}
		Log.e("BaseTrade", "onGetTrackDataCipher====终端加密数据成功");
		// Only tracks 2 and 3 go into the trade data, and track 1 is not used.
		sendTradeData.setTrack2(track2);
		sendTradeData.setTrack3(track3);
		inputPwd();
	}



	@Override
    public void onInputPin(byte[] pinBlock) {
        // The PIN block is stored as hex. The IC path resumes EMV, and the magnetic path goes on
        // through a protected hook whose exceptions fail the trade.
        sendTradeData.setPasswd(ByteUtils.byteArray2HexString(pinBlock));
        if (cardType == BasicReaderDelegate.CardType.IC_CARD) {
            emvContinueTrade();
        } else {
        	if (mOnTradeProgressListener != null) {
    			mOnTradeProgressListener.onTradeProgress("输入密码成功");
    		}
            try {
            	onInputMagneticCardPin();
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.toString());
				tradeFailedProcess("未知错误");
			}
        }        
    }

	protected void onInputMagneticCardPin()
	{
		signature();
	}
	@Override
	public void onError(int error, String message) {
		Log.e(TAG, "读卡器错误 code: " + error + " message: " + message);
		if (TextUtils.isEmpty(message)) {
			message = "读卡器错误";
		}
		// These four codes add a sign-in hint to the message and leave result as it was. 0x8E11
		// sets result to "3", and all other codes set it to "2".
		if (error == 0xC201 || error ==0xc202 || error == 0xc203 || error == 0x13) {
			message += ",请重新签到";
		} 
		else if(error == 0x8E11)
		{
			result = "3";
		} 
		else 
		{
			result = "2";
		}
		tradeFailedProcess(message);			
		
	}

	@Override
	public void onError(ISocketOperatorListener.SocketOperatorError error) {
		// Any error other than connect or send failure is reported as a receive failure. The send
		// and receive messages are the ones that trigger autoPayment.
		if (error == ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED) {
			tradeFailedProcess("连接服务器失败");
		} else if (error == ISocketOperatorListener.SocketOperatorError.SEND_FAILED) {
			tradeFailedProcess("发送数据失败");
		} else{
			tradeFailedProcess("接收数据失败");
		}
	}
	
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}
	
	@Override
	public void onReceiptComplete(String receipt) {
		// The receipt value is sent as the SMS phone number. This is the step that opens the
		// server connection, so a trade with no receipt handler never reaches the server.
		sendTradeData.setSms_telephone(receipt);
		connectServer();
	}

	@Override
	public void onEnterTransfer() {
		
	}
	
	@Override
	public void onSignatureComplete(byte[] image) 
	{
		// The signature image is sent Base64-encoded, and its raw byte length goes with it.
		sendTradeData.setImage(Base64.encodeToString(image, Base64.DEFAULT));
		sendTradeData.setImageLen(image.length);
		if (mOnRequestReceiptListener != null) {
			mOnRequestReceiptListener.requestReceipt(this);
		}
	}

	/**
	 * Closes the device and clears the listeners without contacting the server.
	 */
	public void cancelTrade() {		
		finishTrade();		
		clearListeners();
	}

	/**
	 * Only these seven listeners are cleared, and the per-type result listeners other than balance
	 * keep their values.
	 */
	public void clearListeners() {
		log("clearListeners");
		this.mOnRequestReceiptListener = null;
		this.mOnRequestSignatureListener = null;
		this.mOnTradeFinishListener = null;
		this.mOnTradeProgressListener = null;
		this.mOnTradeStartListener = null;
		this.mOnTransferHandler =null;
		this.mOnBalanceFinishListener = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Pairs with the "Memory" log in start, so the logs show when a trade object is collected.
		Log.d("Memory", "finalize _trade " + TAG + " " + this);
	}

	public void setServerAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Besides the address, this sets the certificate path and password and a fixed 60000 timeout,
	 * all of which start reads.
	 */
	public void setSSLServerAddress(String ip, int port, String cpath, String cpassword)
	{
		this.ip = ip;
		this.port = port;
		this.certificate = cpath;
		this.password = cpassword;
		this.timeout = 60000;
	}
	
	/**
	 * Kept separately from the trade server, and used only as the target of autoPayment.
	 */
	public void setPayConfirmServerAddress(String ip, int port) {
		payConfirmIp = ip;
		payConfirmPort = port;
	}
}
