/*
 * Lists staff accounts page by page from the server and lets the user add, edit or delete them.
 * Loading starts from startNetworkTask and from pull-to-refresh, both of which call getUsers; its
 * GetUsersTask posts the list view's current page and page size, then passes the parsed
 * VirtualAccount rows to the list view. A long press offers delete or edit. Delete posts through
 * EditUserTask and removes the row locally on success. Edit opens EditUserActivity with the chosen
 * account. Any screen that returns RESULT_OK resets the list and loads it again from the start.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetUsersJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.view.DistributeFundDialog;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageStaffActivity extends BaseActivity {
    /**
     * Holds the operation of the last context-menu action. EditUserTask reads it when the reply
     * arrives to decide whether to drop a row, so it must be set before that task runs.
     */
    private int type;
    private static final int OPER_TYPE_DELETE = 2;
    private MyListView_V2<VirtualAccount> listView;
    private UserAdapeter adapter;
    private ArrayList<VirtualAccount> list = new ArrayList<VirtualAccount>();
    /**
     * Scratch list filled from each page of the server reply and handed to the list view. It is
     * cleared at the start of every successful parse, so rows from an earlier page are not passed
     * on again.
     */
    private ArrayList<VirtualAccount> itemList = new ArrayList<VirtualAccount>();
    private VirtualAccount selectedAccount;
    /**
     * Index of the row chosen for deletion. It stays -1 until a delete is picked and is read when
     * the delete reply succeeds.
     */
    private int curPositon = -1;
    /**
     * Request codes for the edit and add screens. onActivityResult does not tell them apart and
     * reloads for either.
     */
    private int REQ_EDIT = 100;
    private int REQ_ADD = 300;
    private DistributeFundDialog mDistributeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The action-bar button opens EditUserActivity in add mode; only the type extra is passed,
        // with no account.
        setActionBarLayout("人员列表", true, "新增人员", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageStaffActivity.this, EditUserActivity.class);
                intent.putExtra("type", EditUserJsonBuilder.TYPE_ADD);
                startActivityForResult(intent, REQ_ADD);
            }
        });

    }

    @Override
    protected void startNetworkTask() {
        getUsers();
    }

    @Override
    public void handleDataSet() {

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_manage_staff);
    }

    @Override
    protected void findViews() {
        // adapter is only assigned in initData, so that step must have run before this one for the
        // list view to receive a real adapter.
        listView = (MyListView_V2<VirtualAccount>) findViewById(R.id.listview);
        listView.setAdapterListData(adapter, list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Menu item ids 0 and 1 are matched in onContextItemSelected: 0 deletes and 1 edits.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, "删除");
                menu.add(0, 1, 0, "编辑");
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new UserAdapeter(ManageStaffActivity.this, list);
    }

    /**
     * 加载上下文列表点击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed row's position indexes list directly for both actions.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            // Position and type are stored before the request goes out because the delete reply is
            // handled later, in EditUserTask, which reads both fields.
            curPositon = info.position;
            type = OPER_TYPE_DELETE;
            EditUserJsonBuilder jsonBuilder = new EditUserJsonBuilder(type,  list.get(info.position));
            EditUserTask editUserTask = new EditUserTask(this, "操作中", "删除失败", -1, list);
            editUserTask.execute(jsonBuilder);

        } else if (item.getItemId() == 1) {
            // Edit hands the selected account to EditUserActivity; the list is reloaded only when
            // that screen returns RESULT_OK.
            Intent intent = new Intent(ManageStaffActivity.this, EditUserActivity.class);
            intent.putExtra("data", list.get(info.position));
            intent.putExtra("type", EditUserJsonBuilder.TYPE_EDIT);
            startActivityForResult(intent, REQ_EDIT);
        }
        return super.onContextItemSelected(item);
    }

    GetUsersTask getUsersTask;

    private void getUsers() {
        // Page number and page size are read from the list view on every call, so a reset or page
        // change on the list view shows up in the next request.
        GetUsersJsonBuilder request = new GetUsersJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        getUsersTask = new GetUsersTask(this, "获取中", "获取失败");
        getUsersTask.execute(request);
    }

    class GetUsersTask extends LoadingTask<JsonBuilder, String> {
        public GetUsersTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            // Stays empty when the post fails, and the empty string then goes to doStuffWithResult
            // for MyJsonObject to judge. A connect timeout also posts message 0 to the task's
            // handler.
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, ManageStaffActivity.this);

            if (myJsonObject.isSuccess()) {

                JSONArray jsonArray = myJsonObject.getDataSet();
                itemList.clear();
                // The total record count from the reply is passed on before any row is parsed, and
                // this also happens when the page is empty.
                listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
                if (jsonArray != null && jsonArray.length() > 0) {// 返回不为空
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            // A row that fails to parse is logged and skipped; the rest of the
                            // page still loads.
                            VirtualAccount virtualAccount = createVirtualAccountFromJSONObject(jsonObject);
                            itemList.add(virtualAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // The whole parsed page goes to the list view at once. With three rows parsed,
                    // itemList holds exactly those three and nothing from earlier pages.
                    listView.onAdapterDataChanged(itemList, false);

                } else {
                    // An empty or missing data set shows a toast and ends the refresh indicator
                    // instead of changing the list.
                    ToastShort("暂无数据");
                    listView.finishRefreshing();
                }
            }
        }
    }

    /**
     * Maps one server row to an account. org.json optString gives an empty string for any missing
     * key, so these fields are never null, and a null row gives back null.
     */
    private VirtualAccount createVirtualAccountFromJSONObject(JSONObject jsonObject) {
        VirtualAccount virtualAccount = null;
        if (jsonObject != null) {
            virtualAccount = new VirtualAccount();
            virtualAccount.setAccountNo(jsonObject.optString("act_no"));
            virtualAccount.setBalance(jsonObject.optString("act_bal"));
            virtualAccount.setAccountName(jsonObject.optString("oper_nam"));
            virtualAccount.setRoleDes(jsonObject.optString("role_des"));
            virtualAccount.setTelNumber(jsonObject.optString("telphone"));
        }
        return virtualAccount;
    }
    class UserAdapeter extends ArrayListAdapter<VirtualAccount> {
        public UserAdapeter(Activity context, ArrayList<VirtualAccount> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new item view is inflated only when there is none to reuse, and
            // every text view is then overwritten for the current position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user, null);
            }
            TextView accountNo = (TextView) convertView.findViewById(R.id.account_no);
            TextView accountName = (TextView) convertView.findViewById(com.qd.demo.R.id.account_name);
            TextView accountBalance = (TextView) convertView.findViewById(R.id.balance);
            TextView roleDesTv = (TextView) convertView.findViewById(R.id.roleDesTv);

            accountName.setText(mList.get(position).getAccountName());
            accountNo.setText(mList.get(position).getAccountNo());
            // Balance is kept as the server's string and formatted by NumberUtil only for display.
            accountBalance.setText(NumberUtil.formateDecimalStrToString(mList.get(position).getBalance()));
            roleDesTv.setText(mList.get(position).getRoleDes());

            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        getUsers();
    }

    /**
     * Replaces the account whose account number matches the given one, keeping its slot, then
     * re-sorts the list by VirtualAccount's own ordering and redraws it. If no account matches or
     * the list is empty, nothing changes.
     */
    public void refresh(VirtualAccount virtualAccount) {
        int index = -1;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAccountNo().equals(virtualAccount.getAccountNo())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
                list.add(index, virtualAccount);
                Collections.sort(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the request built in onContextItemSelected. On success it relies on the activity
     * fields type and curPositon rather than on its own state.
     */
    class EditUserTask extends LoadingTask<EditUserJsonBuilder, String> {
        private ArrayList<VirtualAccount> mList;

        public EditUserTask(Activity activity, String loadingMsg, String failMsg, int position,
                            ArrayList<VirtualAccount> list) {
            super(activity, loadingMsg, failMsg);
            mList = list;
        }

        @Override
        protected String doInBackground(EditUserJsonBuilder... params) {
            // Any exception leaves the result empty and cancels the task; a connect timeout also
            // posts message 0 to the handler first.
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                handler.sendEmptyMessage(0);
                cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                cancel(true);
                e.printStackTrace();
            } catch (IOException e) {
                cancel(true);
                e.printStackTrace();
            } catch (JSONException e) {
                cancel(true);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, ManageStaffActivity.this);
            if (myJsonObject.isSuccess()) {
                // Only a delete changes the local list. The adapter is notified either way so the
                // view matches list.
                if (type == OPER_TYPE_DELETE) {
                    list.remove(curPositon);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from either the add or the edit screen, resets the list view and fetches
        // users from scratch instead of patching one row.
        if (resultCode == RESULT_OK) {
            listView.resetListView();
            getUsers();
        }
    }
}
