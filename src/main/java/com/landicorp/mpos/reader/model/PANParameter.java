/*
 * Mutable pair of single-byte settings, the manufacturer code and the force-swipe byte, both zero
 * until set.
 */
package com.landicorp.mpos.reader.model;

public class PANParameter {
	private byte manufacturerCode;
	private byte forceSwipe;

	public byte getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte getForceSwipe() {
		return forceSwipe;
	}

	public void setForceSwipe(byte forceSwipe) {
		this.forceSwipe = forceSwipe;
	}
}
