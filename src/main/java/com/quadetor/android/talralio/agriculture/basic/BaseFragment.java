package com.quadetor.android.talralio.agriculture.basic;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the fragments. Each fragment calls its own hooks from its onCreateView. The action bar
 * belongs to the hosting BaseFragmentActivity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bound to the main looper; tasks send message 0 from their worker thread after a connect
	 * timeout.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastShort("连接超时，请稍后重试");
			}
		}
	};

	protected void findViews(View v) {
	}

	protected void initData() {
	}

	protected void attachListeners() {
	}

	protected void initTestData() {
	}

	protected void shopCar() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Empty here; fragments with a refreshing list override it.
	 */
	public void onRefresh() {
	}

	protected void setActionBarLayout(String title, boolean showBack) {
		// Does nothing when the host is not a BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setActionBarLayout(title, showBack);
		}
	}

	protected void goToActivity(Class<?> cls, boolean finishSelf) {
		// The new screen starts before the host activity finishes.
		startActivity(new Intent(getActivity(), cls));
		if (finishSelf) {
			getActivity().finish();
		}
	}

	public void ToastLong(String text) {
		// Dropped when the host is not a BaseActivity or the fragment is detached, since
		// getActivity is then null.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).ToastLong(text);
		}
	}

	public void ToastShort(String text) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).ToastShort(text);
		}
	}
}
