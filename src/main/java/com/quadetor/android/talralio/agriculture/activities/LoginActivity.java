/*
 * Collects a user name and password, requires a bound POS device, then posts a login request on a
 * background task and, on a successful response, stores the credentials in the application's
 * user-info preferences before moving to a gesture-password screen. A button press flows through
 * onClick into LoginTask, whose doInBackground posts the request and whose doStuffWithResult hands
 * a successful reply to handleLoginSuccess, which runs createUser, then saveUserInfo, then
 * navigation. login() repeats the request path without the device check and is reached from
 * onActivityResult.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.User;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.LoginJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.Debugger;
import com.quadetor.android.talralio.agriculture.util.PatternChecker;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText userEtv,pwdEtv;
	private TextView forgetPwdTv;
	private Button loginBtn;
	private LoginTask loginTask;
	/**
	 * Rebuilt from the typed fields by createUser on each successful login.
	 */
	User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}
	/**
	 * Created in initData; bindBlueToothDevice depends on it already being set.
	 */
	private CheckInTool checkInTool;
	/**
	 * Device binding is delegated to CheckInTool and is started from onClick when no usable device
	 * number or bind flag is stored.
	 */
	private void bindBlueToothDevice() {
		checkInTool.bindBluetoothDevice();
		
	}
	@Override
	protected void initData() {
		super.initData();
		checkInTool = new CheckInTool(this);
		
	}
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void attachListeners() {
		loginBtn.setOnClickListener(this);
		forgetPwdTv.setOnClickListener(this);

	}

	@Override
	protected void findViews() {
		super.findViews();
		userEtv = (EditText) findViewById(R.id.login_user);
		pwdEtv = (EditText) findViewById(R.id.login_pwd);
		forgetPwdTv = (TextView) findViewById(R.id.login_forget);
		loginBtn = (Button) findViewById(R.id.login_btn);
		forgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Prefills the name saved in the login-records preferences, or an empty field when none is
		// stored.
		userEtv.setText(MyApplication.getInstance().getUserLoginRecords().getString("userName", ""));
		setLoginBtn(loginBtn);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("登录", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100/100 signals a successful check-in, after which the login request is sent
		if (requestCode == 100 && resultCode == 100)
			login();
		else ToastLong("签到失败！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// In debug mode the device and network steps are skipped and a null reply is passed
			// on, which saveUserInfo allows for by not reading commid.
			if(Debugger.isDebug){
				handleLoginSuccess(null);
				return;
			}
			// Any one of three conditions blocks login: a null device number, an empty one, or an
			// is_bind flag that is false or absent.
			if(myApp.getPOSDeviceNO()==null||myApp.getPOSDeviceNO().equals("")||!myApp.getPOSInfoPreferences().getBoolean("is_bind", false)){
				ToastLong("请先进行设备绑定");
				bindBlueToothDevice();
				return;
			}
			// A false result from checkLogin means nothing is sent.
			if (PatternChecker.checkLogin(userEtv, pwdEtv)) {
				LoginJsonBuilder jsonBuilder = new LoginJsonBuilder(userEtv.getText().toString(), pwdEtv
						.getText().toString(),myApp.getPOSDeviceNO());
				loginTask = new LoginTask(LoginActivity.this, "登录中", "登录失败");
				loginTask.execute(jsonBuilder);
			}
			break;
		case R.id.login_forget:
			goToActivity(ModifyPasswordActivity.class, false);
			break;
		}
	}

	/**
	 * Sends one JsonBuilder through Caller.doPost and passes the raw reply string to
	 * doStuffWithResult.
	 */
	class LoginTask extends LoadingTask<JsonBuilder, String> {

		public LoginTask(Activity mActivity, String loadText, String errorText) {
			super(mActivity, loadText, errorText);
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			String result = null;
			try {
				// Only the first builder is used, even if more are passed to execute.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// A timeout also sends empty message 0 to the handler; every caught failure
				// cancels the task and leaves result null.
				handler.sendEmptyMessage(0);
				cancel(true);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				cancel(true);
				e.printStackTrace();
			} catch (IOException e) {
				cancel(true);
				e.printStackTrace();
			} catch (JSONException e) {
				cancel(true);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject jsonObject = new MyJsonObject(result, LoginActivity.this);
			// When isSuccess is false nothing else happens here.
			if (jsonObject.isSuccess())
				handleLoginSuccess(jsonObject.getActionJSONObject());
		}
	}

	/**
	 * Same request as the button path, minus the device-binding check, since it runs after a
	 * successful check-in.
	 */
	private void login() {
		if (PatternChecker.checkLogin(this.userEtv, this.pwdEtv)) {
			LoginJsonBuilder jsonBuilder = new LoginJsonBuilder(
					this.userEtv.getText().toString(), this.pwdEtv.getText()
							.toString(),myApp.getPOSDeviceNO());
			loginTask = new LoginTask(LoginActivity.this, "登录中", "登录失败");
			loginTask.execute(jsonBuilder);
		}
	}
	/**
	 * Each key is written and committed in its own edit, with isLogin set last; operNO and
	 * password copy the typed fields.
	 */
	private void saveUserInfo(JSONObject jsonObject) {
		MyApplication.getInstance().setUserInfo(userEtv.getText().toString());
		MyApplication.getInstance().getUserInfo().edit().putString("operNO", userEtv.getText().toString()).commit();
		if(!Debugger.isDebug)
			MyApplication.getInstance().getUserInfo().edit().putString("commid", jsonObject.optString("commid")).commit();
		MyApplication.getInstance().getUserInfo().edit().putString("password", pwdEtv.getText().toString()).commit();
		MyApplication.getInstance().getUserInfo().edit().putBoolean("isLogin", true).commit();
		
	}
	/**
	 * handle login success, including saving necessary data, change the
	 * activity state
	 */
	private void handleLoginSuccess(JSONObject jsonObject) {
		createUser(jsonObject);
		saveUserInfo(jsonObject);
		// A stored set_gesture flag leads to the unlock screen; otherwise the creation screen
		// opens and this activity finishes.
		if (myApp.getUserInfo().getBoolean("set_gesture", false)) {
			goToActivity(UnlockGesturePasswordActivity.class, true);
		} else {
			Intent intent = new Intent(LoginActivity.this,
					CreateGesturePasswordActivity.class);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * The reply object is not read; the user is built only from the two text fields.
	 */
	private void createUser(JSONObject jsonObject) {
		user = new User();
		user.setmName(userEtv.getText().toString());
		user.setmPassword(pwdEtv.getText().toString());
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

}
