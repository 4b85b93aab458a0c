package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * BER-TLV parsing and building. Tags are keyed as upper-case hex ("5F34", "57").
 */
public class TlvUtils {

	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
		for (BERTLV tlv : parseList(data)) {
			// A repeated tag keeps only its last object, and the parse order is lost.
			table.put(ByteUtils.byte2hex(tlv.getTagBytes()), tlv);
		}
		return table;
	}

	public static byte[] makeTlvHex(Hashtable<String, BERTLV> tlvs) {
		// The output follows Hashtable order, not the order of parsing.
		return makeTlv(new ArrayList<BERTLV>(tlvs.values()));
	}

	public static byte[] makeTlv(List<BERTLV> tlvs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BERTLV tlv : tlvs) {
			byte[] b = tlv.toBytes();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * Parses the objects in order; a truncated object ends the list.
	 */
	public static List<BERTLV> parseList(byte[] data) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		int[] pos = { 0 };
		BERTLV tlv;
		while ((tlv = next(data, pos)) != null) {
			list.add(tlv);
		}
		return list;
	}

	/**
	 * Reads the object at pos[0] and moves pos[0] past it; null at the end or on a truncated
	 * object. A first tag byte with its low five bits set is followed by tag bytes while bit 8 is
	 * set.
	 */
	public static BERTLV next(byte[] data, int[] pos) {
		int p = pos[0];
		if (data == null || p >= data.length) {
			return null;
		}
		int tagStart = p;
		// When the low five bits are all set, the tag has more bytes, so 5F 34 and 9F 02 are each
		// two bytes.
		if ((data[p++] & 0x1F) == 0x1F) {
			while (p < data.length && (data[p++] & 0x80) != 0) {
			}
		}
		int tagEnd = p;
		// A tag with no length byte after it counts as truncated.
		if (p >= data.length) {
			return null;
		}
		int len = data[p++] & 0xFF;
		// Above 0x80, the low bits count the length bytes that follow: 82 01 00 gives 256.
		if (len > 0x80) {
			int n = len & 0x7F;
			len = 0;
			for (int i = 0; i < n && p < data.length; i++) {
				len = (len << 8) | (data[p++] & 0xFF);
			}
		}
		// A value that runs past the end ends the parse.
		if (p + len > data.length) {
			return null;
		}
		byte[] tag = new byte[tagEnd - tagStart];
		byte[] value = new byte[len];
		System.arraycopy(data, tagStart, tag, 0, tag.length);
		System.arraycopy(data, p, value, 0, len);
		pos[0] = p + len;
		return new BERTLV(tag, value);
	}
}
