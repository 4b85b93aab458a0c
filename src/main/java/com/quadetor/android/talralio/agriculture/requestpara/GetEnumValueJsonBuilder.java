/*
 * Requests the values of one enumeration by adding the operator number and the enum type given to
 * the constructor to the basic drop_select action, then wrapping it through BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEnumValueJsonBuilder extends JsonBuilder {
	private String enumType;
	public GetEnumValueJsonBuilder(String type){
		enumType = type;
	}
	@Override
	public String buildJsonString() throws JSONException {
		
		JSONObject action = getBasicActionJsonObject("drop_select");
		action.put("operNO", mIdentityInfo.getOperNo());
		action.put("enumtyp", enumType);
		
		return BuildJsonObject(action).toString();
	}

}
