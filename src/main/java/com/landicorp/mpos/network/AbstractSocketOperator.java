/*
 * Runs socket work on one background HandlerThread and reports every outcome on the main thread.
 * The public methods queue messages to SocketHandler, whose handleMessage connects through the
 * subclass's createSocket, writes raw bytes, reads one length-prefixed frame or closes, strictly
 * in queue order. Results are posted to the main looper and passed to the listener given to
 * setSocketOperatorListener. The connected flag, worker and listener are shared between caller
 * threads and the worker; outer methods lock the operator, and the disconnect step takes the same
 * lock to clear them only if it still belongs to the current worker.
 */
package com.landicorp.mpos.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class AbstractSocketOperator {

	private static final String DEBUG_TAG = "AbstracSocket";
	private boolean mSocketConnected = false;
	private ISocketOperatorListener mListener;
	private HandlerThread mSocketHandlerThread;
	private SocketHandler mSocketHandler;
	/**
	 * Callbacks are posted here so listener methods run on the main thread whichever thread queued
	 * the work.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * Called on the worker thread during the connect step; an exception of any type ends as a
	 * CONNECTED_FIAILED error.
	 */
	public abstract Socket createSocket() throws Exception;

	public void setSocketOperatorListener(ISocketOperatorListener listener) {
		mListener = listener;
	}

	public synchronized void connect() {

		// Connecting again while connected queues a disconnect on the old handler, which the old
		// worker still carries out before it quits, and replaces the worker thread with a fresh
		// one. An old worker without a connection quits at once, dropping a connect still queued.
		if (mSocketConnected) {
			Log.e(DEBUG_TAG, "mSocketConnect:" + mSocketConnected);
			mSocketHandler.disconnect();
			mSocketHandlerThread.getLooper().quitSafely();
			mSocketHandler = null;
			mSocketHandlerThread = null;
		} else if (mSocketHandlerThread != null) {
			mSocketHandlerThread.getLooper().quit();
		}
		// getLooper blocks until the new thread has prepared its looper, so the handler can be
		// built on it at once.
		mSocketHandlerThread = new HandlerThread("SocketOperator");
		mSocketHandlerThread.start();
		mSocketHandler = new SocketHandler(mSocketHandlerThread.getLooper());
		mSocketHandler.connect();
	}

	public synchronized void send(byte[] data) {
		// A worker made here has no socket, so the queued send finds no output stream and reports
		// SEND_FAILED.
		if (mSocketHandler == null) {
			mSocketHandlerThread = new HandlerThread("SocketOperator");
			mSocketHandlerThread.start();
			mSocketHandler = new SocketHandler(mSocketHandlerThread.getLooper());
		}

		mSocketHandler.send(data);
	}

	/**
	 * Each call queues one frame read, so it yields at most one onDataReceived or one
	 * RECEIIVE_FAILED.
	 */
	public synchronized void recv() {
		mSocketHandler.recv();
	}

	public synchronized void disconnect() {
		// When not connected nothing is queued, so no onDisconnected is posted.
		if (mSocketConnected) {
			mSocketHandler.disconnect();
		}
	}

	private class SocketHandler extends Handler {

		private final int SOCKET_CONNECT = 1;
		private final int SOCKET_SEND = 2;
		private final int SOCKET_RECV = 3;
		private final int SOCKET_DISCONNECT = 4;

		/**
		 * Socket and streams are set and used only by handleMessage on this worker thread.
		 */
		private Socket mSocket;
		private InputStream mInputStream;
		private OutputStream mOutputStream;

		public SocketHandler(Looper looper) {
			super(looper);
		}

		public void connect() {
			Message msg = Message.obtain();
			msg.what = SOCKET_CONNECT;
			this.sendMessage(msg);
		}

		public void send(final byte[] data) {
			Message msg = Message.obtain();
			msg.what = SOCKET_SEND;
			msg.obj = data;
			Log.e(DEBUG_TAG, "向服务器发送:" + data.length);
			this.sendMessage(msg);
		}

		public void recv() {
			Message msg = Message.obtain();
			msg.what = SOCKET_RECV;
			this.sendMessage(msg);
		}

		public void disconnect() {
			Message msg = Message.obtain();
			msg.what = SOCKET_DISCONNECT;
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SOCKET_CONNECT:
				try {
					mSocket = createSocket();
					mInputStream = mSocket.getInputStream();
					mOutputStream = mSocket.getOutputStream();
					// Set on the worker thread; connect and disconnect read it under the
					// operator's lock.
					mSocketConnected = true;
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onConnected();
							}
						}
					});
				} catch (IOException e) {
					Log.e(DEBUG_TAG, "建立连接失败:" + e.toString());
					mSocketConnected = false;
					// Nothing is left for this worker: a retry connects through a new one.
					getLooper().quit();
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onError(ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED);
							}
						}
					});

				} catch (Exception e) {
					Log.e(DEBUG_TAG, "建立连接失败:" + e.toString());
					mSocketConnected = false;
					getLooper().quit();
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onError(ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED);
							}
						}
					});
				}

				break;
			case SOCKET_SEND:
				try {
					// The bytes go out exactly as given, with no length prefix added, and
					// onDataSent gets the same array.
					final byte[] data = (byte[]) msg.obj;
					if (mOutputStream != null) {
						mOutputStream.write(data);
						mOutputStream.flush();

						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mListener != null) {
									mListener.onDataSent(data);
								}
							}
						});
					} else {
						Log.e(DEBUG_TAG, "发送数据失败:");
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mListener != null) {
									mListener.onError(ISocketOperatorListener.SocketOperatorError.SEND_FAILED);
								}
							}
						});

					}
				} catch (IOException e) {
					Log.e(DEBUG_TAG, "发送数据失败:" + e.toString());
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onError(ISocketOperatorListener.SocketOperatorError.SEND_FAILED);
							}
						}
					});

				}
				break;
			case SOCKET_RECV:
				try {
					// 2-byte big-endian length prefix, followed by the body
					byte[] readLen = new byte[2];
					// readFully blocks until both bytes arrive, and every later queued message
					// waits behind it; a closed stream ends in an exception reported as
					// RECEIIVE_FAILED.
					new DataInputStream(mInputStream).readFully(readLen, 0, 2);
					// Example: bytes 0x01 0x2C give 1*256+44 = 300 body bytes; the largest
					// possible body is 65535.
					int length = (readLen[0] & 0xFF) * 256 + (readLen[1] & 0xFF);
					byte[] readData = new byte[length];
					// A zero length reads no body, so the frame delivered is only the two prefix
					// bytes.
					if (length != 0) {
						new DataInputStream(mInputStream).readFully(readData, 0, length);
					}
					// The delivered frame keeps its prefix: a 300-byte body arrives as 302 bytes,
					// prefix at indexes 0 and 1.
					final byte[] data = new byte[length + 2];
					System.arraycopy(readLen, 0, data, 0, readLen.length);
					System.arraycopy(readData, 0, data, 2, readData.length);

					Log.e(DEBUG_TAG, "接收服务器返回:" + data.length);

					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onDataReceived(data);
							}
						}
					});
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "接收数据失败:" + e.toString());
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onError(ISocketOperatorListener.SocketOperatorError.RECEIIVE_FAILED);
							}
						}
					});
				}

				break;
			case SOCKET_DISCONNECT:
				try {
					mInputStream.close();
					mOutputStream.close();
					mSocket.close();
					// quit discards any messages still queued behind this one on this worker.
					getLooper().quit();
					// Taken before the field may be cleared, so onDisconnected still reaches the
					// listener set at this point.
					final ISocketOperatorListener listener = mListener;
					// A connect made since this disconnect was queued has its own worker, which
					// keeps the operator's state.
					synchronized (AbstractSocketOperator.this) {
						if (mSocketHandler == this) {
							mSocketConnected = false;
							mSocketHandler = null;
							mListener = null;
							mSocketHandlerThread = null;
						}
					}
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onDisconnected();
							}
						}
					});

				} catch (IOException e) {
					// If a close throws, the later closes and the looper quit are skipped and no
					// callback is posted.
					Log.e(DEBUG_TAG, "断开连接失败:" + e.toString());
					mSocketConnected = false;
				}

				break;
			}
		}
	}

}
