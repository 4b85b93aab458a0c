/*
 * Covers the older home flow, logging in before every test. HomeActivity refuses its tiles until a
 * card reader is bound through the result of StandIns.bindReader handed back to it. After binding,
 * each tile starts MainActivity with a value extra naming the tab. Other tests open MainActivity
 * on a chosen tab, page its product list past 20 rows and click through person-centre rows,
 * checking which activity each one starts. open and next come from ManagementJobsTest and rows
 * from StandIns.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static com.quadetor.android.talralio.agriculture.StandIns.rows;
import static com.quadetor.android.talralio.agriculture.activities.ManagementJobsTest.next;
import static com.quadetor.android.talralio.agriculture.activities.ManagementJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.requestpara.EditProductInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The older home screen: reader binding and tiles, MainActivity's four tabs and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.logIn("boss", "111111");
    }

    private static void showsText(final Activity a, final int id, final String text) throws Exception {
        // Balances load asynchronously, so this polls until the view shows exactly the given text.
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void homeBindsTheReaderThenItsTilesOpenTheTabsAndTheBalanceTabShowsBothBalances() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.main_pur).performClick();
        // Before binding, a tile only shows a toast asking for the device to be bound.
        assertEquals("请先进行设备绑定！", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.main_indent).performClick();
        // The intent for the reader chooser is kept so that the binding result can be matched to
        // it as the request.
        Intent choose = next(home);
        Activity blu = StandIns.bindReader();
        // Passes the bind screen's result to home as if the platform had returned it.
        shadowOf(home).receiveResult(choose, shadowOf(blu).getResultCode(), shadowOf(blu).getResultIntent());
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return "绑定POS机成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Tiles in tab order, so tile i should start MainActivity with value i + 1.
        int[] tiles = {R.id.main_pur, R.id.main_sale, R.id.main_banlance, R.id.main_person};
        Intent tab = null;
        for (int i = 0; i < 4; i++) {
            StandIns.tap(home.findViewById(tiles[i]));
            tab = next(home);
            // Class name and value are joined so that one assertion checks both. The third tile,
            // for example, must give the MainActivity class name followed by 3.
            assertEquals(MainActivity.class.getName() + (i + 1), tab.getComponent().getClassName() + tab.getIntExtra("value", 0));
        }
        // The loop leaves the last tile's intent with value 4, which is overwritten to 3, the
        // balance tab.
        tab.putExtra("value", 3);
        MainActivity main = open(MainActivity.class, tab);
        main.findViewById(R.id.account_balance).performClick();
        // The account balance and the card balance are shown in different formats, as the two
        // expected texts show.
        showsText(main, R.id.balance_Tv, "10000.00元");
        main.findViewById(R.id.card_balance).performClick();
        showsText(main, R.id.card_balance_msg, "10000.0元");
    }

    /** Scrolls the product list to its bottom and waits for the next page. */
    private static void pages(Activity main) throws Exception {
        // Runs pending main-thread work so the list's first load has been posted before rows waits
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
        MyListView_V2<?> list = (MyListView_V2<?>) rows((ListView) main.findViewById(R.id.productlist), 20);
        // The same bottom-of-list scroll as the staff list; 23 rows are the 20 added products plus
        // the 3 already served.
        list.onScroll(list, 0, 21, 21);
        list.onScrollStateChanged(list, MyListView_V2.OnScrollListener.SCROLL_STATE_IDLE);
        rows(list, 23);
    }

    @Test
    public void purchaseAndSaleTabsPageThroughProductsAndPersonCenterRowsOpenTheirScreens() throws Exception {
        // The extra products give both product tabs a second page.
        twentyMoreProducts();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("value", 1));
        pages(main);
        StandIns.tap(main.findViewById(R.id.mainsale));
        pages(main);

        StandIns.tap(main.findViewById(R.id.mainperson));
        // Each row holds a tab view id to click in the person fragment first (0 keeps the current
        // tab), a row id inside person_contener, and the activity that row must start.
        Object[][] rows = {{R.id.person_person, R.id.person_updateTv, EditAccountActivity.class}, {0, R.id.person_add_card, BindBankCardActivity.class},
                {0, R.id.person_hand, GestureCodeActivity.class}, {0, R.id.person_manager, ZhangHuManagerActivity.class},
                {R.id.person_jiaoyi, R.id.person_add_card, BillListActivity.class}, {0, R.id.person_updateTv, DealListActivity.class},
                {R.id.person_manager, R.id.dangan_person, ClientFileActivity.class}, {0, R.id.dangan_product, ProductListActivity.class},
                {0, R.id.dangan_prokucun, ProductStockActivity.class}};
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in container holds the tab views, and clicking them swaps what
        // person_contener shows.
        View tabs = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        for (Object[] row : rows) {
            if ((Integer) row[0] != 0) {
                tabs.findViewById((Integer) row[0]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            View center = main.findViewById(R.id.person_contener);
            // person_contener is looked up again for each row, since a tab click can change its
            // content.
            center.findViewById((Integer) row[1]).performClick();
            assertEquals(((Class<?>) row[2]).getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void backKeyOnTheHomeScreenAsksBeforeQuitting() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        StartJobsTest.back(home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Back only raises the confirm dialog; the screen stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void personCenterTakesItsTabsAlongWhenAnotherTabShowsAndTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("value", 4)).setup();
        // The person centre (value 4) is left for the purchase tab before the activity is
        // recreated.
        StandIns.tap(main.get().findViewById(R.id.mainpur));
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation no fragment is restored into person_contener, since another tab was
        // showing.
        assertNull(main.get().getSupportFragmentManager().findFragmentById(R.id.person_contener));
    }

    @Test
    public void aSearchFindingNothingSaysSoAndOnceClearedTheNextPageShows() throws Exception {
        twentyMoreProducts();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("value", 1));
        ListView list = rows((ListView) main.findViewById(R.id.productlist), 20);
        EditText search = (EditText) main.findViewById(R.id.editText1);
        // "xyz" matches no product, so the list empties and a toast says so.
        search.setText("xyz");
        rows(list, 0);
        assertEquals("没有搜索到产品", ShadowToast.getTextOfLatestToast());
        search.getText().clear();
        ((Filterable) list.getAdapter()).getFilter().filter(""); // as the platform's filter hands it on: a String
        // Once cleared, the list pages from 20 to 23 rows as before.
        pages(main);
    }

    /** Twenty products besides the three of the stand-in, so the product lists have a second page. */
    private static void twentyMoreProducts() throws Exception {
        for (int i = 0; i < 20; i++) {
            Vegetables product = new Vegetables();
            product.setName("菜" + i);
            // Each product gets an empty Unit, since the lists read the unit of every product.
            product.setUnit(new Unit());
            Caller.doPost(new EditProductInfoJsonBuilder(product));
        }
    }
}
