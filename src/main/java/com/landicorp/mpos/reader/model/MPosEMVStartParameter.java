package com.landicorp.mpos.reader.model;

/**
 * Start of an EMV trade: flow byte, EMV trade type (9C), amounts (12 digits), date yyMMdd and time
 * HHmmss.
 */
public class MPosEMVStartParameter {
	public final byte flow;
	public final byte tradeType;
	/**
	 * Amounts are 12-digit strings, for example "000000000100"; otherAmount uses the same width.
	 */
	public final String amount;
	public final String otherAmount;
	public final String date;
	public final String time;

	public MPosEMVStartParameter(byte flow, byte tradeType, String amount, String otherAmount, String date, String time) {
		this.flow = flow;
		this.tradeType = tradeType;
		this.amount = amount;
		this.otherAmount = otherAmount;
		this.date = date;
		this.time = time;
	}
}
