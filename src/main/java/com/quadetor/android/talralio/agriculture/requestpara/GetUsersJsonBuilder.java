/*
 * Builds the paged user list request. The operator name and device number come from MyApplication
 * rather than the inherited identity info. The page values are sent as currentPage and pageSize,
 * not under the absolutePage key the JSONStringer builders use.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersJsonBuilder extends JsonBuilder{
	private int currentPage;
	private int pageSize;
	public GetUsersJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}
	@Override
	public String buildJsonString() throws JSONException {
		JSONObject result = null;
		JSONObject actionJsonObject = getBasicActionJsonObject("getUsers");
		actionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
		actionJsonObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());
		actionJsonObject.put("currentPage", currentPage);
		actionJsonObject.put("pageSize", pageSize);
		result = BuildJsonObject(actionJsonObject);
		
		return 	result.toString();
	}

}
