/*
 * Builds, once when the class loads, a static table from the module codes in FunctionSet to
 * Function entries. Each entry names a screen, the activity class it opens and its icon.
 * getFunction looks up a code in that table. Only the purchase entry passes type "1"; every other
 * entry keeps Function's default type "-1".
 */
package com.quadetor.android.talralio.agriculture.bean;

import com.quadetor.android.talralio.agriculture.activities.ApplyFundActivity;
import com.quadetor.android.talralio.agriculture.activities.CardBalanceActivity;
import com.quadetor.android.talralio.agriculture.activities.ClientFileActivity;
import com.quadetor.android.talralio.agriculture.activities.InMoneyHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.ManageBalanceAcivity;
import com.quadetor.android.talralio.agriculture.activities.ManageStaffActivity;
import com.quadetor.android.talralio.agriculture.activities.OutMoneyHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.ProductListActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.SaleHomeActivity;
import com.quadetor.android.talralio.agriculture.constant.FunctionSet;
import com.quadetor.android.vegetableagricola.R;

import java.util.HashMap;
import java.util.Map;

public class FunctionController {
    /**
     * 需要验证身份个功能模块
     */
    public static final String NEED_CHECK_IN_FUNCTION_NAME = new String("充值收购销售银行卡查询取现");
    /**
     * Filled by the static block below with one Function object per code. getFunction returns that
     * same object, so changes made to it are visible to later lookups.
     */
    public static Map<String, Function> fuctions = new HashMap<String, Function>();
    static {
        fuctions.put(FunctionSet.MODULE_RECHARGE, new Function("充值", InMoneyHomeActivity.class, R.drawable.ic_chongzhi));
        fuctions.put(FunctionSet.MODULE_PURCHASE, new Function("收购", PurchaseHomeActivity.class, "1", R.drawable.ic_shougou));
        fuctions.put(FunctionSet.MODULE_SALE, new Function("销售", SaleHomeActivity.class, R.drawable.ic_xiaoshou));
        fuctions.put(FunctionSet.MODULE_QUERY_BANK_CARD, new Function("银行卡查询", CardBalanceActivity.class, R.drawable.ic_zhanghuchaxun));
        fuctions.put(FunctionSet.MODULE_MANAGE_PRODUCTS, new Function("产品档案管理", ProductListActivity.class, R.drawable.ic_chanpindangangl));
        fuctions.put(FunctionSet.MODULE_MANAGE_CUSTOMER, new Function("客户管理", ClientFileActivity.class, R.drawable.ic_kehuchaxun));
        fuctions.put(FunctionSet.MODULE_MANAGE_STAFF, new Function("人员管理", ManageStaffActivity.class, R.drawable.ic_renyuanguanli));
        fuctions.put(FunctionSet.MODULE_WITHDRAW_CASH, new Function("取现", OutMoneyHomeActivity.class, R.drawable.ic_qukuan));
        fuctions.put(FunctionSet.MODULE_MANAGE_BALANCE, new Function("充值余额查询", ManageBalanceAcivity.class, R.drawable.ic_yueguanli));
        fuctions.put(FunctionSet.MODULE_APPLY_MONEY, new Function("资金申请", ApplyFundActivity.class, R.drawable.ic_zijinshenqing));
    }

    public static Function getFunction(String code) {
        // A null or empty code returns null without scanning.
        if (code == null || code.equals("")) {
            return null;
        }
        Function function = null;
        // Walks every entry and compares keys with equals, which gives the same result as a map
        // get. An unknown code leaves function null.
        for (Map.Entry<String, Function> entry : fuctions.entrySet()) {
            if (code.equals(entry.getKey())) {
                function = entry.getValue();
                break;
            }
        }
        return function;
    }
}
