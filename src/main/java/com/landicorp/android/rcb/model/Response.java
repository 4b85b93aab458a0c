/*
 * Lets a model fill its fields by parsing a server response string.
 */
package com.landicorp.android.rcb.model;

public interface Response {
	/**
	 * 根据服务器返回的结果生成对应的数据实体
	 */
	public void parseFromResponseStr(String responseStr) throws Exception;
}
