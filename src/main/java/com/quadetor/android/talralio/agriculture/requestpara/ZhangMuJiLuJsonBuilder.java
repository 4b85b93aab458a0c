/*
 * Builds a paged "txnAcctInfo" request whose date range and trade type come from a Params object,
 * with page number and size fixed at construction. setParams must be called before buildJsonString
 * because params starts null. Unlike the Params-based "txnInfo" request, no product id is sent.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.view.Params;

import org.json.JSONException;
import org.json.JSONStringer;

public class ZhangMuJiLuJsonBuilder extends JsonBuilder {
    private int currentPage;
    private int pageSize;
    private Params params;

    /**
     * Page values are stored as given, with no range check.
     */
    public ZhangMuJiLuJsonBuilder(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // Params getters are read at build time, so a Params changed after setParams still affects
        // the next request.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                    .key("serviceCode").value("txnAcctInfo")
                    .key("traceID").value(mIdentityInfo.getTraceId())
                    .key("psam_no").value(mIdentityInfo.getTermId())
                    .key("begdate").value(params.getStartDate())
                    .key("enddate").value(params.getEndDate())
                    .key("tradtyp").value(params.getTradTyp())
                    .key("operNO").value(mIdentityInfo.getOperNo())
                    .key("absolutePage").value(currentPage)
                    .key("pageSize").value(pageSize)
                .endObject()
                .key("loaction").object()
                    .key("time").value(mLocationInfo.getTime())
                    .key("longitude").value(mLocationInfo.getLongitude())
                    .key("altitude").value(mLocationInfo.getAltitude())
                .endObject()
                .endObject();
        return stringer.toString();
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public Params getParams() {
        return params;
    }
}
