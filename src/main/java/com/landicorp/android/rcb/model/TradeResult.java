/*
 * Carries a trade's outcome between components as a Parcelable bean: the server return code, the
 * result and failure texts, the void flag and the fields taken from the server's reply. Only part
 * of this state goes into a parcel, in the fixed order set by writeToParcel.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a trade: the server's return code and texts plus the fields copied from its reply.
 */
public class TradeResult implements Parcelable {

    /**
     * Outcome kinds: nothing yet, a server exchange that completed, and one that failed.
     */
    public static int RESULTTYPE_NONE = 0;
    public static int RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER = 1;
    public static int RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER = 2;

    /**
     * Protected so that subclasses can set the server code and both texts directly.
     */
    protected String serverReturnCode;
    protected String resultDescription;
    protected String failedDescription;
    /**
     * Written to the parcel first. trans_type further down is a separate field and is not
     * parceled.
     */
    private int transactionType;
    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    private boolean needVoid;
    private String merchant_id;
    private String terminal_id;
    private String retriRefNum;
    private String psam_no;
    private String merchant_name;
    private String mac;
    private String transDate;
    private String transTime;
    private String refferNO;
    private String authorNO;
    private int trans_type;
    private String trans_name;
    private String return_code;

    public String getServerReturnCode() {
        return serverReturnCode;
    }

    public void setServerReturnCode(String serverReturnCode) {
        this.serverReturnCode = serverReturnCode;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public String getFailedDescription() {
        return failedDescription;
    }

    public void setFailedDescription(String failedDescription) {
        this.failedDescription = failedDescription;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public boolean isNeedVoid() {
        return needVoid;
    }

    public void setNeedVoid(boolean needVoid) {
        this.needVoid = needVoid;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getRetriRefNum() {
        return retriRefNum;
    }

    public void setRetriRefNum(String retriRefNum) {
        this.retriRefNum = retriRefNum;
    }

    public String getPsam_no() {
        return psam_no;
    }

    public void setPsam_no(String psam_no) {
        this.psam_no = psam_no;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getRefferNO() {
        return refferNO;
    }

    public void setRefferNO(String refferNO) {
        this.refferNO = refferNO;
    }

    public String getAuthorNO() {
        return authorNO;
    }

    public void setAuthorNO(String authorNO) {
        this.authorNO = authorNO;
    }

    public int getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(int trans_type) {
        this.trans_type = trans_type;
    }

    public String getTrans_name() {
        return trans_name;
    }

    public void setTrans_name(String trans_name) {
        this.trans_name = trans_name;
    }

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: an int, a string, a byte, then seven strings. Code
        // that reads the parcel back must use the same order and types.
        dest.writeInt(transactionType);
        dest.writeString(serverReturnCode);
        dest.writeByte((byte) (needVoid ? 1 : 0));
        dest.writeString(resultDescription);
        dest.writeString(failedDescription);
        dest.writeString(merchant_id);
        dest.writeString(terminal_id);
        dest.writeString(retriRefNum);
        dest.writeString(psam_no);
        // This is the last field written. mac, transDate, transTime, refferNO, authorNO,
        // trans_type, trans_name and return_code are not written, so a copy rebuilt from the
        // parcel cannot carry them.
        dest.writeString(merchant_name);
    }
}
