/*
 * Couples a card reader with an SSL socket to run one request-reply exchange protected by MACs
 * that the reader computes. The chain runs through callbacks. connectServer leads to onConnected,
 * which either computes an outgoing MAC or sends at once. onCalcMac then sends, onDataSent asks
 * for the reply, and onDataReceived parses it and, when MACs are on, has the reader recompute the
 * reply's MAC for comparison. calMacStep is the shared state that tells the single onCalcMac
 * callback which of the two MAC requests it is answering, so only one may be outstanding at a
 * time. Subclasses decide whether MACs are used and what happens on success or failure.
 */
package com.landicorp.android.rcb.trade;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.utils.MposLibUtils;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 建立了Reader和Socket之间的沟通桥梁
 * @remarks
 * 1. 封装了计算MAC方法
 * 2. AIPReader和SSLSocketOperator设备号，以及设备SDK的监听，以便直接设置和使用
 *
 */
public abstract class ReaderSocketBase extends StubBasicReaderDelegate implements
		ISocketOperatorListener {
	
	protected String TAG = "ReaderSocketBase";
	
	/**
	 * These are the values of calMacStep; they route onCalcMac either to sending or to checking a
	 * reply.
	 */
	protected static final int CAL_MAC_OUT_DATA = 0; //正在计算 待发送的数据
	protected static final int CAL_MAC_IN_DATA = 1;  //正在计算 待验证的数据
	
	// 服务器属性
	protected String ip;
	protected int port;
	protected String certificate;
	protected String password;
	protected int timeout;
	protected ServerMode serverModel; 	//服务器模式，SOCKET/SSL SOCKET
	// 监听
	protected TradeInterfaces.OnTradeProgressListener mOnTradeProgressListener;
	
	protected AIPReader aipReader; 	//终端操作对象
	protected SSLSocketOperator sslSocketOperator; //服务器操作对象
	
	protected byte[] fromServerMac; //来自服务器的mac
	protected byte[] toServerMac;	//要发送到服务器的mac
	

	protected int calMacStep; 		// 计算MAC的步骤
	
	protected JsonTradeData recvTradeData; //从接口收到的数据
	protected JsonTradeData sendTradeData; //通过接口发送的数据
	
	/**
	 * Leaves the reader, the socket operator and both trade data objects null until something else
	 * assigns them.
	 */
	public ReaderSocketBase() {
	}
	
	/**
	 * 创建对象
	 * @param aipReader
	 * @param sslSocketOperator
	 */
	public ReaderSocketBase(AIPReader aipReader,SSLSocketOperator sslSocketOperator){
		
		this.aipReader = aipReader;
		this.sslSocketOperator = sslSocketOperator;
		recvTradeData = new JsonTradeData();
		sendTradeData = new JsonTradeData();
		
		// Registering as delegate and listener is what routes reader and socket callbacks into
		// this object.
		aipReader.setReaderDelegate(this);
		sslSocketOperator.setSocketOperatorListener(this);
	}
	
	/**
	 * 设置交易的进程 监听器
	 * @param listener
	 */
	public void setOnTradeProgressListener(
			TradeInterfaces.OnTradeProgressListener listener) {
		this.mOnTradeProgressListener = listener;
	}
	
	
	/**
	 * 连接服务器
	 */
	protected void connectServer (){
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("连接服务器");
		}
		// Each connection builds a fresh operator with a fixed 60*1000 = 60000 ms timeout and
		// registers this listener on it again. The ip, port, certificate and password fields must
		// be set first.
		sslSocketOperator = new SSLSocketOperator(ip,port,certificate,password,60*1000);
		sslSocketOperator.setSocketOperatorListener(this);
		sslSocketOperator.connect();
	}
	
	/**
	 * 计算发送到服务器的MAC
	 */
	protected void calculateMacToServer(){
		log("calculateMac");
		try{
			
			// The global trace counter advances on every outgoing MAC computation, before
			// serialization, so the new trace and invoice numbers are covered by the MAC.
			// AUTOVOID_TRACE keeps a copy for a later confirmation. With MACs off, this step is
			// skipped and the trace does not advance.
			AipGlobalParams.TRACE ++;
			AipGlobalParams.AUTOVOID_TRACE = AipGlobalParams.TRACE;
			sendTradeData.setInvoice(AipGlobalParams.TRACE);
			sendTradeData.setTrace(AipGlobalParams.TRACE);
			sendTradeData.setlBatchNo(AipGlobalParams.BATCHNO);		
			
			String jsonString = JSON.toJSONString(sendTradeData); //将sendTradeData转为json字符串
			
			MessageDigest md5 = MessageDigest.getInstance("md5"); //获取MD5
			byte[] md5Result = md5.digest(jsonString.getBytes("UTF-8")); //json字符串Md5
			byte[] m = new byte[8]; //明文
			// Folds the 16-byte MD5 into 8 bytes by XORing the two halves; for example,
			// md5[0]=0x12 and md5[8]=0x34 give m[0]=0x26.
			for (int i = 0; i < 8; i++) {
				m[i] = (byte)(md5Result[i] ^ md5Result[i + 8]);
			}
			
			log("md5:" + ByteUtils.byteArray2HexString(md5Result));
			log("明文:" + ByteUtils.byteArray2HexString(m));
			// Set before the reader call so the asynchronous onCalcMac treats the result as the
			// outgoing MAC.
			calMacStep = CAL_MAC_OUT_DATA;
			aipReader.calculateMac(MposLibUtils.createCalculateMacParam((byte) 1, (byte) 0, m));
		}catch (NoSuchAlgorithmException e) {
			Log.e(TAG,"生成MD5异常", e);
			onReaderSocketFailed("数据出错");
		}catch (UnsupportedEncodingException e) {
			Log.e(TAG,"getBytes(\"UTF-8\")异常", e);
			onReaderSocketFailed("数据出错");
		}
	}
	
	/**
	 * 向服务器发送数据
	 */
	protected void sendDataToServer() { //要配合calculateMacToServer
		
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("发送数据");
		}
		
		//发送数据 = [json字符数据 ,mac]
		byte[] body = null;
		// The JSON is serialized again here, so sendTradeData must not change between
		// calculateMacToServer and this call, or the MAC no longer matches the bytes sent.
		String jsonString = JSON.toJSONString(sendTradeData);
		log("send json length: "+jsonString.length());
		
		try {
			// Without a MAC the body is the JSON alone; with one, the MAC bytes follow the JSON.
			if (toServerMac != null) {
				log("MAC:"+StringUtil.bytesToHexString(toServerMac, toServerMac.length));
				byte[] macArr = toServerMac;				//mac
				byte[] jsonData = jsonString.getBytes("UTF-8"); //数据对象转为 json字符串
				body = new byte[macArr.length + jsonData.length]; //发送数据 = [json字符数据 ,mac]
				System.arraycopy(jsonData, 0, body, 0, jsonData.length); 
				System.arraycopy(macArr, 0, body, jsonData.length, macArr.length);
			} else {
				log("MAC is NULL");
				body = jsonString.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "待发送的数据格式错误", e);
			onReaderSocketFailed("待发送的数据格式错误");
			return;
		}
		// Two-byte big-endian body length; for example, a 300-byte body gives 0x01 0x2C. Bodies
		// above 65535 bytes keep only the low 16 bits.
		byte[] lengthBytes = new byte[] { (byte) ((body.length >> 8) & 0xFF),
					(byte) (body.length & 0xFF) }; //数据体长度,转换成2位byte
		
		byte[] sendData = new byte[body.length+2]; //发送数据= [ 数据体长度, 数据体（json数据, mac)]
		System.arraycopy(lengthBytes, 0, sendData, 0, lengthBytes.length); 
		System.arraycopy(body, 0, sendData, 2, body.length);
		
		// Completion comes back through onDataSent or onError.
		sslSocketOperator.send(sendData); 
	}
	
	
	/**
	 * 从服务器接收数据
	 */
	protected void recvDataFromServer(){
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("接收数据");
		}
		sslSocketOperator.recv();
	}
	

	//接收到服务器数据后，计算服务器端的MD5值
	protected void calculateMacFromServer(byte[] data) {
		//若计算正确 则 传回服务器的数据有效
		log("calculateServerMac");
		try {
			MessageDigest md5;
			
			md5 = MessageDigest.getInstance("md5");
			// The MAC input is the raw JSON bytes from the reply, not a re-serialization of the
			// parsed object.
			byte[] md5Result = md5.digest(data); //json字符串Md5
			byte[] m = new byte[8]; //明文
			for (int i = 0; i < 8; i++) {
				m[i] = (byte)(md5Result[i] ^ md5Result[i + 8]);
			}

			log("md5:" + ByteUtils.byteArray2HexString(md5Result));
			log("明文:" + ByteUtils.byteArray2HexString(m));
			if (mOnTradeProgressListener != null) {
				mOnTradeProgressListener.onTradeProgress("验证数据");
			}
			calMacStep = CAL_MAC_IN_DATA; //正在计算待验证的数据
			aipReader.calculateMac(MposLibUtils.createCalculateMacParam((byte) 1, (byte) 0, m));
		} catch (NoSuchAlgorithmException e) {
			onReaderSocketFailed("数据出错");
			Log.e(TAG, "计算服务器MAC数据出错",e);
		}
	}
	
	protected void disconnectServer(){
		if(sslSocketOperator!=null){
			sslSocketOperator.disconnect();
		}
	}
	
	//--------------------- MPOS 驱动 delegate ------------------------
	@Override
	public void onCalcMac(byte[] mac) {
		// Any other calMacStep value ignores the MAC.
		switch (calMacStep){
			case CAL_MAC_IN_DATA: //正在计算待验证的服务器数据
				// Compares by content; a reply whose trailing 8 bytes differ from the reader's
				// result fails verification.
				if(Arrays.equals(mac, fromServerMac)){
					//服务器数据验证成功
					onReaderSocketSuccess();
				}else{
					//服务器数据验证失败
					onReaderSocketFailed("校验服务器数据错");
				}
				
				break;
			case CAL_MAC_OUT_DATA: //正在计算待发送的数据
				toServerMac = mac; //发送到服务器的MAC
				sendDataToServer(); //向服务器发送数据
				break;
		}
	}
	
	
	//--------------------------服务器监听------------
	
	// SSLSocketOperator 接口
	@Override
	public void onConnected() {
		// isNeedCalMac decides at both ends: here, whether to MAC the request, and in
		// onDataReceived, whether to check the reply.
		if(isNeedCalMac()){
			calculateMacToServer();
		}else{
			sendDataToServer();
		}
	}

	@Override
	public void onDisconnected() {
		//此处不用处理
		
	}
	
	@Override
	public void onDataSent(byte[] data) {
		if (mOnTradeProgressListener != null) {
			mOnTradeProgressListener.onTradeProgress("发送数据成功");
		}
		recvDataFromServer();
	}
	
	//---服务器监听---
	/**
	 * 解析响应 得到 [长度, json数据, mac] 中的json数据和mac
	 */
	@Override
	public void onDataReceived(byte[] data) {
		Log.i(TAG, "接收数据成功");
		try {
			// The reply layout is [2-byte length][JSON][8-byte MAC]. The length prefix is skipped
			// rather than read, so a 110-byte reply gives 100 JSON bytes from offset 2. Fewer than
			// 10 bytes produce a negative array size, which the catch turns into a failure.
			byte[] jsonData = new byte[data.length - 8 - 2]; //json数据
			fromServerMac = new byte[8];				 //mac数据
			System.arraycopy(data, data.length - 8, fromServerMac, 0, fromServerMac.length);
			System.arraycopy(data, 2, jsonData, 0, jsonData.length);
			
			String receiveStr = new String(jsonData,"UTF-8");
			
			log("receive json length: "+receiveStr.length());
			// recvTradeData is replaced before the MAC check, so after a mismatch it still holds
			// the unverified reply.
			recvTradeData = JSON.parseObject(receiveStr, JsonTradeData.class); //解析响应数据
			if (mOnTradeProgressListener != null) {
				mOnTradeProgressListener.onTradeProgress("接收成功");
			}
			if(isNeedCalMac()){
				calculateMacFromServer(jsonData);
			}else{
				onReaderSocketSuccess();
			}
		} catch (Exception e) {
			Log.e(TAG, "接收数据出错",e);
			onReaderSocketFailed("接收数据失败");
		}
	}
	
	

	@Override
	public void onError(SocketOperatorError error) {
		
		// Every error other than a connect or send failure is reported as a receive failure.
		if(error == SocketOperatorError.CONNECTED_FIAILED){
			onReaderSocketFailed("连接服务器失败");
		}else if(error == SocketOperatorError.SEND_FAILED){
			onReaderSocketFailed("发送数据失败");
		}else{
			onReaderSocketFailed("接收数据失败");
		}
	}
	
	//-----log---
	protected void log(String msg){
		Log.d(TAG, msg);
	}
	
	/**
	 * Discards its message.
	 */
	protected void logv(String msg){
	}
	
	/**
	 * reader和socket均成功后的处理
	 */
	protected abstract void onReaderSocketSuccess();
	/**
	 * reader和socket均失败后的处理
	 */
	protected abstract void onReaderSocketFailed(String errorMessage);
	
	/**
	 * Consulted on connect and on receipt; true adds reader MAC steps in both directions.
	 */
	protected abstract boolean isNeedCalMac();
	
}
