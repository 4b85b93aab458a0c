/*
 * Shows the products in one order and starts settlement for it. The launching screen must pass a
 * PaymentInfo under "data". initData sets its trade and pay types to "0", and findViews fetches
 * the order's rows by its order id with GetOrderInfoTask. Each parsed row is appended to list, and
 * a message to mHandler redraws the adapter and stops the refresh indicator. The settle button
 * attaches list to the PaymentInfo, opens ProductJieSuanActivity with it and closes the order
 * screen if one is registered.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.MyOrdrActivity;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetMyOrderInfoJsonBudilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 *
 */
public class MyOrderDetailActivity extends BaseActivity {

    private MyListView_V2<Vegetables> listView;
    private ArrayList<Vegetables> list = new ArrayList<Vegetables>();
    private Button settleBtn;
    private GetOrderInfoTask getOrderInfoTask;
    private MyAdapter myAdapter;
    private  String customerName;
    private boolean isYes = true;
    private TxnActionJsonBuilder.PaymentInfo mPaymentInfo;
    double totalMoney = 0;
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a "data" extra this is null and the next line throws, so every launcher must
        // supply it.
        mPaymentInfo = (TxnActionJsonBuilder.PaymentInfo) getIntent().getSerializableExtra("data");
        // Both types start at "0"; the trade type is later overwritten by each parsed row.
        mPaymentInfo.setTradTyp("0");
        mPaymentInfo.setPayTyp("0");
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_my_ordr_detail);
    }

    @Override
    protected void findViews() {
        super.findViews();
        listView = (MyListView_V2<Vegetables>) findViewById(R.id.list_myorder);
        listView.setOnRefreshListener(this);
        settleBtn = (Button) findViewById(R.id.button1);
        // List contents are attached when the button is pressed, so rows that have not arrived yet
        // are not included.
        settleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyOrderDetailActivity.this, ProductJieSuanActivity.class);
                intent.putExtra("data", mPaymentInfo);
                mPaymentInfo.setList(list);
                startActivity(intent);
                // The order screen's reference is cleared once it is destroyed.
                if (MyOrdrActivity.INSTANCE != null)
                    MyOrdrActivity.INSTANCE.finish();
            }
        });
        // The fetch starts here, before myAdapter exists; the adapter is created a few lines below
        // in the same call.
        GetMyOrderInfoJsonBudilder jsonBudilder = new GetMyOrderInfoJsonBudilder(mPaymentInfo.getOrderID());

        getOrderInfoTask = new GetOrderInfoTask(this, "加载中", "获取订单信息");
        getOrderInfoTask.execute(jsonBudilder);

        myAdapter = new MyAdapter(MyOrderDetailActivity.this, list);
        // The adapter and the list view share the same list object, so rows appended by the task
        // appear after notifyDataSetChanged.
        listView.setAdapterListData(myAdapter, list);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("订单详情", true);

    }

    /**
     * Every message, whatever its what value, redraws the list and ends the refresh indicator; the
     * task sends one message per row.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            myAdapter.notifyDataSetChanged();
            listView.finishRefreshing();
        }

    };

    @Override
    public void onRefresh() {
    }

    @Override
    public void handleDataSet() {
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    protected void attachListeners() {

        super.attachListeners();
    }

    class GetOrderInfoTask extends LoadingTask<GetMyOrderInfoJsonBudilder, String> {

        public GetOrderInfoTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
            // With current at 0, its starting value, the progress dialog is shown; any other value
            // calls showProgressDialog with false.
            if (current == 0) {
                showProgressDialog(true);
            } else {
                showProgressDialog(false);
            }
        }

        @Override
        protected String doInBackground(GetMyOrderInfoJsonBudilder... params) {
            // Empty on failure. The task is cancelled, and a connect timeout also posts message 0
            // to the handler.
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
            MyJsonObject myJsonObject = new MyJsonObject(result, MyOrderDetailActivity.this);
            if (myJsonObject.isSuccess()) {

                JSONArray jsonArray = myJsonObject.getDataSet();

                if (jsonArray != null && jsonArray.length() > 0) {// 返回不为空
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Vegetables vegetables = new Vegetables();

                            vegetables.setName(jsonObject.optString("product_nam"));
                            // mount and units_pric are parsed only when non-empty, because
                            // optString returns "" for a missing key and Double.valueOf would
                            // throw on that. Otherwise the Vegetables defaults stay.
                            if (!jsonObject.optString("mount").equals("")) {
                                vegetables.setSumMoney(Double.valueOf(jsonObject.optString("mount")));
                            }
                            vegetables.setNumWeight(jsonObject.optString("stor_unt"));
                            if (!jsonObject.optString("units_pric").equals("")) {
                                vegetables.setOneMoney(Double.valueOf(jsonObject.optString("units_pric")));
                            }
                            vegetables.setProductID(jsonObject.optString("product_id"));
                            vegetables.setNorm(jsonObject.optString("unitnam"));
                            vegetables.setDateStr(jsonObject.optString("trad_dat"));
                            vegetables.setOrderId(jsonObject.optString("order_id"));
                            vegetables.setMeasUnits(jsonObject.optString("meas_units"));
                            // Each row overwrites the payment's trade type, so the last row wins:
                            // rows with tradtyp "1" then "2" leave it at "2".
                            mPaymentInfo.setTradTyp(jsonObject.optString("tradtyp"));
                            list.add(vegetables);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        } catch (NullPointerException e) {

                            e.printStackTrace();
                        }
                        // Sent once per row rather than once per reply, so five rows give five
                        // redraws.
                        mHandler.sendEmptyMessage(0);
                    }

                }
            }
        }
    }

    class MyAdapter extends ArrayListAdapter<Vegetables> {

        public MyAdapter(Activity context, ArrayList<Vegetables> list) {
            super(context, list);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_myordr_detail, null);

            }
            TextView proNameTv = (TextView) convertView.findViewById(R.id.product_name);
            proNameTv.setText(mList.get(position).getName().toString());
            TextView numTv = (TextView) convertView.findViewById(R.id.product_weight);
            // Concatenating with "" turns the value into text; for the double price on the next
            // line, 3.5 shows as "3.5".
            numTv.setText(mList.get(position).getNumWeight() + "");
            TextView proOneMonyTv = (TextView) convertView.findViewById(R.id.product_price);
            proOneMonyTv.setText(mList.get(position).getOneMoney() + "");
            TextView sumMoneyTv = (TextView) convertView.findViewById(R.id.product_unit);
            // The unit text view shows the row's norm.
            sumMoneyTv.setText(mList.get(position).getNorm());
            TextView dateTv = (TextView) convertView.findViewById(R.id.date);
            // Prefixing "" turns a null date into the text "null".
            dateTv.setText("" + mList.get(position).getDateStr());

            return convertView;
        }

    }
}
