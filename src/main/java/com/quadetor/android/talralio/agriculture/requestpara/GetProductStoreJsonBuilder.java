/*
 * Builds the paged product stock request with the serviceCode productStorInfo. The keys and their
 * order are the same as in GetProductInfoJsonBuilder, so only that code string tells the two
 * requests apart.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetProductStoreJsonBuilder extends JsonBuilder {
	
	private int currentPage;
	private int pageSize;
	
	public GetProductStoreJsonBuilder(int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	/**
	 * Trace, terminal and operator IDs are read from mIdentityInfo at build time, so building the
	 * same instance twice can give different text if that shared state changes between calls.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("productStorInfo")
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
