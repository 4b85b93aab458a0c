/*
 * Shows a progress dialog while the global current trade settles, and reports the outcome through
 * the static tradeSuccess callback. The trade type is chosen by its exact runtime class name,
 * CashReceiptsTrade or RechargeTrade. Any other class gets no finish listener, and the dialog
 * stays open. For both types, every outcome dismisses the dialog, reports to the callback if one
 * is set, and finishes the screen. A server return code of "00" in any letter case counts as
 * success, and any other code sends the result description to onFail.
 */
package com.qd.demo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.landicorp.android.rcb.model.CashReceiptsResult;
import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.CashReceiptsTrade;
import com.landicorp.android.rcb.trade.RechargeTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.qd.demo.R;
import com.qd.tuil.CommonLog;
import com.qd.tuil.ToastUtil;

public class TradeProcessActivity extends BaseActivity {
	private static final String DEBUG_TAG = "交易";

	private Handler handler = new Handler();

	/**
	 * Set by callers before a trade; when it is null, results are not reported, but the screen
	 * still closes.
	 */
	public static ITradeSuccess tradeSuccess;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on during settlement, which may take a while.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		setContentView(R.layout.v2_trade_process_activity);
		TextView view = (TextView) findViewById(R.id.tv_reader_status);

		dialog = new ProgressDialog(this);
		dialog.setMessage("交易结算中");

		dialog.show();

		// Compares the exact class name, so a subclass of either trade matches neither branch;
		// mCurrentTrade must be non-null.
		if (AipGlobalParams.mCurrentTrade.getClass().getName()
				.equals("com.landicorp.android.rcb.trade.CashReceiptsTrade")) {
			CashReceiptsTrade trade = (CashReceiptsTrade) AipGlobalParams.mCurrentTrade;
			trade.setOnCashReceiptsFinishListener(new TradeInterfaces.OnCashReceiptsFinishListener() {
				@Override
				public void onTradeFailed(String errid, String errmessage) {
					dialog.dismiss();
					if (tradeSuccess != null) {
						CommonLog.i(DEBUG_TAG, "  收款交易失败");
						tradeSuccess.onFail(errmessage);
					}
					finish();
				}

				@Override
				public void onCashReceiptsResult(
						CashReceiptsResult cashReceiptsResult) {

					dialog.dismiss();
					if (tradeSuccess != null) {
						// "00" calls onsuccess; any other code calls onFail with the result
						// description, which is logged only when a callback exists.
						if (cashReceiptsResult.getServerReturnCode()
								.equalsIgnoreCase("00")) {
							tradeSuccess.onsuccess();
						} else {
							tradeSuccess.onFail(cashReceiptsResult
									.getResultDescription());
						}
						CommonLog.i(DEBUG_TAG, " 收款交易结果描述："
								+ cashReceiptsResult.getResultDescription());
					}
					finish();
				}
			});
		} else if (AipGlobalParams.mCurrentTrade.getClass().getName()
				.equals("com.landicorp.android.rcb.trade.RechargeTrade")) {
			RechargeTrade rechargeTrade = (RechargeTrade) AipGlobalParams.mCurrentTrade;
			rechargeTrade
					.setOnRechargeFinishListener(new TradeInterfaces.OnRechargeFinishListener() {
						@Override
						public void onTradeFailed(String errid, String errmessage) {
							dialog.dismiss();
							if (tradeSuccess != null) {
								CommonLog.i(DEBUG_TAG, " 充值失败");
								tradeSuccess.onFail(errmessage);
							}
							finish();
						}

						@Override
						public void onRechargeResult(
								RechargeResult rechargeResult) {
							dialog.dismiss();
							if (tradeSuccess != null) {
								if (rechargeResult.getServerReturnCode()
										.equalsIgnoreCase("00")) {
									tradeSuccess.onsuccess();
								} else {
									tradeSuccess
											.onFail(rechargeResult
													.getResultDescription());
								}
							}
							finish();
							// finish only schedules the close, so this log still runs, and unlike
							// the cash branch it runs whether or not a callback is set.
							CommonLog.i(DEBUG_TAG + " 充值结果描述："
									+ rechargeResult.getResultDescription());
						}
					});
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Drops pending toasts when settlement is left, matching ReceiptActivity.
		ToastUtil.cancel();
		ToastUtil.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For each finished trade, exactly one of these two methods is called, and only when
	 * tradeSuccess is set.
	 */
	public interface ITradeSuccess {
		public void onsuccess();

		public void onFail(String error);
	}
}
