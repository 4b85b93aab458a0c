/*
 * Mutable holder that pairs the verification step with the verification method used. Both fields
 * stay null until their setters run.
 */
package com.landicorp.mpos.reader.model;

/**
 * Tells the EMV kernel how cardholder verification went.
 */
public class MPosCardHolderValidResult {
	private CardHolderValidationStep step;
	/**
	 * The method type is reused from MPosEMVProcessResult.
	 */
	private MPosEMVProcessResult.CardHolderAuthentication way;

	public CardHolderValidationStep getStep() {
		return step;
	}

	public void setStep(CardHolderValidationStep step) {
		this.step = step;
	}

	public MPosEMVProcessResult.CardHolderAuthentication getWay() {
		return way;
	}

	public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
		this.way = way;
	}
}
