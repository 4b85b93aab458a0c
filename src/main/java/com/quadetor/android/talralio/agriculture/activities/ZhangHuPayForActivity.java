/*
 * Confirms and runs a card trade for the order passed in the launching intent, then settles it
 * with the back end. initData starts a background account lookup whose result fills the balance
 * view, and attachListeners fills the other summary views from the shared IntentValueBan singleton
 * and the order. A tap on the confirm button formats the amount and starts either a payment trade
 * or a receipts trade, chosen by IntentValueBan's type. Both trades, and the onsuccess callback
 * from TradeProcessActivity, end in a SettleTask posting the order, which opens ResultActivity
 * with value 0 on success or 1 with a reason on failure. The running trade is kept in
 * AipGlobalParams.mCurrentTrade so that requestSignature can reach it.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.CashReceiptsResult;
import com.landicorp.android.rcb.model.PaymentResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.CashReceiptsTrade;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.PaymentTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.qd.demo.activity.SignActivity;
import com.qd.demo.activity.TradeProcessActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.MoneyUtil;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * The activity itself implements the trade library's callback interfaces, so each trade started
 * here hands its signature, card-number and PAN events back to this instance.
 */
public class ZhangHuPayForActivity extends BaseActivity implements
		TradeInterfaces.SignatureHandler, TradeInterfaces.TransferHandler,
		TradeInterfaces.ReceiptHandler, TradeInterfaces.GetCardNoListener,
		TradeInterfaces.OnGetPanFinishListener, TradeProcessActivity.ITradeSuccess {
	private LinearLayout payForShowLl;
	private TextView perNameTv;
	private TextView balanceTv;
	private TextView orderTv;
	private TextView moneyTv;
	private TextView shouXuFeiTv;
	private TextView sureMoneyTv;
	private TextView cardNoTv;
	private TextView phoneNoTv;
	private Button sureBtn;

	private Intent intent;
	/**
	 * Order read from the "data" extra in initData; attachListeners, both trades and SettleTask
	 * all read it, and the success paths set its card number and amount before settlement.
	 */
	private TxnActionJsonBuilder.PaymentInfo paymentInfo;
	private MainFrameTask mainFrameTask;

	private GetAccountListTask getAccountListTask;
	private SettleTask settleTask;
	/**
	 * Card number reported by the receipts trade through onGetCardNoListener; it is sent to
	 * settlement and shown on the signature screen, and stays null until that callback runs.
	 */
	private String cardNo;
	/**
	 * PAN delivered to onGetPan; it is shown in cardNoTv and logged on a successful receipt, but
	 * it is not put into paymentInfo.
	 */
	private String cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		// Registers this instance in TradeProcessActivity's static field so that
		// TradeProcessActivity can call onsuccess or onFail back here.
		TradeProcessActivity.tradeSuccess = this;
		intent = getIntent();
		// The launching intent is expected to carry a PaymentInfo under "data"; attachListeners
		// reads its order ID right after this.
		paymentInfo = (TxnActionJsonBuilder.PaymentInfo) intent.getSerializableExtra("data");
		GetAccountInfoJsonBuilder mAccountInfoJsonBuilder = new GetAccountInfoJsonBuilder(
				1, 1);
		mAccountInfoJsonBuilder.setPara(Params.getNullValue());
		getAccountListTask = new GetAccountListTask(this, "", "数据加载失败");
		// The account lookup runs in the background, and GetAccountListTask sets the balance text
		// when it finishes.
		getAccountListTask.execute(mAccountInfoJsonBuilder);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_surepayfor);
	}

	@Override
	protected void findViews() {
		super.findViews();
		payForShowLl = (LinearLayout) findViewById(R.id.payfor_show);
		perNameTv = (TextView) findViewById(R.id.payfor_pername);
		balanceTv = (TextView) findViewById(R.id.payfor_balancee);
		orderTv = (TextView) findViewById(R.id.payfor_order);
		moneyTv = (TextView) findViewById(R.id.payfor_money);
		shouXuFeiTv = (TextView) findViewById(R.id.payfor_shouxufei);
		sureMoneyTv = (TextView) findViewById(R.id.payfor_suremoney);
		cardNoTv = (TextView) findViewById(R.id.payfor_cardno);
		phoneNoTv = (TextView) findViewById(R.id.payfor_phone);
		sureBtn = (Button) findViewById(R.id.payfor_sure);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String payMoney = "";

		if (IntentValueBan.getInstance().getType() == 0) {
			payMoney = IntentValueBan.getInstance().getMoney() + "";
		} else {
			payMoney = IntentValueBan.getInstance().getMoney() + "";
		}

		// Pads the amount to two decimals when only one decimal digit is present, so 12.5 becomes
		// 12.50 while 12.55 stays as it is. The text must contain a "." for index 1 to exist. The
		// dot is swapped for a comma first because split takes a regex, in which "." would match
		// every character.
		if ((payMoney.replace(".", ",").split(",")[1]).length() < 2) {
			payMoney = payMoney + "0";
		}
		/** 获取POS交易金额BCD码 */
		String mAmt = MoneyUtil.getInstance().getMonyBCD(payMoney);
		Log.i("TAG", "付款金额：" + payMoney);
		Log.i("TAG", "手续费：" + IntentValueBan.getInstance().getShouXuFei());

		// Type 0 runs a payment trade; any other type runs a receipts trade.
		if (IntentValueBan.getInstance().getType() == 0) {
			executePayment(mAmt);
		} else {
			executeReceivePayment(mAmt);
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("确认交易", true);
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		sureBtn.setOnClickListener(this);
		setLoginBtn(sureBtn);
		// All summary views except the order number come from IntentValueBan. The balance view is
		// filled later by GetAccountListTask.
		perNameTv.setText(IntentValueBan.getInstance().getPerNameStr());
		moneyTv.setText(IntentValueBan.getInstance().getMoney() + "元");
		shouXuFeiTv.setText(IntentValueBan.getInstance().getShouXuFei() + "元");
		sureMoneyTv.setText(IntentValueBan.getInstance().getSureMoney() + "元");
		phoneNoTv.setText(IntentValueBan.getInstance().getPhoneNoStr());
		orderTv.setText(paymentInfo.getOrderID());
	}

	/**
	 * 支付
	 */
	public void executePayment(String mAmt) {
		// The progress dialog opened here is stopped on every path of onPaymentResult and in
		// onTradeFailed.
		mainFrameTask = new MainFrameTask(this);
		/** 调用进度条 **/
		mainFrameTask.startProgressDialog("正在付款。。。");
		/** 创建交易对象 如果是刷卡交易则调用 **/
		PaymentTrade paymentTrade = new PaymentTrade(AipSharedPreferences
				.getInstance(this).getDeviceInfo(), getApplicationContext(),
				ServerMode.SSL);
		paymentTrade.setOrderNum(paymentInfo.getOrderID());
		paymentTrade.setTradeType(AipGlobalParams.NS_PAYMENT);
		// The SSL trade server and the pay-confirm server set below both use ParamsSet.ip and
		// ParamsSet.port.
		paymentTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert,
				"CERT_PASSWORD");
		// 业务号码
		paymentTrade.setBusinessCode("0000000001");
		System.out.println("身份证：" + paymentInfo.getId());
		System.out.println("附言：" + paymentInfo.getNote());
		// getBytes() encodes with the platform default charset, which is UTF-8 on Android, so
		// decoding again as UTF-8 returns the same note text.
		try {
			String demo = "";
			/**
			 * -----------------------License号-----------------------商户号
			 * -----------------------终端号 -----------------------身份证号码
			 * -----------------------附言
			 */
			paymentTrade.setPaymentTradeParam(demo, "", "", paymentInfo.getId(),
					new String(paymentInfo.getNote().getBytes(), "utf-8"));
			System.out.println(new String(paymentInfo.getNote().getBytes(),
					"utf-8"));
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}

		/**---------------------------------交易联机验证服务器地址**/
		paymentTrade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);
		paymentTrade.setAmount(mAmt); // 交易金额域的BCD码
		/** 设置交易开始开始监听 设置交易进度监听 同上 **/
		paymentTrade
				.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
					// Start and progress events are ignored, and nothing is shown for them.
					@Override
					public void onTradeStart() {
					}
				});
		paymentTrade
				.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {
					@Override
					public void onTradeProgress(String progressMsg) {
					}
				});
		/** 支付结果回调函数 **/
		paymentTrade
				.setOnPaymentFinishListener(new TradeInterfaces.OnPaymentFinishListener() {
					@Override
					public void onTradeFailed(String errCode, String errDesc) {
						mainFrameTask.stopProgressDialog();
						ToastShort("交易失败," + errDesc);

					}

					@Override
					public void onPaymentResult(PaymentResult paymentResulet) {
						// Server code "00" counts as success. Any other code opens ResultActivity
						// with value 1 and the server's result description as "why".
						if (paymentResulet.getServerReturnCode()
								.equalsIgnoreCase("00")) {// 交易成功
							/** 交易成功并将卡号传递给支付类 **/
							AipGlobalParams.TERMLOGINFLAG = 1;
							// On this path the card number comes from the payment result. The
							// receipts path and onsuccess use cardNo from onGetCardNoListener
							// instead.
							paymentInfo.setCardNo(paymentResulet.getPayCardNo());
							paymentInfo.setTxnAmt(IntentValueBan.getInstance()
									.getMoney());
							/** 与后台结算请求 **/
							TxnActionJsonBuilder jsonBuilder = new TxnActionJsonBuilder(
									paymentInfo, true);
							Log.i("TAG", "----------------");
							// The JSON is built here only for logging. A JSONException is printed,
							// and settlement still goes ahead with the same builder.
							try {
								Log.i("TAG", jsonBuilder.buildJsonString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// SettleTask is given its own loading and failure messages, and the
							// payment progress dialog is closed once the task has been started.
							settleTask = new SettleTask(
									ZhangHuPayForActivity.this, "结算中", "结算失败");
							settleTask.execute(jsonBuilder);
							mainFrameTask.stopProgressDialog();

						} else { // 交易失败
							AipGlobalParams.TERMLOGINFLAG = 0;
							mainFrameTask.stopProgressDialog();
							Intent intent = new Intent(
									ZhangHuPayForActivity.this,
									ResultActivity.class);
							intent.putExtra("value", 1);
							/** 交易失败后将交易对象传递到交易结果类中 **/
							intent.putExtra("paymentInfo", paymentInfo);
							intent.putExtra("why",
									paymentResulet.getResultDescription());
							startActivity(intent);
						}
					}
				});

		// The signature request comes back to requestSignature, which in turn registers this
		// activity for receipt requests on the global current trade.
		paymentTrade.setRequestSignatureListener(this);// 设置签名接口
		// This must be set before start() because requestSignature reads the trade from this
		// global and not from a local reference.
		AipGlobalParams.mCurrentTrade = paymentTrade;
		paymentTrade.start();

	}

	/**
	 * Same server and business-code setup as executePayment, but it sets no order number or
	 * payment parameters and opens no progress dialog. The card number arrives through
	 * onGetCardNoListener and is later used for settlement.
	 */
	public void executeReceivePayment(String mReceiveAmt) {

		CashReceiptsTrade cashReceiptsTrade = new CashReceiptsTrade(
				AipSharedPreferences.getInstance(this).getDeviceInfo(),
				getApplicationContext(), ServerMode.SSL);
		cashReceiptsTrade.setTradeType(AipGlobalParams.NS_RECEIPE);
		// 设置服务器地址
		cashReceiptsTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port,
				ParamsSet.cert, "CERT_PASSWORD");
		cashReceiptsTrade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);

		cashReceiptsTrade.setBusinessCode("0000000001");
		/** 获取卡号 此监听函数只在需要获取卡号的交易（当前为收款交易）中触发 **/
		cashReceiptsTrade.setOnGetCardNoListener(this);
		cashReceiptsTrade.setAmount(mReceiveAmt);// 设置收款交易金额域

		/** 交易开始监听 **/
		cashReceiptsTrade
				.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

					@Override
					public void onTradeStart() {

					}
				});
		/** 交易进度监听 **/
		cashReceiptsTrade
				.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

					@Override
					public void onTradeProgress(String progressMsg) {

					}
				});
		/** 收款交易结果回调函数 **/
		cashReceiptsTrade
				.setOnCashReceiptsFinishListener(new TradeInterfaces.OnCashReceiptsFinishListener() {
					@Override
					public void onCashReceiptsResult(
							CashReceiptsResult cashReceiptsResult) {
						// On code "00" the order is settled with cardNo. Other codes open
						// ResultActivity with value 1 and the server's description.
						if (cashReceiptsResult.getServerReturnCode()
								.equalsIgnoreCase("00")) {// 交易成功
							AipGlobalParams.TERMLOGINFLAG = 1;
							Log.i("deal", "交易成功" + "商户号："
									+ cashReceiptsResult.getMerchant_id()
									+ "流水号"
									+ cashReceiptsResult.getRetriRefNum()
									+ "终端序列号："
									+ cashReceiptsResult.getPsam_no() + "交易卡号："
									+ cardId + "交易金额："
									+ IntentValueBan.getInstance().getMoney());
							/** 交易成功后与后台结算 **/

							paymentInfo.setCardNo(cardNo);
							// The amount sent to settlement is IntentValueBan's money, not the BCD
							// amount given to the trade.
							paymentInfo.setTxnAmt(IntentValueBan.getInstance()
									.getMoney());
							TxnActionJsonBuilder jsonBuilder = new TxnActionJsonBuilder(
									paymentInfo, true);
							settleTask = new SettleTask(
									ZhangHuPayForActivity.this, "结算中", "结算失败");
							settleTask.execute(jsonBuilder);

						} else { // 交易失败
							AipGlobalParams.TERMLOGINFLAG = 0;
							Intent intent = new Intent(
									ZhangHuPayForActivity.this,
									ResultActivity.class);
							intent.putExtra("paymentInfo", paymentInfo);
							intent.putExtra("value", 1);
							intent.putExtra("why",
									cashReceiptsResult.getResultDescription());
							startActivity(intent);
						}
					}

					@Override
					public void onTradeFailed(String errCode, String errDesc) {
						// A failed receipts trade only shows a toast: no result screen opens and
						// the trade flag is left as it was.
						ToastShort("交易失败," + errDesc);

					}
				});
		cashReceiptsTrade.setRequestSignatureListener(this);// 设置签名接口

		AipGlobalParams.mCurrentTrade = cashReceiptsTrade;// 将当前交易对象保存在全局参数中用于获取当前交易对象
		cashReceiptsTrade.start();

	}

	@Override
	public void requestSignature(TradeInterfaces.OnSignatureListener signatureListener) {

		// The library's listener is passed to SignActivity statically, so the signature screen can
		// report the confirmation directly to the trade.
		SignActivity.setSignConfirmComplete(signatureListener);// 设置签名确认监听

		Intent signIntent = new Intent(ZhangHuPayForActivity.this,
				SignActivity.class);

		// The signature screen shows the confirmed amount from IntentValueBan and the card number
		// captured from the receipts trade, which is null on a payment trade unless set elsewhere.
		signIntent.putExtra("Amount", IntentValueBan.getInstance()
				.getSureMoney());// 签名界面需要显示的金额信息
		signIntent.putExtra("paycard", cardNo);

		startActivity(signIntent);

		if (AipGlobalParams.mCurrentTrade == null) {
			Log.e("SIGN", "oh! it is impossible NULL point");
		}

		// Receipt requests from the current trade then come to requestReceipt, which does nothing
		// with them.
		AipGlobalParams.mCurrentTrade.setRequestReceiptListener(this);

	}

	/**
	 * 获取银行卡Pan码
	 */
	public void getPanNumber() {
		// Reads the card PAN with the stored device info, and the result arrives asynchronously in
		// onGetPan.
		DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this)
				.getDeviceInfo();
		Common getCardTrade = new Common(this, deviceInfo);
		getCardTrade.setOnGetPanFinishListener(this);
		getCardTrade.getCardNo();

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	public void onGetPan(String pan) {
		// Stores the PAN and shows it. Settlement reads cardNo, not this value.
		cardId = pan;
		cardNoTv.setText(pan);
	}

	@Override
	public void requestReceipt(TradeInterfaces.OnReceiptListener receiptListener) {

	}

	@Override
	public void onGetCardNoListener(String cardNumber) {
		// Called by the receipts trade; the number is kept for settlement and for the signature
		// screen.
		cardNo = cardNumber;
	}

	/**
	 * Posts the account-info request and then shows IntentValueBan's balance string in balanceTv.
	 */
	class GetAccountListTask extends
			LoadingTask<GetAccountInfoJsonBuilder, String> {

		public GetAccountListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetAccountInfoJsonBuilder... params) {
			String result = "";

			try {
				// Caller.doPost sends the builder's request and returns the response text. On any
				// caught exception the task cancels itself and returns the empty string.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// Only a connect timeout also sends message 0 to the activity's handler.
				ZhangHuPayForActivity.this.handler.sendEmptyMessage(0);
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
					ZhangHuPayForActivity.this);
			// The balance flag is set before parsing, and the balance text is then read from
			// IntentValueBan whatever isSuccess returns.
			IntentValueBan.getInstance().setBalanceHttp(true);
			myJsonObject.isSuccess();
			balanceTv.setText(IntentValueBan.getInstance().getBalanceStr()
					+ "元");
		}
	}

	@Override
	public void onsuccess() {
		// Called back through the registration in initData after a trade in TradeProcessActivity
		// succeeds, and settles with cardNo in the same way as the receipts path.
		paymentInfo.setCardNo(cardNo);
		paymentInfo.setTxnAmt(IntentValueBan.getInstance().getMoney());
		TxnActionJsonBuilder jsonBuilder = new TxnActionJsonBuilder(
				paymentInfo, true);
		settleTask = new SettleTask(this, "结算中", "结算失败");
		settleTask.execute(jsonBuilder);

	}

	@Override
	public void onFail(String failMessage) {
		ToastLong(failMessage);

	}

	@Override
	public void requestTransfer(
			TradeInterfaces.OnEnterTransferListener onEnterTransferListener) {

	}

	/**
	 * Sends the settlement request built from paymentInfo. Unlike GetAccountListTask, it does not
	 * cancel on an exception and just returns an empty result.
	 */
	class SettleTask extends LoadingTask<TxnActionJsonBuilder, String> {

		public SettleTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(TxnActionJsonBuilder... params) {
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
			MyJsonObject jsonObject = new MyJsonObject(result,
					ZhangHuPayForActivity.this);
			// On success the ResultActivity launch with value 0 is posted 100 ms later on a
			// Handler bound to the current thread's looper. On failure it opens at once with value
			// 1 and a fixed reason.
			if (jsonObject.isSuccess()) {
				ToastLong("交易成功");
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent resultIntent = new Intent(
								ZhangHuPayForActivity.this, ResultActivity.class);
						/** 交易成功后将该交易数据模型传递给交易结果界面 **/
						resultIntent.putExtra("paymentInfo", paymentInfo);
						resultIntent.putExtra("value", 0);
						startActivity(resultIntent);
					}
				}, 100);

			} else {
				ToastLong("交易失败");
				Intent resultIntent = new Intent(ZhangHuPayForActivity.this,
						ResultActivity.class);
				/** 交易失败后将交易对象传递到交易结果类中 **/
				resultIntent.putExtra("paymentInfo", paymentInfo);
				resultIntent.putExtra("value", 1);
				resultIntent.putExtra("why", "虚拟账户支付失败！");
				startActivity(resultIntent);
			}

		}
	}
}
