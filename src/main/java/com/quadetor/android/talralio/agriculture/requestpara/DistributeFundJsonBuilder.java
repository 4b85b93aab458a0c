/*
 * Builds the "editVirAccount" request that sends funds to a virtual account, as a JSON string.
 * Operator and POS device number come from MyApplication. The isInitiative branch chooses the
 * transaction type, and only that branch adds the application id and a status. The account number
 * and amount are added in both cases.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 下发服务点备付金，给直接虚拟账户
 */


public class DistributeFundJsonBuilder extends JsonBuilder {
    private VirtualAccount virtualAccount;

    public DistributeFundJsonBuilder(VirtualAccount virtualAccount){
        this.virtualAccount=virtualAccount;
    }

    @Override
    public String buildJsonString() throws JSONException {
        JSONObject actionObject=getBasicActionJsonObject("editVirAccount");
        actionObject.put("operNO",MyApplication.getInstance().getUserName());
        actionObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());

        // Initiative accounts send txnTyp "4" with app_id, plus status "FAILE" when rejected or
        // "COMPLETE" otherwise. Other accounts send txnTyp "2" with neither field.
        if (virtualAccount.isInitiative()){
            actionObject.put("txnTyp","4");
            actionObject.put("app_id",virtualAccount.getApp_id());
            if (virtualAccount.isRejected()){
                actionObject.put("status","FAILE");
            }else {
                actionObject.put("status","COMPLETE");
            }
        }else {
            actionObject.put("txnTyp","2");
        }

        // act_no carries the same user name as operNO, while jointAct_no carries the target
        // account number.
        actionObject.put("act_no",MyApplication.getInstance().getUserName());
        actionObject.put("jointAct_no",virtualAccount.getAccountNo());
        actionObject.put("txnAmt",virtualAccount.getApplyMoney());

        JSONObject object=BuildJsonObject(actionObject);
        return object.toString();
    }
}
