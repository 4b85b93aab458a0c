/*
 * Builds a paged "txnInfo" request, the same service code as the Params-based list request, but
 * takes its range from two plain strings set through setters and sends them as "startDate" and
 * "endDate". Page number and size are fixed in the constructor, and identity and location fields
 * come from the JsonBuilder base.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class JiaoyiTongjiJsonBuilder extends JsonBuilder{

    private int currentPage;
    private int pageSize;
    /**
     * Both dates start null and stay so unless their setters run before buildJsonString; no format
     * or order check is made.
     */
    private String startDate;
    private String endDate;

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

    public JiaoyiTongjiJsonBuilder(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // The builder can be reused: each call rereads the fields, so changing the dates between
        // calls gives a new request with the same page values.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                .key("serviceCode").value("txnInfo")
                .key("traceID").value(mIdentityInfo.getTraceId())
                .key("psam_no").value(mIdentityInfo.getTermId())
                .key("operNO").value(mIdentityInfo.getOperNo())
                .key("absolutePage").value(currentPage)
                .key("startDate").value(startDate)
                .key("endDate").value(endDate)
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
