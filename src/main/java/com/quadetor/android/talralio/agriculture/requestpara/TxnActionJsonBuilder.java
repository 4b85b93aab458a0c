/*
 * Builds a payment request from a PaymentInfo. It has an "action" object of trade, payment,
 * customer, amount and card fields, a "loaction" object, and a "dataset" array with one entry per
 * Vegetables item in the payment list. The boolean given to the constructor picks both the service
 * code and the extra action fields. PaymentInfo is filled through setters before buildJsonString
 * runs, and the builder only reads it.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import com.quadetor.android.talralio.agriculture.bean.Vegetables;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnActionJsonBuilder extends JsonBuilder {


    private PaymentInfo mPaymentInfo;
    private boolean mIsOrder;

    public TxnActionJsonBuilder(PaymentInfo paymentInfo, boolean isOrder) {
        mPaymentInfo = paymentInfo;
        mIsOrder = isOrder;
    }

    @Override
    public String buildJsonString() throws JSONException {
        JSONObject mBaseJSONObject = new JSONObject();
        JSONObject mActionJSONObject = new JSONObject();
        JSONObject mLocationJSONObject = new JSONObject();
        JSONArray mDataJSONArray = new JSONArray();

        // mIsOrder is tested twice, here for the service code and below for the extra fields: true
        // gives "txnAction" with orderID and recvAmt, and false gives "orderAction" with
        // customNam.
        if (mIsOrder) {
            mActionJSONObject.put("serviceCode", "txnAction");
        } else {
            mActionJSONObject.put("serviceCode", "orderAction");
        }
        mActionJSONObject.put("traceID", mIdentityInfo.getTraceId());
        mActionJSONObject.put("psam_no", mIdentityInfo.getTermId());
        mActionJSONObject.put("operNO", mIdentityInfo.getOperNo());
        mActionJSONObject.put("tradTyp", mPaymentInfo.getTradTyp());
        mActionJSONObject.put("payTyp", mPaymentInfo.getPayTyp());
        mActionJSONObject.put("actSign", mPaymentInfo.getActSign());
        mActionJSONObject.put("customID", mPaymentInfo.getCustomID());
        // JSONObject.put throws JSONException for a NaN or infinite double, so such an amount
        // aborts the whole build.
        mActionJSONObject.put("txnAmt", mPaymentInfo.getTxnAmt());

        if (mIsOrder) {
            mActionJSONObject.put("orderID", mPaymentInfo.getOrderID());
            mActionJSONObject.put("recvAmt", mPaymentInfo.getRecvamt());
        } else {
            mActionJSONObject.put("customNam", mPaymentInfo.getCustomName());
        }


        mActionJSONObject.put("cardNo", mPaymentInfo.getCardNo());
        mActionJSONObject.put("payCardNo", mPaymentInfo.getPayCardNo());
        mActionJSONObject.put("lictPlat", "dfsd");

        mLocationJSONObject.put("time", mLocationInfo.getTime());
        mLocationJSONObject.put("longitude", mLocationInfo.getLongitude());
        mLocationJSONObject.put("altitude", mLocationInfo.getAltitude());

        // The list starts empty, so with no items the loop runs zero times and "dataset" is an
        // empty array; a null list set through setList throws NullPointerException at size().
        ArrayList<Vegetables> mList = mPaymentInfo.getList();

        int mVegetablesSize = mPaymentInfo.getList().size();
        // Each item goes to the same index i in the array, so array order matches list order; for
        // example, two items give dataset[0] and dataset[1].
        for (int i = 0; i < mVegetablesSize; i++) {
            Vegetables mVegetables = mList.get(i);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("productID", mVegetables.getProductID());
            mJSONObject.put("unitPric", mVegetables.getOneMoney());
            mJSONObject.put("txnWight", mVegetables.getNumWeight());
            mJSONObject.put("txnAmount", mVegetables.getSumMoney());
            mJSONObject.put("txnUnit", mVegetables.getMeasUnits());
            // Each item carries its own orderID, separate from the action-level orderID added only
            // on the true branch.
            mJSONObject.put("orderID", mVegetables.getOrderId());
            mDataJSONArray.put(i, mJSONObject);
        }

        mBaseJSONObject.put("action", mActionJSONObject);
        mBaseJSONObject.put("loaction", mLocationJSONObject);
        mBaseJSONObject.put("dataset", mDataJSONArray);

        return mBaseJSONObject.toString();
    }

    /**
     * Serializable data holder read by buildJsonString. id and note start as empty strings, the
     * other strings as null, the amounts as 0.0, and list as an empty ArrayList.
     */
    public static class PaymentInfo implements Serializable {

        private String tradTyp;
        private String payTyp;
        private String actSign;
        private String orderID;
        private String customID;
        /**
         * Sent as JSON numbers; recvamt goes out only when the builder's flag is true, under the
         * key "recvAmt".
         */
        private double txnAmt;
        private double recvamt;
        private String cardNo;
        private String payCardNo;
        private String id;
        private String note;
        /**
         * Sent as "customNam" only when the builder's flag is false.
         */
        private String customName;
        /**
         * Package-private; setList replaces this reference and does not copy the items.
         */
        ArrayList<Vegetables> list = new ArrayList<>();

        public String getCustomName() {
            return customName;
        }

        public void setCustomName(String customName) {
            this.customName = customName;
        }

        public PaymentInfo() {
            id = "";
            note = "";
        }

        /**
         * Returns the live list, so items added through it appear in the next build.
         */
        public ArrayList<Vegetables> getList() {
            return list;
        }

        public void setList(ArrayList<Vegetables> list) {
            this.list = list;
        }


        public String getTradTyp() {
            return tradTyp;
        }

        public void setTradTyp(String tradTyp) {
            this.tradTyp = tradTyp;
        }

        public String getPayTyp() {
            return payTyp;
        }

        public void setPayTyp(String payTyp) {
            this.payTyp = payTyp;
        }

        public String getActSign() {
            return actSign;
        }

        public void setActSign(String actSign) {
            this.actSign = actSign;
        }

        public String getOrderID() {
            return orderID;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public String getCustomID() {
            return customID;
        }

        public void setCustomID(String customID) {
            this.customID = customID;
        }

        public double getTxnAmt() {
            return txnAmt;
        }

        public void setTxnAmt(double txnAmt) {
            this.txnAmt = txnAmt;
        }

        public double getRecvamt() {
            return recvamt;
        }

        public void setRecvamt(double recvamt) {
            this.recvamt = recvamt;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getPayCardNo() {
            return payCardNo;
        }

        public void setPayCardNo(String payCardNo) {
            this.payCardNo = payCardNo;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
