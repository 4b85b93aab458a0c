package com.landicorp.liu.comm.api;

/**
 * Stand-in for the card reader vendor's comm library (not served here): firmware download
 * callback. The project calls none of its members.
 */
public interface DownloadCallback {
}
