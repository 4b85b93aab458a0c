/*
 * Drives the app from launch under Robolectric: a login that needs a bound reader, the home grid
 * chosen by role, the version check, and the back-key quit dialog. Screens are built with
 * Robolectric, and the next screen is read from the shadow's queue of started intents rather than
 * launched. Results are handed back with receiveResult. Asynchronous steps are awaited with
 * StandIns.await on conditions such as the latest toast. The home helper returns only once both
 * the menu and the version task have finished. Several tests change StandIns.backend data first to
 * alter what the back end replies.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.talralio.agriculture.liandi.ChooseBluActivity;
import com.quadetor.android.talralio.agriculture.util.UpdateManager;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs from the start: bind the reader and log in, the home grid by role, the version check, quit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void logInAsksForTheReaderSignsItInThenChecksThePassword() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("boss");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("000000");
        // No reader is bound yet, so the click is answered with a toast and a request for
        // ChooseBluActivity instead of a password check.
        login.findViewById(R.id.login_btn).performClick();
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "请先进行设备绑定".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // getNextStartedActivity removes the intent from the queue, so the later assertNull sees
        // only screens started after this point.
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals(ChooseBluActivity.class.getName(), asked.getComponent().getClassName());

        Activity blu = StandIns.bindReader();
        MyApplication app = MyApplication.getInstance();
        assertEquals("SIM0000000000001", app.getPOSDeviceNO());
        assertTrue(app.isPOSBind());
        // Hands the reader screen's result back to login as if it had returned. Login then goes on
        // with the pending attempt, whose password 000000 the back end refuses.
        shadowOf(login).receiveResult(asked, shadowOf(blu).getResultCode(), shadowOf(blu).getResultIntent());
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_pwd)).setText("111111");
        login.findViewById(R.id.login_btn).performClick();
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued for the assertion that follows.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // A successful login goes on to creating a gesture password and stores the session flag
        // and the merchant's commid.
        assertEquals(CreateGesturePasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getUserInfo().getBoolean("isLogin", false));
        assertEquals("C01", app.getUserInfo().getString("commid", ""));
    }

    /** V2HomeActivity once its menu and version check came back; the tile names. */
    private static V2HomeActivity home(StringBuilder names) throws Exception {
        final V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView);
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: tests inspect the version dialog and the tiles right
                // after this returns.
                return home.chkVersionTask.getStatus() == AsyncTask.Status.FINISHED && grid.getAdapter().getCount() > 0;
            }
        });
        // Every tile name is followed by a comma, so expected strings end with one.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((Function) grid.getAdapter().getItem(i)).getmFuctionName()).append(',');
        }
        return home;
    }

    @Test
    public void homeGridFollowsTheRoleAndACardFunctionAsksForTheReaderFirst() throws Exception {
        StandIns.logIn("caiwu", "222222");
        StringBuilder names = new StringBuilder();
        V2HomeActivity home = home(names);
        assertEquals("充值,取现,银行卡查询,充值余额查询,资金申请,", names.toString());

        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseBluActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(home).receiveResult(asked, 100, new Intent());
        assertEquals(InMoneyHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRoleOfOneFunctionGetsItsTileAndUnknownCodesNone() throws Exception {
        StandIns.logIn("caiwu", "222222");
        for (String appcode : new String[] {"05", "99,05"}) {
            // Rewrites the second role's appcode in the back end data before each home load. Both
            // "05" and "99,05" give the single same tile, so the code 99 adds none.
            StandIns.backend.data().getJSONArray("roles").getJSONObject(1).put("appcode", appcode);
            StringBuilder names = new StringBuilder();
            home(names);
            assertEquals("银行卡查询,", names.toString());
        }
    }

    @Test
    public void homeOffersAnUpdateOnlyWhenTheBackEndHoldsANewerVersion() throws Exception {
        StandIns.logIn("boss", "111111");
        // UpdateManager is shared between calls, so the field is cleared to make the null check
        // below see only this home load.
        UpdateManager.getUpdateManager().mNoticeDialog = null;
        home(new StringBuilder());
        assertNull(UpdateManager.getUpdateManager().mNoticeDialog);

        // A higher appversion in the back end makes the next home load show the notice, whose
        // title carries that version.
        StandIns.backend.data().getJSONObject("version").put("appversion", "2");
        home(new StringBuilder());
        assertTrue(UpdateManager.getUpdateManager().mNoticeDialog.isShowing());
        TextView title = (TextView) UpdateManager.getUpdateManager().mNoticeDialog.findViewById(R.id.title_tv);
        assertEquals("发现新版本V2", title.getText().toString());
    }

    /** Presses and releases the back key on the screen. */
    static void back(Activity screen) {
        // A full press is sent, so a handler acting on either the down or the up event sees it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyQuitsLoggingOutOrOnlyQuits() throws Exception {
        StandIns.logIn("boss", "111111");
        MyApplication app = MyApplication.getInstance();
        // Neutral only quits; positive quits and logs out. Both passes share the same assertions,
        // switched by onlyQuit.
        for (int button : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            // Reset on each pass, because the previous pass's quit clears some of these flags.
            app.getUserInfo().edit().putBoolean("set_gesture", true).putBoolean("has_unlock_gesture", true).commit();
            app.getPOSInfoPreferences().edit().putBoolean("is_bind", true).commit();
            V2HomeActivity home = home(new StringBuilder());
            back(home);
            // The back key alone only shows the dialog.
            assertFalse(home.isFinishing()); // the dialog's choice quits
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Runs the work the button click posted before the flags are checked.
            shadowOf(Looper.getMainLooper()).idle();
            boolean onlyQuit = button == DialogInterface.BUTTON_NEUTRAL;
            SharedPreferences user = app.getUserInfo();
            assertTrue(home.isFinishing());
            assertEquals(onlyQuit, user.getBoolean("isLogin", false));
            assertEquals(onlyQuit, user.getBoolean("set_gesture", false));
            // The defaults are the opposite of the expected values, so these two keys must
            // actually be stored as false by either button.
            assertEquals(false, user.getBoolean("has_unlock_gesture", true));
            assertEquals(false, app.getPOSInfoPreferences().getBoolean("is_bind", true));
        }
    }
}
