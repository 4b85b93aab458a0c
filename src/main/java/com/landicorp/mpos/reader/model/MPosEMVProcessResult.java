package com.landicorp.mpos.reader.model;

/**
 * Card number read by the kernel and the cardholder verification it asks for.
 */
public class MPosEMVProcessResult {
	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH
	}

	/**
	 * The PAN is kept as a string; ONLINE_PIN_AUTH is the only verification value the enum offers.
	 */
	private String pan;
	private CardHolderAuthentication authentication;

	public MPosEMVProcessResult(String pan, CardHolderAuthentication authentication) {
		this.pan = pan;
		this.authentication = authentication;
	}

	public String getPan() {
		return pan;
	}

	public CardHolderAuthentication getAuthentication() {
		return authentication;
	}
}
