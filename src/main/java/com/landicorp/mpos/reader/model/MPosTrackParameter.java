package com.landicorp.mpos.reader.model;

/**
 * Track read with the track key of the given index.
 */
public class MPosTrackParameter {
	public final byte keyIndex;
	/**
	 * The mode is passed on unchanged as a raw byte.
	 */
	public final byte mode;

	public MPosTrackParameter(byte keyIndex, byte mode) {
		this.keyIndex = keyIndex;
		this.mode = mode;
	}
}
