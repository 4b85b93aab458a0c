/*
 * Picks the first real screen at startup from flags in the app's stored user info. A user who is
 * not logged in goes to login, and one with the gesture lock off goes straight home. With the
 * gesture lock on, the user goes to unlock if a gesture has already been set, or to create one if
 * not.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.util.CommonLog;

public class WelcomeActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Navigation runs right after the base setup, so this activity only routes and shows no
		// content of its own.
		navigate();
	}

	@Override
	public void setRootView() {
		// An empty TextView is enough as content because navigate moves on at once.
		TextView tv = new TextView(this);
		this.setContentView(tv);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void handleDataSet() {
		
	}
	
	private void navigate(){
		// 是否已经登录
		if (myApp.getUserInfo().getBoolean("isLogin", false)) {
			CommonLog.i("navigate", "用户已登录");
			// 是否使用了手势密码功能
			if (myApp.getUserInfo().getBoolean(
					"use_gesture", true)) {
				CommonLog.i("navigate", "用户已启用手势密码功能");
				// 是否已经设置了手势密码
				if (myApp.getUserInfo().getBoolean("set_gesture", false)) {
					CommonLog.i("navigate", "用户已启用手势密码功能，并设置了手势密码");
					goToActivity(UnlockGesturePasswordActivity.class, true);
				}else{
					goToActivity(CreateGesturePasswordActivity.class, true);
				}
			} else {
				CommonLog.i("navigate", "用户未启用手势密码功能，直接跳转到主页");
				goToActivity(V2HomeActivity.class, true);
			}

		}else{
			CommonLog.i("navigate", "用户未登录，跳转到登录页");
			goToActivity(LoginActivity.class, true);
		}
	}
}
