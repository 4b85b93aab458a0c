/*
 * Builds a "checkVersion" request through the base helpers, adding only the operator number taken
 * from the application singleton's user name.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckJsonBuilder extends JsonBuilder {
    @Override
    public String buildJsonString() throws JSONException {
        // traceID and psam_no come from IdentityInfo through this helper.
        JSONObject mActionJsonObject = getBasicActionJsonObject("checkVersion");
        mActionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
        JSONObject mBaseJsonObject = BuildJsonObject(mActionJsonObject);
        return mBaseJsonObject.toString();
    }
}
