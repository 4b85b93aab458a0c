/*
 * Reads the screen width and converts dp to pixels, both from the context's display metrics.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds: 15dp at density 1.5 gives 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
