/*
 * Checks shared helpers that the list, search and query screens rely on: LoadingTask's handling of
 * a null result and of cancellation, PinyinUtil readings for prefix search, the Deal and Bill
 * orderings chosen by their static sortType, and DateTimeUtil's date strings. Task is a minimal
 * LoadingTask whose background step returns null and, for "fail", also cancels itself. run
 * executes it synchronously and then drains the main looper, so its result or failure path has run
 * by the time it returns. Deal.sortType and Bill.sortType are static, so each sort uses the value
 * set last.
 */
package com.quadetor.android.talralio.agriculture.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.example.usage_pinyin4j.PinyinUtil;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules the list, search and query screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /**
     * Records what doStuffWithResult receives; handedOn stays null when that callback never runs.
     */
    private static class Task extends LoadingTask<String, String> {
        String handedOn;

        Task(Activity activity) {
            super(activity, "加载中", "获取失败");
        }

        @Override
        protected String doInBackground(String... params) {
            if (params[0].equals("fail")) {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void doStuffWithResult(String result) {
            handedOn = result;
        }
    }

    private static Task run(Activity activity, String param) {
        Task task = new Task(activity);
        // Runnable::run executes doInBackground on the calling thread, but AsyncTask delivers the
        // result or cancellation through the main looper. That is why the looper is idled before
        // returning.
        task.executeOnExecutor(Runnable::run, param);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void loadingTaskHandsNullOnAsEmptyAndShowsFailTextOnCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null background result is handed on as "" with no toast. A cancelled task never
        // reaches doStuffWithResult and toasts the fail text given to the constructor.
        assertEquals("", run(activity, "ok").handedOn);
        assertNull(ShadowToast.getLatestToast());
        assertNull(run(activity, "fail").handedOn);
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinyinGivesEveryReadingSoTypedPrefixesMatch() {
        // Readings are lower-case and keep non-Chinese characters. A character with several
        // readings yields all of them, comma-separated. A shorter text's reading is a prefix of a
        // longer one's.
        assertEquals("baicai", PinyinUtil.getPinyin("白菜"));
        assertEquals("a1baicai", PinyinUtil.getPinyin("A1白菜"));
        List<String> readings = Arrays.asList(PinyinUtil.getPinyin("重阳").split(","));
        assertTrue(readings.contains("zhongyang") && readings.contains("chongyang"));
        assertTrue(PinyinUtil.getPinyin("白菜").startsWith(PinyinUtil.getPinyin("白")));
    }

    private static Deal deal(String name, float weight, String date, String type) {
        Deal deal = new Deal();
        deal.setProductName(name);
        deal.setWeight(weight);
        deal.setDate(date);
        deal.setTradTypNam(type);
        return deal;
    }

    private static String names(List<Deal> list) {
        StringBuilder sb = new StringBuilder();
        for (Deal deal : list) {
            sb.append(deal.getProductName());
        }
        return sb.toString();
    }

    @Test
    public void dealsSortByNameWeightDateOrType() {
        List<Deal> list = new ArrayList<Deal>(Arrays.asList(deal("土豆", 5, "2015-03-01 08:00:00", "收购"),
                deal("白菜", 20, "2015-03-09", "销售"), deal("萝卜", 1, "2015-02-28", "收购")));
        // Value 2 sorts newest date first: 白菜 (03-09), 土豆 (03-01), 萝卜 (02-28). The date with a
        // time of day still compares correctly against the bare dates.
        Deal.sortType = 2;
        Collections.sort(list);
        assertEquals("白菜土豆萝卜", names(list));
        // Value 0 orders by name. The expected order follows the readings baicai, luobo, tudou.
        Deal.sortType = 0;
        Collections.sort(list);
        assertEquals("白菜萝卜土豆", names(list));
        // Value 1 orders by weight, heaviest first: 20, 5, then 1.
        Deal.sortType = 1;
        Collections.sort(list);
        assertEquals("白菜土豆萝卜", names(list));
        // Value 3 orders by trade type. Only the first is checked, because the other two share a
        // type.
        Deal.sortType = 3;
        Collections.sort(list);
        assertEquals("白菜", list.get(0).getProductName());
    }

    @Test
    public void selectorDatesAreFixedWidthSoStringOrderIsDateOrder() {
        // The month argument is zero-based: 0 gives month 01. Zero padding makes later dates
        // compare greater as plain strings.
        assertEquals("2015-01-05", DateTimeUtil.formatDate(2015, 0, 5));
        assertTrue(DateTimeUtil.formatDate(2015, 9, 1).compareTo(DateTimeUtil.formatDate(2015, 8, 30)) > 0);
        String first = DateTimeUtil.firstDayOfMonth(), today = DateTimeUtil.currentDate();
        assertTrue(first.endsWith("-01") && first.compareTo(today) <= 0 && today.matches("\\d{4}-\\d{2}-\\d{2}"));
        // The first eight characters, year and month with the trailing dash, match, so both dates
        // fall in the same month.
        assertEquals(today.substring(0, 8), first.substring(0, 8));
    }

    @Test
    public void billsWithoutACustomerSortAfterNamedOnes() {
        Bill named = new Bill(), nameless = new Bill();
        named.setCustomer("王五");
        List<Bill> list = new ArrayList<Bill>(Arrays.asList(named, nameless));
        // The nameless bill has no customer set, yet sorting by customer name must still place the
        // named one first.
        Bill.sortType = Bill.SORT_CUSTOMER_NAME;
        Collections.sort(list);
        assertEquals("王五", list.get(0).getCustomer());
    }
}
