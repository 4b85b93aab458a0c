/*
 * Runs device open, close, data exchange and firmware download on a single background
 * HandlerThread, then hands every outcome back to the main thread. init must run before the other
 * methods, because it creates the thread, the handler bound to it, the callback object and the
 * main-thread handler. openDevice picks a communication manager for the device's channel and
 * queues an open. request and exchangeData turn a packet into a Byte list and queue it with a
 * timeout. The handler's switch does the blocking work and posts results through mMainHandler to
 * the delegate or to the abstract processResultOn hooks that subclasses implement.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReader {
	/**
	 * Bound to the background looper, so everything sent here runs off the main thread, one
	 * message at a time in send order.
	 */
	private Handler mCommunicationHandler;
	private Context mContext;

	/**
	 * Every delegate call and every processResultOn hook is posted here, so subclasses receive
	 * them on the main thread.
	 */
	private Handler mMainHandler;

	/**
	 * Set by openDevice. The open, exchange and download cases in the handler call it without a
	 * null check, so openDevice has to be queued before them; only the close case tolerates null.
	 */
	private CommunicationManagerBase mCommunicationManager;

	protected BasicReaderDelegate mReaderDelegate;

	private HandlerThread mCommunicationHandlerThread = null;
	private CommunicationCallBackImp mCommunicationCallback;

	protected long mCommandId;

	private static final String DEBUG_TAG = "AbstractReader";

	/**
	 * 20000, passed unchanged as the exchange timeout by the one-argument request.
	 */
	private static int DEFAULT_TIMEOUT = 20 * 1000;

	public synchronized void init(Context ctx) {
		mContext = ctx;
		mCommunicationHandlerThread = new HandlerThread("CommunicationWithDeviceThread");
		mCommunicationHandlerThread.start();
		mCommunicationCallback = new CommunicationCallBackImp();
		// Creating the handler on the new thread's looper is what moves handleMessage off the
		// caller's thread.
		mCommunicationHandler = new CommunicationWithDeviceHandler(mCommunicationHandlerThread.getLooper());
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	public synchronized void uninit() {
		// After this the handler is null, so calling openDevice, closeDevice or exchangeData
		// throws until init runs again. The main handler stays, so an exchange still running
		// can deliver its result.
		mCommunicationHandlerThread.getLooper().quit();
		mCommunicationHandler = null;
		mContext = null;
	}

	public synchronized void setReaderDelegate(BasicReaderDelegate d) {
		mReaderDelegate = d;
	}

	public synchronized BasicReaderDelegate getReaderDelegate() {
		return mReaderDelegate;
	}

	public synchronized void startSearchDev(CommunicationManagerBase.DeviceSearchListener dsl, boolean detectAudioDevice, boolean detectBluetoothDevice, long timeout) {

		// mContext is null before init and after uninit, so a search started then receives a null
		// context.
		CommunicationManagerBase.searchDevices(dsl, detectAudioDevice, detectBluetoothDevice, timeout, mContext);
	}

	/**
	 * 打开设备
	 * @param devInfo 
	 */
	public synchronized void openDevice(DeviceInfo devInfo) {
		// The manager is assigned before the open message is queued, so by the time the background
		// thread handles it the field is already set.
		mCommunicationManager = CommunicationManagerBase.getInstance(devInfo.getDevChannel(), mContext);
		Message openMessage = Message.obtain();
		openMessage.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_OPEN;
		// The identifier travels as obj, and the handler casts it back to String.
		openMessage.obj = devInfo.getIdentifier();
		mCommunicationHandler.sendMessage(openMessage);
	}

	public synchronized void closeDevice() {
		Message closeDeviceMessage = Message.obtain();
		closeDeviceMessage.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_CLOSE;
		mCommunicationHandler.sendMessage(closeDeviceMessage);
	}


	public synchronized boolean isConnected(){
		if (mCommunicationManager != null){
			return mCommunicationManager.isConnected();
		}
		return false;
	}
	
	public void updateFirmware(String filePath, DownloadCallback cb)
	{
		Message exchangeDataMessage = Message.obtain();
		exchangeDataMessage.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_DOWNLOAD;
		exchangeDataMessage.obj = cb;
		Bundle bundle = new Bundle();
		// The path goes in a Bundle under "filepath" and the callback goes in obj; the download
		// case reads the same key.
		bundle.putString("filepath", filePath);
		exchangeDataMessage.setData(bundle);
		mCommunicationHandler.sendMessage(exchangeDataMessage);
	}

	/**
	 * 以默认超时发送请求包
	 * 
	 * @param rqPacket
	 */
	protected void request(AbstractPacket rqPacket) throws Exception {
		request(rqPacket, DEFAULT_TIMEOUT);
	}

	protected void request(AbstractPacket rqPacket, int timeout) throws Exception {
		// If toBytes throws, the exception reaches the caller before anything is queued.
		byte[] command = rqPacket.toBytes();

		exchangeData(command, timeout);
	}

	/**
	 * 将字节数组转为列表后交给通信线程发送
	 * 
	 * @param data
	 * @param timeOut
	 */
	protected void exchangeData(byte[] data, int timeOut) {
		// The manager's exchangeData takes a List<Byte>, so each byte is boxed here.
		List<Byte> d = new ArrayList<Byte>();
		for (int i = 0; i < data.length; i++) {
			d.add(data[i]);
		}
		exchangeData(d, timeOut);
	}

	private void exchangeData(List<Byte> data, int timeOut) {
		Message exchangeDataMessage = Message.obtain();
		exchangeDataMessage.what = CommunicationWithDeviceHandler.MESSAGE_TYPE_EXCHANGE;
		exchangeDataMessage.obj = data;
		// arg1 carries the timeout to the handler, which passes it straight to the manager.
		exchangeDataMessage.arg1 = timeOut;
		mCommunicationHandler.sendMessage(exchangeDataMessage);
	}

	private class CommunicationWithDeviceHandler extends Handler {

		public final static int MESSAGE_TYPE_OPEN = 0;

		public final static int MESSAGE_TYPE_CLOSE = 1;

		public final static int MESSAGE_TYPE_EXCHANGE = 2;

		public final static int MESSAGE_TYPE_DOWNLOAD = 3;

		public CommunicationWithDeviceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TYPE_OPEN:
				// A return value of 0 means success; any other value is reported as onOpenFail.
				if(mCommunicationManager.openDevice((String)msg.obj) == 0)
				{
					// The delegate is checked on the background thread but read again when the
					// posted runnable runs on the main thread.
					if(null != mReaderDelegate){
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mReaderDelegate.onOpenSucc();
							}
						});
					}
				}
				else
				{
					if(null != mReaderDelegate){
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mReaderDelegate.onOpenFail();
							}
						});
					}
				}
				break;

			case MESSAGE_TYPE_CLOSE:
				// Close works even when no device was ever opened, and onClose is still reported.
				if(mCommunicationManager != null){
					mCommunicationManager.closeDevice();
				}
				
				if(null != mReaderDelegate){
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mReaderDelegate.onClose();
						}
					});
				}
				break;

			case MESSAGE_TYPE_EXCHANGE:
				// This array is used only to log the length; the original list is what gets sent.
				byte[] data = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>)msg.obj);
				Log.d(DEBUG_TAG, "Send Data 2 M35:" + data.length);
				// A nonzero return means the exchange could not start, and it is reported as error
				// 18 with its description, but only while a delegate is set; otherwise the outcome
				// comes later through mCommunicationCallback.
				if(mCommunicationManager.exchangeData((List<Byte>)msg.obj, msg.arg1, mCommunicationCallback) != 0)
				{
					if(null != mReaderDelegate){
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								processResultOnError(18, MPosResultCode.getDescription(18));
							}
						});
					}
				}
				break;
			case  MESSAGE_TYPE_DOWNLOAD:
				// Download progress and outcome go only to the DownloadCallback in obj, never to
				// the delegate or the processResultOn hooks.
				final String filePath = (String)msg.getData().get("filepath");
					mCommunicationManager.downLoad(filePath, (DownloadCallback)msg.obj);
				break;
			}
		}
	}

	/**
	 * The manager calls these methods during an exchange. Each one reposts its arguments to
	 * mMainHandler, so the matching processResultOn hook always runs on the main thread.
	 */
	private class CommunicationCallBackImp implements CommunicationCallBack {

		@Override
		public void onError(final int code, final String message) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnError(code, message);
				}
			});
		}

		@Override
		public void onProgress(final byte[] data) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnProgress(data);
				}
			});
		}

		@Override
		public void onReceive(final byte[] data) {
			// Only the length is logged; the array itself is passed to the posted runnable.
			Log.d(DEBUG_TAG, "Recv Data from M35:" + data.length);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnReceive(data);
				}
			});
		}

		@Override
		public void onSendOK() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnSendOK();
				}
			});
		}

		@Override
		public void onTimeout() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					processResultOnTimeout();
				}
			});
		}

	}

	/**
	 * 初始化发送包， 发送数据前，把数据打包成不同的格式
	 */
	protected abstract BasicPacker createInstructionPacker();

	/**
	 * 发送失败和接收失败都走这个接口
	 * 
	 * @param errorCode
	 * @param errorDesc
	 */
	protected abstract void processResultOnError(int errorCode, String errorDesc);

	/**
	 * 发送成功时调用
	 */
	protected abstract void processResultOnSendOK();

	/**
	 * 接收数据时调用
	 * 
	 * @param data
	 */
	protected abstract void processResultOnReceive(byte[] data);

	/**
	 * 通信超时时调用
	 */
	protected abstract void processResultOnTimeout();

	/**
	 * 通信过程中收到进度数据时调用
	 * 
	 * @param data
	 */
	protected abstract void processResultOnProgress(byte[] data);
}
