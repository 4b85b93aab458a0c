package com.quadetor.android.talralio.agriculture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.robert.comm.api.SimReader;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.liandi.ChooseBluActivity;
import com.quadetor.android.vegetableagricola.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;
import tradehost.TradeHost;

/**
 * Job tests' harness: the back end, the trade host and a new card reader in-process, the settings pointed at them,
 * the reader bound through ChooseBluActivity and an operator logged in.
 */
public final class StandIns {

	public static TradeHost host;
	public static BackendServer backend;

	private StandIns() {
	}

	/** Starts (or reseeds) the stand-ins and gives a new reader with no master key. */
	public static void start() throws Exception {
		// Order matters: the back end and the trade host run before the settings point at the host
		// and before any reader sign-in.
		backend = BackendServer.startInProcess();
		host = TradeHost.start();
		// Null when the system property is unset.
		AipGlobalParams.ip = System.getProperty("aip.host");
		AipGlobalParams.port = host.port;
		AipGlobalParams.kmsPort = host.kmsPort;
		SimReader.reset();
	}

	/** Runs the main looper until the condition holds, while background work (tasks, sockets, reader) goes on. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Up to 4000 rounds of 5 ms, about 20 s plus the looper's work. The condition is checked
		// right after idling, so one already true returns at once. After the last round a false
		// condition fails with "timed out".
		for (int i = 0; i < 4000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits until the list shows n rows (headers and footers aside). Returns the list. */
	public static ListView rows(final ListView list, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null before the first load. The count must be exactly n, so a
				// longer list also keeps waiting.
				return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		return list;
	}

	/** Binds the listed reader on ChooseBluActivity: the terminal sign-in with the trade host. Returns the screen. */
	public static Activity bindReader() throws Exception {
		final ActivityController<ChooseBluActivity> controller = Robolectric.buildActivity(ChooseBluActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Taps the first listed reader; the sign-in runs from there.
		list.performItemClick(null, 0, 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// ChooseBluActivity finishing marks the end of the binding.
				return controller.get().isFinishing();
			}
		});
		return controller.get();
	}

	/** Stores the operator as a successful log-in does, with the gesture lock passed. */
	public static void logIn(String operNO, String password) {
		MyApplication app = MyApplication.getInstance();
		app.setUserInfo(operNO);
		SharedPreferences.Editor user = app.getUserInfo().edit();
		user.putString("operNO", operNO).putString("password", password).putString("commid", "C01");
		// commit() writes synchronously, so the next screen reads these values.
		user.putBoolean("isLogin", true).putBoolean("has_unlock_gesture", true).commit();
	}

	/** Text that reads on its background: a contrast ratio of at least 4.5, as for body text. */
	public static boolean readable(int text, int background) {
		// WCAG contrast ratio: (lighter + 0.05) / (darker + 0.05). Black on white gives 1.05 /
		// 0.05 = 21.
		float a = Color.luminance(text) + 0.05f, b = Color.luminance(background) + 0.05f;
		return Math.max(a, b) / Math.min(a, b) >= 4.5f;
	}

	/** Taps the view as a finger does: scrolled into its window if it can be, then a touch at its centre. */
	public static void tap(View view) {
		// immediate = true scrolls without animation; the idle lets the new layout settle before
		// the position is read.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates, because the touch goes to the root view as real input
		// does.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		assertTrue("not on the screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
				&& x < window.getWidth() && y < window.getHeight());
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 10 ms after down: a tap, not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
