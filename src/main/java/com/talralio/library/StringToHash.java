package com.talralio.library;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache file names: the MD5 of a key, in hex.
 */
public class StringToHash {

	public static String hashKeyForString(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
				// Two lowercase hex digits per byte give 32 characters per key.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal hashCode, which can be negative.
			return String.valueOf(key.hashCode());
		}
	}
}
