package com.quadetor.android.talralio.agriculture.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.vegetableagricola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

/** Customers, products and stock, staff: lists, search, add and edit through the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagementJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.logIn("boss", "111111");
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the list shows n rows (footers aside). */
    static ListView rows(Activity a, final int n) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.listView);
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n;
            }
        });
        return list;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void actionBarRight(Activity a) {
        a.getActionBar().getCustomView().findViewById(R.id.right_title).performClick();
    }

    /** A long-press menu item on a list row. */
    static RoboMenuItem menuItem(int id, final int position) {
        RoboMenuItem item = new RoboMenuItem(id) {
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
        return item;
    }

    static void finishInto(Activity from, Activity to, Intent started) throws Exception {
        final Activity f = from;
        StandIns.await(new Callable<Boolean>() {
            public Boolean call() {
                return f.isFinishing();
            }
        });
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void customersSearchedDealsShownAddedAndEdited() throws Exception {
        ClientFileActivity file = open(ClientFileActivity.class, null);
        final ListView list = rows(file, 2);
        type(file, R.id.editText1, "wang");
        rows(file, 1);
        assertEquals("王五", ((Client) list.getItemAtPosition(0)).getName());
        type(file, R.id.editText1, "");
        rows(file, 2);

        list.performItemClick(null, 0, 0);
        ClientDetailActivity detail = open(ClientDetailActivity.class, next(file));
        rows(detail, 1);

        actionBarRight(file);
        Intent add = next(file);
        AddCustomerActivity form = open(AddCustomerActivity.class, add);
        type(form, R.id.nameEt, "赵六");
        type(form, R.id.phoneEt, "13800000000");
        type(form, R.id.addressEt, "菜场");
        form.findViewById(R.id.sureBtn).performClick();
        finishInto(form, file, add);
        rows(file, 3);

        file.onContextItemSelected(menuItem(0, 2));
        form = open(AddCustomerActivity.class, next(file));
        assertEquals("赵六", ((EditText) form.findViewById(R.id.nameEt)).getText().toString());
        type(form, R.id.nameEt, "赵七");
        form.findViewById(R.id.sureBtn).performClick();
        assertEquals("赵七", ((Client) rows(open(ClientFileActivity.class, null), 3).getItemAtPosition(2)).getName());
    }
}
