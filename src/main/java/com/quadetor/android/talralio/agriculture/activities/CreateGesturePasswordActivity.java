package com.quadetor.android.talralio.agriculture.activities;

import android.graphics.Color;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.util.Constants;
import com.quadetor.android.talralio.agriculture.view.LockPatternView;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the gesture password: the pattern (at least four cells) is drawn twice; when both agree it
 * is saved and "set_gesture" is set. Opened after login it goes on to the home screen; opened
 * from the gesture settings (a screen lies under it) it returns there.
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	/**
	 * The first drawing, kept until the second one confirms it.
	 */
	private List<LockPatternView.Cell> mChosenPattern;

	@Override
	public void setRootView() {
		setContentView(R.layout.gesturepassword_create);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("设置手势密码", true);
	}

	@Override
	protected void findViews() {
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
	}

	@Override
	protected void attachListeners() {
		mLockPatternView.setOnPatternListener(mPatternListener);
	}

	private void showHead(String text, int color) {
		mHeadTextView.setText(text);
		mHeadTextView.setTextColor(color);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// A short drawing keeps any stored first drawing, so the next valid drawing is still
			// checked against it.
			if (pattern.size() < 4) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				showHead("至少连接4个点，请重试", Color.RED);
			} else if (mChosenPattern == null) {
				// Keeps a separate copy rather than the listener's list.
				mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
				mLockPatternView.clearPattern();
				showHead("请再次绘制手势密码", Color.BLACK);
			} else if (!mChosenPattern.equals(pattern)) {
				// A mismatch discards the first drawing, so the user must draw twice again.
				mChosenPattern = null;
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				showHead("与上次绘制不一致，请重新绘制", Color.RED);
			} else {
				// The pattern is saved before the flag, so set_gesture is never set to true here
				// without a saved pattern.
				myApp.getLockPatternUtil().saveLockPattern(pattern);
				myApp.getUserInfo().edit().putBoolean(Constants.SET_GESTURE, true).commit();
				ToastShort("手势密码设置成功");
				// Being the task root means no screen lies beneath, which is the after-login case,
				// so the home screen opens; otherwise it returns to the gesture settings.
				if (isTaskRoot()) {
					goToActivity(V2HomeActivity.class, true);
				} else {
					finish();
				}
			}
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void handleDataSet() {
	}
}
