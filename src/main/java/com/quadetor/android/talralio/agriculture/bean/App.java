/*
 * Plain data holder with four string fields. Each is read and written through its own getter and
 * setter with no checks, so any field stays null until it is set.
 */
package com.quadetor.android.talralio.agriculture.bean;

/**
 * 服务器上的应用版本信息
 */
public class App {

	/**
	 * 安装包下载地址
	 */
	private String appApkUrl;
	/**
	 * 版本号
	 */
	private String appVersion;
	/**
	 * 版本说明
	 */
	private String verDesc;
	/**
	 * 包名
	 */
	private String appPackName;

	public String getAppApkUrl() {
		return appApkUrl;
	}

	public void setAppApkUrl(String appApkUrl) {
		this.appApkUrl = appApkUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}
}
