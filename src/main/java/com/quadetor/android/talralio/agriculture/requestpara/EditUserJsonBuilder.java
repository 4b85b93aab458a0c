/*
 * Serializes a request to add, edit or delete a user account. The caller fixes an operation code
 * and a VirtualAccount at construction, or changes the code later through setType. buildJsonString
 * reads the operator name and device number from MyApplication and copies in only the account
 * fields the chosen operation needs. It then wraps the action through the inherited
 * BuildJsonObject.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserJsonBuilder extends JsonBuilder{
	private VirtualAccount account;
	private int type;
	/**
	 * Operation codes stored in type: add sends all four account fields, delete sends only the
	 * account number, and edit sends the same four fields as add.
	 */
	public static final int TYPE_ADD= 0;
	public static final int TYPE_EDIT=1;
	public static final int TYPE_DELETE=2 ;
	public EditUserJsonBuilder(int type,VirtualAccount account) {
		this.type=type;
		this.account = account;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public String buildJsonString() throws JSONException {
		JSONObject result = null;
		JSONObject actionJsonObject = getBasicActionJsonObject("editUser");
		actionJsonObject.put("operNO", MyApplication.getInstance().getUserName());
		actionJsonObject.put("psam_no",MyApplication.getInstance().getPOSDeviceNO());
		// The code is sent as text, so TYPE_EDIT goes out as "1" rather than the number 1.
		actionJsonObject.put("type",type+"");
		if(type==TYPE_ADD){
			actionJsonObject.put("act_no", account.getAccountNo());
			actionJsonObject.put("role_des", account.getRoleDes());
			actionJsonObject.put("oper_nam",account.getAccountName());
			actionJsonObject.put("telphone",account.getTelNumber());
			result = BuildJsonObject(actionJsonObject);
			return	result.toString();
		}else if(type==TYPE_DELETE){
			actionJsonObject.put("act_no", account.getAccountNo());
			result = BuildJsonObject(actionJsonObject);
			return	result.toString();
		}else if(type==TYPE_EDIT){
			actionJsonObject.put("role_des", account.getRoleDes());
			actionJsonObject.put("oper_nam",account.getAccountName());
			actionJsonObject.put("telphone",account.getTelNumber());
			actionJsonObject.put("act_no", account.getAccountNo());
			result = BuildJsonObject(actionJsonObject);
			return	result.toString();
			
		}
		
		// A code outside 0 to 2 matches none of the three branches and yields an empty string
		// instead of a request.
		return 	"";
	}

}
