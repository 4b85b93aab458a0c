package com.landicorp.mpos.network;

/**
 * Callbacks of a socket operator, posted to the main looper by AbstractSocketOperator.
 */
public interface ISocketOperatorListener {

	void onConnected();

	void onDisconnected();

	void onDataSent(byte[] data);

	/** One framed reply: the 2-byte length followed by the body. */
	void onDataReceived(byte[] data);

	/**
	 * The constant names are spelled as written below, and callers match them that way.
	 */
	void onError(SocketOperatorError error);

	enum SocketOperatorError {
		CONNECTED_FIAILED, SEND_FAILED, RECEIIVE_FAILED
	}
}
