/*
 * Plain data holder for one top-up record. Date, amount, fee and card number are all strings,
 * stored exactly as given and null until set.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 充值记录
 */
public class ChongzhiInfo {

	/**
	 * Kept as the given string; no date format is checked here.
	 */
	private String date;
	private String money;
	/**
	 * 手续费
	 */
	private String fee;
	private String cardNo;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
