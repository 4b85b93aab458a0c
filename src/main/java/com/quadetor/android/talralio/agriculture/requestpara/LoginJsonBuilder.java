/*
 * Builds the "login" request from the operator number, password and terminal id passed to the
 * constructor, using the base helpers.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonBuilder extends JsonBuilder {


    private String operNO;
    private String password;
    private String termId;

    public LoginJsonBuilder(String operNO, String password, String termId) {
        this.operNO = operNO;
        this.password = password;
        this.termId = termId;

    }

    @Override
    public String buildJsonString() throws JSONException {
        JSONObject mActionJsonObject = getBasicActionJsonObject("login");
        mActionJsonObject.put("operNO",operNO);
        mActionJsonObject.put("pwd",password);
        // put replaces the "psam_no" value the base helper took from IdentityInfo with the
        // constructor's terminal id.
        mActionJsonObject.put("psam_no",termId);
        JSONObject mBaseJsonObject = BuildJsonObject(mActionJsonObject);
        return mBaseJsonObject.toString();
    }
}
