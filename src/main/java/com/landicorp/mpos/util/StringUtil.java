package com.landicorp.mpos.util;

/**
 * Hex conversions with lower-case output (the EMV track-2 conversion relies on 'd' and 'f').
 */
public class StringUtil {

	/**
	 * Reads only the first len bytes; a len beyond src.length throws.
	 */
	public static String bytesToHexString(byte[] src, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x", src[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		return ByteUtils.hex2byte(hex);
	}
}
