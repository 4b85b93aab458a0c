package com.quadetor.android.talralio.agriculture.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * AsyncTask with a progress dialog showing the loading text while it runs. The result goes to
 * doStuffWithResult, a null result as "". A cancelled task (every failure cancels) shows the
 * error text instead and hands nothing on. Empty texts are not shown.
 */
public abstract class LoadingTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	protected Activity mActivity;
	private String loadText;
	private String errorText;
	private boolean showDialog = true;
	private ProgressDialog progressDialog;

	public LoadingTask(Activity activity, String loadText, String errorText) {
		this.mActivity = activity;
		this.loadText = loadText;
		this.errorText = errorText;
	}

	public LoadingTask(Activity activity, int loadTextResId, int errorTextResId) {
		// The resource texts are read once here, so activity must already be usable.
		this(activity, activity.getString(loadTextResId), activity.getString(errorTextResId));
	}

	/**
	 * Whether the loading text is shown in a progress dialog while the task runs (default true).
	 */
	public void showProgressDialog(boolean show) {
		this.showDialog = show;
	}

	@Override
	protected void onPreExecute() {
		// Skipped on a finishing screen, so no dialog is attached to a closing window.
		if (showDialog && !TextUtils.isEmpty(loadText) && !mActivity.isFinishing()) {
			// Indeterminate and not cancelable, so the back key cannot dismiss it.
			progressDialog = ProgressDialog.show(mActivity, null, loadText, true, false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Result result) {
		dismissDialog();
		doStuffWithResult(result == null ? (Result) "" : result);
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
		if (!TextUtils.isEmpty(errorText)) {
			Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT).show();
		}
	}

	protected abstract void doStuffWithResult(Result result);

	private void dismissDialog() {
		// A finishing screen's dialog is left alone; the field is cleared either way, so a second
		// call does nothing.
		if (progressDialog != null && progressDialog.isShowing() && !mActivity.isFinishing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
