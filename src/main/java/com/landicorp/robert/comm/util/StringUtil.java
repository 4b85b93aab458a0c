/*
 * Copies a list of Byte objects into a primitive byte array, in list order.
 */
package com.landicorp.robert.comm.util;

import java.util.List;

public class StringUtil {

	public static byte[] ByteList2byteArray(List<Byte> list) {
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = list.get(i);
		}
		return b;
	}
}
