/*
 * Runs the management screens end to end against the responses StandIns serves, after starting it
 * and logging in before each test. Activities are opened with setup(), filled and clicked, and
 * asynchronous loads are awaited with StandIns.await or StandIns.rows before anything is asserted.
 * A form started for a result is opened from the exact intent its parent started, and finishInto
 * passes the form's result code and data back to that parent. Other tests in the package import
 * open and next from here.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Customers, products and stock, staff: lists, search, add and edit through the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagementJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.logIn("boss", "111111");
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Tests pass null for screens that are launched with no extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity a) {
        // Pops the oldest intent the activity has started, or returns null when it has started
        // none, so each call sees the next launch in turn.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the list shows n rows (footers aside). */
    static ListView rows(Activity a, final int n) throws Exception {
        // Only screens whose list has the id listView go through here; the staff screen's list is
        // looked up by its own id.
        return StandIns.rows((ListView) a.findViewById(R.id.listView), n);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void actionBarRight(Activity a) {
        // The right title of the custom action bar is the entry point that starts each add form in
        // these tests.
        a.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
    }

    /** A long-press menu item on a list row. */
    static RoboMenuItem menuItem(int id, final int position) {
        // RoboMenuItem carries no menu info of its own, so getMenuInfo is overridden to supply the
        // row position. The target view is null and the id is 0.
        return new RoboMenuItem(id) {
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    static void finishInto(final Activity from, Activity to, Intent started) throws Exception {
        // Saving is asynchronous, so the helper waits until the form finishes; only then are its
        // result code and result intent final.
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return from.isFinishing();
            }
        });
        // Delivers the result to the parent's onActivityResult, with the started intent matched as
        // the request.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void customersSearchedDealsShownAddedAndEdited() throws Exception {
        ClientFileActivity file = open(ClientFileActivity.class, null);
        // The served data starts with two clients.
        final ListView list = rows(file, 2);
        // "wang" leaves only the client named 王五 and "zhao" leaves none. An empty filter brings
        // both back.
        type(file, R.id.editText1, "wang");
        rows(file, 1);
        assertEquals("王五", ((Client) list.getItemAtPosition(0)).getName());
        type(file, R.id.editText1, "zhao");
        rows(file, 0);
        type(file, R.id.editText1, "");
        rows(file, 2);

        // Clicking the first row starts the detail screen, whose intent is handed straight to
        // open.
        list.performItemClick(null, 0, 0);
        ClientDetailActivity detail = open(ClientDetailActivity.class, next(file));
        rows(detail, 1);
        assertEquals("供应商", ((TextView) detail.findViewById(R.id.typeTv)).getText().toString());

        // added while a filter is typed: clearing the filter then shows every client
        type(file, R.id.editText1, "wang");
        rows(file, 1);
        // The add form is started while the "wang" filter is still applied.
        actionBarRight(file);
        Intent add = next(file);
        AddCustomerActivity form = open(AddCustomerActivity.class, add);
        type(form, R.id.nameEt, "赵六");
        type(form, R.id.phoneEt, "13800000000");
        type(form, R.id.addressEt, "菜场");
        form.findViewById(R.id.sureBtn).performClick();
        finishInto(form, file, add);
        // Waits until the list's total record count reaches 3, so the reload after the add has
        // arrived. Clearing the filter earlier would race that reload.
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((MyListView_V2<?>) list).getmTotalRecord() == 3;
            }
        });
        type(file, R.id.editText1, "");
        rows(file, 3);

        // Menu item 0 on row 2, the client just added, opens the same form filled with that
        // client's data.
        file.onContextItemSelected(menuItem(0, 2));
        form = open(AddCustomerActivity.class, next(file));
        assertEquals("赵六", ((EditText) form.findViewById(R.id.nameEt)).getText().toString());
        type(form, R.id.nameEt, "赵七");
        form.findViewById(R.id.sureBtn).performClick();
        // A freshly opened list reloads from the server, so the rename is checked there without
        // passing back a result.
        assertEquals("赵七", ((Client) rows(open(ClientFileActivity.class, null), 3).getItemAtPosition(2)).getName());
    }

    /** Waits for the product form's three spinners to fill, then picks the given positions. */
    static EditProductActivity pick(final EditProductActivity form, int typ, int lev, int unit) throws Exception {
        final int[] ids = {R.id.productTyp, R.id.productLev, R.id.measUnit};
        // A spinner has no adapter until its options have loaded, and setting a selection before
        // then would have nothing to select.
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                for (int id : ids) {
                    if (((Spinner) form.findViewById(id)).getAdapter() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        int[] at = {typ, lev, unit};
        for (int i = 0; i < 3; i++) {
            ((Spinner) form.findViewById(ids[i])).setSelection(at[i]);
            ShadowLooper.idleMainLooper();
        }
        return form;
    }

    static void save(final EditProductActivity form) throws Exception {
        StandIns.tap(form.findViewById(R.id.addBtn));
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by a second so delayed posts run, until the
                // form finishes after saving.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return form.isFinishing();
            }
        });
    }

    @Test
    public void productsSearchedAddedWithTypeLevelAndUnitThenEditedAndStockListed() throws Exception {
        ProductListActivity products = open(ProductListActivity.class, null);
        final ListView list = rows(products, 3);
        type(products, R.id.editText1, "tu");
        rows(products, 1);
        assertEquals("土豆", ((Vegetables) list.getItemAtPosition(0)).getName());

        actionBarRight(products);
        EditProductActivity form = pick(open(EditProductActivity.class, next(products)), 1, 1, 2);
        assertEquals("20.00", ((EditText) form.findViewById(R.id.buyAverPric)).getText().toString());
        type(form, R.id.productNam, "黄瓜(HG)");
        save(form);
        // A new list is opened rather than delivering a result, so the saved product is read back
        // from the server.
        products = open(ProductListActivity.class, null);
        Vegetables added = (Vegetables) rows(products, 4).getItemAtPosition(3);
        assertEquals("黄瓜 02 2 03", added.getName() + " " + added.getProductTyp() + " " + added.getProductLev() + " " + added.getUnit().getUnitCod());

        products.onContextItemSelected(menuItem(0, 3));
        form = pick(open(EditProductActivity.class, next(products)), 1, 0, 2);
        assertEquals("黄瓜", ((EditText) form.findViewById(R.id.productNam)).getText().toString());
        save(form);
        added = (Vegetables) rows(open(ProductListActivity.class, null), 4).getItemAtPosition(3);
        assertEquals("黄瓜 02 1 03", added.getName() + " " + added.getProductTyp() + " " + added.getProductLev() + " " + added.getUnit().getUnitCod());

        // The stock screen lists the same products with their stored quantity and unit name.
        Vegetables stock = (Vegetables) rows(open(ProductStockActivity.class, null), 4).getItemAtPosition(0);
        assertEquals("白菜 500.0斤", stock.getName() + " " + stock.getProductStore() + stock.getUnit().getUnitName());
    }

    /** The role spinner once the roles have loaded. */
    static Spinner roles(EditUserActivity form) throws Exception {
        final Spinner roles = (Spinner) form.findViewById(R.id.spinner);
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                // Three roles are expected once loading is done; a count below that means the
                // options have not arrived.
                return roles.getCount() == 3;
            }
        });
        return roles;
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void staffAddedWithARoleEditedAndDeleted() throws Exception {
        ManageStaffActivity staff = open(ManageStaffActivity.class, null);
        ListView list = StandIns.rows((ListView) staff.findViewById(R.id.listview), 2);

        actionBarRight(staff);
        Intent started = next(staff);
        EditUserActivity form = open(EditUserActivity.class, started);
        choose(roles(form), 2);
        type(form, R.id.nameEt, "周八");
        type(form, R.id.phoneEt, "13800000009");
        form.findViewById(R.id.sureBtn).performClick();
        finishInto(form, staff, started);
        VirtualAccount added = (VirtualAccount) StandIns.rows(list, 3).getItemAtPosition(2);
        assertEquals("周八 业务员", added.getAccountName() + " " + added.getRoleDes());

        staff.onContextItemSelected(menuItem(1, 2));
        started = next(staff);
        form = open(EditUserActivity.class, started);
        // The edit form preselects the account's current role.
        assertEquals(2, roles(form).getSelectedItemPosition());
        choose(roles(form), 1);
        form.findViewById(R.id.sureBtn).performClick();
        finishInto(form, staff, started);
        assertEquals("财务", ((VirtualAccount) StandIns.rows(list, 3).getItemAtPosition(2)).getRoleDes());

        staff.onContextItemSelected(menuItem(0, 2));
        StandIns.rows(list, 2);
        // A freshly opened staff screen confirms the deletion was stored and not only removed from
        // the list.
        StandIns.rows(open(ManageStaffActivity.class, null).<ListView>findViewById(R.id.listview), 2);
    }

    @Test
    public void staffListLoadsItsNextPageAtTheBottom() throws Exception {
        // Twenty accounts are added straight through Caller, so with the two already there the
        // server holds 22 and the first page shows 20.
        for (int i = 0; i < 20; i++) {
            VirtualAccount account = new VirtualAccount();
            account.setAccountNo("");
            account.setAccountName("员工" + i);
            account.setRoleDes("业务员");
            Caller.doPost(new EditUserJsonBuilder(EditUserJsonBuilder.TYPE_ADD, account));
        }
        MyListView_V2<?> list = (MyListView_V2<?>) StandIns.rows(open(ManageStaffActivity.class, null).<ListView>findViewById(R.id.listview), 20);
        // Reports first visible 0 with 21 visible of 21 items, the last one visible (20 rows plus
        // a footer). The idle scroll state then asks for the next page, bringing the two remaining
        // accounts up to 22 rows.
        list.onScroll(list, 0, 21, 21);
        list.onScrollStateChanged(list, MyListView_V2.OnScrollListener.SCROLL_STATE_IDLE);
        StandIns.rows(list, 22);
    }

    @Test
    public void aSearchShowsOnlyItsMatchesAndAReloadUnderItKeepsEveryProduct() throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class).setup();
        ProductListActivity products = controller.get();
        rows(products, 3);
        type(products, R.id.editText1, "xyz");
        rows(products, 0);
        // A search with no matches empties the list and reports it in a toast.
        assertEquals("没有搜索到产品", ShadowToast.getTextOfLatestToast());
        type(products, R.id.editText1, "tu");
        rows(products, 1);
        controller.pause().resume(); // as on coming back from the product form
        // Resuming shows a loading dialog; waiting for it to close makes sure the reload has
        // finished before the rows are checked.
        final Dialog loading = ShadowDialog.getLatestDialog();
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // The "tu" filter still holds after the reload, leaving only 土豆.
        assertEquals("土豆", ((Vegetables) rows(products, 1).getItemAtPosition(0)).getName());
        type(products, R.id.editText1, "");
        // Clearing the filter shows all three products, so the reload under the search did not
        // drop the others.
        rows(products, 3);
    }
}
