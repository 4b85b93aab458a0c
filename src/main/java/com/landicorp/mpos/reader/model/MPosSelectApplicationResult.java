/*
 * Wraps the result of application selection: complete, manual selection needed, or chip-card
 * fallback.
 */
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {
	public enum SelectApplication {
		SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
	}

	private SelectApplication result;

	public MPosSelectApplicationResult(SelectApplication result) {
		this.result = result;
	}

	public SelectApplication getResult() {
		return result;
	}
}
