/*
 * Runs card-money jobs end to end against the in-process trade host and back end, after binding
 * the simulated reader and logging boss in. Each flow moves between screens with next, which waits
 * for the started intent and builds the following activity from it. Money is checked at both ends:
 * the card's balance at the host, in cents, and the virtual account's balance at the back end
 * through accountBalance. text and toast wait for a label or toast to read exactly a given string,
 * and AccountJobsTest reuses text, next and toast.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.robert.comm.api.SimReader;
import com.qd.demo.activity.SignActivity;
import com.qd.demo.activity.SignConfirmActivity;
import com.qd.demo.activity.TradeProcessActivity;
import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.bean.BankCard;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.vegetableagricola.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Card jobs: the reader bound, boss logged in; money moves at the trade host and the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMoneyJobsTest {

	/**
	 * The PAN the simulated reader reports after a reset.
	 */
	static final String PAN = "6217000010001234567";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Binding signs the terminal in with the trade host, which the card trades below need.
		StandIns.bindReader();
		StandIns.logIn("boss", "111111");
	}

	/** An operator's virtual-account balance as the back end holds it. */
	static String accountBalance(String oper) throws Exception {
		// The back end answers the accountInfo service with the balance as a string in
		// action.actbal, for example 10099.70 after the recharge.
		String reply = Caller.doPost("{\"action\":{\"serviceCode\":\"accountInfo\",\"operNO\":\"" + oper + "\"}}");
		return new JSONObject(reply).getJSONObject("action").getString("actbal");
	}

	static Intent next(final Activity from) throws Exception {
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place. Once it appears, getNextStartedActivity takes
				// it and removes it, so the next call waits for a newly started activity.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	static void text(final TextView view, final String expected) throws Exception {
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().equals(expected);
			}
		});
	}

	@Test
	public void rechargeDebitsTheCardAndCreditsTheAccountLessTheFee() throws Exception {
		// Card balances are in cents, so a 100.00 recharge takes 10000 off the card.
		long card = StandIns.host.balance(PAN);
		InMoneyHomeActivity home = Robolectric.buildActivity(InMoneyHomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		InMoneyActivity in = Robolectric.buildActivity(InMoneyActivity.class, next(home)).setup().get();
		((EditText) in.findViewById(R.id.money)).setText(".");
		((EditText) in.findViewById(R.id.money)).setText("100");
		// The fee is 0.3% of the amount: 100 gives 0.30 with 99.70 arriving, and 20000 gives 60.00
		// in the withdrawal test.
		text((TextView) in.findViewById(R.id.freemoney), "手续费：0.30");
		text((TextView) in.findViewById(R.id.suremoney), "实际到账：99.70");
		in.findViewById(R.id.in_money_Btn).performClick();

		SignActivity sign = Robolectric.buildActivity(SignActivity.class, next(in)).setup().get();
		View paint = ((FrameLayout) sign.findViewById(com.qd.demo.R.id.paint_container)).getChildAt(0);
		// A down and an up with no move between them make the signature here.
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 40, 0));
		sign.findViewById(com.qd.demo.R.id.next_btn).performClick();
		SignConfirmActivity confirm = Robolectric.buildActivity(SignConfirmActivity.class, next(sign)).setup().get();
		confirm.findViewById(com.qd.demo.R.id.btn_submit).performClick();
		// The trade runs in TradeProcessActivity. Its controller is not kept, because the test
		// waits only on the back end's balance.
		Robolectric.buildActivity(TradeProcessActivity.class, next(confirm)).setup();

		StandIns.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// 10000.00 plus the 99.70 credited after the fee.
				return accountBalance("boss").equals("10099.70");
			}
		});
		assertEquals(card - 10000, StandIns.host.balance(PAN));
	}

	/** The withdrawal credits the chosen card; an amount over the account's balance is refused at editAccount. */
	@Test
	public void withdrawalToTheChosenCardDebitsTheAccountWithTheFee() throws Exception {
		OutMoneyHomeActivity home = Robolectric.buildActivity(OutMoneyHomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		final OutMoneyActivity out = Robolectric.buildActivity(OutMoneyActivity.class, next(home)).setup().get();
		// The card is picked through an activity started for result. The test builds it from that
		// intent and hands its result back with receiveResult.
		out.findViewById(R.id.select_card).performClick();
		Intent pick = shadowOf(out).getNextStartedActivityForResult().intent;
		SelectCardActivity select = Robolectric.buildActivity(SelectCardActivity.class, pick).setup().get();
		final ListView cards = (ListView) select.findViewById(R.id.listView);
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getCount() == 1;
			}
		});
		cards.performItemClick(null, 0, 0);
		shadowOf(out).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		((EditText) out.findViewById(R.id.idEt)).setText("370102198001010011");
		EditText money = (EditText) out.findViewById(R.id.money);
		money.setText(".");
		// card is read just before each tap, so after the loop it holds the balance from before
		// the 100 withdrawal.
		long card = 0;
		for (String amount : new String[] {"20000", "100"}) {
			money.setText(amount);
			// 20000 is more than the account's 10000.00 and is refused with the
			// insufficient-balance toast; its fee line reads 60.00. 100 then goes through with a
			// fee of 0.30.
			text((TextView) out.findViewById(R.id.freemoney), "手续费：" + (amount.equals("100") ? "0.30" : "60.00"));
			card = StandIns.host.balance(PAN);
			out.findViewById(R.id.out_money_Btn).performClick();
			StandIns.await(new Callable<Boolean>() {
				public Boolean call() {
					// Either toast ends the wait, and reset clears it so the next round waits for
					// its own toast.
					return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().matches("余额不足|取现成功！");
				}
			});
			ShadowToast.reset();
		}
		// 10000.00 less 100 and the 0.30 fee gives 9899.70, while the card gains 10000 cents.
		assertEquals("9899.70", accountBalance("boss"));
		assertEquals(card + 10000, StandIns.host.balance(PAN));
		// one the host leaves undone (68): told as failed, then confirmed by its own trace and type
		StandIns.host.nextCode = "68";
		out.findViewById(R.id.out_money_Btn).performClick();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("交易失败，服务器返回:68") && ShadowToast.showedToast("取现成功！");
			}
		});
		// The last confirm the host received must name the undone trade: old_trans_type 913, and a
		// trace one below the current AipGlobalParams.TRACE.
		com.alibaba.fastjson.JSONObject confirm = StandIns.host.confirms.get(StandIns.host.confirms.size() - 1);
		assertEquals(913, confirm.getIntValue("old_trans_type"));
		assertEquals(AipGlobalParams.TRACE - 1, confirm.getIntValue("old_trace"));
	}

	/** Cards bound with a typed number and after verifying a card at the reader; one set main, one deleted. */
	@Test
	public void bankCardsAreAddedVerifiedSetMainAndDeleted() throws Exception {
		ActivityController<BindBankCardActivity> bind = Robolectric.buildActivity(BindBankCardActivity.class).setup();
		final ListView cards = (ListView) bind.get().findViewById(R.id.listView);
		bind.get().findViewById(R.id.addCardLl).performClick();
		// The add screen's intent is taken once and reused for both rounds.
		Intent add = next(bind.get());
		// The reader reads this card when the second round verifies at the reader.
		SimReader.presentCard("6217000030003456789");
		for (int verify = 0; verify < 2; verify++) {
			AddBankCardActivity screen = Robolectric.buildActivity(AddBankCardActivity.class, add).setup().get();
			((EditText) screen.findViewById(R.id.id)).setText("370102198001010011");
			((EditText) screen.findViewById(R.id.nameEt)).setText("张三");
			((EditText) screen.findViewById(R.id.bankEt)).setText("农村商业银行");
			((EditText) screen.findViewById(R.id.cardNoEt)).setText("6222000011112222333");
			// Round 0 submits the typed number through sureBtn. Round 1 uses the reader button,
			// and the card it binds is the presented one, as the row check below shows.
			screen.findViewById(verify == 1 ? R.id.activity_addbancard_btn_pos : R.id.sureBtn).performClick();
			toast("绑定成功");
		}
		// Pausing and resuming reloads the list; it then holds three cards, the two added and one
		// already bound.
		bind.pause().resume();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getCount() == 3;
			}
		});
		assertEquals("6217000030003456789", ((BankCard) cards.getItemAtPosition(2)).getCardNo());
		// The click goes to setMainLl on a view the adapter builds for row 2, so the adapter's
		// handler for that row runs.
		cards.getAdapter().getView(2, null, cards).findViewById(R.id.setMainLl).performClick();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((BankCard) cards.getItemAtPosition(2)).isMainCard();
			}
		});
		// A menu item with id 0 and menu info for position 0 removes the first card from the list,
		// as the count of 2 below shows.
		bind.get().onContextItemSelected(new RoboMenuItem(0) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getCount() == 2;
			}
		});
		// Reloading again shows the change held at the back end: the typed card is first and the
		// reader's card is still the main card.
		bind.pause().resume();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getCount() == 2;
			}
		});
		assertEquals("6222000011112222333", ((BankCard) cards.getItemAtPosition(0)).getCardNo());
		assertEquals(true, ((BankCard) cards.getItemAtPosition(1)).isMainCard());
	}

	/** The card button of each balance screen shows the card account's balance; a wrong PIN shows none. */
	@Test
	public void cardBalanceScreensShowTheCardAccountsBalance() throws Exception {
		CardBalanceActivity card = Robolectric.buildActivity(CardBalanceActivity.class).setup().get();
		File dir = Files.createTempDirectory("cards").toFile();
		new File(dir, "keys").mkdir();
		// A one-line card file in a temp stubs directory. stubs.dir is set only around
		// presentCard, so only that card is read from it.
		Files.write(new File(dir, "keys/cards.txt").toPath(), (PAN + "|" + PAN + "=49121200000000000||000000|0|x|magnetic").getBytes("UTF-8"));
		System.setProperty("stubs.dir", dir.getPath());
		SimReader.presentCard(PAN);
		System.clearProperty("stubs.dir");
		card.findViewById(R.id.card_balance).performClick();
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Once the dialog closes, the message is still empty: this card gets no balance.
		assertEquals("", ((TextView) card.findViewById(R.id.card_balance_msg)).getText().toString());
		// Null is presented before the next tap, and the balance shown afterwards is the host's
		// for PAN.
		SimReader.presentCard(null);
		card.findViewById(R.id.card_balance).performClick();
		double yuan = StandIns.host.balance(PAN) / 100.0; // the host keeps its balances from test to test
		text((TextView) card.findViewById(R.id.card_balance_msg), String.format("%.2f元", yuan));
		Activity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		balance.findViewById(R.id.card_balance).performClick();
		text((TextView) balance.findViewById(R.id.card_balance_msg), String.format("%.2f元", yuan));
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("value", 3)).setup().get();
		main.findViewById(R.id.card_balance).performClick();
		// MainActivity prints the double as Java does: 990000 cents gives 9900.0元 here, but
		// 9900.00元 on the screens above.
		text((TextView) main.findViewById(R.id.card_balance_msg), yuan + "元");
	}

	/**
	 * Waits for the latest toast to read exactly the text, then resets, so a later call needs a
	 * new toast.
	 */
	static void toast(final String expected) throws Exception {
		StandIns.await(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}
}
