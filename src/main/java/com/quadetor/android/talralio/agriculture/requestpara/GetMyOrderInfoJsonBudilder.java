/*
 * Builds the order detail request for one order ID by filling action and loaction JSONObjects
 * field by field and placing both under a new root object.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyOrderInfoJsonBudilder extends JsonBuilder{
	String order;
	
	public GetMyOrderInfoJsonBudilder(String order) {
		super();
		this.order = order;
	}

	@Override
	public String buildJsonString() throws JSONException {
		JSONObject result = new JSONObject();
		JSONObject action = new JSONObject();
		JSONObject loaction = new JSONObject();
		
		action.put("serviceCode","noTxnProductInfo");
		action.put("traceID",mIdentityInfo.getTraceId());
		action.put("psam_no",mIdentityInfo.getTermId());
		action.put("operNO",mIdentityInfo.getOperNo());
		
		// JSONObject.put removes the key when the value is null, so a null order produces a
		// request with no orderID at all.
		action.put("orderID", order);
		

		loaction.put("time", mLocationInfo.getTime());
		loaction.put("longitude", mLocationInfo.getLongitude());
		loaction.put("altitude", mLocationInfo.getAltitude());
		
		result.put("action", action);
		result.put("loaction", loaction);
		return result.toString();
	}

}
