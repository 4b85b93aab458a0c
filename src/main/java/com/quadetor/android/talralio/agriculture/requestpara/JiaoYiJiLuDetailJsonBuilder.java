/*
 * Serializes one Deal into a "txnBookDetail" request. The "action" object carries identity fields
 * from the inherited IdentityInfo, a fixed first page of size 100, and the deal's date, type and
 * product id. It is followed by a "loaction" object holding time, longitude and altitude.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Deal;

import org.json.JSONException;
import org.json.JSONStringer;

public class JiaoYiJiLuDetailJsonBuilder extends JsonBuilder {
    /**
     * Must be non-null when buildJsonString runs, since its getters are called with no check; the
     * reference is kept, not copied.
     */
    private Deal deal;

    public JiaoYiJiLuDetailJsonBuilder(Deal deal) {
        this.deal = deal;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // JSONStringer throws JSONException on a key outside an open object, so each object()
        // needs its matching endObject() in this order.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                    .key("serviceCode").value("txnBookDetail")
                    .key("traceID").value(mIdentityInfo.getTraceId())
                    .key("psam_no").value(mIdentityInfo.getTermId())
                    .key("operNO").value(mIdentityInfo.getOperNo())
                    .key("absolutePage").value(1)
                    .key("pageSize").value(100)
                    .key("tradDat").value(deal.getDate())
                    .key("tradTyp").value(deal.getType())
                    .key("productID").value(deal.getProductID())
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
