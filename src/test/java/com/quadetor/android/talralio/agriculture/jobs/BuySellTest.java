/*
 * Runs whole buy and sell jobs under Robolectric with native graphics, after binding the reader
 * and logging in as "boss". next follows whatever screen another one started, idling the main
 * looper while it waits. order drives a home tile through the product list, search and quantity
 * dialog to the settlement and confirmation screens. sign covers the cardholder's signature that
 * sales need. Each test then checks ResultActivity's extras, card balances and confirms recorded
 * by StandIns.host, and back end queries made through post. Setting host.nextCode before a trade
 * changes how the host answers it, as the failure tests show.
 */
package com.quadetor.android.talralio.agriculture.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qd.demo.activity.PaintView;
import com.qd.tuil.CommUtil;
import com.qd.demo.activity.SignActivity;
import com.qd.demo.activity.SignConfirmActivity;
import com.qd.demo.activity.TradeProcessActivity;
import com.quadetor.android.talralio.agriculture.MyOrdrActivity;
import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.activities.MyOrderDetailActivity;
import com.quadetor.android.talralio.agriculture.activities.ProductJieSuanActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseSaleActivity;
import com.quadetor.android.talralio.agriculture.activities.SaleHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.ResultActivity;
import com.quadetor.android.talralio.agriculture.activities.ZhangHuPayForActivity;
import com.quadetor.android.talralio.agriculture.view.PopUpDialog;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditCustomInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetMyOrderJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetProductStoreJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Buying from a supplier and selling to a buyer: product list to the bank trade and the back end's settlement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuySellTest {
	/**
	 * The card whose host balance is compared before and after each trade. A sale's result also
	 * carries it in CommUtil's formatted form.
	 */
	private static final String CARD = "6217000010001234567";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Binding comes before login, because login asks for the reader first when none is bound.
		StandIns.bindReader();
		StandIns.logIn("boss", "111111");
	}

	/** Follows to the screen that from started (waiting for it) and builds it. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper clock by 100 ms, so work posted with a delay
				// can run and start the screen being waited for.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built with the intent that started it, so its extras reach the new
		// activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** From the home tile through PurFragment or SaleFragment, the dialog and the fee to the confirmation screen. */
	static ZhangHuPayForActivity order(Class<? extends Activity> homeScreen, String search, String id, String sureMoney) throws Exception {
		Activity home = Robolectric.buildActivity(homeScreen).setup().get();
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		PurchaseSaleActivity tabs = next(home, PurchaseSaleActivity.class);
		ListView products = (ListView) tabs.findViewById(R.id.productlist);
		// The list is awaited at 3 rows, and then at 1 after the search text, so the tap below
		// picks the single matching product.
		StandIns.rows(products, 3);
		((EditText) tabs.findViewById(R.id.editText1)).setText(search);
		StandIns.rows(products, 1);
		products.performItemClick(null, 0, 0);
		Dialog popUp = null;
		// Other dialogs may also be showing, so the last PopUpDialog among them is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			popUp = d instanceof PopUpDialog ? d : popUp;
		}
		final Dialog dialog = popUp;
		// The person and unit spinners are filled asynchronously; both are needed before they are
		// opened and read.
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) dialog.findViewById(R.id.dialog_PersonNameSp)).getAdapter() != null
						&& ((Spinner) dialog.findViewById(R.id.dialog_normNameSp)).getAdapter() != null;
			}
		});
		for (int spinner : new int[] {R.id.dialog_PersonNameSp, R.id.dialog_normNameSp}) { // looked at, left as chosen
			dialog.findViewById(spinner).performClick();
			// Idling lets each spinner's popup appear before it is dismissed.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
		}
		((EditText) dialog.findViewById(R.id.dialog_countEdt)).setText("."); // as typed before the digits
		((EditText) dialog.findViewById(R.id.dialog_countEdt)).setText("10");
		((EditText) dialog.findViewById(R.id.dialog_farEdit)).setText("2");
		// With count 10 and fee 2 entered, calculate leads to the settlement screen.
		dialog.findViewById(R.id.dialog_jisuan).performClick();
		ProductJieSuanActivity jiesuan = next(tabs, ProductJieSuanActivity.class);
		final TextView sure = (TextView) jiesuan.findViewById(R.id.jiesuan_sureMoneyTv);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return sure.getText().toString().endsWith("元");
			}
		});
		assertEquals(sureMoney, sure.getText().toString());
		String unit = ((Spinner) dialog.findViewById(R.id.dialog_normNameSp)).getSelectedItem().toString();
		// The settlement row must show the count as "10.0" followed by the unit chosen in the
		// dialog, and the person must match the dialog's choice.
		assertEquals("10.0" + unit, RecordsTest.row((ListView) jiesuan.findViewById(R.id.jiesuan_listview), 0, R.id.list_kgTv));
		assertEquals(((Spinner) dialog.findViewById(R.id.dialog_PersonNameSp)).getSelectedItem().toString(),
				((TextView) jiesuan.findViewById(R.id.jiesuan_personname)).getText().toString());
		((EditText) jiesuan.findViewById(R.id.idEt)).setText(id);
		jiesuan.findViewById(R.id.jiesuan_zhanghuBtn).performClick();
		return next(jiesuan, ZhangHuPayForActivity.class);
	}

	/** The cardholder signs on SignActivity and submits on SignConfirmActivity; TradeProcessActivity waits for the trade. */
	static void sign(ZhangHuPayForActivity pay) throws Exception {
		SignActivity sign = next(pay, SignActivity.class);
		// The drawing view is the container's first child. The down at (20,20) and the up at
		// (150,80) give it a stroke before next is pressed.
		PaintView paint = (PaintView) ((FrameLayout) sign.findViewById(com.qd.demo.R.id.paint_container)).getChildAt(0);
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 80, 0));
		sign.findViewById(com.qd.demo.R.id.next_btn).performClick();
		SignConfirmActivity confirm = next(sign, SignConfirmActivity.class);
		confirm.findViewById(com.qd.demo.R.id.btn_submit).performClick();
		// Signing ends on TradeProcessActivity. Callers then wait for ResultActivity to be started
		// from the payment screen.
		next(confirm, TradeProcessActivity.class);
	}

	@Test
	public void buyingCreditsTheSuppliersCardAndBooksDealStockAndLedger() throws Exception {
		ZhangHuPayForActivity pay = order(PurchaseHomeActivity.class, "tud", "370102199001011234", "16.08元");
		long before = StandIns.host.balance(CARD);
		pay.findViewById(R.id.payfor_sure).performClick();
		ResultActivity result = next(pay, ResultActivity.class);
		// 0 is the success value here, and the default of 1 makes a missing extra fail.
		assertEquals(0, result.getIntent().getIntExtra("value", 1));
		// The host balance rises by 1600 in the host's units for a purchase.
		assertEquals(before + 1600, StandIns.host.balance(CARD));
		GetAccountInfoJsonBuilder account = new GetAccountInfoJsonBuilder(1, 1);
		// The null-value params leave the account query unfiltered.
		account.setPara(Params.getNullValue());
		MyJsonObject ledger = post(account);
		// The ledger shows the purchase as a negative amount, and the second product's stock as
		// 320 afterwards.
		assertEquals("9983.92", ledger.getActionJSONObject().getString("actbal"));
		assertEquals("-16.08", ledger.getDataSet().getJSONObject(0).getString("txnamt"));
		assertEquals("320", post(new GetProductStoreJsonBuilder(1, 10)).getDataSet().getJSONObject(1).getString("productstore"));
	}

	@Test
	public void sellingDebitsTheBuyersCardAfterPinAndSignatureAndSettlesWithItsNumber() throws Exception {
		ZhangHuPayForActivity pay = order(SaleHomeActivity.class, "tud", "", "22.88元");
		long before = StandIns.host.balance(CARD);
		pay.findViewById(R.id.payfor_sure).performClick();
		sign(pay);
		ResultActivity result = next(pay, ResultActivity.class);
		assertEquals(0, result.getIntent().getIntExtra("value", 1));
		// A sale lowers the card balance by 2300 in the host's units, and stock falls to 280.
		assertEquals(before - 2300, StandIns.host.balance(CARD));
		assertEquals(CommUtil.formatCard(CARD), ((TxnActionJsonBuilder.PaymentInfo) result.getIntent().getSerializableExtra("paymentInfo")).getCardNo());
		assertEquals("280", post(new GetProductStoreJsonBuilder(1, 10)).getDataSet().getJSONObject(1).getString("productstore"));
	}

	static MyJsonObject post(JsonBuilder builder) throws Exception {
		// Asserting success here lets callers read the reply's action or dataset directly.
		MyJsonObject reply = new MyJsonObject(Caller.doPost(builder), MyApplication.getInstance());
		assertTrue(reply.isSuccess());
		return reply;
	}

	@Test
	public void aTradeTheHostLeavesUndoneIsConfirmedOrVoidedByItsTraceAndTypeAndReportedAsFailed() throws Exception {
		// With code "68" the purchase is first reported as failed, with the why text. A second
		// result from the same payment screen then reports success.
		StandIns.host.nextCode = "68";
		ZhangHuPayForActivity pay = order(PurchaseHomeActivity.class, "tud", "370102199001011234", "16.08元");
		pay.findViewById(R.id.payfor_sure).performClick();
		ResultActivity failed = next(pay, ResultActivity.class);
		assertEquals(1, failed.getIntent().getIntExtra("value", 0));
		assertEquals("交易未完成", failed.getIntent().getStringExtra("why"));
		// the host found the payment by the pay-confirm's old trace and type: it stands and is settled
		assertEquals(0, next(pay, ResultActivity.class).getIntent().getIntExtra("value", 1));
		// The last confirm the host received names the purchase's trade type, 909.
		assertEquals(909, StandIns.host.confirms.get(StandIns.host.confirms.size() - 1).getIntValue("old_trans_type"));

		// With code "96" the sale ends in the toast with the card balance unchanged. Its confirm
		// names type 910.
		StandIns.host.nextCode = "96";
		final long before = StandIns.host.balance(CARD);
		pay = order(SaleHomeActivity.class, "tud", "", "22.88元");
		pay.findViewById(R.id.payfor_sure).performClick();
		sign(pay);
		// Both conditions must hold together, so the toast alone does not end the wait before the
		// balance is checked.
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return "交易未完成".equals(ShadowToast.getTextOfLatestToast()) && StandIns.host.balance(CARD) == before;
			}
		});
		assertEquals(910, StandIns.host.confirms.get(StandIns.host.confirms.size() - 1).getIntValue("old_trans_type"));
	}

	@Test
	public void anOpenOrderChosenWithTheSelectorIsSettledFromItsDetail() throws Exception {
		MyOrdrActivity orders = Robolectric.buildActivity(MyOrdrActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.list_myorder);
		StandIns.rows(list, 1);
		// Needs real layout from native graphics: the type header must end above the list's top.
		assertTrue(orders.findViewById(R.id.title_type).getBottom() <= list.getTop());
		// The title button lives in the window's decor view, so it is found there rather than in
		// the content view.
		orders.getWindow().getDecorView().findViewById(R.id.right_title).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		// Choosing a product opens a second dialog of customers, and its first entry is picked
		// before the date and the sale option are set.
		selector.findViewById(R.id.product).performClick();
		ListView customers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		customers.performItemClick(null, 0, 0);
		((TextView) selector.findViewById(R.id.start_date)).setText("2024-05-01");
		((RadioButton) selector.findViewById(R.id.sale_rbtn)).setChecked(true);
		selector.findViewById(R.id.query_btn).performClick();
		StandIns.rows(list, 1);
		list.performItemClick(null, 0, 0);
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		StandIns.rows((ListView) detail.findViewById(R.id.list_myorder), 1);
		detail.findViewById(R.id.button1).performClick();
		ProductJieSuanActivity jiesuan = next(detail, ProductJieSuanActivity.class);
		final TextView sure = (TextView) jiesuan.findViewById(R.id.jiesuan_sureMoneyTv);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return sure.getText().toString().endsWith("元");
			}
		});
		// The open order's stored amount is settled at 49.75, the card drops by 5000 in the host's
		// units, and no open orders remain afterwards.
		assertEquals("49.75元", sure.getText().toString());
		jiesuan.findViewById(R.id.jiesuan_zhanghuBtn).performClick();
		ZhangHuPayForActivity pay = next(jiesuan, ZhangHuPayForActivity.class);
		long before = StandIns.host.balance(CARD);
		pay.findViewById(R.id.payfor_sure).performClick();
		sign(pay);
		assertEquals(0, next(pay, ResultActivity.class).getIntent().getIntExtra("value", 1));
		assertEquals(before - 5000, StandIns.host.balance(CARD));
		GetMyOrderJsonBuilder open = new GetMyOrderJsonBuilder(1, 10);
		open.setParams(Params.getNullValue());
		assertEquals(0, post(open).getDataSet().length());
	}

	@Test
	public void aPaymentTheHostDeclinesClosesItsProgressDialog() throws Exception {
		// With code "05" the payment fails: the progress dialog is showing during the trade and is
		// closed once the looper runs after the failed result.
		StandIns.host.nextCode = "05";
		ZhangHuPayForActivity pay = order(PurchaseHomeActivity.class, "tud", "370102199001011234", "16.08元");
		pay.findViewById(R.id.payfor_sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(1, next(pay, ResultActivity.class).getIntent().getIntExtra("value", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void aSecondSupplierLeavesTheChosenFirstOneOnTheOrder() throws Exception {
		// A second supplier with role "0" is added first, and the same order must still show the
		// chosen person and the amount 16.08.
		Client supplier = new Client();
		supplier.setName("钱八");
		supplier.setCustomRole("0");
		post(new EditCustomInfoJsonBuilder(supplier));
		order(PurchaseHomeActivity.class, "tud", "370102199001011234", "16.08元");
	}

	@Test
	public void theOrderScreenIsNotHeldOnceDestroyed() throws Exception {
		// Taking the order screen through its whole lifecycle must leave the static INSTANCE null.
		Robolectric.buildActivity(MyOrdrActivity.class).setup().pause().stop().destroy();
		assertNull(MyOrdrActivity.INSTANCE);
	}
}
