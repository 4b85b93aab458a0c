package com.landicorp.robert.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.liu.comm.api.DownloadCallback;

import java.util.List;

/**
 * Stand-in for the card reader vendor's comm library (not served here): the link to a reader.
 * There is no Bluetooth reader here; the one reader it finds and talks to is the simulated one
 * (SimReader), whatever the channel.
 */
public abstract class CommunicationManagerBase {

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo deviceInfo);

		void discoverComplete();
	}

	public static CommunicationManagerBase getInstance(DeviceInfo.CommunicationChannel channel, Context context) {
		return SimCommunicationManager.INSTANCE;
	}

	/**
	 * Reports the simulated reader (when Bluetooth is searched) and then the end of the search, on
	 * the main thread.
	 */
	public static void searchDevices(final DeviceSearchListener listener, boolean audio, final boolean bluetooth,
			long timeout, Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (bluetooth) {
					listener.discoverOneDevice(SimReader.DEVICE);
				}
				listener.discoverComplete();
			}
		});
	}

	/**
	 * 0 when the link to the reader with this identifier is open.
	 */
	public abstract int openDevice(String identifier);

	public abstract void closeDevice();

	public abstract boolean isConnected();

	/**
	 * Sends one frame; the reply comes through the callback on the library's thread. 0 when the
	 * exchange started.
	 */
	public abstract int exchangeData(List<Byte> data, int timeout, CommunicationCallBack callBack);

	public abstract void downLoad(String filePath, DownloadCallback callBack);
}
