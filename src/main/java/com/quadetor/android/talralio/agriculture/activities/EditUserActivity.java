/*
 * Lets the user add an account or edit one passed in, entering a name and phone and choosing a
 * role from a list loaded from the server. initData picks the mode and the account object,
 * findViews fills the fields and hooks the role spinner, and startNetworkTask loads the roles that
 * refreshRoleSpinner displays. A role pick writes its description into the account. Pressing the
 * button checks the inputs, copies them into the account and posts it; on success the account goes
 * back to the caller under "data" with RESULT_OK.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.EnumZhiwu;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetRolesJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.PatternChecker;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserActivity extends BaseActivity {

	private ClearEditText nameClearEditText;
	private ClearEditText phoneClearEditText;
	private Button sureBtn;

	private EditUserInfoTask editUserInfoTask;
	/**
	 * Kept so the same launching intent, now carrying the updated account, can be returned as the
	 * result.
	 */
	private Intent intent;
	/**
	 * Compared against EditUserJsonBuilder.TYPE_ADD; any other value, including the -1 default, is
	 * treated as edit.
	 */
	int type;// 0 新增；1编辑
	private VirtualAccount account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		intent = this.getIntent();
		type = getIntent().getIntExtra("type", -1);

		if (type == EditUserJsonBuilder.TYPE_ADD)// 新增账户
		{
			account = new VirtualAccount();
		} else {
			// In edit mode the account comes from the "data" extra, and findViews reads its name
			// and phone straight away.
			account = (VirtualAccount) getIntent().getSerializableExtra("data");
		}

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_edit_user);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		if (type == EditUserJsonBuilder.TYPE_ADD) {
			setActionBarLayout("新增账户", true);
		} else
			setActionBarLayout("编辑账户", true);
	}

	@Override
	protected void startNetworkTask() {
		super.startNetworkTask();
		GetRolesJsonBuilder jsonBuilder = new GetRolesJsonBuilder();
		GetRolesTask getRolesTask = new GetRolesTask(this, "", "");
		getRolesTask.execute(jsonBuilder);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.sureBtn:
			// The account is changed only after PatternChecker accepts both fields; otherwise no
			// request is sent.
			if (PatternChecker.checkAddUser(nameClearEditText,phoneClearEditText)) {
				account.setTelNumber(phoneClearEditText.getText().toString());
				account.setAccountName(nameClearEditText.getText().toString());

				if (type == EditUserJsonBuilder.TYPE_ADD) {
					// A new account is sent with an empty account number.
					account.setAccountNo("");
				}

				EditUserJsonBuilder jsonBuilder = new EditUserJsonBuilder(type,
						account);
				editUserInfoTask = new EditUserInfoTask(this, "", "操作失败");
				editUserInfoTask.execute(jsonBuilder);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		nameClearEditText = (ClearEditText) findViewById(R.id.nameEt);
		phoneClearEditText = (ClearEditText) findViewById(R.id.phoneEt);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		if (type != EditUserJsonBuilder.TYPE_ADD) {
			nameClearEditText.setText(account.getAccountName());
			phoneClearEditText.setText(account.getTelNumber());
			sureBtn.setText("保存");
		} else {
			sureBtn.setText("添加");
		}
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores selections until roles have loaded. The position indexes rolesDes, the
				// list that backs the adapter.
				if (rolesDes != null && rolesDes.size() > 0)
					account.setRoleDes(rolesDes.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void attachListeners() {
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	/**
	 * 修改或新增用户账号
	 */
	class EditUserInfoTask extends LoadingTask<EditUserJsonBuilder, String> {

		public EditUserInfoTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(EditUserJsonBuilder... params) {
			String result = null;
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// Every caught failure cancels the task. A timeout also sends message 0 to the
				// inherited handler first.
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
			MyJsonObject jsonObject = new MyJsonObject(result,
					EditUserActivity.this);
			// On failure nothing happens here, and the screen stays open.
			if (jsonObject.isSuccess()) {
				intent.putExtra("data", account);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

	/**
	 * Rebuilds the adapter from rolesDes on every call and expects rolesDes to hold at least one
	 * entry.
	 */
	private void refreshRoleSpinner() {
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_select_layout, rolesDes);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(R.layout.spinner_select_layout);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		// 设置默认值

		if (type != EditUserJsonBuilder.TYPE_ADD) {
			// Selects the first role whose description equals the account's; if none matches, the
			// spinner keeps its default.
			for (int i = 0; i < rolesDes.size(); i++) {
				if (account != null && account.getRoleDes() != null
						&& account.getRoleDes().equals(rolesDes.get(i))) {
					spinner.setSelection(i);
					break;
				}

			}

		} else {
			spinner.setSelection(0);
			// The role is recorded here as well, because the listener writes it only when a
			// selection event arrives.
			account.setRoleDes(rolesDes.get(0));
		}

	}

	private Spinner spinner;
	// 角色列表
	ArrayList<EnumZhiwu> roles = new ArrayList<EnumZhiwu>();

	/**
	 * Role descriptions in server order; the spinner position indexes this list.
	 */
	ArrayList<String> rolesDes = new ArrayList<String>();

	/**
	 * 获取系统的角色信息
	 */
	class GetRolesTask extends LoadingTask<GetRolesJsonBuilder, String> {

		public GetRolesTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			// Called in the constructor, before execute, with false.
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetRolesJsonBuilder... params) {
			// Starts as "" rather than null, so a caught exception returns an empty string.
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject myJsonObject = new MyJsonObject(result,
					EditUserActivity.this);
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				// Each role is added to both lists, and the spinner is rebuilt after every
				// addition. For example, three roles rebuild it three times, the last time with
				// all three. A role whose JSON fails to parse is skipped.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item;
						try {

							item = jsonArray.getJSONObject(i);
							EnumZhiwu enumZhiwu = new EnumZhiwu();
							enumZhiwu.setDes(item.getString("role_des"));
							// 将数据对象添加到集合中
							roles.add(enumZhiwu);

							rolesDes.add(item.getString("role_des"));// 此处保存角色的描述

							refreshRoleSpinner();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

}
