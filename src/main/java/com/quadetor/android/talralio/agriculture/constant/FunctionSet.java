/*
 * Defines two-digit string codes for the cooperative's business modules, plus static methods that
 * return the codes each role may use. Every call builds a new array, so callers can modify the
 * result without affecting later calls.
 */
package com.quadetor.android.talralio.agriculture.constant;

/** 
 * 合作社各角色的功能模块编号
 */
public final class FunctionSet {

	/*
	 * 合作社业务模块
	 */
	public static final String MODULE_RECHARGE = "01";// 充值
	public static final String MODULE_PURCHASE = "03";// 购买
	public static final String MODULE_SALE = "04";// 销售
	public static final String MODULE_QUERY_BANK_CARD = "05";// 查询银行卡信息
	public static final String MODULE_MANAGE_PRODUCTS = "06";// 管理商品信息

	public static final String MODULE_MANAGE_CUSTOMER = "07";// 管理客户
	public static final String MODULE_MANAGE_STAFF = "08";// 管理员工
	public static final String MODULE_WITHDRAW_CASH = "02";// 提现
	public static final String MODULE_MANAGE_BALANCE = "09";// 余额管理
	public static final String MODULE_APPLY_MONEY = "10";// 申请转账
	
	/*
	 * 合作社功能权限
	 */
	public static String[] getFuctionsForBoss() {
		// Lists all ten codes in declaration order, not numeric order: withdraw cash "02" comes
		// after "08".
		return new String[] {
				MODULE_RECHARGE,
				MODULE_PURCHASE,
				MODULE_SALE,
				MODULE_QUERY_BANK_CARD,
				MODULE_MANAGE_PRODUCTS,
				MODULE_MANAGE_CUSTOMER,
				MODULE_MANAGE_STAFF,
				MODULE_WITHDRAW_CASH,
				MODULE_MANAGE_BALANCE,
				MODULE_APPLY_MONEY
		};
	}

	/**
	 * 财务人员功能权限
	 */
	public static String[] getFunctionsForFinantianl() {
		// Returns an empty array, so this role gets no module codes.
		return new String[0];
	}

	/**
	 * 业务员功能权限
	 */
	public static String[] getFunctionsForSalesman() {
		return new String[0];
	}
	
}
