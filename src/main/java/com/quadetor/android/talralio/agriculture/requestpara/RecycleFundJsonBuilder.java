/*
 * Builds an "editVirAccount" request for a VirtualAccount. The account number and recycle amount
 * come from that object, while operator and device fields come from the application singleton
 * rather than IdentityInfo.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleFundJsonBuilder extends JsonBuilder {

    private VirtualAccount virtualAccount;

    public RecycleFundJsonBuilder(VirtualAccount virtualAccount) {
        this.virtualAccount = virtualAccount;
    }

    @Override
    public String buildJsonString() throws JSONException {

        JSONObject mActionJsonObject = getBasicActionJsonObject("editVirAccount");
        mActionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
        // Overwrites the "psam_no" value that getBasicActionJsonObject stored from IdentityInfo
        // with the application's POS device number.
        mActionJsonObject.put("psam_no", MyApplication.getInstance().getPOSDeviceNO());
        // Sent as the string "3", not as a JSON number.
        mActionJsonObject.put("txnTyp", "3");
        mActionJsonObject.put("recvmoney", virtualAccount.getRecycleMoney());
        mActionJsonObject.put("jointAct_no", virtualAccount.getAccountNo());
        mActionJsonObject.put("act_no", MyApplication.getInstance().getUserName());

        JSONObject mBaseJsonObject = BuildJsonObject(mActionJsonObject);

        return mBaseJsonObject.toString();
    }

}
