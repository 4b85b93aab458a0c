/*
 * Builds the paged "customTxnInfo" query for one client's transaction details as a JSON string.
 * Identity fields and location come from the base class's mIdentityInfo and mLocationInfo. The
 * client supplies customID, and the page number and size are fixed at construction.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Client;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 对用户流水明细查询的构造类
 */


public class CustomTxnInfoJsonBuilder extends JsonBuilder {
    private Client client;
    private int currentPage;
    private int pageSize;
    public  CustomTxnInfoJsonBuilder(Client client, int currentPage, int pageSize){
        this.client=client;
        this.currentPage=currentPage;
        this.pageSize=pageSize;
    }
    @Override
    public String buildJsonString() throws JSONException {
        // The indentation follows the nesting: the action object and the loaction object sit side
        // by side under one root object.
        JSONStringer stringer=new JSONStringer()
                .object()
                .key("action")
                .object()
                .key("serviceCode").value("customTxnInfo")
                .key("traceID").value(mIdentityInfo.getTraceId())
                .key("psam_no").value(mIdentityInfo.getTermId())
                .key("operNO").value(mIdentityInfo.getOperNo())
                .key("absolutePage").value(currentPage)
                .key("pageSize").value(pageSize)
                .key("customID").value(client.getCustomID())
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
