/*
 * Holds the result of a withdrawal. It carries the merchant, terminal and reference ids,
 * transaction date and time, and reference and authorisation numbers as strings, plus an int trace
 * number. Callers fill and read these values through the accessors. All the string accessors
 * override TradeResult methods, while the trace-number accessors carry no @Override.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcelable;

public class WithdrawalResult extends TradeResult implements Parcelable {
    /**
     * Every string starts empty, so a getter returns "" until its setter replaces the value.
     */
    private String merchant_id = "";
    private String terminal_id = "";
    private String retriRefNum = "";
    private String transDate = "";
    private String transTime = "";
    private String refferNO = "";
    private String authorNO = "";

    /**
     * With no initialiser, this stays 0 until setTraceNumber is called.
     */
    private int traceNumber;

    @Override
    public String getMerchant_id() {
        return merchant_id;
    }

    @Override
    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    @Override
    public String getTerminal_id() {
        return terminal_id;
    }

    @Override
    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    @Override
    public String getRetriRefNum() {
        return retriRefNum;
    }

    @Override
    public void setRetriRefNum(String retriRefNum) {
        this.retriRefNum = retriRefNum;
    }

    @Override
    public String getTransDate() {
        return transDate;
    }

    @Override
    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    @Override
    public String getTransTime() {
        return transTime;
    }

    @Override
    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    @Override
    public String getRefferNO() {
        return refferNO;
    }

    @Override
    public void setRefferNO(String refferNO) {
        this.refferNO = refferNO;
    }

    @Override
    public String getAuthorNO() {
        return authorNO;
    }

    @Override
    public void setAuthorNO(String authorNO) {
        this.authorNO = authorNO;
    }

    /**
     * Reports only the value stored through setTraceNumber.
     */
    public int getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        this.traceNumber = traceNumber;
    }
}
