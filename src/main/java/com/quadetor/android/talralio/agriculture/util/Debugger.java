/*
 * A global debug switch that stays false until code sets it.
 */
package com.quadetor.android.talralio.agriculture.util;

public final class Debugger {
    public static boolean isDebug = false;
}
