/*
 * Builds the paged transaction product request for one trade type. The constructor takes tradtyp
 * first, then page and size, and all three are written as JSON numbers.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetTxnProductJsonBuilder extends JsonBuilder{
	private int currentPage,pageSize,tradTyp;

	public GetTxnProductJsonBuilder(int tradtyp,int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.tradTyp=tradtyp;
	}
	
	/**
	 * Keys follow the order of the chain, so trade type 3, page 1 and size 10 serialize after the
	 * operator number as "tradTyp":3,"absolutePage":1,"pageSize":10.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("txnProduct")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("operNO").value(mIdentityInfo.getOperNo())
							.key("tradTyp").value(tradTyp)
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
