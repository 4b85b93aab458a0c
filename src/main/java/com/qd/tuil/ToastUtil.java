package com.qd.tuil;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast at a time: a new message replaces the one on screen.
 */
public class ToastUtil {
	private static Toast sToast;

	public static void showMessage(Context context, String message, int duration) {
		if (sToast == null) {
			// Uses the application context so the static Toast holds no Activity.
			sToast = Toast.makeText(context.getApplicationContext(), message, duration);
		} else {
			sToast.setText(message);
			sToast.setDuration(duration);
		}
		sToast.show();
	}

	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
		}
	}

	public static void release() {
		// Drops the reference; the next message builds a fresh Toast.
		sToast = null;
	}
}
