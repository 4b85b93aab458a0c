/*
 * Holds global verbose and debug log switches and a card-wait timeout value.
 */
package com.landicorp.android.rcb.trade;

public class Config {
    //log开关
    public static final boolean LOGV = true;
    public static final boolean LOGD = true;

    public static final int WAIT_CARD_TIMEOUT = 30 * 1000;
    
}
