package com.landicorp.mpos.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES helpers for the AIP envelope MAC.
 */
public class DESedeCoder {

	/**
	 * Turns a double-length key (K1K2, 32 hex digits) into the triple-length form K1K2K1 that
	 * DESede takes; a triple-length key is returned as it is.
	 */
	public static String convertTDesKey(String hexKey) {
		// 32 hex digits are 16 bytes; K1K2 becomes K1K2K1, 48 digits.
		if (hexKey.length() == 32) {
			return hexKey + hexKey.substring(0, 16);
		}
		return hexKey;
	}

	/**
	 * 3DES CBC-MAC (zero IV) over the data zero-padded to whole 8-byte blocks; returns the last
	 * block (8 bytes). Without a key (no sign-in yet) it throws.
	 */
	public static byte[] calculateMac(byte[] data, byte[] key) throws Exception {
		if (key == null) {
			throw new IllegalStateException("MAC key not set");
		}
		// A 16-byte key is widened to 24 bytes in the K1K2K1 form before DESede uses it.
		if (key.length == 16) {
			key = ByteUtils.hex2byte(convertTDesKey(ByteUtils.byte2hex(key)));
		}
		// Zero-pads to whole blocks: 13 bytes become 16, and empty data still gets one 8-byte
		// block.
		byte[] padded = new byte[Math.max(8, (data.length + 7) / 8 * 8)];
		System.arraycopy(data, 0, padded, 0, data.length);
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		byte[] out = cipher.doFinal(padded);
		byte[] mac = new byte[8];
		// Through CBC chaining, the last block depends on every input block.
		System.arraycopy(out, out.length - 8, mac, 0, 8);
		return mac;
	}
}
