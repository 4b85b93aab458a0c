/*
 * Holds the result of an account check as strings. These are the merchant, terminal and reference
 * ids, the transaction date and time, the reference and authorisation numbers, an amount and two
 * card numbers. Each value starts as an empty string and changes only through its setter. The id,
 * date, time and number accessors override TradeResult methods; the amount and card-number
 * accessors carry no @Override.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcelable;

public class VerifyAccountResult extends TradeResult implements Parcelable{
	/**
	 * Because of these defaults, an unset value reads as "" rather than null unless a caller
	 * explicitly sets null.
	 */
	private String merchant_id = "";
	private String terminal_id = "";
	private String retriRefNum = "";
	private String transDate = "";
	private String transTime = "";
	private String refferNO = "";
	private String authorNO = "";
	private String amount = "";
	private String reveiveCardNo = "";
    private String payCardNo = "";
	
	@Override
	public String getMerchant_id() {
		return merchant_id;
	}
	@Override
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	@Override
	public String getTerminal_id() {
		return terminal_id;
	}
	@Override
	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
	@Override
	public String getRetriRefNum() {
		return retriRefNum;
	}
	@Override
	public void setRetriRefNum(String retriRefNum) {
		this.retriRefNum = retriRefNum;
	}
	@Override
	public String getTransDate() {
		return transDate;
	}
	@Override
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	@Override
	public String getTransTime() {
		return transTime;
	}
	@Override
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	@Override
	public String getRefferNO() {
		return refferNO;
	}
	@Override
	public void setRefferNO(String refferNO) {
		this.refferNO = refferNO;
	}
	@Override
	public String getAuthorNO() {
		return authorNO;
	}
	@Override
	public void setAuthorNO(String authorNO) {
		this.authorNO = authorNO;
	}

	/**
	 * The amount is plain text; no parsing or range check happens here.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

    /**
     * Returns whatever setReveiveCardNo last stored, or "" if it was never called.
     */
    public String getReveiveCardNo() {
        return reveiveCardNo;
    }

    public void setReveiveCardNo(String reveiveCardNo) {
        this.reveiveCardNo = reveiveCardNo;
    }

    public String getPayCardNo() {
        return payCardNo;
    }

    public void setPayCardNo(String payCardNo) {
        this.payCardNo = payCardNo;
    }

}
