/*
 * Produces the paged account query as an action object followed by a loaction object. Page number
 * and size come from the constructor, and the date range comes from a Params object given through
 * setPara. Identity and location values come from the inherited mIdentityInfo and mLocationInfo.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.view.Params;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetAccountInfoJsonBuilder extends JsonBuilder{
	private int currentPage;
	private int pageSize;
	private Params params;
	public GetAccountInfoJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}
	
	/**
	 * setPara must be called first, because params starts out null and is read here for the begin
	 * and end dates.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("accountInfo")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("begdate").value(params.getStartDate())
							.key("enddate").value(params.getEndDate())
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

	public void setPara(Params para) {
		params = para;
	}
}
