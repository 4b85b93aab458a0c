/*
 * Turns a decimal amount string into a fixed 12-digit string. The integer part is zero-padded on
 * the left to 10 digits and followed by the two fraction digits, without the point. One eagerly
 * created instance is shared through getInstance.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.util.Log;

public class MoneyUtil {
    static MoneyUtil moneyUtil = new MoneyUtil();

    public static MoneyUtil getInstance(){
        return moneyUtil;
    }

    /**
     * Expects a one-character separator followed by exactly two digits. For example, "123.45"
     * gives money "123", pointLast "45", lth 7, and the result "000000012345". An integer part
     * that is empty or longer than 10 digits falls to default and returns "".
     */
    public String getMonyBCD(String value){
        String money = value.substring(0, value.length() - 3);
        String pointLast = value.substring(value.length() - 2,value.length());
        int lth = 10 - money.length();
        String sureMoney = "";
        switch (lth) {
            case 0:
                sureMoney = money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 1:
                sureMoney = "0" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 2:
                sureMoney = "00" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 3:
                sureMoney = "000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 4:
                sureMoney = "0000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 5:
                sureMoney = "00000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 6:
                sureMoney = "000000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 7:
                sureMoney = "0000000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 8:
                sureMoney = "00000000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            case 9:
                sureMoney = "000000000" + money + pointLast;
                Log.i("Test", sureMoney);
                break;
            default:
                Log.i("Test", sureMoney);
                break;
        }
        return sureMoney;
    }

}
