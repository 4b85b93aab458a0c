/*
 * Shows a paged list of virtual accounts and lets the user recycle funds from one of them.
 * onCreateView binds the list view, builds the dialog, adapter and click handler, then requests
 * the first page through GetVirtualAccountTask, whose parsed accounts are handed to the list view.
 * Tapping a row stores that account as selectedAccount and opens RecycleFundDialog, whose callback
 * posts a RecycleFundJsonBuilder request through RecycleFundTask. On success that task lowers the
 * selected account's balance and passes it to the hosting DistributeAccountActivity. findViews
 * must run before initData, because initData and the request both read listView.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.DistributeAccountActivity;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetVirtualAccountJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.RecycleFundJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.RecycleFundDialog;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleFundFragment extends BaseFragment {
    private MyListView_V2<VirtualAccount> listView;
    /**
     * Backing list shared by the adapter and the list view; item clicks and refresh index straight
     * into it.
     */
    private ArrayList<VirtualAccount> list = new ArrayList<>();
    /**
     * Scratch buffer for one response page; it is cleared before each parse, so its contents last
     * only until the next response arrives.
     */
    private ArrayList<VirtualAccount> itemList = new ArrayList<>();
    private DistributeFundAdapter adapter;
    private RecycleFundDialog rejectFundDialog;
    GetVirtualAccountTask getVirtualAccountTask;

    /**
     * Set on each item click and read by RecycleFundTask after the server reports success; it is
     * the same object reference held in list, so changing its balance changes that row.
     */
    private VirtualAccount selectedAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_fund, container, false);
        // Order matters: findViews assigns listView, initData attaches the adapter and click
        // listener to it, and getVirtualAccount reads its page number and size.
        findViews(view);
        initData();
        getVirtualAccount();
        return view;
    }

    @Override
    protected void initTestData() {
        // Builds 20 fake accounts; every third index (0, 3, 6, 9, 12, 15, 18, so 7 accounts) is
        // marked initiative with an apply amount, the rest are plain accounts.
        for (int i = 0; i < 20; i++) {
            VirtualAccount account = new VirtualAccount();
            if (i % 3 == 0) {
                account.setInitiative(true);
                account.setAccountName("主动申请的虚拟账户 " + i);
                account.setApplyMoney("300");
            } else {
                account.setAccountName("一般虚拟账户 " + i);
            }
            account.setAccountNo("虚拟账户号 " + i);
            account.setBalance("300元");
            list.add(account);
        }
        // Sorting uses VirtualAccount's natural ordering, so VirtualAccount must be Comparable.
        Collections.sort(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // One dialog is built here and reused; each click only swaps the account it shows.
        rejectFundDialog = new RecycleFundDialog(getActivity(), new RecycleFundDialog.RecycleFundHandler() {
            @Override
            public void recycleFund(VirtualAccount virtualAccount) {
                oRecycleFund(virtualAccount);
            }
        });
        adapter = new DistributeFundAdapter(getActivity(), list);
        // The adapter and the list view are given the same list instance, so rows the list view
        // adds show up through this adapter.
        listView.setAdapterListData(adapter, list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped account is remembered so RecycleFundTask can update it once the
                // server accepts the request.
                selectedAccount = list.get(position);
                rejectFundDialog.setVirtualAccount(list.get(position));
                rejectFundDialog.show();
            }
        });
    }

    /**
     * Each recycle request gets a new task built from the account the dialog hands back.
     */
    private void oRecycleFund(VirtualAccount virtualAccount) {
        RecycleFundJsonBuilder builder = new RecycleFundJsonBuilder(virtualAccount);
        RecycleFundTask recycleFundTask = new RecycleFundTask(getActivity(), "处理中", "操作失败");
        recycleFundTask.execute(builder);
    }

    @Override
    protected void findViews(View v) {
        listView = (MyListView_V2) v.findViewById(R.id.listView);
        // Pull-to-refresh is switched off here; onRefresh still reloads the first request when
        // called.
        listView.setOnRefreshEnable(false);
    }

    private void getVirtualAccount() {
        // Page number and page size come from the list view, so each request matches its paging
        // state.
        GetVirtualAccountJsonBuilder request = new GetVirtualAccountJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        getVirtualAccountTask = new GetVirtualAccountTask(getActivity(), "获取中", "获取失败");
        getVirtualAccountTask.execute(request);
    }

    /*
     * 由JSON封装虚拟账户对象
     */
    private VirtualAccount createVirtualAccountFromJSONObject(JSONObject jsonObject) {
        // Returns null for a null object; for a missing key, optString gives an empty string, so
        // the account fields are never null.
        VirtualAccount virtualAccount = null;
        if (jsonObject != null) {
            virtualAccount = new VirtualAccount();
            virtualAccount.setAccountNo(jsonObject.optString("act_no"));
            virtualAccount.setBalance(jsonObject.optString("act_bal"));
            virtualAccount.setApp_id(jsonObject.optString("app_id"));
            virtualAccount.setAccountName(jsonObject.optString("oper_nam"));
            virtualAccount.setApplyReason(jsonObject.optString("reason"));
        }
        return virtualAccount;
    }

    @Override
    public void onRefresh() {
        getVirtualAccount();
    }

    class GetVirtualAccountTask extends LoadingTask<JsonBuilder, String> {
        public GetVirtualAccountTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            String result = "";
            try {
                // Any caught exception leaves result as the empty string, which doStuffWithResult
                // then parses; a connection timeout also sends message 0 to the handler.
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
            MyJsonObject myJsonObject = new MyJsonObject(result, getActivity());
            if (myJsonObject.isSuccess()) {
                JSONArray jsonArray = myJsonObject.getDataSet();
                itemList.clear();
                // The total record count is set before the page is handed over, so the list view
                // knows how many records exist in all.
                listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = null;
                        try {
                            item = jsonArray.getJSONObject(i);
                            // An element that fails to parse is skipped and the loop keeps the
                            // rest.
                            itemList.add(createVirtualAccountFromJSONObject(item));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listView.onAdapterDataChanged(itemList, false);
                } else {
                    // An empty page shows a toast and ends the refreshing state instead of passing
                    // an empty page on.
                    ToastShort("暂无数据");
                    listView.finishRefreshing();
                }
            }
        }
    }

    /**
     * Linear search by account number; the first match is removed and the new object is inserted
     * at the same index, keeping the order. Example: list [A1, A2, A3] with an update for A2 finds
     * index 1, removes A2 and inserts the new A2 at 1. With no match or an empty list nothing
     * changes; virtualAccount and each stored account number must be non-null, since getAccountNo
     * and equals are called on them.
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
                adapter.notifyDataSetChanged();
            }
        }
    }

    class RecycleFundTask extends LoadingTask<JsonBuilder, String> {
        public RecycleFundTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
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
            MyJsonObject myJsonObject = new MyJsonObject(result, getActivity());
            if (myJsonObject.isSuccess()) {
                if (selectedAccount != null) {
                    // Both strings must parse as plain numbers or Double.valueOf throws
                    // NumberFormatException; for example, balance "300" and recycle money "120"
                    // give 180.0, which NumberUtil.doubleToString turns back into text.
                    selectedAccount.setBalance(NumberUtil.doubleToString(Double.valueOf(selectedAccount.getBalance()) - Double.valueOf(selectedAccount.getRecycleMoney())));
                    // The host must be a DistributeAccountActivity, or this cast throws
                    // ClassCastException.
                    DistributeAccountActivity activity = (DistributeAccountActivity) getActivity();
                    activity.refresh(selectedAccount, RecycleFundFragment.this);
                }
                // Runs on every success, even when no account was selected.
                adapter.notifyDataSetChanged();
            }
        }
    }


    class DistributeFundAdapter extends ArrayListAdapter<VirtualAccount> {

        public DistributeFundAdapter(Activity context, ArrayList<VirtualAccount> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered, then the views are looked
            // up again on every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_reject_fund, null);
            }
            TextView accountNo = (TextView) convertView.findViewById(R.id.account_no);
            TextView accountName = (TextView) convertView.findViewById(com.qd.demo.R.id.account_name);
            TextView accountBalance = (TextView) convertView.findViewById(R.id.balance);
            accountName.setText(mList.get(position).getAccountName());
            accountNo.setText(mList.get(position).getAccountNo());
            // The raw balance string goes through NumberUtil.formateDecimalStrToString before
            // display.
            accountBalance.setText(NumberUtil.formateDecimalStrToString(mList.get(position).getBalance()));
            return convertView;
        }
    }
}
