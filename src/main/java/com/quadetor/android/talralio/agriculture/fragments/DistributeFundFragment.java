/*
 * Lists virtual accounts fetched from the server and, through a dialog, lets the user distribute
 * funds to one or reject its funding request. GetVirtualAccountTask posts a paged request and
 * hands the parsed accounts to the list view, while list, the adapter's backing list, is re-sorted
 * after each change. Clicking an item stores it in selectedAccount and opens DistributeFundDialog.
 * Either dialog action runs DistributeFundTask, whose success handler updates selectedAccount in
 * place, tells the host DistributeAccountActivity and re-sorts. refresh lets the activity push an
 * updated account back in by account number.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.quadetor.android.talralio.agriculture.requestpara.DistributeFundJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetVirtualAccountJsonBuilder;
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

public class DistributeFundFragment extends BaseFragment {
    private MyListView_V2<VirtualAccount> listView;
    /**
     * Backing list shared by the adapter and the list view; every sort and replacement works on
     * this list.
     */
    private ArrayList<VirtualAccount> list = new ArrayList<VirtualAccount>();
    /**
     * Holds only the page just parsed; it is cleared on each successful fetch before being handed
     * to the list view.
     */
    private ArrayList<VirtualAccount> itemList = new ArrayList<VirtualAccount>();
    private DistributeFundAdapter adapter;
    /**
     * Set on item click and read by DistributeFundTask when its reply arrives. It is the same
     * object stored in list, so changes to it show up in the list.
     */
    private VirtualAccount selectedAccount;
    private DistributeFundDialog mDistributeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // findViews must run before initData, because initData sets the adapter on listView, and
        // the first fetch starts only after the adapter is in place.
        View view = inflater.inflate(R.layout.fragment_distribute_fund, container, false);
        findViews(view);
        initData();
        getVirtualAccount();
        return view;
    }

    @Override
    protected void initTestData() {
        // Builds 20 sample accounts; every third one (indexes 0, 3, up to 18, seven in all) is
        // marked as an initiative request of 300.
        for (int i = 0; i < 20; ++i) {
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
        // Collections.sort needs VirtualAccount to be Comparable, so the order comes from its
        // compareTo.
        Collections.sort(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // Both dialog actions send the same DistributeFundJsonBuilder request built from the
        // account; only the loading text differs.
        mDistributeDialog = new DistributeFundDialog(getActivity(), new DistributeFundDialog.DistributeFundHandler() {
            @Override
            public void rejectDistributeFund(VirtualAccount virtualAccount) {
                oRejectDistributeFund(virtualAccount);
            }

            @Override
            public void distributeFund(VirtualAccount virtualAccount) {
                oDistributeFund(virtualAccount);
            }
        });
        adapter = new DistributeFundAdapter(getActivity(), list);
        listView.setAdapterListData(adapter, list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes list directly, and the account is kept for the
                // reply handler before the dialog opens.
                selectedAccount = list.get(i);
                mDistributeDialog.setVirtualAccount(list.get(i));
                mDistributeDialog.show();
            }
        });
    }

    private void oRejectDistributeFund(VirtualAccount virtualAccount) {
        DistributeFundJsonBuilder request = new DistributeFundJsonBuilder(virtualAccount);
        DistributeFundTask distributeFundTask = new DistributeFundTask(getActivity(), "处理中", "操作失败");
        distributeFundTask.execute(request);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void oDistributeFund(VirtualAccount virtualAccount) {
        DistributeFundJsonBuilder request = new DistributeFundJsonBuilder(virtualAccount);
        DistributeFundTask distributeFundTask = new DistributeFundTask(getActivity(), "资金下发中", "操作失败");
        distributeFundTask.execute(request);
    }


    @Override
    protected void findViews(View contentView) {

        listView = (MyListView_V2<VirtualAccount>) contentView.findViewById(R.id.listView);
        // Pull-to-refresh is disabled on the list view.
        listView.setOnRefreshEnable(false);
    }

    @Override
    public void onRefresh() {
        // Reloads using the list view's current page and page size.
        getVirtualAccount();
    }

    GetVirtualAccountTask getVirtualAccountTask;

    private void getVirtualAccount() {
        // Page number and page size are read from the list view, so the paging state lives there.
        GetVirtualAccountJsonBuilder request = new GetVirtualAccountJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        getVirtualAccountTask = new GetVirtualAccountTask(getActivity(), "获取中", "获取失败");
        getVirtualAccountTask.execute(request);
    }

    class GetVirtualAccountTask extends LoadingTask<JsonBuilder, String> {

        public GetVirtualAccountTask(Activity activity, String loading, String error) {
            super(activity, loading, error);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            // Caught exceptions only leave res empty; unlike the balance task, this task is not
            // cancelled.
            String res = "";
            try {
                res = Caller.doPost(params[0]);

            } catch (ConnectTimeoutException e) {
                // A connect timeout also sends empty message 0 to the LoadingTask handler.
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void doStuffWithResult(String result) {
            final MyJsonObject jsonObject = new MyJsonObject(result, getActivity());
            if (jsonObject.isSuccess()) {
                JSONArray array = jsonObject.getDataSet();
                itemList.clear();
                // The total record count is read with an empty-string argument and given to the
                // list view.
                listView.setmTotalRecord(jsonObject.getTotalRecord(""));
                if (array != null && array.length() > 0) {
                    // An item that fails to parse is skipped, and the remaining items are kept.
                    for (int i = 0; i < array.length(); ++i) {
                        try {
                            JSONObject itemObject = array.getJSONObject(i);
                            itemList.add(createVirtualAccountFromJSONObject(itemObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listView.onAdapterDataChanged(itemList, false);
                    // sort once the list view has taken over the new items
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(list);
                            adapter.notifyDataSetChanged();
                        }
                    }, 100);
                } else {
                    // An empty or missing data set only shows a toast and ends the refreshing
                    // state; list is left as it was.
                    ToastShort("暂无数据");
                    listView.finishRefreshing();
                }
            }
        }
    }

    private VirtualAccount createVirtualAccountFromJSONObject(final JSONObject itemObject) {
        // A null object gives a null account.
        VirtualAccount virtualAccount = null;
        if (itemObject != null) {
            virtualAccount = new VirtualAccount();
            virtualAccount.setAccountNo(itemObject.optString("act_no"));
            virtualAccount.setBalance(itemObject.optString("act_bal"));

            virtualAccount.setApp_id(itemObject.optString("app_id"));
            virtualAccount.setAccountName(itemObject.optString("oper_nam"));
            virtualAccount.setApplyMoney(itemObject.optString("appmoney"));
            // Initiative is false when appmoney is missing, empty or "0". Any other text, such as
            // "0.00" or "150", marks an initiative request; optString returns an empty string for
            // a missing key.
            if (itemObject.optString("appmoney") == null ||
                    itemObject.optString("appmoney").equals("") ||
                    itemObject.optString("appmoney").equals("0")) {
                virtualAccount.setInitiative(false);
            } else {
                virtualAccount.setInitiative(true);
            }
            virtualAccount.setApplyDate(itemObject.optString("apptime"));
            virtualAccount.setApplyReason(itemObject.optString("reason"));

        }
        return virtualAccount;
    }


    /**
     * Posts a distribute or reject request, and on success applies the same change locally to
     * selectedAccount.
     */
    class DistributeFundTask extends LoadingTask<JsonBuilder, String> {


        public DistributeFundTask(Activity activity, String loading, String error) {
            super(activity, loading, error);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            String res = "";
            try {
                res = Caller.doPost(params[0]);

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
            return res;
        }

        @Override
        protected void doStuffWithResult(String result) {
            final MyJsonObject jsonObject = new MyJsonObject(result, getActivity());
            if (jsonObject.isSuccess()) {
                // If no item was clicked, no account changes, but list is still re-sorted.
                if (selectedAccount != null) {
                    // For an initiative request, isRejected decides between approval, which adds
                    // the applied money to the balance, and rejection, which drops it; the
                    // initiative flag is cleared either way.
                    if (selectedAccount.isInitiative()) {
                        System.out.println("主动申请");
                        selectedAccount.setInitiative(false);
                        if (!selectedAccount.isRejected()) {
                            System.out.println(" 批准资金");
                            selectedAccount.setInitiative(false);
                            // Example: balance "300" plus apply money "200" gives 500.0, formatted
                            // by NumberUtil.doubleToString. Both strings must parse as numbers, or
                            // Double.valueOf throws NumberFormatException.
                            selectedAccount.setBalance(NumberUtil.doubleToString(Double.valueOf(selectedAccount.getBalance())
                                    + Double.valueOf(selectedAccount.getApplyMoney())));
                            selectedAccount.setApplyMoney("");
                        } else {
                            // A rejected request clears the rejected flag and the apply money and
                            // leaves the balance unchanged.
                            selectedAccount.setRejected(false);
                            selectedAccount.setApplyMoney("");
                            System.out.println("驳回申请");
                        }

                    } else {
                        System.out.println(" 主动下发资金");
                        // Without a pending request, the amount in applyMoney is added the same
                        // way, so it must hold the amount being sent.
                        selectedAccount.setBalance(NumberUtil.doubleToString(Double.valueOf(selectedAccount.getBalance())
                                + Double.valueOf(selectedAccount.getApplyMoney())));
                        selectedAccount.setApplyMoney("");
                    }
                    System.out.println("通知刷新");
                    // The host must be a DistributeAccountActivity or the cast throws
                    // ClassCastException; it receives the updated account and this fragment.
                    DistributeAccountActivity activity = (DistributeAccountActivity) getActivity();
                    activity.refresh(selectedAccount, DistributeFundFragment.this);
                }
                // Re-sorts because the changed balance or flags can move the account to another
                // position.
                Collections.sort(list);
                adapter.notifyDataSetChanged();
            } else {
                ToastLong("操作失败");
            }
        }
    }


    /**
     * Replaces the entry that has the same account number with the given object and re-sorts; with
     * an empty list or no match, nothing changes.
     */
    public void refresh(VirtualAccount selectedAccount) {
        if (list != null && list.size() > 0) {
            int index = -1;
            for (int i = 0; i < list.size(); ++i) {
                // equals is called on each stored account number, so those numbers must be
                // non-null; only the first match is replaced.
                if (list.get(i).getAccountNo().equals(selectedAccount.getAccountNo())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
                // Inserting at the old index keeps every other position unchanged until the sort
                // below reorders the list.
                list.add(index, selectedAccount);
                Collections.sort(list);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Binds each VirtualAccount in mList to one item row.
     */
    class DistributeFundAdapter extends ArrayListAdapter<VirtualAccount> {
        public DistributeFundAdapter(Activity context, ArrayList<VirtualAccount> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; otherwise the item layout is inflated without a parent.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_distribute_fund, null);
            }
            TextView accountNo = (TextView) convertView.findViewById(R.id.account_no);
            // This id comes from the com.qd.demo R class, unlike the other ids in this row.
            TextView accountName = (TextView) convertView.findViewById(com.qd.demo.R.id.account_name);
            TextView accountBalance = (TextView) convertView.findViewById(R.id.balance);
            TextView applyDate = (TextView) convertView.findViewById(R.id.applyDate);
            // The apply date view is hidden, though its text is still set below.
            applyDate.setVisibility(View.GONE);
            TextView isApply = (TextView) convertView.findViewById(R.id.isApply);
            accountName.setText(mList.get(position).getAccountName());
            accountNo.setText(mList.get(position).getAccountNo());
            accountBalance.setText(NumberUtil.formateDecimalStrToString(mList.get(position).getBalance()));
            applyDate.setText(mList.get(position).getApplyDate());
            // Shows 是 for an initiative request and 否 otherwise.
            isApply.setText(mList.get(position).isInitiative() ? "是" : "否");
            return convertView;
        }
    }


}
