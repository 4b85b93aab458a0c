package com.landicorp.mpos.util;

/**
 * One BER-TLV data object: tag bytes and value bytes.
 */
public class BERTLV {
	private byte[] tag;
	private byte[] value;

	public BERTLV(byte[] tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public byte[] getTagBytes() {
		return tag;
	}

	public byte[] getValueBytes() {
		return value;
	}

	/**
	 * tag || length (1 byte below 0x80, else 81 xx or 82 xx xx) || value
	 */
	public byte[] toBytes() {
		// The value must be shorter than 0x10000 bytes, since the longest form holds two length
		// bytes.
		int n = value.length;
		// For example, length 0x7F gives 7F, 0x80 gives 81 80, and 0x1234 gives 82 12 34.
		byte[] len = n < 0x80 ? new byte[] { (byte) n }
				: n < 0x100 ? new byte[] { (byte) 0x81, (byte) n }
				: new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n };
		byte[] b = new byte[tag.length + len.length + n];
		System.arraycopy(tag, 0, b, 0, tag.length);
		System.arraycopy(len, 0, b, tag.length, len.length);
		System.arraycopy(value, 0, b, tag.length + len.length, n);
		return b;
	}
}
