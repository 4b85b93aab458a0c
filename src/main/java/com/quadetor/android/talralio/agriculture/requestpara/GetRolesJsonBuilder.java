/*
 * Fetches the role list by adding the terminal and operator IDs from the inherited identity info
 * to the basic getRoles action, then wrapping it through BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRolesJsonBuilder extends JsonBuilder{
	
	public GetRolesJsonBuilder() {
		
	}
	
	@Override
	public String buildJsonString() throws JSONException {
		JSONObject result = null;

		JSONObject actionJSONObject = getBasicActionJsonObject("getRoles");
		
		actionJSONObject.put("psam_no", mIdentityInfo.getTermId());
		actionJSONObject.put("operNO", mIdentityInfo.getOperNo());
		result = BuildJsonObject(actionJSONObject);
		return result.toString();
	}

}
