/*
 * Builds a "userCardInfo" request from identity and location fields alone, always asking for page
 * 1 with a page size of 100.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class UserCardInfoJsonBuilder extends JsonBuilder {

    private int currentPage;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public String buildJsonString() throws JSONException {

        // Keys must sit inside an open object and each object() needs its endObject(), or
        // JSONStringer throws JSONException.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                .key("serviceCode").value("userCardInfo")
                .key("traceID").value(mIdentityInfo.getTraceId())
                .key("psam_no").value(mIdentityInfo.getTermId())
                .key("operNO").value(mIdentityInfo.getOperNo())
                .key("absolutePage").value(1)
                .key("pageSize").value(100)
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
