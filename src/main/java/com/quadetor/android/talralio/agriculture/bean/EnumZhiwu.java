/*
 * Holds one position name, set through setDes.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 职务枚举值
 */
public class EnumZhiwu {

	/**
	 * 职务名称
	 */
	private String des;

	public void setDes(String des) {
		this.des = des;
	}
}
