/*
 * Holds one transaction record (amounts, customer, deal number, date, trade type) and orders
 * records through compareTo. The static sortType picks the ordering and is shared by every Bill. A
 * caller therefore sets it to one of the SORT_ constants before sorting, and every comparison in
 * that sort uses the same rule. Some accessors normalise values: setDate keeps a ten-character
 * prefix, setTradTyp fills in the trade name, and the customer getters turn null into an empty
 * string.
 */
package com.quadetor.android.talralio.agriculture.bean;

import com.talralio.interfaces.IKey;
import com.example.usage_pinyin4j.PinyinUtil;

import java.io.Serializable;

/**
 * 账单实体类
 */
public class Bill extends IKey implements Serializable,
		Comparable<Bill> {

	
	public static final int SORT_DEAL_NO = 0;
	public static final int SORT_CUSTOMER_NAME = 1;
	public static final int SORT_MONEY = 2;
	public static final int SORT_DATE = 3;
	public static final int SORT_TYPE = 4;
	/**
	 * Shared by every instance, so changing it during a sort mixes two orderings. Any value
	 * outside 0 to 4 makes compareTo return -1 for every pair.
	 */
	public static int sortType = SORT_DEAL_NO;
	
	private static final long serialVersionUID = 1L;

	private String txnTyp; //交易类型
	
	public String getActSign() {
        return actSign;
    }

    public void setActSign(String actSign) {
        this.actSign = actSign;
    }

    // 科目流水号,自动编号(自动给标记，默认00)
	private String actSign;
	
	public String getTxnSta() {
        return txnSta;
    }

    public void setTxnSta(String txnSta) {
        this.txnSta = txnSta;
    }

    // 需求流水号
	private String txnSta;
	
	public String getTxnTyp() {
		return txnTyp;
	}

	public void setTxnTyp(String txnTyp) {
		this.txnTyp = txnTyp;
	}

	/**
	 *系统时间
	 */
	private String actDat;
	
	public String getActDat() {
		return actDat;
	}

	public void setActDat(String actDat) {
		this.actDat = actDat;
	}

	/**
	 * 交易金额
	 */
	private double txnAmt;

	/**
	 * 手续费
	 */
	private double feeAmt;

	/**
	 * 账户金额
	 */
	private double txnBa;

	/**
	 * 帐户信息结构
	 */
	public static class Account {

		/**
		 * 账户号码
		 */
		String actNo;

		/**
		 * 账户余额
		 */
		double actBal;

		public String getActNo() {
			return actNo;
		}

		public void setActNo(String actNo) {
			this.actNo = actNo;
		}

		public double getActBal() {
			return actBal;
		}

		public void setActBal(double actBal) {
			this.actBal = actBal;
		}

	}

	public double getTxnAmt() {
		return txnAmt;
	}

	public void setTxnAmt(double txnAmt) {
		this.txnAmt = txnAmt;
	}

	public double getFeeAmt() {
		return feeAmt;
	}

	public void setFeeAmt(double feeAmt) {
		this.feeAmt = feeAmt;
	}

	public double getTxnBa() {
		return txnBa;
	}

	public void setTxnBa(double txnBa) {
		this.txnBa = txnBa;
	}

	/**
	 * 流水交易时间
	 */
	private String date;

	/**
	 * 客户ID
	 */
	private String customer_id;

	/**
	 * 客户名称
	 */
	private String customer;

	/**
	 * 主交易流水号
	 */
	private String dealNo;

	/**
	 * 交易名称
	 */
	private String tradTypNam;

	/**
	 * 交易类型(0:收购，1:销售，2:充值)
	 */
	private int tradTyp;

	/**
	 * 收款方式(0:现金，1:银行转帐，2农行卡)
	 */
	private String payMode;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {

		// Keeps only the first ten characters. A 19-character value becomes its first 10, while a
		// 9-character, empty or null value is ignored and the stored date stays unchanged.
		if (date != null && !date.equals("")) {
			if (date.length() >= 10) {
				this.date = date.substring(0, 10);
			}
		}
		
	}

	public String getCustomer() {

		// Replaces a null name with an empty string and stores it, so later reads of the field
		// also see "".
		if (customer == null) {
			customer = "";
		}

		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getDealNo() {
		return dealNo;
	}

	public void setDealNo(String dealNo) {
		this.dealNo = dealNo;
	}

	public String getTradTypNam() {
		return tradTypNam;
	}

	public void setTradTypNam(String tradTypNam) {
		this.tradTypNam = tradTypNam;
	}

	public int getTradTyp() {
		return tradTyp;
	}

	public void setTradTyp(int tradTyp) {
		// Only codes 0 and 1 set a name. Any other code, such as 2, keeps whatever tradTypNam
		// already held.
		if (tradTyp == 1) {
			tradTypNam = "销售";
		} else if (tradTyp == 0) {
			tradTypNam = "收购";
		}

		this.tradTyp = tradTyp;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getCustomer_id() {
		if (customer_id == null) {
			customer_id = "";
		}
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	@Override
	public int compareTo(Bill another) {
	    
	    // Returned unchanged when sortType matches no branch.
	    int result = -1;

		
		if (sortType == SORT_CUSTOMER_NAME) {

			// A null name sorts after a non-null one, and two non-null names compare in ascending
			// String order.
			if (this.customer == null && another.customer == null) {
				result = 0;
			} else if (this.customer == null && another.customer != null) {
				result = 1;
			} else if (this.customer != null && another.customer == null) {
				result = -1;
			} else if (this.getCustomer().equals(another.getCustomer())) {
				result = 0;
			} else {
				result = this.getCustomer().compareTo(another.getCustomer());						
			}
			
		} else if (sortType == SORT_DEAL_NO) {
			
			// Descending by deal number. If either side is null, the pair counts as equal.
			if (this.getDealNo() != null && another.getDealNo() != null) {
				result = this.dealNo.compareTo(another.getDealNo()) * -1;
			} else {
				result = 0;
			}
			
		} else if (sortType == SORT_MONEY) {
			
			// Larger amounts come first: comparing 50.0 with 20.0 gives -1.
			if (this.txnAmt > another.getTxnAmt()) {
				result = -1;
			} else if (this.txnAmt < another.getTxnAmt()) {
				result = 1;
			} else {
				result = 0;
			}
			
		} else if (sortType == SORT_DATE) {
			
			// Dates compare as strings in descending order. A null on either side counts as equal.
			if (this.date != null && another.date != null) {
				result = this.date.compareTo(another.date) * -1;
			} else {
				result = 0;
			}
			
		} else if (sortType == SORT_TYPE) {
			
			// Both names are converted to pinyin by PinyinUtil and compared in descending order. A
			// null on either side gives 0.
			if (tradTypNam != null && another.tradTypNam != null) {	
				result = PinyinUtil.getPinyin(tradTypNam).compareTo(PinyinUtil.getPinyin(another.tradTypNam)) * -1;				
			} else {
				result = 0;
			}
			
		}
		
		return result;
	}

	@Override
	public Object getKey() {
		return this.customer;
	}

}
