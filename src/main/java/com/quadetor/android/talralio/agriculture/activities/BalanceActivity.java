/*
 * Shows two balances: a bank card balance read through BalanceTrade and an account balance fetched
 * from the app server. The card button runs executeBalance, which opens a progress dialog through
 * MainFrameTask and configures a socket-mode trade from the stored device info and ParamsSet. It
 * also registers listeners whose finish callbacks stop the dialog and report the result. The
 * account button posts a GetAccountInfoJsonBuilder through GetAccountListTask and writes the
 * returned actbal into balanceTv. getPanNumber reads the card number first and, through onGetPan,
 * starts the same card query.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.BalanceTrade;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.qd.tuil.CommonLog;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class BalanceActivity extends BaseActivity implements
		TradeInterfaces.OnGetPanFinishListener {

	private static final String TAG = "查询余额";
	/**
	 * Replaced on every executeBalance call; the finish callbacks stop the dialog through this
	 * field.
	 */
	private MainFrameTask mMainFrameTask = null;
	private Button card_balance, account_balance;
	private TextView mSuccessMsgTv;
	private EditText balanceTv, card_balance_msg;
	GetAccountListTask getAccountListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	protected void findViews() {
		balanceTv = (EditText) findViewById(R.id.balance_Tv);
		mSuccessMsgTv = (TextView) findViewById(R.id.success_msg);
		card_balance = (Button) findViewById(R.id.card_balance);
		account_balance = (Button) findViewById(R.id.account_balance);
		card_balance_msg = (EditText) findViewById(R.id.card_balance_msg);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.fragment_balance);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("余额查询", true);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first; the switch then handles only the two balance buttons and
		// ignores any other id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.card_balance:
			executeBalance();
			break;
		case R.id.account_balance:
			GetAccountInfoJsonBuilder builder = new GetAccountInfoJsonBuilder(
					1, 1);
			builder.setPara(Params.getNullValue());
			getAccountListTask = new GetAccountListTask(this, "查询余额...", "查询失败");
			getAccountListTask.execute(builder);
			break;
		}
	}

	class GetAccountListTask extends
			LoadingTask<GetAccountInfoJsonBuilder, String> {

		public GetAccountListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			// Opens the progress dialog as soon as the task is built, before execute is called.
			showProgressDialog(true);
		}

		@Override
		protected String doInBackground(GetAccountInfoJsonBuilder... params) {
			// Stays empty on failure; each caught exception cancels the task, and a connect
			// timeout also sends empty message 0 to the inherited handler.
			String result = "";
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
			MyJsonObject myJsonObject = new MyJsonObject(result,
					BalanceActivity.this);
			// balanceTv changes only on success, showing the action object's "actbal" string as-is
			// plus the yuan unit; optString yields "" for a missing key, so only the unit would
			// show.
			if (myJsonObject.isSuccess()) {
				balanceTv.setText(myJsonObject.getActionJSONObject().optString(
						"actbal")
						+ "元");
			}
		}
	}

	/**
	 * 执行查询余额业务流程
	 */
	public void executeBalance() {
		CommonLog.i(TAG, "------开始查询------");


		mMainFrameTask = new MainFrameTask(BalanceActivity.this);
		mMainFrameTask.startProgressDialog("正在查询银行卡余额。。。");

		// Socket mode, with the SSL server address, port and certificate taken from ParamsSet's
		// static fields.
		ServerMode mode = ServerMode.SOCKET;
		DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this)
				.getDeviceInfo();

		BalanceTrade trade = new BalanceTrade(deviceInfo, this
				.getApplicationContext(), mode);

		// 设置后台服务相关信息
		trade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert,
				"CERT_PASSWORD");

		// 设置商家编号
		trade.setBusinessCode("0000000001");
		trade.setTradeAmount("000000000000");

		// The start and progress listeners only log; all result handling is in the finish listener
		// below.
		trade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

			@Override
			public void onTradeStart() {
				CommonLog.i(TAG, "------开始查询------onTradeStart");
			}
		});

		trade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

			@Override
			public void onTradeProgress(String msg) {
				CommonLog.i(TAG, "------正在查询------" + msg);
			}
		});

		trade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener() {

			@Override
			public void onTradeFailed(String errCode, String errDesc) {
				CommonLog.i(TAG, "------查询结果------onTradeFailed-------查询失败："
						+ errDesc);
				mMainFrameTask.stopProgressDialog();
				ToastLong(errDesc);
			}

			@Override
			public void onBalanceResult(BalanceResult result) {
				CommonLog.i(TAG, "------查询结果------onBalanceResult");

				// Success needs a non-null return code equal to "00", ignoring case; it also sets
				// ParamsSet.TERMLOGINFLAG to 1.
				if (result.getServerReturnCode() != null
						&& result.getServerReturnCode().equalsIgnoreCase("00")) {
					ParamsSet.TERMLOGINFLAG = 1;
					double double_balance = 0.0;
					// With no additional amount, 0.0 is shown; for example, a 13-character value
					// whose last 12 characters are "000000012345" parses to 12345 cents and is
					// shown as 123.45.
					if (result.getAddi_amount() != null) {
						// 去掉首字符后为以分为单位的金额
						String balanceDigits = result.getAddi_amount().substring(1,
								result.getAddi_amount().length());
						// Long.parseLong throws NumberFormatException if the remainder is empty or
						// has non-digit characters.
						long balance = Long.parseLong(balanceDigits);
						double_balance = ((double) balance) / 100;
					}
					card_balance_msg.setText(NumberUtil
							.formatBignumber(double_balance) + "元");
					CommonLog.i(TAG, "------查询结果------查询成功："
							+ NumberUtil.formatBignumber(double_balance) + "元");
					mMainFrameTask.stopProgressDialog();
				} else {
					CommonLog.i(TAG, "------查询结果------查询失败："
							+ result.getResultDescription());
					mMainFrameTask.stopProgressDialog();
				}
			}
		});
		// Runs the trade; results arrive only through the listeners registered above.
		trade.start();
	}

	/**
	 * Reads the card number through Common with the same stored device info; the number is
	 * delivered to onGetPan on this activity.
	 */
	public void getPanNumber() {
		DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this)
				.getDeviceInfo();

		Common comTransaction = new Common(BalanceActivity.this, deviceInfo);
		comTransaction.setOnGetPanFinishListener(this);
		comTransaction.getCardNo();
	}

	@Override
	public void onGetPan(String pan) {
		// A null or empty card number starts nothing; otherwise the full balance query runs, and
		// the number itself is not passed on.
		if (pan != null && !pan.equals("")) {
			executeBalance();
		}

	}

	@Override
	protected void attachListeners() {
		// Both buttons route to onClick, which picks the query by view id.
		card_balance.setOnClickListener(this);
		account_balance.setOnClickListener(this);
	}

}
