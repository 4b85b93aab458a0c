/*
 * Builds the "editUserCard" request that binds a new bank card, deletes one, or sets the default
 * card, depending on type. Every branch writes the same action and loaction structure, with
 * operTyp carrying 0, 1 or 2. Only the delete branch leaves out the card holder and bank name.
 * Operator and POS number come from MyApplication, while traceID and the location values are fixed
 * strings written into every request.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.BankCard;

import org.json.JSONException;
import org.json.JSONStringer;


public class EditUserCardJsonBuilder extends JsonBuilder {
    /**
     * Holds BIND_NEW_CARD, DELETE_CARD or SET_MAIN. It can be changed with setType before
     * building.
     */
    private int type;
    /**
     * Either IS_MAIN "1" or NOT_MAIN "0", sent unchanged for all three operations.
     */
    private String isMain;
    public static final String IS_MAIN="1";
    public static final  String NOT_MAIN="0";

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {

        return type;
    }

    private BankCard bankCard;
    /**
     * Each value equals the operTyp its branch writes: type 0 sends operTyp 0, 1 sends 1, and 2
     * sends 2.
     */
    public static final int  BIND_NEW_CARD=0;
    public static final int  DELETE_CARD=1;
    public static final int  SET_MAIN=2;

    public EditUserCardJsonBuilder(int type,String isMain,BankCard bankCard){
        this.type=type;
        this.isMain=isMain;
        this.bankCard=bankCard;
    }
    @Override
    public String buildJsonString() throws JSONException {

        JSONStringer stringer;
       // Any type other than 0 or 1, not only SET_MAIN, falls through to the last branch and sends
       // operTyp 2. For example, type 5 still builds a set-default request.
       if (type==BIND_NEW_CARD){ //添加账户
           stringer = new JSONStringer()
                   .object()
                   .key("action")
                   .object()
                   .key("serviceCode").value("editUserCard")
                   .key("traceID").value("123456788")
                   .key("psam_no").value(MyApplication.getInstance().getPOSDeviceNO())
                   .key("operNO").value(MyApplication.getInstance().getUserName())//操作员编码
                   .key("operTyp").value(0)
                   .key("isMain").value(isMain) //是否为默认账户 是 1   否   0
                   .key("cardNo").value(bankCard.getCardNo())
                   .key("cardOper").value(bankCard.getAccountName())
                   .key("cardBank").value(bankCard.getBankName())
                   .endObject()
                   .key("loaction").object()
                   .key("time").value("12:22:22.999")
                   .key("longitude").value("33.44")
                   .key("altitude").value("890")
                   .endObject()
                   .endObject();
       }else if (type==DELETE_CARD){//删除账户
           // Besides identity and isMain, a delete sends only the card number.
           stringer = new JSONStringer()
                   .object()
                   .key("action")
                   .object()
                   .key("serviceCode").value("editUserCard")
                   .key("traceID").value("123456788")
                   .key("psam_no").value(MyApplication.getInstance().getPOSDeviceNO())
                   .key("operNO").value(MyApplication.getInstance().getUserName())//操作员编码
                   .key("operTyp").value(1)
                   .key("isMain").value(isMain) //是否为默认账户 是 1   否   0
                   .key("cardNo").value(bankCard.getCardNo())
                   .endObject()
                   .key("loaction").object()
                   .key("time").value("12:22:22.999")
                   .key("longitude").value("33.44")
                   .key("altitude").value("890")
                   .endObject()
                   .endObject();
       }else { //所有账户 中 设置 默认账户
           // Sends the same fields as binding a card; only operTyp differs.
           stringer = new JSONStringer()
                   .object()
                   .key("action")
                   .object()
                   .key("serviceCode").value("editUserCard")
                   .key("traceID").value("123456788")
                   .key("psam_no").value(MyApplication.getInstance().getPOSDeviceNO())
                   .key("operNO").value(MyApplication.getInstance().getUserName())//操作员编码
                   .key("operTyp").value(2)
                   .key("isMain").value(isMain) //是否为默认账户 是 1   否   0
                   .key("cardNo").value(bankCard.getCardNo())
                   .key("cardOper").value(bankCard.getAccountName())
                   .key("cardBank").value(bankCard.getBankName())
                   .endObject()
                   .key("loaction").object()
                   .key("time").value("12:22:22.999")
                   .key("longitude").value("33.44")
                   .key("altitude").value("890")
                   .endObject()
                   .endObject();
       }
        // Each of the three branches assigns stringer, so it is always initialized here.
        return stringer.toString();
    }
}
