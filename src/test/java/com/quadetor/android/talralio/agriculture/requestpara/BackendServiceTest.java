/*
 * Posts requests built by the app's JSON builders through Caller to a back end started in the same
 * process. Each reply is read through MyJsonObject, which also shows a failure's message as a
 * toast. The tests cover login, a saved customer returned by paging, and what the app writes to
 * the log.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.util.Constants;

import stubs.backend.BackendServer;

/** Requests built by the app's own builders, posted by Caller to the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {

    @Before
    public void startBackendAsBoss() throws Exception {
        // startInProcess seeds the state again on every call, so customers saved in one test do
        // not reach the next.
        BackendServer.startInProcess();
        MyApplication.getInstance().setUserInfo("boss");
        MyApplication.getInstance().getUserInfo().edit().putString(Constants.USER_OPER_NO, "boss").commit();
    }

    private static MyJsonObject post(JsonBuilder builder) throws Exception {
        // Wraps Caller's raw reply so isSuccess, the paging totals and the data set can be read.
        return new MyJsonObject(Caller.doPost(builder), MyApplication.getInstance());
    }

    @Test
    public void logInRefusesAWrongPassword() throws Exception {
        assertTrue(post(new LoginJsonBuilder("boss", "111111", "SIM0000000000001")).isSuccess());
        assertFalse(post(new LoginJsonBuilder("boss", "123456", "SIM0000000000001")).isSuccess());
        // The toast carries only the refusal text cut out of the reply's message.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCustomerComesBackOnTheNextPageOfTheList() throws Exception {
        Client client = new Client();
        client.setName("钱八");
        client.setCustomRole("0");
        assertTrue(post(new EditCustomInfoJsonBuilder(client)).isSuccess());

        // Asks for the second page of two rows. With three customers once the new one is saved,
        // that page holds only the newest.
        MyJsonObject list = post(new GetCustomInfoJsonBuilder(2, 2));
        assertTrue(list.isSuccess());
        assertEquals(3, list.getTotalRecord(null));
        assertEquals(1, list.getDataSet().length());
        assertEquals("钱八", list.getDataSet().getJSONObject(0).getString("customnam"));
    }

    @Test
    public void theLogHoldsNeitherThePasswordNorTheReply() throws Exception {
        assertTrue(post(new LoginJsonBuilder("boss", "111111", "SIM0000000000001")).isSuccess());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Checks every log line for the password and for the commid field of the login reply.
            // Each line is used as its own failure message.
            assertFalse(item.msg, item.msg.contains("111111") || item.msg.contains("commid"));
        }
    }
}
