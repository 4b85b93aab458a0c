package com.landicorp.mpos.reader.model;

/**
 * What the kernel wants after cardholder verification, with the online-DOL TLV data.
 */
public class MPosEMVContinueTradeResult {
	public enum EMVContinueTradeOption {
		ONLINE_REQUEST
	}

	private EMVContinueTradeOption option;
	/**
	 * The TLV-encoded online-DOL data; ONLINE_REQUEST is the only option this type can carry.
	 */
	private byte[] dol;

	public MPosEMVContinueTradeResult(EMVContinueTradeOption option, byte[] dol) {
		this.option = option;
		this.dol = dol;
	}

	public EMVContinueTradeOption getOption() {
		return option;
	}

	public byte[] getDol() {
		return dol;
	}
}
