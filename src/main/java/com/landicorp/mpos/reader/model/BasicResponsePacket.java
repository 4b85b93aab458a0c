/*
 * Decodes a reader reply by taking the last two bytes as the status word and parsing everything
 * before them as BER-TLV objects, keyed by upper-case hex tag. fromBytes fills the fields, and
 * getSw and getValue then read them. The packet is only decoded, so toBytes refuses.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.AbstractPacket;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.Hashtable;

/**
 * Plain reader reply: TLV payload || SW1 SW2 (90 00 on success).
 */
public class BasicResponsePacket extends AbstractPacket {
	/**
	 * Starts empty, so getValue called before fromBytes returns null instead of failing.
	 */
	private Hashtable<String, BERTLV> payload = new Hashtable<String, BERTLV>();
	private byte sw1;
	private byte sw2;

	public void setSw1(byte sw1) {
		this.sw1 = sw1;
	}

	public void setSw2(byte sw2) {
		this.sw2 = sw2;
	}

	public int getSw() {
		// Masking stops sign extension; for example, sw1 0x90 and sw2 0x00 give 0x9000, not a
		// negative value.
		return ((sw1 & 0xFF) << 8) | (sw2 & 0xFF);
	}

	/**
	 * Value of a payload tag (upper-case hex), or null.
	 */
	public byte[] getValue(String tag) {
		BERTLV tlv = payload.get(tag);
		return tlv == null ? null : tlv.getValueBytes();
	}

	@Override
	public byte[] toBytes() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public AbstractPacket fromBytes(byte[] bytes) {
		// Fewer than two bytes cannot hold a status word, so the earlier fields stay as they were.
		if (bytes == null || bytes.length < 2) {
			return null;
		}
		byte[] tlv = new byte[bytes.length - 2];
		System.arraycopy(bytes, 0, tlv, 0, tlv.length);
		// Replaces the whole table, and a reply of exactly two bytes leaves it empty.
		payload = TlvUtils.parseTLV(tlv);
		sw1 = bytes[bytes.length - 2];
		sw2 = bytes[bytes.length - 1];
		return this;
	}
}
