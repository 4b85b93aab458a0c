/*
 * Builds the getOper request from the operator name and device number held by MyApplication and
 * the commid entry of its user info, then wraps it through BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVirtualAccountJsonBuilder extends JsonBuilder{
	private int currentPage;
	private int pageSize;

	public GetVirtualAccountJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	@Override 
	public String buildJsonString() throws JSONException {
		JSONObject result = null;
		JSONObject actionJsonObject = getBasicActionJsonObject("getOper");
		actionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
		actionJsonObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());
		// The two-argument getString supplies an empty-string fallback, so commID is written even
		// when no commid entry is stored.
		actionJsonObject.put("commID",MyApplication.getInstance().getUserInfo().getString("commid", ""));
		result = BuildJsonObject(actionJsonObject);
		
		return 	result.toString();
	}
}
