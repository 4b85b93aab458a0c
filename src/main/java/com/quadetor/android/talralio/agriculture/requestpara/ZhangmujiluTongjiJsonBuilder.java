/*
 * Builds a paged "txnAcctInfo" request whose range comes from two strings set through setters and
 * is sent as "startDate" and "endDate"; page number and size come from the constructor. It shares
 * its service code with the Params-based request but uses different date keys and sends no trade
 * type.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class ZhangmujiluTongjiJsonBuilder extends JsonBuilder {

    private int currentPage;
    private int pageSize;
    /**
     * Both dates stay null until their setters run; no format or order check is made before they
     * are written.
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

    public ZhangmujiluTongjiJsonBuilder(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // Each call rereads the fields, so changing the dates between calls gives a new request
        // with the same page values.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                .key("serviceCode").value("txnAcctInfo")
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
