/*
 * Drives the deal and bill screens through Robolectric over back-end data in which two orders end
 * up settled. setUp settles the second order by posting a payment, so every test starts with one
 * purchase and one sale. Each test opens a screen, waits for its rows through `list`, and reads
 * rows with `row`. It then taps the sort headers and the query selector dialog and opens the
 * detail screen of the chosen row. The statistics screens are checked only for the toast they show
 * when their fixed date range holds nothing.
 */
package com.quadetor.android.talralio.agriculture.jobs;

import static com.quadetor.android.talralio.agriculture.jobs.BuySellTest.next;
import static com.quadetor.android.talralio.agriculture.jobs.BuySellTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.BillListStatisticsActivity;
import com.quadetor.android.talralio.agriculture.DealListStatisticsActivity;
import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.activities.AccountJobsTest;
import com.quadetor.android.talralio.agriculture.activities.BillListActivity;
import com.quadetor.android.talralio.agriculture.activities.BillListDetailActivity;
import com.quadetor.android.talralio.agriculture.activities.DealDetailActivity;
import com.quadetor.android.talralio.agriculture.activities.DealListActivity;
import com.quadetor.android.talralio.agriculture.activities.PurchaseListActivity;
import com.quadetor.android.talralio.agriculture.activities.SaleListActivity;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.vegetableagricola.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Deal and bill records, their selectors, details and statistics, over the back end's settled orders. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/** Settled: O0001 bought 100 斤 白菜 from 李四 on 2024-05-02; O0002 (20 斤 土豆 to 王五) settled today. */
	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.logIn("boss", "111111");
		// Trade type "1" with order O0002 settles that order, so it moves from open orders into
		// the settled deals the screens list.
		TxnActionJsonBuilder.PaymentInfo open = new TxnActionJsonBuilder.PaymentInfo();
		open.setTradTyp("1");
		open.setOrderID("O0002");
		open.setRecvamt(49.75);
		post(new TxnActionJsonBuilder(open, true));
	}

	/**
	 * Passes the screen's list and its expected row count to StandIns.rows. It then runs the main
	 * looper 100 ms ahead so the delayed sort has run before any row is read.
	 */
	static ListView list(Activity screen, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		StandIns.rows(list, rows);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screens sort 100 ms after a load
		return list;
	}

	/** A statistics screen opens on its fixed range, from eight days ago to yesterday, and finds nothing there. */
	static void showsNoDataForTheLastDays(Class<? extends Activity> statistics) throws Exception {
		// setup() takes the activity through create, start and resume, which starts its first
		// load. The Callable becomes true once that toast has been shown, and it is handed to
		// StandIns.await.
		Robolectric.buildActivity(statistics).setup();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("无数据");
			}
		});
	}

	/**
	 * Builds a fresh row view from the adapter with no convertView. The text therefore comes from
	 * the adapter's data in adapter order, not from the children the ListView has drawn.
	 */
	static String row(ListView list, int position, int view) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}

	@Test
	public void dealsAreListedSortedSelectedByProductAndTypeAndDetailed() throws Exception {
		// Each one-sided list holds exactly one row: the purchase screen holds only the purchase
		// and the sale screen only the sale.
		assertEquals("白菜", row(list(Robolectric.buildActivity(PurchaseListActivity.class).setup().get(), 1), 0, R.id.nameTv));
		assertEquals("土豆", row(list(Robolectric.buildActivity(SaleListActivity.class).setup().get(), 1), 0, R.id.nameTv));

		DealListActivity deals = Robolectric.buildActivity(DealListActivity.class).setup().get();
		ListView list = list(deals, 2);
		assertEquals("土豆", row(list, 0, R.id.nameTv)); // newest first
		// Sorting by weight puts the 100 斤 purchase ahead of the 20 斤 sale.
		deals.findViewById(R.id.title_weight).performClick();
		assertEquals("100.0斤", row(list, 0, R.id.weightTv));
		View query = deals.getWindow().getDecorView().findViewById(R.id.right_title);
		StandIns.tap(query);
		Dialog selector = ShadowDialog.getLatestDialog();
		StandIns.tap(selector.findViewById(R.id.sale_rbtn));
		StandIns.tap(selector.findViewById(R.id.purchase_rbtn)); // and back to 收购
		// The start date is moved back into early 2024, before the purchase's date, so the query
		// can reach the 2024 purchase as well as today's sale.
		AccountJobsTest.pick((TextView) selector.findViewById(R.id.start_date), 2024, 4, 1);
		selector.findViewById(R.id.query_btn).performClick();
		// With 收购 checked, only the purchase is left.
		list = list(deals, 1);
		assertEquals("收购", row(list, 0, R.id.typeTv));
		StandIns.tap(query);
		selector = ShadowDialog.getLatestDialog();
		// The product field opens a second dialog. getLatestDialog now returns that product list,
		// while `selector` still holds the query dialog.
		selector.findViewById(R.id.product).performClick();
		ListView products = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(2, products.getCount());
		// Position 1 picks the second of the two products. The sale radio is then checked
		// directly, without a tap.
		products.performItemClick(null, 1, 0);
		((RadioButton) selector.findViewById(R.id.sale_rbtn)).setChecked(true);
		selector.findViewById(R.id.query_btn).performClick();
		list = list(deals, 1);
		assertEquals("销售", row(list, 0, R.id.typeTv));
		// A row click starts the detail screen, and `next` returns the activity started from
		// `deals`.
		list.performItemClick(null, 0, 0);
		DealDetailActivity detail = next(deals, DealDetailActivity.class);
		assertEquals("O0002", row(list(detail, 1), 0, R.id.dealNoTv));

		// statistics from eight days ago to yesterday: neither the 2024 purchase nor today's sale
		showsNoDataForTheLastDays(DealListStatisticsActivity.class);
	}

	@Test
	public void billsAreListedSortedSelectedByTypeAndDetailedAndCountedForTheLastDays() throws Exception {
		BillListActivity bills = Robolectric.buildActivity(BillListActivity.class).setup().get();
		ListView list = list(bills, 2);
		bills.findViewById(R.id.title_money).performClick();
		// Sorting by money puts the larger purchase amount first.
		assertEquals("收购", row(list, 0, R.id.typeTv)); // 120.00 before 50.00
		StandIns.tap(bills.getWindow().getDecorView().findViewById(R.id.right_title));
		Dialog selector = ShadowDialog.getLatestDialog();
		assertFalse(selector.findViewById(R.id.product).isShown()); // bills are not by product
		// Resolves the theme's colorBackground to a colour int, so the start date's text colour
		// can be checked for readability against it.
		TypedValue background = new TypedValue();
		selector.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(StandIns.readable(((TextView) selector.findViewById(R.id.start_date)).getCurrentTextColor(), background.data));
		((RadioButton) selector.findViewById(R.id.sale_rbtn)).setChecked(true);
		selector.findViewById(R.id.query_btn).performClick();
		list = list(bills, 1);
		assertEquals("销售", row(list, 0, R.id.typeTv));
		list.performItemClick(null, 0, 0);
		BillListDetailActivity detail = next(bills, BillListDetailActivity.class);
		assertEquals("O0002", row(list(detail, 1), 0, R.id.dealNoTv));

		showsNoDataForTheLastDays(BillListStatisticsActivity.class);
	}

	@Test
	public void aLoadedPageIsDrawnInTheOrderItIsSortedIn() throws Exception {
		// The field is static, so it is set here rather than relying on whatever value an earlier
		// screen left.
		Deal.sortType = 2; // newest first, as the screens start
		JSONArray orders = StandIns.backend.data().getJSONArray("orders");
		// Clones the first order and turns it into a sale. It is inserted at index 0, so the back
		// end returns it ahead of today's sale, and the screen must re-sort it.
		JSONObject sale = (JSONObject) orders.getJSONObject(0).clone();
		sale.put("tradtyp", "1");
		orders.add(0, sale); // a 2024 sale of 白菜, listed before today's sale of 土豆
		Object[][] screens = {{SaleListActivity.class, 2}, {DealListActivity.class, 3}};
		for (Object[] screen : screens) {
			ListView list = list(Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get(), (Integer) screen[1]);
			// Runs the looper again so the ListView draws its children. getChildAt(0) then reads
			// the drawn order, unlike `row`.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("土豆", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
		}
	}

	@Test
	public void aStatisticsPageTheBackEndRefusesAddsNoRows() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar months are 0-based as formatDate receives them here. Yesterday's date puts this
		// order inside the statistics range, so the first load shows one row.
		StandIns.backend.data().getJSONArray("orders").getJSONObject(0).put("date", DateTimeUtil.formatDate(
				yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH)));
		DealListStatisticsActivity statistics = Robolectric.buildActivity(DealListStatisticsActivity.class).setup().get();
		list(statistics, 1);
		// The next request names an operator the back end has no record of, so it is refused.
		StandIns.logIn("nobody", "000000"); // an operator the back end does not know
		statistics.onRefresh();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("操作员不存在");
			}
		});
		// The refused page adds nothing: the row from the first load is still the only one.
		list(statistics, 1);
	}
}
