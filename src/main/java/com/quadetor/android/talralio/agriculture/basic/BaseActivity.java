/*
 * Gives every screen a common setup and shared helpers. onCreate fetches the application and wraps
 * the platform action bar when the window has one, then calls the subclass hooks. The helpers
 * build a custom action bar, show toasts from any thread, start other screens and recolour button
 * text while it is pressed. The main-looper handler turns message 0 into a timeout toast.
 */
package com.quadetor.android.talralio.agriculture.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

/**
 * Base of the screens. onCreate runs the hooks in this order: setRootView, initData, findViews,
 * attachListeners, initActionBar, startNetworkTask. Clicks go to onClick, which hands them on to
 * onViewClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		MyListView_V2.OnRefreshListener {

	/**
	 * The application instance; it is set before initData, so every hook can already reach the
	 * preferences through it.
	 */
	protected MyApplication myApp;
	/**
	 * Stays null when the window has no action bar, and setActionBarLayout then does nothing.
	 */
	protected ActionBar mActionBar;
	/**
	 * The back area of the custom bar; it stays null until setActionBarLayout has run with an
	 * action bar present.
	 */
	protected LinearLayout back_ll;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set first, so findViews can look up views in it.
		setRootView();
		myApp = MyApplication.getInstance();
		if (getActionBar() != null) {
			mActionBar = new ActionBar(getActionBar());
		}
		// Data is prepared before views are looked up, and the network task starts last, once
		// listeners and the action bar are in place.
		initData();
		findViews();
		attachListeners();
		initActionBar();
		startNetworkTask();
	}

	public abstract void setRootView();

	protected void initData() {
	}

	protected void findViews() {
	}

	protected void attachListeners() {
	}

	protected void initActionBar() {
	}

	protected void startNetworkTask() {
	}

	@Override
	public void onClick(View v) {
		// Subclasses override onViewClick rather than onClick; any view that has this activity as
		// its listener ends up there.
		onViewClick(v);
	}

	protected void onViewClick(View v) {
	}

	protected void setActionBarLayout(String title, boolean showBack) {
		setActionBarLayout(title, showBack, null, null);
	}

	/**
	 * Custom action bar: the title, a back area that finishes the screen (shown when showBack), and
	 * a right-hand text button when rightText is given.
	 */
	protected void setActionBarLayout(String title, boolean showBack, String rightText,
			View.OnClickListener onRight) {
		// Without an action bar, neither the title, the back handler nor the right button is set
		// up.
		if (mActionBar == null) {
			return;
		}
		// The home icon and the built-in title are hidden, so only the custom view shows in the
		// bar.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_deal, null);
		((TextView) v.findViewById(com.qd.demo.R.id.title)).setText(title);
		back_ll = (LinearLayout) v.findViewById(R.id.left_back);
		back_ll.setVisibility(showBack ? View.VISIBLE : View.GONE);
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightTv = (TextView) v.findViewById(R.id.right_title);
		// When there is no right text the right button is hidden and onRight is ignored.
		if (rightText != null) {
			rightTv.setText(rightText);
			rightTv.setOnClickListener(onRight);
		} else {
			rightTv.setVisibility(View.GONE);
		}
		// MATCH_PARENT in both directions lets the custom view take the whole bar.
		mActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	public void ToastLong(final String text) {
		// runOnUiThread lets worker threads call this; on the UI thread the toast shows at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void ToastShort(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * With finishSelf this screen is finished after the new one starts, so Back does not return to
	 * it.
	 */
	protected void goToActivity(Class<?> cls, boolean finishSelf) {
		startActivity(new Intent(this, cls));
		if (finishSelf) {
			finish();
		}
	}

	protected void putGoNextActivity(Class<?> cls, boolean finishSelf, int value) {
		Intent intent = new Intent(this, cls);
		// The int is read by the next screen under the extra "value".
		intent.putExtra("value", value);
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	protected void setLoginBtn(Button btn) {
		// Same colours as setBtnTextColor1; setBtnTextColor2 swaps the down and up colours.
		setPressedTextColor(btn, R.color.actionbar_bg, R.color.white);
	}

	protected void setBtnTextColor1(Button btn) {
		setPressedTextColor(btn, R.color.actionbar_bg, R.color.white);
	}

	protected void setBtnTextColor2(Button btn) {
		setPressedTextColor(btn, R.color.white, R.color.actionbar_bg);
	}

	/**
	 * The text takes the down colour while pressed and the up colour on release; the click still
	 * fires.
	 */
	private void setPressedTextColor(final Button btn, final int downColor, final int upColor) {
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setTextColor(getResources().getColor(downColor));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn.setTextColor(getResources().getColor(upColor));
				}
				// Returning false leaves the event unconsumed, so the button's own press handling
				// runs as well.
				return false;
			}
		});
	}
}
