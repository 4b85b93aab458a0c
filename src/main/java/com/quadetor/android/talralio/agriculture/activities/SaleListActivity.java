/*
 * Shows the user's sale records as a paged list that can be filtered and sorted. initData must run
 * before findViews, because findViews hands dealAdapter to the list view and then requests the
 * first page right away. query reads the current page and page size from listView and runs a
 * GetDealListTask with them. That task parses the server response into Deal objects in itemList,
 * passes them to listView and to the filter dialog, and then re-sorts list. The four header views
 * set the static Deal.sortType and re-sort the same list, so sorting, paging and the adapter all
 * work on one shared list.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JiaoYiJiLuJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.DealSelector;
import com.quadetor.android.talralio.agriculture.view.IQuery;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.talralio.agriculture.view.ProductSelector;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleListActivity extends BaseActivity implements MyListView_V2.OnRefreshListener{

    /**
     * Pages through Deal rows; query reads its current page and page size, and each response gives
     * it the total record count.
     */
    private MyListView_V2<Deal> listView;
    private GetDealListTask getDealListTask;
    /**
     * The same list instance goes to the adapter and to listView in findViews, so the merging done
     * by listView, the sorts here and the rows the adapter shows all act on one object.
     */
    private ArrayList<Deal> list = new ArrayList<Deal>();
    private Map<String, List<Deal>> map = new HashMap<String, List<Deal>>();
    /**
     * Holds only the deals from the latest response; each task result clears it and refills it.
     */
    private ArrayList<Deal> itemList = new ArrayList<Deal>();
    private DealAdapter dealAdapter;
    private TextView date;
    private TextView type;
    private TextView name;
    private TextView weight;
    private int count = 0;
    /**
     * Filter dialog; its query callback resets and reloads the list, and onRefresh reuses its
     * current params.
     */
    private DealSelector mDialog;
    private ProductSelector productSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_deal_list);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("销售记录", true);
    }

    @Override
    protected void setActionBarLayout(String content, boolean showBack) {
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.layout_actionbar_deal, null);
            //初始化左返回按钮
            TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
            back_ll = (LinearLayout) v.findViewById(R.id.left_back);
            TextView rightTv = (TextView) v.findViewById(R.id.right_title);
            rightTv.setText("查询");
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.show();
                }
            });
            tView.setText(content + "");
            // The back row is only made visible when showBack is true, but the click listener that
            // finishes the activity is attached either way.
            if (showBack == true) {
                back_ll.setVisibility(View.VISIBLE);
            }
            back_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
            // The custom view fills the whole action bar in both directions.
            final android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(v, layout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void findViews() {
        date = (TextView) findViewById(R.id.title_date);
        type = (TextView) findViewById(R.id.title_type);
        name = (TextView) findViewById(R.id.title_product_name);
        weight = (TextView) findViewById(R.id.title_weight);
        listView = (MyListView_V2<Deal>) findViewById(R.id.listView);
        // dealAdapter must already exist from initData here; otherwise the list view is bound to a
        // null adapter.
        listView.setAdapterListData(dealAdapter, list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a non-empty trade type name open DealDetailActivity. The Deal is
                // sent as a Serializable extra, so the cast fails at run time unless Deal
                // implements Serializable.
                if (list.get(position).getTradTypNam() != null && !list.get(position).getTradTypNam().equals("")) {
                    Intent intent = new Intent(SaleListActivity.this, DealDetailActivity.class);
                    intent.putExtra("deal", (Serializable) list.get(position));
                    startActivity(intent);
                }
            }
        });

        // The first page is requested as soon as the views exist, with trade type set to "1".
        Params params = Params.getNullValue();
        params.setTradTyp("1");
        query(params);
    }

    @Override
    protected void attachListeners() {
        // Each header tap is handled by this activity's onClick, which maps it to a sort key.
        date.setOnClickListener(this);
        type.setOnClickListener(this);
        name.setOnClickListener(this);
        weight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // sortType is static, so it is shared by every user of Deal and survives this activity. It
        // is reset to 2, the key that the date header uses, before any data arrives.
        Deal.sortType = 2;
        dealAdapter = new DealAdapter(this, list);

        mDialog = new DealSelector(this);
        mDialog.setSale(true);//设置为销售记录
        // A new search from the dialog first resets the list view, so the following query starts
        // from the list view's reset paging state instead of adding to the old results.
        mDialog.setmQuery(new IQuery() {
            @Override
            public void query(Params para) {
                listView.resetListView();
                SaleListActivity.this.query(para);
            }

        });
        // The selector and the dialog point at each other: the dialog acts as the selector's
        // listener and also holds the selector.
        productSelector = new ProductSelector(this);
        productSelector.setmListener(mDialog);
        mDialog.setProductSelector(productSelector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_date:
                if (Deal.sortType != 2 && list != null && list.size() > 0) {
                    Deal.sortType = 2;
                    Collections.sort(list);
                    dealAdapter.notifyDataSetChanged();
                    Log.i("sort", "日期排序 over");
                }
                break;
            case R.id.title_type:
                if (Deal.sortType != 3 && list != null && list.size() > 0) {
                    Deal.sortType = 3;
                    Collections.sort(list);
                    dealAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_product_name:
                if (Deal.sortType != 0 && list != null && list.size() > 0) {
                    Deal.sortType = 0;
                    Collections.sort(list);
                    dealAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_weight:
                if (Deal.sortType != 1 && list != null && list.size() > 0) {
                    Deal.sortType = 1;
                    Collections.sort(list);
                    dealAdapter.notifyDataSetChanged();
                    Log.i("sort", "重量排序 over");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page number and size are read from listView at call time, so refreshing or loading more
     * depends on listView having moved its page. Each call creates a new task and replaces the
     * getDealListTask reference.
     */
    private void query(Params params) {
        JiaoYiJiLuJsonBuilder jsonBuilder = new JiaoYiJiLuJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        jsonBuilder.setParams(params);
        // The loading message is empty and no progress dialog is shown; the failure text is
        // "获取交易记录失败".
        getDealListTask = new GetDealListTask(this, "", "获取交易记录失败");
        getDealListTask.showProgressDialog(false);
        getDealListTask.execute(jsonBuilder);
    }

    @Override
    public void onRefresh() {
        Log.i("MyListView_V2", "onRefresh");
        query(mDialog.getParams());
    }

    @Override
    public void handleDataSet() {

    }

    /**
     * Static, so it only sees the list passed in. Each call inflates item_deal only when there is
     * no recycled view and looks up the four TextViews every time.
     */
    public static class DealAdapter extends ArrayListAdapter<Deal> {
        public DealAdapter(Activity context, ArrayList<Deal> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Deal deal = mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_deal, null);
            }
            TextView typeTv = (TextView) convertView.findViewById(R.id.typeTv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            TextView weightTv = (TextView) convertView.findViewById(R.id.weightTv);
            // getDate() must not be null here; the task always sets a date and uses a fixed
            // fallback when the server gives none.
            dateTv.setText(deal.getDate().toString());
            typeTv.setText(deal.getTradTypNam());
            nameTv.setText(deal.getProductName());
            // Weight and unit are joined with no separator; for example, weight 12.5 with unit
            // "kg" shows "12.5kg".
            weightTv.setText(deal.getWeight() + deal.getTxnUnit());
            return convertView;
        }
    }

    /**
     * An inner class, so its result handling writes directly to the activity's listView, itemList,
     * list and mDialog.
     */
    public class GetDealListTask extends LoadingTask<JiaoYiJiLuJsonBuilder, String> {
        public GetDealListTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
            showProgressDialog(false);
        }

        @Override
        protected String doInBackground(JiaoYiJiLuJsonBuilder... params) {
            String result = "";
            try {

                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                SaleListActivity.this.handler.sendEmptyMessage(0);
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
            MyJsonObject myJsonObject = new MyJsonObject(result, SaleListActivity.this);
            // Cleared even when the request failed or the new dataset is empty, so the list view
            // never gets the previous page again.
            itemList.clear();
            if (myJsonObject.isSuccess()) {
                JSONArray jsonArray = myJsonObject.getDataSet();
                // The total record count is handed to the list view, read with an empty-string
                // argument.
                listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            Deal deal = new Deal();

                            // A missing or empty traddat gets a fixed fallback date, so the date
                            // column and later sorting always have a value.
                            if (item.optString("traddat", "").equals("")) {
                                deal.setDate("2014-07-06");
                            } else {
                                deal.setDate(item.optString("traddat", ""));
                            }
                            deal.setTradTypNam(item.optString("tradtypnam", ""));
                            deal.setProductID(item.optString("productid", ""));
                            deal.setProductName(item.optString("productnam", ""));
                            // A missing weight becomes 0 and a missing tradtyp becomes -1.
                            // optString with no default gives "" for a missing txnunit.
                            deal.setWeight((float) item.optDouble("txnwight", 0));
                            deal.setType(item.optInt("tradtyp", -1));
                            deal.setTxnUnit(item.optString("txnunit"));
                            itemList.add(deal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("nongshangtong", "size: " + itemList.size());
                    // The dialog receives only this response's deals, and only when the dataset is
                    // not empty.
                    mDialog.attachData2View(itemList);
                }
            }
            // Runs even when the request failed or returned nothing, in which case the list view
            // gets an empty itemList.
            listView.onAdapterDataChanged(itemList, false);
            // The sort is delayed by 100 ms, presumably to let onAdapterDataChanged first merge
            // the page into list. The list is sorted by the current Deal.sortType and the adapter
            // shows the new order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                     Collections.sort(list);
                     dealAdapter.notifyDataSetChanged();

                }
            }, 100);
        }
    }

}
