/*
 * Shows the signed-in user's profile and lets them change the login account and the phone number.
 * findViews fills the screen from a cached copy in the application's SharedPreferences when its
 * "is_userinfo_stored" flag is set. Otherwise it fetches the profile with GetUserInfoTask, which
 * caches the result and fills the screen. Saving posts the edited profile with EditUserInfoTask
 * and rewrites the cache only when the server reports success. Both paths share the userInfo
 * field, which stays null until a profile has been loaded.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.UserInfo;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetUserInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.util.PatternChecker;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountActivity extends BaseActivity {

	private TextView nameTv, mechantNameTv;
	private Button saveBtn;
	private ClearEditText loginNameTv;
	private ClearEditText phoneTv;
	private CheckBox checkBox;
	private EditUserInfoTask editUserInfoTask;
	private GetUserInfoTask getUserInfoTask;
	/**
	 * Set by either load path; the save button reads and changes it.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_edit_account);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("修改账户", true);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.saveBtn:
			// Nothing is sent unless the profile has loaded and both fields pass the check.
			if (userInfo != null && PatternChecker.checkEditInput(loginNameTv, phoneTv)) {
				// The fields are copied into userInfo before the request is sent. After a failed
				// save, the in-memory profile therefore already holds the new values while the
				// cache keeps the old ones.
				userInfo.setOperNO(loginNameTv.getText().toString());
				userInfo.setMobilePhn(phoneTv.getText().toString());
				EditUserInfoJsonBuilder jsonBuilder = new EditUserInfoJsonBuilder(
						userInfo);
				editUserInfoTask = new EditUserInfoTask(
						EditAccountActivity.this, "", "修改失败");
				editUserInfoTask.execute(jsonBuilder);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Called from findViews after the views are found, because both branches end in updateUI, the
	 * network branch when its task finishes.
	 */
	public void getUserInfo() {
		if (!MyApplication
				.getInstance()
				.getUserInfo()
				.getBoolean("is_userinfo_stored", false)) {
			GetUserInfoJsonBuilder jsonBuilder = new GetUserInfoJsonBuilder();
			getUserInfoTask = new GetUserInfoTask(this, "", "获取用户信息失败");
			getUserInfoTask.execute(jsonBuilder);
		} else {
			// Cache keys are the ones written by saveUserInfo; they differ from the server's keys,
			// for example "mobile" here against "mobilephn" in the reply.
			userInfo = new UserInfo();
			SharedPreferences userInfoPreferences = MyApplication.getInstance()
					.getUserInfo();
			userInfo.setAddr(userInfoPreferences.getString("addr",
					""));
			userInfo.setCommNam(userInfoPreferences.getString(
					"commNam", ""));
			userInfo.setMobilePhn(userInfoPreferences
					.getString("mobile", ""));
			userInfo.setOperNam(userInfoPreferences.getString(
					"operNam", ""));
			userInfo.setOperNO(userInfoPreferences.getString(
					"operNO", ""));
			userInfo.setXzqbm(userInfoPreferences.getString("xzqbm",
					""));
			updateUI(userInfo);
		}
	}

	@Override
	protected void findViews() {
		mechantNameTv = (TextView) findViewById(R.id.merchantNameTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		loginNameTv = (ClearEditText) findViewById(R.id.loginAccountEt);
		phoneTv = (ClearEditText) findViewById(R.id.phoneEt);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		saveBtn = (Button) findViewById(R.id.saveBtn);
		getUserInfo();

	}

	@Override
	protected void attachListeners() {
		saveBtn.setOnClickListener(this);
		// Tints the button text while it is pressed and restores it on release. Returning false
		// lets the click still reach onClick.
		saveBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					saveBtn.setTextColor(getResources().getColor(
							R.color.actionbar_bg));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					saveBtn.setTextColor(getResources().getColor(
							com.qd.demo.R.color.white));
				}
				return false;
			}
		});

	}

	/**
	 * 修改用户信息
	 */
	class EditUserInfoTask extends LoadingTask<JsonBuilder, String> {

		public EditUserInfoTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			String result = null;
			try {
				// On any caught exception the task is cancelled and result stays null; a connect
				// timeout also sends message 0 to the inherited handler.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				handler.sendEmptyMessage(0);
				this.cancel(true);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (IOException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (JSONException e) {
				this.cancel(true);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject jsonObject = new MyJsonObject(result,
					EditAccountActivity.this);
			// On success the cache receives the edited values; the screen already shows them,
			// since they were read from its fields.
			if (jsonObject.isSuccess()) {
				saveUserInfo(userInfo);
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	class GetUserInfoTask extends LoadingTask<JsonBuilder, String> {

		public GetUserInfoTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);

		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			String result = null;
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				handler.sendEmptyMessage(0);
				this.cancel(true);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (IOException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (JSONException e) {
				this.cancel(true);
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject jsonObject = new MyJsonObject(result,
					EditAccountActivity.this);
			if (jsonObject.isSuccess()) {
				// Each field defaults to an empty string when its key is missing.
				JSONObject actionObject = jsonObject.getActionJSONObject();
				userInfo = new UserInfo();
				userInfo.setAddr(actionObject.optString("addr", ""));
				userInfo.setCommNam(actionObject.optString("commnam", ""));
				userInfo.setXzqbm(actionObject.optString("xzqbm", ""));
				userInfo.setOperNam(actionObject.optString("opernam", ""));
				userInfo.setOperNO(actionObject.optString("operno", ""));
				userInfo.setMobilePhn(actionObject.optString("mobilephn", ""));
				// Caching first sets the stored flag, so the next getUserInfo reads the cache
				// instead of calling the server.
				saveUserInfo(userInfo);
				updateUI(userInfo);
			}
		}
	}

	/**
	 * 保存用户信息到shareprefrence
	 */
	private void saveUserInfo(UserInfo userInfo) {
		// Writes all six fields plus the flag in one edit; commit writes them synchronously before
		// returning.
		SharedPreferences userInfoPreferences = MyApplication.getInstance()
				.getUserInfo();
		SharedPreferences.Editor editor = userInfoPreferences.edit();// 获得Editor管理器
		editor.putBoolean("is_userinfo_stored", true);
		editor.putString("operNO", userInfo.getOperNO());// 帐号
		editor.putString("operNam", userInfo.getOperNam());// 用户姓名
		editor.putString("commNam", userInfo.getCommNam());// 商户名
		editor.putString("xzqbm", userInfo.getXzqbm());// 行政区编码
		editor.putString("addr", userInfo.getAddr());// 地址
		editor.putString("mobile", userInfo.getMobilePhn());// 电话
		editor.commit();// 提交数据
	}

	/**
	 * Only four fields are displayed; the address and the region code are stored but not shown.
	 */
	private void updateUI(UserInfo userInfo) {
		mechantNameTv.setText(userInfo.getCommNam());
		nameTv.setText(userInfo.getOperNam());
		loginNameTv.setText(userInfo.getOperNO());
		phoneTv.setText(userInfo.getMobilePhn());
	}
}
