/*
 * Reads a card's plain PAN. getCardNo waits for a magnetic or IC card if the reader is connected,
 * or opens it first, and onOpenSucc then starts the same wait. onWaitingCard requests the plain
 * PAN, and onGetPAN passes it to the OnGetPanFinishListener. The constructor initialises the
 * shared AIPReader and registers this object as its delegate.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;

import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.robert.comm.api.DeviceInfo;

public class Common extends StubBasicReaderDelegate {
	
	protected AIPReader aipReader;
	
	private Context context;
	//读卡器信息
	private DeviceInfo deviceInfo;
	
	//交易金额
	private String amount;
	private TradeInterfaces.OnGetPanFinishListener mOnGetPanFinishListener;
	
	public void setOnGetPanFinishListener(TradeInterfaces.OnGetPanFinishListener l) {
		this.mOnGetPanFinishListener = l;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public Common(Context mContext, DeviceInfo deviceInfo) {
		this.context = mContext;
		this.deviceInfo = deviceInfo;
		aipReader = AIPReader.getAIPInstance();
		aipReader.init(context);
		aipReader.setReaderDelegate(Common.this);
	}
	
	/**
	 * The wait uses the same all-zero amount string and 6000 timeout as onOpenSucc.
	 */
	public void getCardNo(){
		if(aipReader.isConnected()){//读卡器已连接
			aipReader.waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD,
					"000000000000", 6000);
		} else {//打开读卡器
			aipReader.openDevice(deviceInfo);
		}
	}
	
	@Override
	public void onOpenSucc() {
		aipReader.waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD, "000000000000",
				6000);
	}
	
	@Override
	public void onOpenFail() {
		
	}
	
	@Override
	public void onWaitingCard(BasicReaderDelegate.CardType type) {
		PANParameter panParameter = new PANParameter();
		panParameter.setManufacturerCode((byte) 0x01);
		panParameter.setForceSwipe((byte) 0x00);
		aipReader.getPANPlain(panParameter);
	}
	
	@Override
	public void onGetPAN(String pan) {
		mOnGetPanFinishListener.onGetPan(pan);
	}

}
