package com.landicorp.mpos.reader.model;

/**
 * PIN entry with the PIN key of the given index: timeout in seconds, amount (BCD) shown, PAN for
 * the PIN block.
 */
public class MPosInputPinDataIn {
	public final byte keyIndex;
	public final byte mode;
	/**
	 * Seconds held in a signed byte; a value above 127 reads back negative in Java.
	 */
	public final byte timeout;
	public final byte[] amount;
	public final String pan;

	public MPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount, String pan) {
		this.keyIndex = keyIndex;
		this.mode = mode;
		this.timeout = timeout;
		this.amount = amount;
		this.pan = pan;
	}
}
