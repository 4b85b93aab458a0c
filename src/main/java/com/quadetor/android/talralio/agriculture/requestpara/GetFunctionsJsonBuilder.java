/*
 * Builds the roleLogin request from the user name, password and POS device number currently held
 * by MyApplication, so these must be set there before buildJsonString runs. The action object is
 * then wrapped through the inherited BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFunctionsJsonBuilder extends JsonBuilder{
	
	public GetFunctionsJsonBuilder() {
		
	}
	
	@Override
	public String buildJsonString() throws JSONException {
		JSONObject result = null;
		JSONObject actionJsonObject = getBasicActionJsonObject("roleLogin");
		actionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
		actionJsonObject.put("pwd", MyApplication.getInstance().getPwd());
		actionJsonObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());
		
		result = BuildJsonObject(actionJsonObject);
		
		return 	result.toString();
		
	}

}
