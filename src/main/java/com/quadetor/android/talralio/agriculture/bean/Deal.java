/*
 * Trade record used in sortable lists. compareTo picks its ordering from the static sortType, so a
 * change to that field re-orders any Deal list the next time it is sorted. getKey supplies the
 * product name as the item's key. setDate keeps only the leading yyyy-MM-dd part, so comparing the
 * strings matches date order. The class is Serializable so it can be passed between screens.
 */
package com.quadetor.android.talralio.agriculture.bean;

import com.talralio.interfaces.IKey;
import com.example.usage_pinyin4j.PinyinUtil;

import java.io.Serializable;

/**
 * 交易记录实体类
 */
public class Deal extends IKey implements Serializable, Comparable<Deal> {

	private static final long serialVersionUID = 1L;

	/**
	 * Sort key for compareTo: 0 product name, 1 weight, 2 date, 3 type. Shared by every Deal list.
	 */
	public static int sortType = 2;

	/**
	 * 交易日期 (yyyy-MM-dd)
	 */
	private String date;
	/**
	 * 交易类型名称
	 */
	private String tradTypNam;
	private String productID;
	private String productName;
	private float weight;
	/**
	 * 交易类型
	 */
	private int type;
	private String txnUnit;
	/**
	 * 订单号
	 */
	private String dealNo;
	private String customerName;
	private float price;
	private float totalAmount;
	/**
	 * 科目流水号
	 */
	private String actSign;
	/**
	 * 手续费
	 */
	private String feeAmt;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		// A null date or one shorter than ten characters is ignored and the old value stays;
		// "yyyy-MM-dd HH:mm:ss" is cut down to "yyyy-MM-dd".
		if (date != null && date.length() >= 10) {
			this.date = date.substring(0, 10);
		}
	}

	public String getTradTypNam() {
		return tradTypNam;
	}

	public void setTradTypNam(String tradTypNam) {
		this.tradTypNam = tradTypNam;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTxnUnit() {
		return txnUnit;
	}

	public void setTxnUnit(String txnUnit) {
		this.txnUnit = txnUnit;
	}

	public String getDealNo() {
		return dealNo;
	}

	public void setDealNo(String dealNo) {
		this.dealNo = dealNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getActSign() {
		return actSign;
	}

	public void setActSign(String actSign) {
		this.actSign = actSign;
	}

	public String getFeeAmt() {
		return feeAmt;
	}

	public void setFeeAmt(String feeAmt) {
		this.feeAmt = feeAmt;
	}

	/**
	 * Product names sort ascending by pinyin; weight and date sort descending (heaviest, newest
	 * first); type names sort descending by pinyin, like Bill. A null key compares as equal.
	 */
	@Override
	public int compareTo(Deal another) {
		switch (sortType) {
		case 0:
			if (productName == null || another.productName == null) {
				return 0;
			}
			// Compares the strings PinyinUtil.getPinyin returns for both names, not the names
			// themselves.
			return PinyinUtil.getPinyin(productName).compareTo(PinyinUtil.getPinyin(another.productName));
		case 1:
			// The arguments are swapped so that larger weights come first: with this at 5.0 and
			// another at 2.5, compare(2.5, 5.0) is -1, so this sorts ahead.
			return Float.compare(another.weight, weight);
		case 2:
			if (date == null || another.date == null) {
				return 0;
			}
			// Reversed string comparison puts newer dates first; this holds because setDate trims
			// every date to the fixed yyyy-MM-dd form.
			return another.date.compareTo(date);
		case 3:
			if (tradTypNam == null || another.tradTypNam == null) {
				return 0;
			}
			return PinyinUtil.getPinyin(another.tradTypNam).compareTo(PinyinUtil.getPinyin(tradTypNam));
		default:
			// For any sortType outside 0 to 3 all deals compare equal, so a stable sort such as
			// Collections.sort keeps the current order.
			return 0;
		}
	}

	/**
	 * The product name: the product selector offers each product once.
	 */
	@Override
	public Object getKey() {
		return productName;
	}
}
