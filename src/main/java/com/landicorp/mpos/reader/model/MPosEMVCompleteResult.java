package com.landicorp.mpos.reader.model;

/**
 * Outcome of the second card action: the cryptogram type and the response-DOL data (null if the
 * card gave none).
 */
public class MPosEMVCompleteResult {
	public enum AC {
		AC_APPROVE, AC_DENIAL
	}

	private AC ac;
	/**
	 * Null when the card returned no response-DOL data, so callers check before use.
	 */
	private byte[] responDOL;

	public MPosEMVCompleteResult(AC ac, byte[] responDOL) {
		this.ac = ac;
		this.responDOL = responDOL;
	}

	public AC getAc() {
		return ac;
	}

	public byte[] getResponDOL() {
		return responDOL;
	}
}
