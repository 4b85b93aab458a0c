/*
 * Builds the "editCustomInfo" request from a Client, on top of the base action object, with the
 * operator number from mIdentityInfo. Each customer field is copied under its server key, for
 * example phone as contTel and address as addr. BuildJsonObject wraps the result.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Client;

import org.json.JSONException;
import org.json.JSONObject;


public class EditCustomInfoJsonBuilder extends JsonBuilder {
    private Client client;
    public EditCustomInfoJsonBuilder(Client client){
        this.client=client;
    }
    @Override
    public String buildJsonString() throws JSONException {
        JSONObject actionObject=getBasicActionJsonObject("editCustomInfo");
        actionObject.put("operNO",mIdentityInfo.getOperNo());

        actionObject.put("customID",client.getCustomID());
        actionObject.put("customNam",client.getName());
        actionObject.put("customJP",client.getCustomJP());
        actionObject.put("customRole",client.getCustomRole());
        actionObject.put("contTel",client.getPhone());
        actionObject.put("addr",client.getAddress());
        JSONObject object=BuildJsonObject(actionObject);
        return object.toString();
    }
}
