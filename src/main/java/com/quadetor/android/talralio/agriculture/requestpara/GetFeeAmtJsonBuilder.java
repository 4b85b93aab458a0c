/*
 * Builds the fee lookup request for one transaction type and amount, both fixed at construction.
 * Both values are serialized with the inherited identity and location data in a single
 * JSONStringer chain.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetFeeAmtJsonBuilder extends JsonBuilder{
	private double mTxnAmount;
	private String mType;
	public GetFeeAmtJsonBuilder(String type, double txnAmount){
		mType = type;
		mTxnAmount = txnAmount;
	}

	/**
	 * The amount is written as a JSON number, so 150.5 gives "txnAmount":150.5. A NaN or infinite
	 * amount makes JSONStringer throw JSONException instead.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		JSONStringer mark = new JSONStringer()
								.object()
									.key("action")
										.object()
											.key("serviceCode").value("feeAmt")
											.key("traceID").value(mIdentityInfo.getTraceId())
											.key("psam_no").value(mIdentityInfo.getTermId())
											.key("operNO").value(mIdentityInfo.getOperNo())
											.key("tradTyp").value(mType)
											.key("txnAmount").value(mTxnAmount)
										.endObject()
									.key("loaction")
										.object()
											.key("time").value(mLocationInfo.getTime())
											.key("longitude").value(mLocationInfo.getLongitude())
											.key("altitude").value(mLocationInfo.getAltitude())
										.endObject()
								.endObject();
		return mark.toString();
	}

}
