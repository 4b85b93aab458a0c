/*
 * Plain data holder for one bound card: three strings that stay null until set and a
 * default-account flag that starts false. Each field has an unchecked getter and setter.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 绑定的银行卡
 */
public class BankCard {

	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 户名
	 */
	private String accountName;
	/**
	 * 开户行
	 */
	private String bankName;
	/**
	 * 是否为默认账户
	 */
	private boolean mainCard;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public boolean isMainCard() {
		return mainCard;
	}

	public void setMainCard(boolean mainCard) {
		this.mainCard = mainCard;
	}
}
