/*
 * Pins the reply convention that MyJsonObject parses and the formats NumberUtil and MoneyUtil
 * produce. Each reply test builds a MyJsonObject from literal JSON and the application context; on
 * failure it toasts a message read from the reply. Per these tests, result "0000" alone is not a
 * success: the action's type must also be present, and an empty reply is not a success either.
 */
package com.quadetor.android.talralio.agriculture.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;
import com.quadetor.android.talralio.agriculture.util.MoneyUtil;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;

/** The reply convention every screen parses, and the money formats the payment screens send and show. */
@RunWith(RobolectricTestRunner.class)
public class ReplyAndMoneyRulesTest {

    @Test
    public void successfulListReplyGivesItsDataSetAndRecordCount() {
        // Type "1" carries a dataset and a recordcount. The total of 42 comes from recordcount,
        // not from the two dataset entries.
        MyJsonObject reply = new MyJsonObject("{\"action\":{\"result\":\"0000\",\"type\":\"1\",\"recordcount\":42},"
                + "\"dataset\":[{\"a\":1},{\"a\":2}]}", RuntimeEnvironment.getApplication());
        assertTrue(reply.isSuccess());
        assertEquals(2, reply.getDataSet().length());
        assertEquals(42, reply.getTotalRecord(null));
    }

    @Test
    public void failedReplyToastsTheMessageAfterTheLastColonLessItsLastCharacter() {
        // The message "E102:余额不足]" shows as the text after the last colon minus its final "]". A
        // failed reply gives no dataset.
        MyJsonObject reply = new MyJsonObject("{\"action\":{\"result\":\"E102\",\"type\":\"0\","
                + "\"message\":\"E102:余额不足]\"}}", RuntimeEnvironment.getApplication());
        assertFalse(reply.isSuccess());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(reply.getDataSet());
    }

    @Test
    public void replyWithoutTypeOrUnreadableIsNotASuccess() {
        assertFalse(new MyJsonObject("{\"action\":{\"result\":\"0000\"}}", RuntimeEnvironment.getApplication()).isSuccess());
        // An empty reply parses without throwing and is simply not a success.
        assertFalse(new MyJsonObject("", RuntimeEnvironment.getApplication()).isSuccess());
    }

    @Test
    public void amountsBecomeTwelveDigitCentsForTheReader() {
        // Amounts become whole cents, left-padded to twelve digits: 12.50 gives 1250, and
        // 1234567.89 gives 123456789.
        assertEquals("000000001250", MoneyUtil.getInstance().getMonyBCD("12.50"));
        assertEquals("000123456789", MoneyUtil.getInstance().getMonyBCD("1234567.89"));
    }

    @Test
    public void amountsShowWithTwoDecimals() {
        // 3.1 gains a second decimal. An empty string stays empty. Unparsable text becomes "0".
        // 1234.5 is shown without a grouping separator.
        assertEquals("3.10", NumberUtil.doubleToString(3.1));
        assertEquals("", NumberUtil.format2(""));
        assertEquals("0", NumberUtil.formateDecimalStrToString("abc"));
        assertEquals("1234.50", NumberUtil.formatBignumber(1234.5));
    }

    @Test
    public void balanceReplyWithoutActbalIsStillASuccessAndEndsTheBalanceRead() {
        // The flag is set before parsing, so the assertion after it shows that parsing a
        // successful reply clears it even with no actbal.
        IntentValueBan.getInstance().setBalanceHttp(true);
        assertTrue(new MyJsonObject("{\"action\":{\"result\":\"0000\",\"type\":\"0\"}}", RuntimeEnvironment.getApplication()).isSuccess());
        assertFalse(IntentValueBan.getInstance().isBalanceHttp());
    }

    @Test
    public void failedReplyWhoseMessageEndsWithAColonToastsTheMessage() {
        // Nothing follows the colon here, so the whole message is toasted.
        assertFalse(new MyJsonObject("{\"action\":{\"result\":\"E999\",\"type\":\"0\",\"message\":\"E999:\"}}",
                RuntimeEnvironment.getApplication()).isSuccess());
        assertEquals("E999:", ShadowToast.getTextOfLatestToast());
    }
}
