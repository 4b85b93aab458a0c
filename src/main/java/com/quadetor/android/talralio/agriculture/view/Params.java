package com.quadetor.android.talralio.agriculture.view;

/**
 * The filter a selector hands to its query: date range, product, trade type, customer.
 */
public class Params {

	/**
	 * Every field starts empty, which means no condition. The setters store what they are given,
	 * null included.
	 */
	private String startDate = "";
	private String endDate = "";
	private String productId = "";
	/**
	 * 交易类型 ("0" 收购, "1" 销售)
	 */
	private String tradTyp = "";
	private String customerId = "";
	private String date = "";

	/**
	 * A new filter with every field empty (no condition).
	 */
	public static Params getNullValue() {
		// Each call returns a new instance, so one caller's changes never reach another's filter.
		return new Params();
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTradTyp() {
		return tradTyp;
	}

	public void setTradTyp(String tradTyp) {
		this.tradTyp = tradTyp;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
