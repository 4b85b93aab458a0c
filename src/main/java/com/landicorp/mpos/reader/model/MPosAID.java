package com.landicorp.mpos.reader.model;

/**
 * One AID parameter record as the host sends it, under its 4-byte index.
 */
public class MPosAID {
	/**
	 * Both arrays are kept by reference, not copied.
	 */
	public final byte[] index;
	public final byte[] data;

	public MPosAID(byte[] index, byte[] data) {
		this.index = index;
		this.data = data;
	}
}
