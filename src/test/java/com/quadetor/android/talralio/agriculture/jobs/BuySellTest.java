package com.quadetor.android.talralio.agriculture.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.activities.ProductJieSuanActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseHomeActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseSaleActivity;
import com.quadetor.android.talralio.agriculture.activities.ResultActivity;
import com.quadetor.android.talralio.agriculture.activities.ZhangHuPayForActivity;
import com.quadetor.android.talralio.agriculture.view.PopUpDialog;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetProductStoreJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Buying from a supplier and selling to a buyer: product list to the bank trade and the back end's settlement. */
@RunWith(RobolectricTestRunner.class)
public class BuySellTest {
	private static final String CARD = "6217000010001234567";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.bindReader();
		StandIns.logIn("boss", "111111");
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitFor(final ListView list) throws Exception {
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
	}

	@Test
	public void buyingCreditsTheSuppliersCardAndBooksDealStockAndLedger() throws Exception {
		PurchaseHomeActivity home = Robolectric.buildActivity(PurchaseHomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		PurchaseSaleActivity sale = next(home, PurchaseSaleActivity.class);
		final ListView products = (ListView) sale.findViewById(R.id.productlist);
		waitFor(products);
		((EditText) sale.findViewById(R.id.editText1)).setText("tud");
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(products) == 1;
			}
		});
		products.performItemClick(null, 0, 0);
		Dialog popUp = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			popUp = d instanceof PopUpDialog ? d : popUp;
		}
		final Dialog dialog = popUp;
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) dialog.findViewById(R.id.dialog_PersonNameSp)).getAdapter() != null
						&& ((Spinner) dialog.findViewById(R.id.dialog_normNameSp)).getAdapter() != null;
			}
		});
		((EditText) dialog.findViewById(R.id.dialog_countEdt)).setText("10");
		((EditText) dialog.findViewById(R.id.dialog_farEdit)).setText("2");
		assertEquals("16.00", ((TextView) dialog.findViewById(R.id.dialog_sureMoneyTv)).getText().toString());
		dialog.findViewById(R.id.dialog_jisuan).performClick();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(sale).peekNextStartedActivity() != null;
			}
		});
		ProductJieSuanActivity jiesuan = next(sale, ProductJieSuanActivity.class);
		final TextView sure = (TextView) jiesuan.findViewById(R.id.jiesuan_sureMoneyTv);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return sure.getText().length() > 0;
			}
		});
		assertEquals("16.08元", sure.getText().toString());
		((EditText) jiesuan.findViewById(R.id.idEt)).setText("370102199001011234");
		jiesuan.findViewById(R.id.jiesuan_zhanghuBtn).performClick();
		final ZhangHuPayForActivity pay = next(jiesuan, ZhangHuPayForActivity.class);
		long before = StandIns.host.balance(CARD);
		pay.findViewById(R.id.payfor_sure).performClick();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(pay).peekNextStartedActivity() != null;
			}
		});
		ResultActivity result = next(pay, ResultActivity.class);
		assertEquals(0, result.getIntent().getIntExtra("value", 1));
		assertEquals(before + 1600, StandIns.host.balance(CARD));
		GetAccountInfoJsonBuilder account = new GetAccountInfoJsonBuilder(1, 1);
		account.setPara(Params.getNullValue());
		MyJsonObject ledger = post(account);
		assertEquals("9983.92", ledger.getActionJSONObject().getString("actbal"));
		assertEquals("-16.08", ledger.getDataSet().getJSONObject(0).getString("txnamt"));
		assertEquals("320", post(new GetProductStoreJsonBuilder(1, 10)).getDataSet().getJSONObject(1).getString("productstore"));
	}

	static MyJsonObject post(JsonBuilder builder) throws Exception {
		MyJsonObject reply = new MyJsonObject(Caller.doPost(builder), MyApplication.getInstance());
		assertTrue(reply.isSuccess());
		return reply;
	}
}
