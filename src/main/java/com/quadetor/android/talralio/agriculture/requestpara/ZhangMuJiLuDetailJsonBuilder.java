/*
 * Serializes one Bill into a "txnAcctInfoDetail" request. The action object carries identity
 * fields, a fixed first page of size 100, and the bill's date and trade type, followed by the
 * location object.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Bill;

import org.json.JSONException;
import org.json.JSONStringer;

public class ZhangMuJiLuDetailJsonBuilder extends JsonBuilder {
    /**
     * Must be non-null at build time, since its getters are called with no check.
     */
    private Bill bill;

    /**
     * The reference is kept, not copied, so changes to the Bill before buildJsonString show up in
     * the request.
     */
    public ZhangMuJiLuDetailJsonBuilder(Bill bill) {
        this.bill = bill;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // Unlike the deal detail request, no product id key is written.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                    .key("serviceCode").value("txnAcctInfoDetail")
                    .key("traceID").value(mIdentityInfo.getTraceId())
                    .key("psam_no").value(mIdentityInfo.getTermId())
                    .key("operNO").value(mIdentityInfo.getOperNo())
                    .key("absolutePage").value(1)
                    .key("pageSize").value(100)
                    .key("tradDat").value(bill.getDate())
                    .key("tradTyp").value(bill.getTradTyp())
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
