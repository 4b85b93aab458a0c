/*
 * Plain holder for an operator's region code, number, name, address, phone and organisation name.
 * Each accessor stores or returns its value unchanged, with no validation or defaults, so unset
 * fields read as null.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 用户信息实体类
 * 包含操作员相关信息
 */
public class UserInfo  {

	/**
	 * 行政区码
	 */
	private String xzqbm;

	/**
	 * 操作员编号
	 */
	private String operNO;

	/**
	 * 操作员名称
	 */
	private String operNam;

	
	/**
	 * Null until setAddr is called; no other method writes it.
	 */
	private String addr;

	/**
	 * 手机号码
	 */
	private String mobilePhn;
	
	/**
	 * 机构名称
	 */
	private String commNam;
	
	public String getCommNam() {
		return commNam;
	}

	public void setCommNam(String commNam) {
		this.commNam = commNam;
	}

	public String getXzqbm() {
		return xzqbm;
	}

	public void setXzqbm(String xzqbm) {
		this.xzqbm = xzqbm;
	}

	public String getOperNO() {
		return operNO;
	}

	public void setOperNO(String operNO) {
		this.operNO = operNO;
	}

	public String getOperNam() {
		return operNam;
	}

	public void setOperNam(String operNam) {
		this.operNam = operNam;
	}


	public String getMobilePhn() {
		return mobilePhn;
	}

	public void setMobilePhn(String mobilePhn) {
		this.mobilePhn = mobilePhn;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
