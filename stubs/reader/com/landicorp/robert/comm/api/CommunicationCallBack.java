package com.landicorp.robert.comm.api;

/**
 * Stand-in for the card reader vendor's comm library (not served here): events of one data
 * exchange, delivered on the library's own thread.
 */
public interface CommunicationCallBack {

	void onError(int code, String message);

	void onProgress(byte[] data);

	void onReceive(byte[] data);

	void onSendOK();

	void onTimeout();
}
