/*
 * Builds the transaction unit request for a single trade type, which is the only value not taken
 * from the inherited identity and location info.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetTxnUnitjsonBuilder extends JsonBuilder{

	private int tradTyp;

	public GetTxnUnitjsonBuilder(int tradTyp) {
		super();
		this.tradTyp = tradTyp;
	}

	/**
	 * No paging keys are written here, unlike the product and customer transaction builders.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("txnUnit")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("operNO").value(mIdentityInfo.getOperNo())
							.key("tradTyp").value(tradTyp)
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
