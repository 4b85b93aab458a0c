/*
 * Settings screen for the gesture password. One row opens CreateGesturePasswordActivity; another
 * toggles a checkbox whose state is saved as the "use_gesture" flag in the application's user info
 * store. The checkbox is loaded from that flag when the views are found.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.vegetableagricola.R;

public class GestureCodeActivity extends BaseActivity{
	
  
	private RelativeLayout layout;
	private RelativeLayout checkBoxContainer;
	private CheckBox checkBox;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_gesture_code);
	}
	

	@Override
	protected void initActionBar(){
		super.initActionBar();
		setActionBarLayout("手势密码",true);
	}


	@Override
	public void onClick(View v) {
		// Only the two containers get this listener, so any view other than the rl row is the
		// checkbox container. The toggled state is committed at once.
		if(v.getId() == R.id.rl)
			goToActivity(CreateGesturePasswordActivity.class, false);
		else{
			checkBox.toggle();
			MyApplication.getInstance().getUserInfo().edit().putBoolean("use_gesture", checkBox.isChecked()).commit();
		}
	}
	
	@Override
	protected void findViews() {
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		layout = (RelativeLayout) findViewById(R.id.rl);
		checkBoxContainer = (RelativeLayout) findViewById(R.id.checkBoxContainer);
		// Starts checked when "use_gesture" has never been saved, as WelcomeActivity reads it.
		checkBox.setChecked(MyApplication.getInstance().getUserInfo().getBoolean("use_gesture", true));
	}
	
	@Override
	protected void attachListeners() {
		layout.setOnClickListener(this);
		checkBoxContainer.setOnClickListener(this);
	}


	@Override
	public void onRefresh() {
		
	}


	@Override
	public void handleDataSet() {
		
	}

}
