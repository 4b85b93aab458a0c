/*
 * Tests the logged-in operator's own profile, password and gesture-lock screens under Robolectric,
 * against the back end that StandIns starts, with setUp logging in as "boss". Each test opens a
 * screen with the open, type and next helpers shared from ManagementJobsTest, fills fields and
 * clicks. It then polls with StandIns.await until the stored user preferences or the latest toast
 * show the outcome. Where a change must reach the back end, the test asks it directly through
 * Caller.doPost.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static com.quadetor.android.talralio.agriculture.activities.ManagementJobsTest.next;
import static com.quadetor.android.talralio.agriculture.activities.ManagementJobsTest.open;
import static com.quadetor.android.talralio.agriculture.activities.ManagementJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetUserInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.LoginJsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Own profile, password and gesture lock settings of the logged-in operator. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {

    /**
     * The user preferences the app keeps for the session. The tests read "mobile" and "password"
     * here after each action to see whether a save took effect.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The password test later asserts that this stored password is still unchanged after its
        // refused attempts.
        StandIns.logIn("boss", "111111");
        user = MyApplication.getInstance().getUserInfo();
    }

    @Test
    public void profileLoadedFromTheBackEndAndPhoneChanged() throws Exception {
        final EditAccountActivity account = open(EditAccountActivity.class, null);
        // The merchant name arrives asynchronously from the profile reply. Waiting for it makes
        // sure the name and login account are filled before they are checked, and before the phone
        // is edited and saved.
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) account.findViewById(R.id.merchantNameTv)).getText().toString().equals("城南蔬菜批发市场");
            }
        });
        assertEquals("张三 boss", ((TextView) account.findViewById(R.id.nameTv)).getText() + " "
                + ((EditText) account.findViewById(R.id.loginAccountEt)).getText());
        type(account, R.id.phoneEt, "13900000000");
        account.findViewById(R.id.saveBtn).performClick();
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "13900000000".equals(user.getString("mobile", ""));
            }
        });
        // A fresh profile request to the back end shows the new number was stored there as
        // "mobilephn", not only in the local preferences.
        MyJsonObject info = new MyJsonObject(Caller.doPost(new GetUserInfoJsonBuilder()), account);
        assertEquals("13900000000", info.getActionJSONObject().getString("mobilephn"));
    }

    @Test
    public void passwordChangedFromLogInOnlyWithTheOldPasswordAndAMatchingConfirmation() throws Exception {
        Activity login = open(LoginActivity.class, null);
        login.findViewById(R.id.login_forget).performClick();
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, next(login));
        // The first pair has a wrong old password with matching new entries. The second has the
        // right old password and a mismatched confirmation. The assertion below expects both field
        // errors at once, so the second attempt leaves the first attempt's old-password error in
        // place.
        String[][] refused = {{"222222", "654321", "654321"}, {"111111", "654321", "654322"}};
        for (String[] in : refused) {
            type(modify, R.id.oldPwdEt, in[0]);
            type(modify, R.id.newPwdEt, in[1]);
            type(modify, R.id.confirPwdEt, in[2]);
            modify.findViewById(R.id.sureBtn).performClick();
        }
        assertEquals("当前密码错误 两次输入的密码不一致", ((EditText) modify.findViewById(R.id.oldPwdEt)).getError() + " "
                + ((EditText) modify.findViewById(R.id.confirPwdEt)).getError());
        // Neither refused attempt may change the stored password.
        assertEquals("111111", user.getString("password", ""));

        // Only the confirmation is retyped: the old and new fields still hold 111111 and 654321
        // from the second attempt.
        type(modify, R.id.confirPwdEt, "654321");
        modify.findViewById(R.id.sureBtn).performClick();
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "654321".equals(user.getString("password", ""));
            }
        });
        // Logging in again with the new password, and the device number the bound reader reports,
        // proves the back end accepted the change.
        assertTrue(new MyJsonObject(Caller.doPost(new LoginJsonBuilder("boss", "654321", "SIM0000000000001")), modify).isSuccess());
    }

    /** The screen WelcomeActivity opens for the logged-in operator. */
    private static String startScreen() {
        // Opens WelcomeActivity and returns the class name of the activity it asks to start, which
        // depends on the gesture-lock setting.
        return next(open(WelcomeActivity.class, null)).getComponent().getClassName();
    }

    @Test
    public void gestureLockShownOnAfterLogInTurnedOffAndOnAgain() {
        // After logIn the lock starts switched on. With it on, WelcomeActivity leads to
        // CreateGesturePasswordActivity; with it off, it goes straight to V2HomeActivity.
        GestureCodeActivity settings = open(GestureCodeActivity.class, null);
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        assertEquals(CreateGesturePasswordActivity.class.getName(), startScreen());

        StandIns.tap(box);
        assertFalse(box.isChecked());
        assertEquals(V2HomeActivity.class.getName(), startScreen());

        StandIns.tap(box);
        // A newly opened settings screen shows the box checked, so its state comes from the stored
        // setting rather than from the old view.
        assertTrue(open(GestureCodeActivity.class, null).<CheckBox>findViewById(R.id.checkBox).isChecked());
        assertEquals(CreateGesturePasswordActivity.class.getName(), startScreen());
    }

    @Test
    public void profileThatCouldNotLoadIsNotSaved() throws Exception {
        // Set before the screen opens, so the profile request it makes cannot succeed.
        System.setProperty("backend.url", "https://127.0.0.1:1/qdup/mobileService"); // nothing listens there
        EditAccountActivity account = open(EditAccountActivity.class, null);
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "获取用户信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The fields are filled by hand, but saving must still store nothing, because the profile
        // never loaded.
        type(account, R.id.loginAccountEt, "boss");
        type(account, R.id.phoneEt, "13900000000");
        account.findViewById(R.id.saveBtn).performClick();
        // The empty default means no "mobile" value was written.
        assertEquals("", user.getString("mobile", ""));
    }
}
