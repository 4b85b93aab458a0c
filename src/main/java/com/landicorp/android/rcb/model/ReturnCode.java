/*
 * Holds the return code string that marks a successful trade.
 */
package com.landicorp.android.rcb.model;

public class ReturnCode {
	public static final String SUCESS = "00";	//交易成功
}
