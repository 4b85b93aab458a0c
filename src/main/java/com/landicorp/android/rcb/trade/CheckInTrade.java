/*
 * Runs terminal login as a chain of reader and server callbacks: the device opens, the master key
 * is queried (and downloaded through a KMS trade if it is missing), then the device serial number
 * and local EMV versions are read and the server is contacted. A "00" reply stores trace and batch
 * numbers in AipGlobalParams, then the track, PIN, MAC and session keys are loaded in turn, each
 * started from the previous load's success callback. The EMV versions are then compared, running
 * an EMV parameter update if the server's are newer. recvTradeData, sendTradeData, the master key
 * index and the local versions are shared by all steps, and the outcome reaches the login listener
 * as a LoginResult.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.android.rcb.utils.ByteArrayUtils;
import com.landicorp.android.rcb.utils.MposLibUtils;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

public class CheckInTrade extends BaseTrade implements EMVParameterUpdate.EMVParameterUpdateListener {
	/**
	 * Index reported by the reader in onQuerryKeyInfo and used for every key load; it stays null
	 * until the reader reports HAS_MATERKEY.
	 */
	private Byte masterKeyIndex;
	/**
	 * Versions read from the reader in onGetDeviceInfo, or 0 when it reports none, so any positive
	 * server version makes checkEmv start an update.
	 */
	private int mLocalEmvParaVer = 0;
	private int mLocalEmvKeyVer = 0;
	
	/**
	 * Used only when the reader has no master key; set it with setKMSAddress before start, or the
	 * KMS trade gets a null IP and port 0.
	 */
	private int kmsPort;
	private String kmsIP;
	/**
	 * Receives the LoginResult built by tradeCompleteProcess and by the non-IC branch of
	 * tradeFailedProcess.
	 */
	protected TradeInterfaces.OnLoginFinishListener mOnLoginFinishListener;
	
	
	/**
	 * Registers this trade as the delegate of the shared AIPReader instance, so the reader
	 * callbacks below arrive here.
	 */
	public CheckInTrade(DeviceInfo deviceInfo, Context mContext, ServerMode type) {
		super(deviceInfo, mContext, type);
		this.TAG = CheckInTrade.class.getSimpleName();
		aipReader = AIPReader.getAIPInstance();
		aipReader.setReaderDelegate(this);
	}
	
	private void setMasterKeyIndex(Byte masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}
	
	private Byte getMasterKeyIndex() {
		return this.masterKeyIndex;
	}
	
	public void setKMSAddress(String ip, int port) {
		this.kmsIP = ip;
		this.kmsPort = port;
	}
	
	/**
	 * Runs after the device opens; the reader answers through onQuerryKeyInfo.
	 */
	private void querryKeyInfo() {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("查询密钥");
		}
		aipReader.querryKeyInfo();
	}
	
	/**
	 * The hex key is converted to bytes and wrapped with the master key index; PIN and MAC loads
	 * pass the same 0x00 argument, the session key passes 0x01.
	 */
	private void loadTrackKey(String trackKey) {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载TrackKey");
		}
		aipReader.loadTrackKey(MposLibUtils
				.createLoadKeyParameter(getMasterKeyIndex(), (byte) 0x00,
						ByteUtils.hexString2ByteArray(trackKey)));
	}

	private void loadPinKey(String pinKey) {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载PinKey");
		}
		aipReader.loadPinKey(MposLibUtils.createLoadKeyParameter(getMasterKeyIndex(),
				(byte) 0x00, ByteUtils.hexString2ByteArray(pinKey)));
	}
	
	private void loadMacKey(String macKey) {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载MacKey");
		}
		aipReader.loadMacKey(MposLibUtils.createLoadKeyParameter(getMasterKeyIndex(),
				(byte) 0x00, ByteUtils.hexString2ByteArray(macKey)));
	}
	
	/**
	 * The P part goes straight to the reader through setAIPSessionKey, while the C part is loaded
	 * under the master key like the other keys.
	 */
	private void loadSessionKey(String sessionKeyC, String sessionKeyP) {

		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载SessionKey");
		}
		byte[] sessionKeyPBytes =  ByteUtils.hexString2ByteArray(sessionKeyP);
		aipReader.setAIPSessionKey(sessionKeyPBytes);
		aipReader.loadSessionKey(MposLibUtils
				.createLoadKeyParameter(getMasterKeyIndex(), (byte) 0x01,
						ByteUtils.hexString2ByteArray(sessionKeyC)));
	}
	
	/**
	 * An unparsable server version is logged and ends the login through tradeCompleteProcess("00")
	 * without any update.
	 */
	private void checkEmv() {
		int serverEmvParaVer = 0;
		int serverEmvKeyVer = 0;
		
		try {
			serverEmvParaVer = Integer.parseInt(recvTradeData.getEMVParaVer());
		} catch (NumberFormatException e) {
			Log.e(TAG, "wrong server EMVParaVer: " + recvTradeData.getEMVParaVer());
			tradeCompleteProcess("00");
			return;
		}
		
		try {
			serverEmvKeyVer = Integer.parseInt(recvTradeData.getEMVKeyVer());
		} catch (NumberFormatException e) {
			Log.e(TAG, "wrong server EMVKeyVer: " + recvTradeData.getEMVKeyVer());
			tradeCompleteProcess("00");
			return;
		}

		log("local EMVParaVer:" + mLocalEmvParaVer + " server EMVParaVer:" + serverEmvParaVer);
		log("local EMVKeyVer:" + mLocalEmvKeyVer + " server EMVKeyVer:" + serverEmvKeyVer);
		// No update runs only when both server versions are at or below the local ones; for
		// example, local 3/5 against server 3/6 has a newer key version and calls emvUpdate.
		if (serverEmvParaVer <= mLocalEmvParaVer && serverEmvKeyVer <= mLocalEmvKeyVer) {
			//emv is latest.
			tradeCompleteProcess(recvTradeData.getReturn_code());
		} else {
			emvUpdate();
		}
	}
	
	/**
	 * Reuses sendTradeData with the EMV_UPDATE type and the local versions; EMVParameterUpdate
	 * shares the socket and reports back through onEMVParameterUpdateSuccess or
	 * onEMVParameterUpdateFailed.
	 */
	private void emvUpdate() {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("EMV更新");
		}
		log("emvUpdate");
		sendTradeData.setTrans_type(AipGlobalParams.EMV_UPDATE);
		sendTradeData.setEMVParaVer(String.valueOf(mLocalEmvParaVer));
		sendTradeData.setEMVKeyVer(String.valueOf(mLocalEmvKeyVer));
		EMVParameterUpdate emvParameterUpdate = new EMVParameterUpdate(aipReader, sslSocketOperator, sendTradeData, this);
		emvParameterUpdate.start();
	}
	
	@Override
	public void onOpenSucc() {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("连接设备成功");
		}
		querryKeyInfo();
	}

	@Override
	public void onOpenFail() {
		tradeFailedProcess("连接设备失败");
	}

	@Override
	public void onQuerryKeyInfo(BasicReaderDelegate.QuerryMasterKeyResult result, Byte masterKeyIndex) {
		if (result == BasicReaderDelegate.QuerryMasterKeyResult.HAS_MATERKEY) {
			Log.d(TAG, "已下装主密钥，获取序列号");
			setMasterKeyIndex(masterKeyIndex);
			if (mOnTradeProgressListener!=null) {
				mOnTradeProgressListener.onTradeProgress("查询密钥成功");
			}
			//获取序列号
			getDeviceInfo();
		} else {
			Log.d(TAG, "查找不到主密钥，进行主密钥下载");
			KMSUpdateTrade kmsUpdateTrade = new KMSUpdateTrade(deviceInfo, getContext(), ServerMode.SOCKET);
			kmsUpdateTrade.setSSLServerAddress(this.kmsIP, this.kmsPort, certificate, password);
			kmsUpdateTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener(){

				@Override
				public void onTradeStart() {
					if (mOnTradeProgressListener!=null) {
						mOnTradeProgressListener.onTradeProgress("下载主密钥");
					}
				}});
			kmsUpdateTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
				
				@Override
				public void onTradeStart() {
					if (mOnTradeProgressListener!=null) {
						mOnTradeProgressListener.onTradeProgress("连接设备");
					}
				}
			});
			kmsUpdateTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
				
				@Override
				public void onTradeResult(TradeResult tradeResult) {
					// Success needs a server code of "00", ignoring case. The trade then registers
					// itself as the reader delegate again and re-queries the keys, which leads
					// back into this method.
					if (tradeResult.getServerReturnCode().equalsIgnoreCase("00")) {
						Log.d(TAG, "主密钥下载成功");
						if (mOnTradeProgressListener!=null) {
							mOnTradeProgressListener.onTradeProgress("主密钥下载成功");
						}
						aipReader.setReaderDelegate(CheckInTrade.this);
						querryKeyInfo();
					} else {
						Log.e(TAG, "主密钥下载失败");
						tradeFailedProcess("主密钥下载失败");
					}
				}
				
				@Override
				public void onTradeFailed(String errCode, String errDesc) {
					Log.e(TAG, "主密钥下载失败");
					tradeFailedProcess("主密钥下载失败");
				}
			});
			
			kmsUpdateTrade.start();
			
		}
	}
	
	@Override
	public void onGetDeviceInfo(MPosDeviceInfo deviceInfo) {
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("获取序列号成功");
		}
		String productSNStr = deviceInfo.hardwareSN ;
		sendTradeData.setPsam_no(productSNStr);
		
		if (deviceInfo.emvParamVersion != null) {
			mLocalEmvParaVer = ByteArrayUtils.toInt(deviceInfo.emvParamVersion);
		} else {
			mLocalEmvParaVer = 0;
		}
		
		if (deviceInfo.publicKeyVersion != null) {
			mLocalEmvKeyVer = ByteArrayUtils.toInt(deviceInfo.publicKeyVersion);
		} else {
			mLocalEmvKeyVer = 0;
		}
		
		connectServer();
	}

	@Override
	protected void onReaderSocketSuccess() {
		if (recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
			AipGlobalParams.TRACE = recvTradeData.getTrace();
			AipGlobalParams.AUTOVOID_TRACE = AipGlobalParams.TRACE;
			AipGlobalParams.BATCHNO = recvTradeData.getlBatchNo();
			loadTrackKey(recvTradeData.getMagKey());
		} else {
			tradeCompleteProcess(recvTradeData.getReturn_code());
		}
	}
	
	@Override
	public void onLoadTrackKeySucc() {
		Log.d(TAG, "LoadTrackKeySucc");
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载TrackKey成功");
		}
		loadPinKey(recvTradeData.getPinKey());
	}
	
	@Override
	public void onLoadPinKeySucc() {
		Log.d(TAG, "LoadPinKeySucc");
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载PinKey成功");
		}
		loadMacKey(recvTradeData.getMacKey());
	}
	
	@Override
	public void onLoadMacKeySucc() {
		Log.d(TAG, "LoadMacKeySucc");
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载MacKey成功");
		}
		loadSessionKey(recvTradeData.getSesKeyC(), recvTradeData.getSesKeyP());
	}
	
	@Override
	public void onLoadSessionKeySucc() {
		Log.d(TAG, "LoadSessionKeySucc");
		if (mOnTradeProgressListener!=null) {
			mOnTradeProgressListener.onTradeProgress("下载SessionKey成功");
		}
		checkEmv();
	}
	
	@Override
	public void start() {
		setTradeType(AipGlobalParams.TERMLOGIN);
		super.start();
	}
	
	@Override
	protected boolean isNeedCalMac() {
		return false;
	}

	@Override
	public void onEMVParameterUpdateFailed(String msg) {
		tradeFailedProcess(msg);
	}

	@Override
	public void onEMVParameterUpdateSuccess() {
		tradeCompleteProcess("00");
	}
	
	public void setOnLoginFinishListener(TradeInterfaces.OnLoginFinishListener onLoginFinishListener) {
		mOnLoginFinishListener = onLoginFinishListener;
	}

	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		disconnectServer();
		finishTrade();
		LoginResult loginResult = new LoginResult();
		loginResult.setTransactionType(tradeType);
		loginResult.setResultType(LoginResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		loginResult.setServerReturnCode(serverReturnCode);
		loginResult.setMerchant_id(recvTradeData.getMerchant_id());
		loginResult.setTerminal_id(recvTradeData.getTerminal_id());
		loginResult.setRetriRefNum(recvTradeData.getRetriRefNum());
		loginResult.setPsam_no(recvTradeData.getPsam_no());
		loginResult.setMerchant_name(recvTradeData.getMerchant_name());
		loginResult.setServerReturnCode(recvTradeData.getReturn_code());
		loginResult.setTransTime(sendTradeData.getHost_time());
		loginResult.setTransDate(sendTradeData.getHost_date());
		loginResult.setMac(recvTradeData.getMacKey());
		if (serverReturnCode.equalsIgnoreCase("00")) {
			loginResult.setNeedVoid(false);
			loginResult.setResultDescription("交易成功");
			loginResult.setFailedDescription(null);
			loginResult.setDeviceId(recvTradeData.getPsam_no());
		} else {
			loginResult.setNeedVoid(false);
			loginResult.setResultDescription("交易失败");
			loginResult.setFailedDescription(null);
		}
		
		if (mOnLoginFinishListener != null) {
			mOnLoginFinishListener.onLoginResult(loginResult);
		}
	}

	@Override
	protected void tradeFailedProcess(String errorCode) {
		if (tradeException == false && cardType == BasicReaderDelegate.CardType.IC_CARD) {
			tradeException = true;
			this.errorCode = errorCode;
			emvStop();
		} else {
			disconnectServer();
			finishTrade();
			LoginResult loginResult = new LoginResult();
			loginResult.setTransactionType(tradeType);
			loginResult.setResultType(LoginResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			loginResult.setServerReturnCode(null);
			loginResult.setNeedVoid(false);
			loginResult.setResultDescription("交易失败");
			loginResult.setFailedDescription(errorCode);
			loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			if (mOnLoginFinishListener != null) {
				mOnLoginFinishListener.onLoginResult(loginResult);
			}
			clearListeners();
		}
	}
	
	@Override
	public void onEMVStop() {
		if (tradeException) {
			disconnectServer();
			finishTrade();
			LoginResult loginResult = new LoginResult();
			loginResult.setTransactionType(tradeType);
			loginResult.setResultType(LoginResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			loginResult.setServerReturnCode(null);
			if (tradeType == AipGlobalParams.TERMLOGIN) {
				loginResult.setNeedVoid(false);
				loginResult.setResultDescription("交易失败");
				loginResult.setFailedDescription(errorCode);
				loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			} else if (tradeType == AipGlobalParams.CONSUME
					|| tradeType == AipGlobalParams.VOID) {
				// Only the send-failure and receive-failure messages set needVoid for CONSUME or
				// VOID; any other error leaves it false.
				if (errorCode.equalsIgnoreCase("发送数据失败")
						|| errorCode.equalsIgnoreCase("接收数据失败")) {
					loginResult.setNeedVoid(true);
					loginResult.setResultDescription("交易失败");
					loginResult.setFailedDescription(errorCode);
					loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				} else {
					loginResult.setNeedVoid(false);
					loginResult.setResultDescription("交易失败");
					loginResult.setFailedDescription(errorCode);
					loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
				}
			} else if (tradeType == AipGlobalParams.REVOKE) {
				loginResult.setNeedVoid(false);
				loginResult.setResultDescription("交易失败");
				loginResult.setFailedDescription(errorCode);
				loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			} else if (tradeType == AipGlobalParams.AUTOVOID) {
				loginResult.setNeedVoid(false);
				loginResult.setResultDescription("交易失败");
				loginResult.setFailedDescription(errorCode);
				loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			} else if (tradeType == AipGlobalParams.BALANCE) {
				loginResult.setNeedVoid(false);
				loginResult.setResultDescription("交易失败");
				loginResult.setFailedDescription(errorCode);
				loginResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			}
			if (mOnTradeFinishListener != null) {
				mOnTradeFinishListener.onTradeFailed(errorCode, loginResult.getResultDescription());
			}
			clearListeners();
		} else {
			if (emvCompleteResult == null) {
				onTradeComplete();
			} else {
				if (emvCompleteResult.getResponDOL() != null) {
					
					emvTc = emvCompleteResult.getResponDOL();
					// When the card returned response data, it is uploaded with a clone of the
					// received data and the PAN by EmvTcUpload, which reports back to this trade.
					JsonTradeData copyTradeData = (JsonTradeData) recvTradeData.clone();
					EmvTcUpload tcUpload = new EmvTcUpload(aipReader, sslSocketOperator, copyTradeData, sendTradeData.getPan(), emvTc, this);

					tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
					tcUpload.start();
				} else {
					// With a server "00" but a card decision other than AC_APPROVE, the login
					// completes with the card-refusal message as its return code.
					if (recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
						if (emvCompleteResult.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE) {
							log("onEMVComplete AC.AC_APPROVE NO EMVData");
							onTradeComplete();
						} else {
							log("onEMVComplete AC.AC_DENIAL");
							tradeCompleteProcess("卡片拒绝");
						}
					} else {
						onTradeComplete();
					}
				}
			}
		}
	}

}
