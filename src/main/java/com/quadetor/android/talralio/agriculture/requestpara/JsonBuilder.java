/*
 * Abstract base for the request builders, each of which returns one JSON text with an "action"
 * object of service fields and a "loaction" object of time, longitude and altitude. The
 * constructor gives every instance a new IdentityInfo and the application's LocationInfo, which
 * subclasses read through the protected fields. Builders on the helper path call
 * getBasicActionJsonObject first, add their own keys, then wrap the result with BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.IdentityInfo;
import com.quadetor.android.talralio.agriculture.bean.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBuilder {

    protected IdentityInfo mIdentityInfo;
    protected LocationInfo mLocationInfo;
    protected String serviceCode;



    public JsonBuilder() {
        mIdentityInfo = new IdentityInfo();
        // Fetched once per builder, so the object returned at construction is the one read when
        // building.
        mLocationInfo = MyApplication.getInstance().getLocationInfo();
    }

    public abstract String buildJsonString() throws JSONException;

    private JSONObject getLocationJsonObject() throws JSONException {
        JSONObject mLocationJsonObject = new JSONObject();
        mLocationJsonObject.put("time",mLocationInfo.getTime());
        mLocationJsonObject.put("longitude",mLocationInfo.getLongitude());
        mLocationJsonObject.put("altitude",mLocationInfo.getAltitude());
        return mLocationJsonObject;
    }

    /**
     * Also records the code on the instance, so getServiceCode reports the last code passed here.
     */
    public JSONObject getBasicActionJsonObject(String serviceCode) throws JSONException {
        this.serviceCode = serviceCode;
        JSONObject mActionJsonObject = new JSONObject();
        mActionJsonObject.put("serviceCode",serviceCode);
        mActionJsonObject.put("traceID",mIdentityInfo.getTraceId());
        mActionJsonObject.put("psam_no",mIdentityInfo.getTermId());
        return mActionJsonObject;
    }

    /**
     * Takes the caller's action object as is and pairs it with a freshly built location object.
     */
    public JSONObject BuildJsonObject(JSONObject mActionJsonObject) throws JSONException {
        JSONObject mBaseJsonObject = new JSONObject();
        mBaseJsonObject.put("action",mActionJsonObject);
        mBaseJsonObject.put("loaction",getLocationJsonObject());
        return mBaseJsonObject;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
