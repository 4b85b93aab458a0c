/*
 * Builds the transaction customer request for a given trade type and customer role. Both are sent
 * as JSON numbers alongside the usual identity and location fields.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetTxnCustomJsonBuilder extends JsonBuilder{
	
	private int tradTyp,role;

	public GetTxnCustomJsonBuilder(int tradTyp, int role) {
		super();
		this.tradTyp = tradTyp;
		this.role = role;
	}

	/**
	 * Paging is fixed here: every request asks for absolutePage 1 with pageSize 1000, and callers
	 * have no way to ask for another page.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("txnCustom")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("operNO").value(mIdentityInfo.getOperNo())
							.key("absolutePage").value(1)
							.key("pageSize").value(1000)
							.key("tradTyp").value(tradTyp)
							.key("customRole").value(role)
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
