/*
 * Enum naming the two kinds of DOL data: online and response.
 */
package com.landicorp.mpos.reader.model;

public enum DOLType {
	ONLINE_DOL, RESPONSE_DOL
}
