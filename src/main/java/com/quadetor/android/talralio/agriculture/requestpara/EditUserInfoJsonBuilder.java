/*
 * Builds the "editUser" request that changes an operator's profile from a UserInfo. The signed-in
 * operator number from mIdentityInfo goes in operNO, while the UserInfo's own number goes in
 * newOperNo, along with name, region code, mobile phone and address. Location comes from
 * mLocationInfo, nested in a loaction object next to the action object under one root.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Description: 修改用户信息  的 构造类
 */


public class EditUserInfoJsonBuilder extends JsonBuilder {
    private UserInfo userInfo;

    public EditUserInfoJsonBuilder(UserInfo userInfo){
        this.userInfo=userInfo;
    }
    @Override
    public String buildJsonString() throws JSONException {
        JSONStringer stringer=new JSONStringer()
                .object()
                    .key("action")
                    .object()
                        .key("serviceCode").value("editUser")
                        .key("traceID").value(mIdentityInfo.getTraceId())
                        .key("psam_no").value(mIdentityInfo.getTermId())
                        .key("operNO").value(mIdentityInfo.getOperNo())
                        .key("newOperNo").value(userInfo.getOperNO())
                        .key("opernam").value(userInfo.getOperNam())
                        .key("xzqbm").value(userInfo.getXzqbm())
                        .key("mobilephn").value(userInfo.getMobilePhn())
                        .key("addr").value(userInfo.getAddr())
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
