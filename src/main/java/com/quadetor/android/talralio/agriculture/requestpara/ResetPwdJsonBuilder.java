/*
 * Builds a "resetPwd" request carrying the new password given to the constructor, with the other
 * password fields written as string constants.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

public class ResetPwdJsonBuilder extends JsonBuilder {

    private String newPwd;
    private String pwdType;
    private String usablePwd;

    /**
     * newPwd is stored as given, with no length or emptiness check before it is sent.
     */
    public ResetPwdJsonBuilder(String newPwd) {
        this.newPwd = newPwd;
    }

    @Override
    public String buildJsonString() throws JSONException {
        // Identity comes from the inherited IdentityInfo and location from the base LocationInfo,
        // in the same action/loaction layout as the other JSONStringer builders.
        JSONStringer stringer = new JSONStringer().object()
                .key("action").object()
                .key("serviceCode").value("resetPwd")
                .key("traceID").value(mIdentityInfo.getTraceId())
                .key("psam_no").value(mIdentityInfo.getTermId())
                .key("operNO").value(mIdentityInfo.getOperNo())
                .key("pwdTyp").value("1")
                .key("usablePwd").value("1")
                .key("oldPwd").value("222222")
                .key("newPwd").value(newPwd)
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
