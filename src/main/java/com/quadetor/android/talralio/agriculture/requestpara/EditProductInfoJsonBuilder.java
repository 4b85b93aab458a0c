/*
 * Builds the "editProductInfo" request for a product from a Vegetables object. Identity comes from
 * mIdentityInfo. The unit code, unit ratio, base unit and the four price figures all come from the
 * product's unit, which must not be null.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Vegetables;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 新增商品信息   和  修改商品信息  的 构造类
 */


public class EditProductInfoJsonBuilder extends JsonBuilder {
    public static final  int OPER_TYPE_ADD=0;
    public static final int OPER_TYPE_EDIT=1;

    private Vegetables vegetables;
    public EditProductInfoJsonBuilder(Vegetables vegetables){
        this.vegetables=vegetables;
    }

    @Override
    public String buildJsonString() throws JSONException {
        JSONObject actionObject=getBasicActionJsonObject("editProductInfo");

        actionObject.put("psam_no",mIdentityInfo.getTermId());
        // A null productID is sent as an empty string, so the productID key is always present.
        actionObject.put("productID",vegetables.getProductID()==null?"":vegetables.getProductID());
        actionObject.put("productNam",vegetables.getName());
        actionObject.put("productTyp",vegetables.getProductTyp());//蔬菜分类
        actionObject.put("productLev",vegetables.getProductLev());//蔬菜品级
        // Each unit field calls vegetables.getUnit() again. A null unit throws
        // NullPointerException here, before any price is added.
        actionObject.put("measUnit",vegetables.getUnit().getUnitCod());//单位
        actionObject.put("unitRat",vegetables.getUnit().getUnitRat());
        actionObject.put("baseUnit",vegetables.getUnit().getBaseUnitCode());
        // tradTyp is always sent as an empty string.
        actionObject.put("tradTyp","");//交易方式编码
        actionObject.put("operNO",mIdentityInfo.getOperNo());
        actionObject.put("buyMaxPric",vegetables.getUnit().getBuyMaxPric());//最高收购价
        actionObject.put("buyAverPric",vegetables.getUnit().getBuyAverPric());//平均收购价
        actionObject.put("salMinPric",vegetables.getUnit().getSalMinPric());//最低销售价
        actionObject.put("salAverPric",vegetables.getUnit().getSalAverPric());//平均销售价
        JSONObject object=BuildJsonObject(actionObject);
        return object.toString();
    }
}
