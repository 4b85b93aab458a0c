package com.quadetor.android.talralio.agriculture.liandi;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog shown while a card-reader trade runs. Start and stop may be called from the
 * reader's threads; stopping twice is harmless.
 */
public class MainFrameTask {

	private final Activity mActivity;
	private ProgressDialog mProgressDialog;

	public MainFrameTask(Activity activity) {
		this.mActivity = activity;
	}

	public void startProgressDialog(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is created and reused; later starts only change its message.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mActivity);
					// Not cancelable, so the back key cannot hide it during a trade.
					mProgressDialog.setCancelable(false);
				}
				mProgressDialog.setMessage(message);
				// Skipped on a finishing screen, which cannot host a new window.
				if (!mActivity.isFinishing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void stopProgressDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is kept for reuse after it is dismissed.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
}
