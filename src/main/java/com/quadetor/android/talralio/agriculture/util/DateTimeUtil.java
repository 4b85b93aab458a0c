package com.quadetor.android.talralio.agriculture.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the selectors show and compare them: "yyyy-MM-dd", so that string order is date order.
 */
public class DateTimeUtil {

	private static String format(Calendar calendar) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	public static String currentDate() {
		return format(Calendar.getInstance());
	}

	public static String firstDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return format(calendar);
	}

	/**
	 * monthOfYear counts from 0, as a DatePicker gives it.
	 */
	public static String formatDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Clears the current time fields so only the given date is set.
		calendar.clear();
		// Out-of-range values roll over: formatDate(2015, 1, 30) gives "2015-03-02".
		calendar.set(year, monthOfYear, dayOfMonth);
		return format(calendar);
	}
}
