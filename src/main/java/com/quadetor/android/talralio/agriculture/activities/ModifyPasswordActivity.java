/*
 * Lets the signed-in user change their password. Pressing the confirm button checks the old, new
 * and confirm fields with PatternChecker, then ResetPwdTask posts the new password. When the
 * server reply reports success, the new password is written into the application's user info
 * preferences so that later reads see the new value.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.ResetPwdJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.PatternChecker;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ModifyPasswordActivity extends BaseActivity {


	//控件
	private ClearEditText oldPwdClearEditText;
	private ClearEditText newPwdClearEditText;
	private ClearEditText confirmPwdClearEditText;
	private Button sureBtn;
	//网络请求任务
	private ResetPwdTask resetPwdTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {		
	}

	@Override
	public void setRootView() {
		
		setContentView(R.layout.activity_modify_password);
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("修改密码", true);
	}
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void handleDataSet() {
		
	}

	@Override
	public void onClick(View v) {
		
		// All three fields go to PatternChecker, but only the new password goes into the request,
		// and only once the check returns true.
		if(PatternChecker.checkPassword(ModifyPasswordActivity.this, oldPwdClearEditText, newPwdClearEditText, confirmPwdClearEditText)){
			
			ResetPwdJsonBuilder jsonBuilder = new ResetPwdJsonBuilder(newPwdClearEditText.getText().toString());
			resetPwdTask = new ResetPwdTask(this, "密码重置中", "密码重置失败");
			resetPwdTask.execute(jsonBuilder);
			
		}	
	}
	
	@Override
	protected void findViews() {
		
		oldPwdClearEditText = (ClearEditText) findViewById(R.id.oldPwdEt);
		newPwdClearEditText = (ClearEditText) findViewById(R.id.newPwdEt);
		confirmPwdClearEditText = (ClearEditText) findViewById(R.id.confirPwdEt);
		sureBtn = (Button)findViewById(R.id.sureBtn);
	}
	
	@Override
	protected void attachListeners() {
		
		// The activity itself is the click listener, so onClick above handles the confirm button.
		sureBtn.setOnClickListener(this);
		setLoginBtn(sureBtn);
	}
	
	class ResetPwdTask extends LoadingTask<JsonBuilder, String>{
		
		public ResetPwdTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);		
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			
			// Stays null when the post fails. The task is cancelled, and a connect timeout also
			// posts message 0 to the handler.
			String result = null;
			
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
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
			
			MyJsonObject jsonObject = new MyJsonObject(result, ModifyPasswordActivity.this);
			// Preferences are updated only after the server confirms, so a failed request leaves
			// the stored password unchanged.
			if(jsonObject.isSuccess()){
				
				saveUserInfo();
			}
			
		}		
	}
	
	private void saveUserInfo(){
		
		// Reads the new password field again at save time and writes it with commit, which saves
		// synchronously on the calling thread and returns whether the write succeeded.
		MyApplication.getInstance().getUserInfo().edit().putString("password", newPwdClearEditText.getText().toString()).commit();
		
	}
	
}
