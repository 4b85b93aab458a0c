/*
 * Keeps one shared set of transaction values (amounts, customer, card, phone and balance data),
 * reached through getInstance. The instance is created when the class loads. Every caller reads
 * and overwrites the same fields, so a value left by one flow stays until something sets it again.
 */
package com.quadetor.android.talralio.agriculture.bean;

public class IntentValueBan {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    static IntentValueBan intentValueBan = new IntentValueBan();
    /**
     * Held as a double, unlike the fee and the confirmed amount, which are strings.
     */
    private double money;

    private String shouXuFei;

    public String getCustermId() {
        return custermId;
    }

    public void setCustermId(String custermId) {
        this.custermId = custermId;
    }

    private String custermId;
    
    private String perNameStr;

    private String orderStr;

    /**
     * Starts at 0, and this class never resets it.
     */
    private int type = 0;

    private String sureMoney;

    private String cardNoStr;

    private String phoneNoStr;

    /**
     * False until setBalanceHttp changes it.
     */
    private boolean isBalanceHttp = false;

    private String balanceStr;

    /**
     * Returns the same object on every call.
     */
    public static IntentValueBan getInstance() {
        return intentValueBan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBalanceHttp() {
        return isBalanceHttp;
    }

    public void setBalanceHttp(boolean isBalanceHttp) {
        this.isBalanceHttp = isBalanceHttp;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }
    
    public String getShouXuFei() {
        return shouXuFei;
    }

    public void setShouXuFei(String shouXuFei) {
        this.shouXuFei = shouXuFei;
    }

    public String getPerNameStr() {
        return perNameStr;
    }

    public void setPerNameStr(String perNameStr) {
        this.perNameStr = perNameStr;
    }

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getSureMoney() {
        return sureMoney;
    }

    public void setSureMoney(String sureMoney) {
        this.sureMoney = sureMoney;
    }

    public String getCardNoStr() {
        return cardNoStr;
    }

    public void setCardNoStr(String cardNoStr) {
        this.cardNoStr = cardNoStr;
    }

    public String getPhoneNoStr() {
        return phoneNoStr;
    }

    public void setPhoneNoStr(String phoneNoStr) {
        this.phoneNoStr = phoneNoStr;
    }

}
