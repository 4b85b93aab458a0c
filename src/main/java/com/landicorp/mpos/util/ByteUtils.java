/*
 * Converts between bytes and upper-case hex; the two longer-named methods just delegate.
 */
package com.landicorp.mpos.util;

/**
 * Hex conversions (upper-case output) under both of the names the callers use.
 */
public class ByteUtils {

	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Masking stops a negative byte from printing as FFFFFFFF; for example, -1 gives FF.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hex2byte(String hex) {
		// Odd-length input drops its last digit; for example, "ABC" gives one byte, 0xAB.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String byteArray2HexString(byte[] b) {
		return byte2hex(b);
	}

	public static byte[] hexString2ByteArray(String hex) {
		return hex2byte(hex);
	}
}
