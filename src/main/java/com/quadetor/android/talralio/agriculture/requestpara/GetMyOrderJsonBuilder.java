/*
 * Builds the paged order list request. Page number and size come from the constructor, while
 * customer ID, date range and trade type come from the Params object given through setParams.
 * Everything is written in one JSONStringer chain together with the inherited identity and
 * location values.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.view.Params;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetMyOrderJsonBuilder extends JsonBuilder{
	private int currentPage;
	private int pageSize;
	private Params params;

	public GetMyOrderJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}
	
	/**
	 * setParams must be called before this method, because params starts out null and four of its
	 * getters are read here.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("noTxnOrderInfo")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("customid").value(params.getCustomerId())
							.key("begdate").value(params.getStartDate())
							.key("enddate").value(params.getEndDate())
							.key("tradtyp").value(params.getTradTyp())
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

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

}
