/*
 * Builds the paged customer query string in one JSONStringer chain. It writes an action object
 * with the service code, trace, terminal, operator and page values, followed by a loaction object
 * with time, longitude and altitude.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetCustomInfoJsonBuilder extends JsonBuilder{
	private int currentPage;
	private int pageSize;
	
	public GetCustomInfoJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	/**
	 * JSONStringer needs its object, key and endObject calls balanced and in this order; dropping
	 * an endObject or placing a value without a key makes the chain throw JSONException.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("customInfo")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("operNO").value(mIdentityInfo.getOperNo())
							.key("absolutePage").value(currentPage)
							.key("pageSize").value(pageSize)
						.endObject()
					.key("loaction")
						.object()
							.key("time").value(mLocationInfo.getTime())
							.key("longitude").value(mLocationInfo.getLongitude())
							.key("altitude").value(mLocationInfo.getAltitude())
						.endObject()
				.endObject();
		
		return json.toString();
	}

}
