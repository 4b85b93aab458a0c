/*
 * Enum with a single value that marks cardholder verification as complete.
 */
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
	COMPLETE
}
