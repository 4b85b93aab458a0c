package com.landicorp.mpos.reader.model;

/**
 * Data to MAC with the work key of the given index.
 */
public class MPocCalculateMacDataIn {
	public final byte keyIndex;
	/**
	 * The mode is passed on as a raw byte and is not checked here.
	 */
	public final byte mode;
	public final byte[] data;

	public MPocCalculateMacDataIn(byte keyIndex, byte mode, byte[] data) {
		this.keyIndex = keyIndex;
		this.mode = mode;
		this.data = data;
	}
}
