/*
 * Names the transport used when connecting to the server.
 */
package com.landicorp.android.rcb.model;

public enum ServerMode {
		SOCKET, // 使用Socket连接服务器
		SSL		// 使用SSL连接服务器
}
