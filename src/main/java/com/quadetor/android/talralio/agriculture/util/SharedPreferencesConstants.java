/*
 * Preference key for the payment method, stored as 0 for account or 1 for card.
 */
package com.quadetor.android.talralio.agriculture.util;

public class SharedPreferencesConstants {

    public final static String KEY_PAYMENT_METHOD = "payment_method";

    public final static int VALUE_PAYMENT_METHOD_ACCOUNT = 0;

    public final static int VALUE_PAYMENT_METHOD_CARD = 1;

}
