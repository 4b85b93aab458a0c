/*
 * Keeps an app Context and starts a device search through the AIPReader singleton. The singleton
 * is initialised with that context before each search. The listener, the audio and Bluetooth flags
 * and the time value are passed through unchanged.
 */
package com.landicorp.android.rcb.utils;

import android.content.Context;

import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

/**
 * description 此类是搜索设备
 */
public class DeviceManager {
	private Context context;

	/**
	 * Constructs a new <code>DeviceManager</code> instance.
	 * 
	 * @param cxt
	 *            app Context
	 */
	public DeviceManager(Context cxt) {
		this.context = cxt;
	}

	/**
	 * 搜索设备的方法
	 * 
	 */
	public void searchDevice(final CommunicationManagerBase.DeviceSearchListener dev, final boolean audio, final boolean bluetooth, final int time) {
		AIPReader.getAIPInstance().init(this.context);
		AIPReader.getAIPInstance().startSearchDev(dev, audio, bluetooth, time);

	}

}
