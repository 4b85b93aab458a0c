/*
 * Holds process-wide constants and mutable static state for the trade classes: trade-type codes
 * passed to setTradeType and compared against tradeType, timeouts, trace and batch counters,
 * server connection settings and the current trade. Every field is static, so all trade instances
 * read and write the same values. AUTOVOID_TRACE, for example, is copied into failure results by
 * the balance and cash-receipt trades.
 */
package com.landicorp.android.rcb.trade;

public class AipGlobalParams {
    public static final String    DEBUGTAG        = "AipGlobalParams";

    /**
     * Trade-type codes. AUTOVOID (904) is the reversal that CashReceiptsTrade launches after an A0
     * or 96 reply to an NS_RECEIPE (910) trade.
     */
    public static final int       TERMLOGIN       = 900;
    public static final int       CONSUME         = 901;
    public static final int       VOID            = 902;
    public static final int       REVOKE          = 903;
    public static final int       AUTOVOID        = 904;
    public static final int       BALANCE         = 905;
    public static final int       EMV_UPDATE      = 906;
    public static final int       EMV_TCUPLOAD    = 907;
    public static final int       NS_PAYMENT      = 909;
    public static final int       NS_RECEIPE      = 910;
    public static final int       NS_CASH_OUT     = 913;
    public static final int       NS_ACCOUNT_CHECK = 914;
    public static final int       NS_RECHARGE      = 915;
    public static final int       NS_PAYCONFIRM   = 916;

    public static final int       BLUETIMEOUT     = 60;
    public static final int       SOCKETTIMEOUT   = 60;

    public static String          POSSN           = "";

    /**
     * These counters start at 1 and are not final, so every trade in the process shares one value
     * rather than holding its own.
     */
    public static int             AUTOVOID_TRACE  = 1;
    public static int             TRACE           = 1;
    public static int             BATCHNO         = 1;

    public static String          password;
    /** Trade host address, trade port and KMS port: system properties aip.host, aip.port, aip.kmsPort. */
    public static String          ip              = System.getProperty("aip.host", "203.0.113.10");
    /**
     * Integer.getInteger returns the default when the property is unset or is not a parseable
     * integer.
     */
    public static int             port            = Integer.getInteger("aip.port", 29100);
    public static int             kmsPort         = Integer.getInteger("aip.kmsPort", 29200);
    public static String          cert;

    public final static String    PASSWORD     = "<PASSWORD>";

    public static int             TERMLOGINFLAG   = 0;

    public static String          hardware        = "1.0";

    public static BaseTrade         mCurrentTrade;
    public static String          appid="";
    public static String          orderid="";
    public static String          arg="";
    public static String          amount="";
}
