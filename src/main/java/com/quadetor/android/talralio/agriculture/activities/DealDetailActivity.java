/*
 * Shows the line items of one deal: a header with the product name and date of the Deal passed as
 * the intent extra "deal", and a list filled from a detail request. initData reads the extra and
 * creates the adapter over list; findViews then fills the header from that deal and starts
 * GetDealDetailTask. The task's successful result is parsed into Deal rows appended to list before
 * the adapter is notified. onRefresh does nothing, so the request runs once per findViews call.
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
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JiaoYiJiLuDetailJsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailActivity extends BaseActivity {
	/**
	 * Shared with detailAdapter; rows are only appended, never cleared, so a second run of the
	 * task would add its rows after the existing ones.
	 */
	private ArrayList<Deal> list = new ArrayList<Deal>();
	private DealDetailAdapter detailAdapter;
	private ListView listView;
	private Deal deal;
	private TextView nameTextView, dateTextView;
	private GetDealDetailTask getDealDetailTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_deal_detail);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("交易详情", true);
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
	}

	@Override
	protected void initData() {
		// findViews uses deal without a null check, both for the header and for building the
		// request, so the extra has to be present and initData has to run first.
		deal = (Deal) getIntent().getSerializableExtra("deal");
		detailAdapter = new DealDetailAdapter(this, list);
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(detailAdapter);
		nameTextView = (TextView) findViewById(R.id.nameTv);
		dateTextView = (TextView) findViewById(R.id.dateTv);
		nameTextView.setText(deal.getProductName());
		dateTextView.setText(deal.getDate());

		// The request is built from the deal received in the intent.
		JiaoYiJiLuDetailJsonBuilder jsonBuilder = new JiaoYiJiLuDetailJsonBuilder(deal);
		getDealDetailTask = new GetDealDetailTask(this, "加载中", "获取交易明细失败");
		getDealDetailTask.execute(jsonBuilder);

	}

	@Override
	protected void attachListeners() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	class DealDetailAdapter extends ArrayListAdapter<Deal> {

		public DealDetailAdapter(Activity context, ArrayList<Deal> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Deal deal = mList.get(position);
			// A recycled row view is reused as is; every field is set again below, so no old text
			// remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_deal_detail, null);
			}

			TextView customerNameTv = (TextView) convertView.findViewById(R.id.customerNameTv);
			TextView dealNoTv = (TextView) convertView.findViewById(R.id.dealNoTv);
			TextView weightTv = (TextView) convertView.findViewById(R.id.weightTv);
			TextView priceTv = (TextView) convertView.findViewById(R.id.priceTv);

			customerNameTv.setText(deal.getCustomerName());
			dealNoTv.setText(deal.getDealNo());
			// Weight and unit are joined with no space: a weight of 12.5 with unit kg shows as
			// "12.5kg", and a price of 3.0 as "3.0元/kg".
			weightTv.setText(deal.getWeight() + deal.getTxnUnit());
			priceTv.setText(deal.getPrice() + "元/" + deal.getTxnUnit());
			return convertView;
		}

	}

	class GetDealDetailTask extends LoadingTask<JiaoYiJiLuDetailJsonBuilder, String> {

		public GetDealDetailTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(JiaoYiJiLuDetailJsonBuilder... params) {
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				// Only a connect timeout notifies the activity's handler; every caught failure
				// cancels the task and returns the empty string.
				DealDetailActivity.this.handler.sendEmptyMessage(0);
				cancel(true);
				e.printStackTrace();
			} catch (org.apache.http.client.ClientProtocolException e) {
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
			MyJsonObject myJsonObject = new MyJsonObject(result, DealDetailActivity.this);
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				// On an unsuccessful response or an empty data set, list stays unchanged and the
				// adapter is not notified.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							Deal deal = new Deal();
							deal.setDealNo(item.optString("orderid", ""));
							deal.setCustomerName(item.optString("customnam", ""));
							// Numeric fields fall back to 0 when missing or not numeric, and are
							// narrowed from double to float.
							deal.setPrice((float) item.optDouble("unitpric", 0d));
							deal.setWeight((float) item.optDouble("txnwight", 0d));
							// optString without a default gives the empty string for a missing
							// unit, so the unit just disappears from the weight and price text.
							deal.setTxnUnit(item.optString("txnunit"));
							deal.setTotalAmount((float) item.optDouble("txnamount", 0d));
							list.add(deal);
						} catch (JSONException e) {
							// A malformed element is skipped; the rest are still added.
							e.printStackTrace();
						}
					}
					// Notified once after all rows are appended, not per row.
					detailAdapter.notifyDataSetChanged();
				}
			}
		}

	}

}
