package com.quadetor.android.talralio.agriculture.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Base of the dialogs that run tasks: a main-looper handler (message 0 after a connect timeout),
 * toasts and the start of the next screen with the order's data.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	/**
	 * Bound to the main looper, so workers can send message 0 from any thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastLong("连接超时，请稍后重试");
			}
		}
	};

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Empty here; subclasses override it for their own buttons.
	 */
	@Override
	public void onClick(View v) {
	}

	public void ToastLong(String text) {
		// Not posted to the UI thread; call it from the main thread or through handler.
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Starts cls with the extras "data" and "orderId".
	 */
	protected void goToActivity(Class<?> cls, Serializable data, String orderId) {
		Intent intent = new Intent(getContext(), cls);
		intent.putExtra("data", data);
		intent.putExtra("orderId", orderId);
		getContext().startActivity(intent);
	}
}
