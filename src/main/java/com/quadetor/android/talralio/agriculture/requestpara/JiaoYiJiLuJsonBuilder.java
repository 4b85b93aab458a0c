/*
 * Builds a paged "txnInfo" request whose date range, product id and trade type come from a Params
 * object, while page number and size are fixed at construction. setParams must be called before
 * buildJsonString, because params starts null and is dereferenced there. Identity and location
 * fields come from the JsonBuilder base.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.view.Params;

import org.json.JSONException;
import org.json.JSONStringer;

public class JiaoYiJiLuJsonBuilder extends JsonBuilder {

    /**
     * Sent as "absolutePage" with no range check, so zero or negative values pass through
     * unchanged.
     */
    private int currentPage;
    private int pageSize;
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public JiaoYiJiLuJsonBuilder(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // Params getters are read at build time, so a Params changed after setParams still shapes
        // the next request.
        JSONStringer stringer=new JSONStringer().object()
                .key("action").object()
                    .key("serviceCode").value("txnInfo")
                    .key("traceID").value(mIdentityInfo.getTraceId())
                    .key("psam_no").value(mIdentityInfo.getTermId())
                    .key("begdate").value(params.getStartDate())
                    .key("enddate").value(params.getEndDate())
                    .key("productid").value(params.getProductId())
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
}
