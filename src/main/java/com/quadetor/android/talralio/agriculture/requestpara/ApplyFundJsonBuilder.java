/*
 * Turns a VirtualAccount's fund application into a JSON request string. It starts from the base
 * class's "application" action object and adds the amount, reason, operator user name and POS
 * device number from MyApplication. BuildJsonObject then wraps the result.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总服务点向金卫申请备付金 的构造类
 */

public class ApplyFundJsonBuilder extends JsonBuilder {
    private VirtualAccount account;

    /**
     *
     * @param account 申请金额及申请理由
     */
    public ApplyFundJsonBuilder( VirtualAccount account){
        this.account=account;
    }

    @Override
    public String buildJsonString() throws JSONException {
        JSONObject actionObject=getBasicActionJsonObject("application");
        actionObject.put("appmoney",account.getApplyMoney());
        actionObject.put("operNO", MyApplication.getInstance().getUserName());
        actionObject.put("reason",account.getApplyReason());
        // memo is always sent as an empty string.
        actionObject.put("memo","");
        actionObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());
        JSONObject object=BuildJsonObject(actionObject);
        return object.toString();
    }
}
