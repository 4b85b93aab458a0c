/*
 * Resource IDs for the two application themes, held as non-final static ints.
 */
package com.landicorp.android.rcb;

public final class R$style {
    public static int AppBaseTheme = 2131034112;
    public static int AppTheme = 2131034113;
}
