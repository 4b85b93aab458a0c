/*
 * Shows the individual transactions behind one account-record row. initData reads the Bill passed
 * under "data" and creates the adapter over list. findViews attaches that adapter and sends a
 * ZhangMuJiLuDetailJsonBuilder built from the Bill in GetBillDetailTask. On success the response
 * entries become Bills appended to list, and the adapter is notified so each row shows customer,
 * deal number and amount. initData must run before findViews, which uses both the Bill and the
 * adapter.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.ZhangMuJiLuDetailJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.StringUtil;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  账目明细
 */
public class BillListDetailActivity extends BaseActivity
{
    private ListView listView;
    /**
     * The row tapped in BillListActivity, received as a Serializable extra.
     */
    private Bill bill;
    private BillDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; only the task's result handler adds to it.
     */
    private ArrayList<Bill> list = new ArrayList<Bill>();
    private GetBillDetailTask getBillDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bill_list_detail);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("账目详情", true);
    }

	@Override
	protected void onViewClick(View v) {
        super.onViewClick(v);
    }

    @Override
    protected void initData()
    {
        bill = (Bill) getIntent().getSerializableExtra("data");
        adapter = new BillDetailAdapter(this, list);
    }

	@Override
	protected void findViews()
    {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // The request is built from the whole Bill passed in, not from any paging state.
        ZhangMuJiLuDetailJsonBuilder jsonBuilder = new ZhangMuJiLuDetailJsonBuilder(bill);

        // Unlike the list screen, this task shows 加载中 while it runs.
        getBillDetailTask = new GetBillDetailTask(this,"加载中","获取交易明细失败");
        getBillDetailTask.execute(jsonBuilder);
	}

    @Override
    protected void attachListeners()
    {

    }

    class BillDetailAdapter extends ArrayListAdapter<Bill>
    {

        public BillDetailAdapter(Activity context, ArrayList<Bill> list)
        {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Views are recycled; all three fields are rewritten each time so no stale text
                // stays.
                convertView = mInflater.inflate(R.layout.item_bill_detail, null);
            }

            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            TextView dealNoTv = (TextView) convertView.findViewById(R.id.dealNoTv);
            TextView moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);

            nameTv.setText(mList.get(position).getCustomer());
            dealNoTv.setText(mList.get(position).getDealNo());
            // The amount gets 元 appended before StringUtil.fromHtml formats it with the fixed
            // "00a0ea" argument, e.g. 12.5 becomes "12.5元".
            moneyTv.setText(StringUtil.fromHtml("00a0ea","", mList.get(position).getTxnAmt() + "元",
                    null));

            return convertView;
        }
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void handleDataSet()
    {

    }

    class GetBillDetailTask extends LoadingTask<ZhangMuJiLuDetailJsonBuilder,String>
    {

        public GetBillDetailTask(Activity activity, String loadingMsg, String failMsg)
        {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(ZhangMuJiLuDetailJsonBuilder... params)
        {
            String result = "";
            try
            {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e)
            {
                // Only a connect timeout also sends message 0 to the inherited handler before
                // cancelling; the other failures just cancel and return "".
                BillListDetailActivity.this.handler.sendEmptyMessage(0);
                cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                cancel(true);
                e.printStackTrace();
            } catch (IOException e)
            {
                cancel(true);
                e.printStackTrace();
            } catch (JSONException e)
            {
                cancel(true);
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void doStuffWithResult(String result)
        {
            MyJsonObject myJsonObject = new MyJsonObject(result,BillListDetailActivity.this);
            if (myJsonObject.isSuccess())
            {
                JSONArray jsonArray = myJsonObject.getDataSet();
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            JSONObject item = jsonArray.getJSONObject(i);
                            Bill bill = new Bill();
                            // This response uses other keys than the list screen (orderid,
                            // customnam, paymode, txnamount); missing ones fall back to "" or 0.
                            bill.setDealNo(item.optString("orderid",""));
                            bill.setCustomer(item.optString("customnam",""));
                            bill.setPayMode(item.optString("paymode",""));
                            bill.setTxnAmt((float) item.optDouble("txnamount",0.00));
                            // Entries are appended without clearing list; findViews starts a
                            // single task, so one response fills it.
                            list.add(bill);
                        } catch (JSONException e)
                        {
                            // A malformed entry is skipped and the others are still added.
                            e.printStackTrace();
                        }
                    }
                }
                // Notified once after the loop, and only when the response reports success.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
