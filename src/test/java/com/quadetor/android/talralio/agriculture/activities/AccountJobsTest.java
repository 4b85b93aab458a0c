/*
 * Runs virtual-account screens against the in-process back end with boss logged in, and checks
 * what they show or change. Lists are awaited through StandIns.rows, and dialogs are reached
 * through ShadowDialog's latest dialog. pick sets a date on the dialog that a field opens, and
 * answer confirms a sub-account's dialog and waits for the new balance. The ledger test restarts
 * the back end on modified seed data; the others use the data that StandIns.start loads.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static com.quadetor.android.talralio.agriculture.activities.CardMoneyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.ZhanghuManagerTongjiActivity;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** Virtual-account jobs through the back end: balance, ledger, recharge history, funds. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		StandIns.logIn("boss", "111111");
	}

	/** Picks a date on the date picker that tapping the view opens. */
	public static void pick(TextView view, int year, int month, int day) {
		view.performClick();
		// The tap must open a DatePickerDialog, and the latest shown dialog is taken to be that
		// picker.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, as in Calendar, so 4 is the fifth month.
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the date on through its handler
	}

	@Test
	public void accountBalanceScreensShowTheAccountsBalance() throws Exception {
		Activity account = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
		Activity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("value", 3)).setup().get();
		// All three screens use the same view ids for the balance button and its label, so one
		// loop checks them all.
		for (Activity screen : new Activity[] {account, balance, main}) {
			screen.findViewById(R.id.account_balance).performClick();
			// text waits until the label equals the seeded balance exactly, unit included.
			text((TextView) screen.findViewById(R.id.balance_Tv), "10000.00元");
		}
	}

	/** The history lists recharges only (card shown by its last four digits); the selector's dates filter it. */
	@Test
	public void rechargeHistoryListsRechargesInTheSelectedDates() throws Exception {
		InMoneyHomeActivity home = Robolectric.buildActivity(InMoneyHomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		// next waits until the home screen has started an activity, so the history screen starts
		// with the extras the grid item set.
		Activity history = Robolectric.buildActivity(ChongzhiQueryActivity.class, CardMoneyJobsTest.next(home)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listView);
		StandIns.rows(list, 1);
		View row = list.getAdapter().getView(0, null, list);
		// Only the last four digits of the card number show, after two asterisks.
		assertEquals("**4567", ((TextView) row.findViewById(R.id.cardNoTv)).getText().toString());
		assertEquals("10000.00", ((TextView) row.findViewById(R.id.moneyTv)).getText().toString());
		history.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
		// The selector dialog's root view is found from its query button, and its other views are
		// looked up under that root.
		View selector = ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).getRootView();
		pick((TextView) selector.findViewById(R.id.start_date), 2024, 4, 2);
		selector.findViewById(R.id.query_btn).performClick();
		// After the later start date is picked, the seeded recharge falls outside the range and
		// the list empties.
		StandIns.rows(list, 0);
	}

	/** The ledger with its balance and date selector; the statistics list last week up to yesterday. */
	@Test
	public void ledgerAndItsStatisticsListTheEntriesOfTheirDates() throws Exception {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), "UTF-8"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Two entries are added for boss: -50.00 dated three days back (3 × 86400000 ms), and
		// 20.00 dated today.
		String[][] entries = {{day.format(new Date(System.currentTimeMillis() - 3 * 86400000L)), "-50.00", "取现"},
				{DateTimeUtil.currentDate(), "20.00", "资金回收"}};
		for (String[] e : entries) {
			data.getJSONArray("ledger").add(JSON.parseObject("{\"act_no\":\"boss\",\"actdat\":\"" + e[0] + "\",\"txnamt\":\""
					+ e[1] + "\",\"txntyp\":\"" + e[2] + "\"}"));
		}
		File dir = Files.createTempDirectory("stubs").toFile();
		new File(dir, "backend").mkdir();
		Files.write(new File(dir, "backend/data.json").toPath(), data.toJSONString().getBytes("UTF-8"));
		// stubs.dir points the restarted back end at the temp copy and is cleared right after, so
		// later starts read the default data.
		System.setProperty("stubs.dir", dir.getPath());
		BackendServer.startInProcess();
		System.clearProperty("stubs.dir");

		Activity ledger = Robolectric.buildActivity(ZhangHuManagerActivity.class).setup().get();
		ListView list = (ListView) ledger.findViewById(R.id.zhanghu_listview);
		// Three rows show: the two added entries and one from the seed.
		StandIns.rows(list, 3);
		assertEquals("10000.0元", ((TextView) ledger.findViewById(R.id.zhanghu_balance)).getText().toString());
		ledger.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
		View selector = ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).getRootView();
		assertFalse(selector.findViewById(R.id.radio_gruop).isShown()); // the ledger holds no purchase or sale
		pick((TextView) selector.findViewById(R.id.start_date), 2024, 4, 2);
		selector.findViewById(R.id.query_btn).performClick();
		// With the later start date, two rows remain.
		StandIns.rows(list, 2);

		Activity stats = Robolectric.buildActivity(ZhanghuManagerTongjiActivity.class).setup().get();
		list = (ListView) stats.findViewById(R.id.zhanghu_listview);
		// The statistics cover last week up to yesterday. The entry three days back (-50.00) is in
		// and today's 20.00 is out, which leaves one row.
		StandIns.rows(list, 1);
		View row = list.getAdapter().getView(0, null, list);
		// Ledger and statistics amounts show one decimal plus the unit, where the balance screens
		// show two decimals.
		assertEquals("-50.0元", ((TextView) row.findViewById(R.id.moneyTv)).getText().toString());
		assertEquals("取现", ((TextView) row.findViewById(R.id.type)).getText().toString());
	}

	/** An application is recorded; a second one while it is pending is refused. */
	@Test
	public void fundApplicationIsSubmittedOnce() throws Exception {
		Activity apply = Robolectric.buildActivity(ApplyFundActivity.class).setup().get();
		((TextView) apply.findViewById(R.id.applyMoney)).setText("500");
		((TextView) apply.findViewById(R.id.reason)).setText("收购备用金");
		apply.findViewById(R.id.submit).performClick();
		// toast waits for the latest toast to read this text and then resets, so the second
		// submit's toast can't be mistaken for the first.
		CardMoneyJobsTest.toast("申请已经提交");
		apply.findViewById(R.id.submit).performClick();
		CardMoneyJobsTest.toast("申请提交失败");
	}

	/** Taps the sub-account's row, confirms its dialog with the amount (as shown when null), waits for the new balance. */
	static void answer(final ListView list, String account, String amount) throws Exception {
		StandIns.rows(list, 2);
		// Uses row 0 if its account number matches, otherwise row 1, so the list must hold exactly
		// the two rows awaited above.
		int row = ((VirtualAccount) list.getItemAtPosition(0)).getAccountNo().equals(account) ? 0 : 1;
		list.performItemClick(null, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (amount != null) {
			((TextView) dialog.findViewById(R.id.money)).setText(amount);
		}
		dialog.findViewById(R.id.sure_btn).performClick();
		// The wait watches the item object taken from the row at confirm time, so it ends only
		// once that same object's balance string differs from before.
		final VirtualAccount answered = (VirtualAccount) list.getItemAtPosition(row);
		final String before = answered.getBalance();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return !answered.getBalance().equals(before);
			}
		});
	}

	/** Yewu's application answered, caiwu given funds directly, then some recycled from caiwu. */
	@Test
	public void fundsAreDistributedAndRecycled() throws Exception {
		ManageBalanceAcivity home = Robolectric.buildActivity(ManageBalanceAcivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		DistributeAccountActivity funds = Robolectric.buildActivity(DistributeAccountActivity.class, CardMoneyJobsTest.next(home)).setup().get();
		ViewGroup tabs = (ViewGroup) funds.findViewById(R.id.indexviewholder);
		// A tab tap switches fragments, and idling the looper lets the switch finish before the
		// fragment's view is read.
		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView issue = (ListView) funds.distributeFundFragment.getView().findViewById(R.id.listView);
		answer(issue, "yewu", null);
		answer(issue, "caiwu", "100");
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The recycle tab holds its own list in recycleFundFragment; 30 is taken back from caiwu
		// there.
		answer((ListView) funds.recycleFundFragment.getView().findViewById(R.id.listView), "caiwu", "30");
		// These are the back end's balances after the three answers. caiwu's 570.00 reflects
		// 100.00 in and 30.00 out, a net 70.00 over its earlier balance.
		assertEquals("500.00", CardMoneyJobsTest.accountBalance("yewu"));
		assertEquals("570.00", CardMoneyJobsTest.accountBalance("caiwu"));
		assertEquals("9630.00", CardMoneyJobsTest.accountBalance("boss"));
	}
}
