/*
 * Key strings for user and session values. PatternChecker, for one, reads the stored password
 * under USER_PASSWORD. Interface fields are implicitly static and final.
 */
package com.quadetor.android.talralio.agriculture.util;

public interface Constants {
    public static String XZQBM = "xzqbm";
    public static String PSAM_NO = "psam_no";
    public static String USER_OPER_NO = "operNO";
    public static String OPER_NAME = "operNam";
    public static String COMM_NAME = "commNam";

    public static String USE_GESTURE = "use_gesture";
    public static String SET_GESTURE = "set_gesture";
    public static String MOBILE = "mobile";
    public static String ADDR = "addr";
    public static String IS_USERINFO_STORED = "is_userinfo_stored";

    public static String USER_PASSWORD = "password";

    public static String IS_LOGIN = "isLogin";

}
