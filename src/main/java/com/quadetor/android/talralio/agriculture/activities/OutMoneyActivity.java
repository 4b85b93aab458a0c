/*
 * Runs a cash withdrawal from a bank card through a card-terminal trade SDK, then records it with
 * the app's server. The user picks a card in SelectCardActivity and types an amount. Each edit
 * sends a fee request through GetFeeTask, and the reply for the latest amount fills mDeal and the
 * amount strings. Pressing withdraw checks the card, amount, ID number and known fee, then
 * executeWithdrawalTrade starts a WithdrawalTrade whose callbacks report progress, ask for a
 * signature through SignActivity and return the result. A server return code of "00" starts
 * InAndOutMoney, which posts the record and closes the screen once it succeeds.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.WithdrawalResult;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.android.rcb.trade.WithdrawalTrade;
import com.qd.demo.activity.ParamsSet;
import com.qd.demo.activity.SignActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetFeeAmtJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.InAndOutJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.MoneyUtil;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class OutMoneyActivity extends BaseActivity implements TradeInterfaces.SignatureHandler,
		TradeInterfaces.ReceiptHandler {
	private Button outMoneyBtn;
	private EditText moneyEdit;
	private TextView sureMoney;

	private LinearLayout showLayout;
	private LinearLayout moneyChuLi;

	private TextView cardTv;
	private Button selectCardBtn;
	private String cardNo;
	private TextView hintTv;
	private TextView warnTv;
	private EditText idEt;
	private TextView pAMoney;

	/**
	 * Last parsed amount. It is overwritten on each edit, and the fee reply reads it, so it
	 * matches the only reply that is accepted.
	 */
	private double mMoney;
	/**
	 * Replaced with an empty Deal on every edit, so its fee stays null until the reply for the
	 * current text arrives; onClick refuses to start a trade while the fee is null or empty.
	 */
	private Deal mDeal;
	/**
	 * Latest fee request. A reply from any other task is ignored, and setting this to null accepts
	 * none.
	 */
	private GetFeeTask getFeeTask;
	private Intent intent;

	/**
	 * These strings are filled by the accepted fee reply and later sent in the record request
	 * after a successful trade.
	 */
	String backAct;
	String enterMoney;
	String deleteMoney;
	String sureMoneyStr;
	private InAndOutMoney inAndOutMoney;

	private MainFrameTask mMainFrameTask = null;

	String pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_out_money);
	}
	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void findViews() {
		outMoneyBtn = (Button) findViewById(R.id.out_money_Btn);
		moneyEdit = (EditText) findViewById(R.id.money);
		showLayout = (LinearLayout) findViewById(R.id.out_show_cardly);
		cardTv = (TextView) findViewById(R.id.card_money);
		pAMoney = (TextView) findViewById(R.id.freemoney);
		sureMoney = (TextView) findViewById(R.id.suremoney);
		selectCardBtn = (Button) findViewById(R.id.select_card);
		idEt = (EditText) findViewById(R.id.idEt);

		// The labels show zeros until a fee reply for a valid amount replaces them.
		pAMoney.setText("手续费：0");
		sureMoney.setText("取现金额：0\n账户实际扣除金额：0");
		moneyChuLi = (LinearLayout) findViewById(R.id.moneychuli);
		showLayout.setVisibility(View.VISIBLE);
		// cardNo is not set yet when the screen is first built, so the label starts blank. onClick
		// tests this label, not cardNo, to see whether a card was chosen.
		cardTv.setText(cardNo);
		setBtnTextColor2(outMoneyBtn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the card picker started in onClick. A cancelled pick leaves the
		// previous card in place.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				cardNo = data.getStringExtra("cardno");
				cardTv.setText(cardNo);
			}
		}
	}

	@Override
	protected void attachListeners() {
		outMoneyBtn.setOnClickListener(this);
		selectCardBtn.setOnClickListener(this);
		moneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing "12" sends two fee requests, one for 1 and one for 12. Because mDeal is
				// reset first and only the newest task is accepted, the button waits for the reply
				// for 12.
				mDeal = new Deal();
				getmoney();
				// When the text is empty, getmoney has already shown its toast. The labels go back
				// to zero, and sureMoneyStr is cleared so no old amount remains.
				if (moneyEdit.getText().toString() == null
						|| moneyEdit.getText().toString().equals("")) {
					pAMoney.setText("手续费：0");
					sureMoney.setText("取现金额：0\n账户实际扣除金额：0");
					sureMoneyStr = "";
				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("取现", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_card:
			startActivityForResult(new Intent(this, SelectCardActivity.class),
					100);
			break;
		case R.id.out_money_Btn:
			// The checks run in a fixed order: card, then amount, then ID number, then fee. Only
			// the first failing check is reported.
			if (cardTv.getText().toString().equals("")) {
				ToastShort("请选择银行卡！");
			} else if (moneyEdit.getText().toString().equals("")) {
				ToastShort("请输入金额！");
			} else if (idEt.getText().toString().equals("")) {
				ToastShort("请输入身份证号！");
			} else {
				// A non-empty fee means the reply for the current amount has arrived. That reply
				// also set sureMoneyStr, which is converted by MoneyUtil.getMonyBCD into the
				// amount string the trade takes.
				if (mDeal.getFeeAmt() != null && !mDeal.getFeeAmt().equals("")) {
					String value = MoneyUtil.getInstance()
							.getMonyBCD(sureMoneyStr);
					View passView = LayoutInflater.from(this).inflate(
							R.layout.dialog_password, null);
					EditText editText = (EditText) passView.findViewById(R.id.pwd);
					executeWithdrawalTrade(value, cardNo);
				} else {
					ToastShort("正在计算手续费！");
				}
			}
			break;
		default:
			break;
		}
	}

	// 获取手续费
	public void getmoney() {
		// Each call with non-empty text replaces getFeeTask, so any earlier request in flight
		// becomes stale.
		if (moneyEdit.getText().toString() != null
				&& !moneyEdit.getText().toString().equals("")) {
			// Non-numeric text such as "." is no amount yet: no fee is asked for it, and a fee
			// reply still on its way is for another amount.
			try {
				mMoney = Double.valueOf(moneyEdit.getText().toString());
			} catch (NumberFormatException e) {
				getFeeTask = null;
				return;
			}
			GetFeeAmtJsonBuilder jsonBuilder = new GetFeeAmtJsonBuilder("3",
					mMoney);

			getFeeTask = new GetFeeTask(this, "", "获取手续费失败");
			getFeeTask.execute(jsonBuilder);
		} else {
			ToastShort("请输入金额！");
		}
	}

	/**
	 * Opens the progress dialog first. Only the failure and result callbacks close it. The card,
	 * the server addresses from ParamsSet and the typed ID number go into the trade before it
	 * starts.
	 */
	public void executeWithdrawalTrade(String money, String cardId) {
		System.out.println("executeWithdrawalTrade---------1");
		mMainFrameTask = new MainFrameTask(this);
		mMainFrameTask.startProgressDialog("正在提现。。。");

		WithdrawalTrade withdrawalTrade = new WithdrawalTrade(
				AipSharedPreferences.getInstance(this).getDeviceInfo(),
				getApplicationContext(), ServerMode.SSL);

		withdrawalTrade.setAmount(money);

		withdrawalTrade.setTradeParam("", "", "", idEt.getText().toString(), "");

		withdrawalTrade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);
		// 提现卡号
		withdrawalTrade.setWithdrawlCardNo(cardId);
		// SSL服务器地址
		withdrawalTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port,
				ParamsSet.cert, "CERT_PASSWORD");

		withdrawalTrade.setTradeBatch("");

		// 签名确认地址
		withdrawalTrade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);
		// 设置交易起始事件回调
		withdrawalTrade
				.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
					public void onTradeStart() {
						ToastShort("开始交易");
					}
				});
		// 设置交易进度回调接口
		withdrawalTrade
				.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {
					@Override
					public void onTradeProgress(final String tip) {
						// 这里显示进度的tip
						mMainFrameTask.startProgressDialog(tip);
					}
				});
		// 设置交易结束事件，包含了交易结果
		withdrawalTrade
				.setOnWithdrawalResultFinishListener(new TradeInterfaces.OnWithdrawalFinishListener() {
					@Override
					public void onTradeFailed(final String code, final String tip) {
						mMainFrameTask.stopProgressDialog();
						ToastShort("操作失败，错误信息：" + tip + " 错误码：" + code);
					}

					@Override
					public void onWithdrawalResult(WithdrawalResult withdrawalResult) {
						mMainFrameTask.stopProgressDialog();
						// "00" is the only code treated as success. It sets TERMLOGINFLAG to 1 and
						// posts the record with the fee-derived strings and the chosen card. Any
						// other code sets the flag to 0.
						if (withdrawalResult.getServerReturnCode().equalsIgnoreCase("00")) {
							AipGlobalParams.TERMLOGINFLAG = 1;
							InAndOutJsonBuilder jsonBuilder = new InAndOutJsonBuilder(
									"1", backAct, enterMoney, deleteMoney, pwd,
									cardNo);
							inAndOutMoney = new InAndOutMoney(
									OutMoneyActivity.this, "", "充值失败！");
							inAndOutMoney.execute(jsonBuilder);
						} else {
							AipGlobalParams.TERMLOGINFLAG = 0;
							mMainFrameTask.stopProgressDialog();
							ToastShort("交易失败，服务器返回:"
									+ withdrawalResult.getServerReturnCode());
						}

					}
				});
		// When the SDK needs a signature, it calls requestSignature on this activity.
		withdrawalTrade.setRequestSignatureListener(this);

		// 设置当前正在进行的交易
		AipGlobalParams.mCurrentTrade = withdrawalTrade;
		// 启动进入交易流程
		try {
			withdrawalTrade.start();
		} catch (Exception e) {
			ToastLong("取现失败！");
		}
		System.out.println("executeWithdrawalTrade---------2\t");
	}

	// 请求签名回调
	public void requestSignature(TradeInterfaces.OnSignatureListener signatureListener) {
		// 实现弹出提示签名界面的操作
		SignActivity.setSignConfirmComplete(signatureListener);

		// SignActivity has already received the SDK listener statically, so the signing screen can
		// report back to the trade. The amount text and card number are passed only for display.
		Intent intent = new Intent(OutMoneyActivity.this, SignActivity.class);
		intent.putExtra("Amount", moneyEdit.getText().toString());// 显示提现
		intent.putExtra("paycard", cardNo);
		startActivity(intent);

		if (AipGlobalParams.mCurrentTrade == null) {
			Log.e("SIGN", "oh! it is impossible NULL point");
		}
		AipGlobalParams.mCurrentTrade.setRequestReceiptListener(this);
	}

	public void requestReceipt(TradeInterfaces.OnReceiptListener receiptListener) {
	}

	public void onRefresh() {
	}

	public void handleDataSet() {
	}

	/**
	 * Posts the fee request off the UI thread and turns the reply into mDeal and the amount
	 * labels.
	 */
	class GetFeeTask extends LoadingTask<GetFeeAmtJsonBuilder, String> {

		public GetFeeTask(Activity activity, String loadingMsg,
				String errorMessage) {
			super(activity, loadingMsg, errorMessage);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetFeeAmtJsonBuilder... params) {
			// Any network or JSON error is printed, and the empty string is returned. MyJsonObject
			// then receives that empty string.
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
			MyJsonObject returnJson = new MyJsonObject(result,
					OutMoneyActivity.this);
			// Only the reply to the latest amount is taken; an earlier one is for another amount.
			if (returnJson.isSuccess() && this == getFeeTask) {
				JSONObject data = returnJson.getActionJSONObject();
				mDeal = new Deal();
				mDeal.setActSign(data.optString("actsign", ""));
				mDeal.setFeeAmt(data.optString("feeamt", ""));
				moneyChuLi.setVisibility(View.VISIBLE);
				pAMoney.setText("手续费：" + mDeal.getFeeAmt());
				// With mMoney = 100 and feeamt "2.5", sureMoneyStr is doubleToString(100),
				// deleteMoney is doubleToString(102.5) and enterMoney is "100.0", because a double
				// is concatenated into the string.
				sureMoneyStr = NumberUtil.doubleToString(mMoney);
				deleteMoney = NumberUtil.doubleToString(mMoney
						+ Float.valueOf(mDeal.getFeeAmt()));
				sureMoney.setText("取现金额：" + mMoney + "\n" + "账户实际扣除金额："
						+ deleteMoney);
				enterMoney = mMoney + "";
				backAct = mDeal.getActSign();
			}
		}

	}

	/**
	 * Posts the withdrawal record after a successful terminal trade.
	 */
	class InAndOutMoney extends LoadingTask<InAndOutJsonBuilder, String> {
		public InAndOutMoney(Activity activity, String loadingMsg,
				String errorMessage) {
			super(activity, loadingMsg, errorMessage);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(InAndOutJsonBuilder... params) {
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
			MyJsonObject returnJson = new MyJsonObject(result,
					OutMoneyActivity.this);
			// On success it shows a toast and calls finish one second later, through a Handler on
			// the calling thread's looper. Otherwise nothing is done here.
			if (returnJson.isSuccess()) {
				ToastShort("取现成功！");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}
	}
}
