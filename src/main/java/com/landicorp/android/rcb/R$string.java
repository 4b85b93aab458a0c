/*
 * Resource ID for the application name string, held as a non-final static int.
 */
package com.landicorp.android.rcb;

public final class R$string {
    public static int app_name = 2130968576;
}
