/*
 * Builds a paged recharge query ("rechargeQuery") as a JSON string. Identity and location come
 * from the base class's mIdentityInfo and mLocationInfo, the date range comes from params, and the
 * page settings are fixed at construction. One JSONStringer chain writes an action object and a
 * loaction object side by side under the root.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.view.Params;

import org.json.JSONException;
import org.json.JSONStringer;

public class ChongzhiQueryJsonBuilder extends JsonBuilder {
    private Params params;
    private int currentPage;
    private int pageSize;

    public Params getParams() {
        return params;
    }

    /**
     * Must be called before buildJsonString, which reads the start and end dates from params and
     * throws NullPointerException if they were never set.
     */
    public void setParams(Params params) {
        this.params = params;
    }

    public ChongzhiQueryJsonBuilder(int currentPage, int pageSize){
        this.currentPage=currentPage;
        this.pageSize=pageSize;
    }
    private String date;
    @Override
    public String buildJsonString() throws JSONException {
        // txn_typ is always "2", and act_no and operNO both carry the operator number. Page values
        // pass through unchanged: for example, page 1 with size 10 yields
        // "absolutePage":1,"pageSize":10.
        JSONStringer stringer = new JSONStringer()
                .object()
                .key("action")
                .object()
                .key("serviceCode").value("rechargeQuery")
                .key("traceID").value(mIdentityInfo.getTraceId())
                .key("psam_no").value(mIdentityInfo.getTermId())
                .key("act_no").value(mIdentityInfo.getOperNo())
                .key("txn_typ").value("2")
                .key("begdate").value(params.getStartDate())
                .key("enddate").value(params.getEndDate())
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
