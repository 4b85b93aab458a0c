package com.landicorp.robert.comm.api;

import com.landicorp.liu.comm.api.DownloadCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the card reader vendor's comm library (not served here): the link to the
 * simulated reader. Frames go to SimReader one at a time, in order, on the link's own thread,
 * and its answer comes back through onReceive.
 */
class SimCommunicationManager extends CommunicationManagerBase {

	static final SimCommunicationManager INSTANCE = new SimCommunicationManager();

	private final ExecutorService link = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SimReaderLink");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile boolean connected;

	@Override
	public int openDevice(String identifier) {
		if (!SimReader.DEVICE.getIdentifier().equals(identifier)) {
			return -1;
		}
		connected = true;
		return 0;
	}

	@Override
	public void closeDevice() {
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public int exchangeData(List<Byte> data, int timeout, final CommunicationCallBack callBack) {
		if (!connected) {
			return -1;
		}
		final byte[] frame = new byte[data.size()];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = data.get(i);
		}
		link.execute(new Runnable() {
			@Override
			public void run() {
				callBack.onReceive(SimReader.get().exchange(frame));
			}
		});
		return 0;
	}

	/**
	 * The simulated reader takes no firmware; DownloadCallback has nothing to report.
	 */
	@Override
	public void downLoad(String filePath, DownloadCallback callBack) {
	}
}
