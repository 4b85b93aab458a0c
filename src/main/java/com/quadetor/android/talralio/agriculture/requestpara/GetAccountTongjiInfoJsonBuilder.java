/*
 * Builds the paged account statistics request with JSONStringer, taking page number and size from
 * the constructor and the date range from the setters. The serviceCode is the same "accountInfo"
 * as in the account query, but the dates are sent under startDate and endDate instead of begdate
 * and enddate.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetAccountTongjiInfoJsonBuilder extends JsonBuilder{
	private String startDate,endDate;
	
	public String getStartDate() {
		return startDate;
	}


	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}


	public String getEndDate() {
		return endDate;
	}


	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	private int currentPage;
	private int pageSize;
	public GetAccountTongjiInfoJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}
	
	/**
	 * Dates left unset are written as JSON null, because JSONStringer emits null for a null value.
	 * Page values are plain numbers, so page 2 of size 20 gives "absolutePage":2,"pageSize":20.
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
							.key("startDate").value(startDate)
							.key("endDate").value(endDate)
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
