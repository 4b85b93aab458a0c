/*
 * Serializable data holder for a customer, so it can travel in an Intent extra. All six fields are
 * strings that are set and read without checks, including the role code.
 */
package com.quadetor.android.talralio.agriculture.bean;

import java.io.Serializable;

/**
 * 客户实体类
 */
public class Client implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 客户编号
	 */
	private String customID;
	/**
	 * 客户名称
	 */
	private String name;
	/**
	 * 名称简拼
	 */
	private String customJP;
	/**
	 * 客户类型（"0" 供应商，"1" 收购商）
	 */
	private String customRole;
	private String phone;
	private String address;

	public String getCustomID() {
		return customID;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomJP() {
		return customJP;
	}

	public void setCustomJP(String customJP) {
		this.customJP = customJP;
	}

	public String getCustomRole() {
		return customRole;
	}

	/**
	 * Takes any string; only "0" and "1" carry the meanings noted on the field.
	 */
	public void setCustomRole(String customRole) {
		this.customRole = customRole;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
