package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

/**
 * @ClassName VirtualAccount
 * Description: 虚拟户信息实体类
 */
public class VirtualAccount implements Comparable<VirtualAccount>, Serializable{
	/**
	 * The serial version stays fixed so stored instances remain readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String app_id;
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}


	/**
	 * @Fields isInitiative : 是否为主账户
	 */
	private boolean isInitiative;
	/**
	 * @return isInitiative : 是否为主账户
	 */
	public boolean isInitiative() {
		return isInitiative;
	}

	/**
	 * @param isInitiative : 是否为主账户
	 */
	public void setInitiative(boolean isInitiative) {
		this.isInitiative = isInitiative;
	}

	/**
	 * @Fields accountName : 账户别称
	 */
	private String accountName;

	/**
	 * @Fields accountNo : 虚拟户账号
	 */
	private String accountNo;
	
	/**
	 * @Fields balance : 账户余额
	 */
	private String balance;

	/**
	 * @Fields telNumber : 预留电话
	 */
	private String telNumber;
	/**
	 * @Fields applyMoney : 申请转账金额
	 */
	private String applyMoney;
	
	/**
	 * @Fields recycleMoney : 回收转账金额
	 */
	private String recycleMoney;
	
	
	/**
	 * @return accountName : 账户别称
	 */
	public String getAccountName() {
		return accountName;
	}
	/**
	 * @param accountName : 账户别称
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	/**
	 * @return accountNo : 虚拟户账号
	 */
	public String getAccountNo() {
		return accountNo;
	}
	/**
	 * @param accountNo : 虚拟户账号
	 */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	
	/**
	 * @return balance : 账户余额
	 */
	public String getBalance() {
		// Amounts are held as text and are never parsed or validated here, so convert them before
		// comparing or adding.
		return balance;
	}
	
	/**
	 * @param balance : 账户余额
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	
	/**
	 * @return applyMoney : 申请转账金额
	 */
	public String getApplyMoney() {
		return applyMoney;
	}
	
	/**
	 * @param applyMoney : 申请转账金额
	 */
	public void setApplyMoney(String applyMoney) {
		this.applyMoney = applyMoney;
	}
	
	/**
	 * @return recycleMoney : 回收转账金额
	 */
	public String getRecycleMoney() {
		return recycleMoney;
	}
	
	/**
	 * @param recycleMoney : 回收转账金额
	 */
	public void setRecycleMoney(String recycleMoney) {
		this.recycleMoney = recycleMoney;
	}
	
	/** 
	 * 主账户排在前面
	 */
	@Override
	public int compareTo(VirtualAccount another) {
		// Orders only by the main-account flag, putting main accounts first. Any two accounts with
		// the same flag compare as 0, so a stable sort keeps their original order. A TreeSet keyed
		// by this ordering would keep just one account per flag value. A null argument throws
		// NullPointerException.
		int i = 0;
		// The four branches cover every flag combination, so the starting 0 is returned only for
		// the two equal cases.
		if (isInitiative && !another.isInitiative) {
			 // 此账户是主账户而另一个不是
			i = -1;
		}else if (isInitiative && another.isInitiative) {
			// 两个都是主账户
			i = 0;
		}else if (!isInitiative && another.isInitiative) {
			// 此账户不是主账户另一个是
			i = 1;
		}else if (!isInitiative && !another.isInitiative) {
			// 两个都不是主账户
			i = 0;
		}
		return i;
	}
	
	private String applyDate;
	private String applyReason;
	
	public String getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	public String getApplyReason() {
		return applyReason;
	}
	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}
	
	/**
	 * @Fields isRejected : 转账申请是否被拒绝
	 */
	private boolean isRejected;
	/**
	 * @return isRejected : 转账申请是否被拒绝
	 */
	public boolean isRejected() {
		return isRejected;
	}
	
	/**
	 * @param isRejected : 转账申请是否被拒绝
	 */
	public void setRejected(boolean isRejected) {
		this.isRejected = isRejected;
	}
	private String roleDes;
	public String getRoleDes() {
		return roleDes;
	}
	public void setRoleDes(String roleDes) {
		this.roleDes = roleDes;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
}
