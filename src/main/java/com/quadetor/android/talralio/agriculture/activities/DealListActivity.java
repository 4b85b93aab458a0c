/*
 * Shows the user's trade records in a paged, pull-to-refresh list whose column headers re-sort the
 * rows already loaded. findViews fires the first query with empty filters. Later queries come
 * either from the DealSelector dialog, which first resets the list view, or from a refresh, which
 * reuses the dialog's current filters. Each query runs a GetDealListTask that posts a
 * JiaoYiJiLuJsonBuilder for the list view's current page, parses the reply into Deal objects and
 * hands them to the list view. The list view shares the same row list as DealAdapter. Sorting goes
 * through the static Deal.sortType, so the chosen mode is shared by every Deal sort in the
 * process.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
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

/**
 * 交易记录
 */
public class DealListActivity extends BaseActivity implements MyListView_V2.OnRefreshListener {

	private TextView date, type, name, weight;
	/**
	 * Rows shown by the adapter; the same instance is given to the list view in findViews, so both
	 * see every change to it.
	 */
	private ArrayList<Deal> list = new ArrayList<Deal>();
	private Map<String, List<Deal>> map = new HashMap<String, List<Deal>>();
	private DealAdapter dealAdapter;
	private MyListView_V2<Deal> listView;
	private GetDealListTask getDealListTask;
	/**
	 * Holds only the page parsed from the latest reply; it is cleared at the start of each parse.
	 */
	private ArrayList<Deal> itemList = new ArrayList<Deal>();
	private int count = 0;
	/**
	 * Filter dialog; its Params feed both filtered queries and refreshes.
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
		setActionBarLayout("交易记录", true);
	}

	/**
	 * Replaces the title bar with a custom layout: the right-hand text opens the filter dialog and
	 * the left back area closes the activity. The back area is only made visible when flag is
	 * true, but its click listener is set either way. Nothing is changed when there is no action
	 * bar.
	 */
	@Override
	protected void setActionBarLayout(String content, boolean flag) {
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 获取自定义的布局文件
			View v = inflater.inflate(R.layout.layout_actionbar_deal, null);
			TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
			back_ll = (LinearLayout) v.findViewById(R.id.left_back);
			TextView rightTv = (TextView) v.findViewById(R.id.right_title);
			rightTv.setText("查询");
			rightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mDialog is created in initData, so this relies on initData having run before
					// the first tap.
					mDialog.show();
				}
			});
			tView.setText(content + "");
			if (flag) {
				back_ll.setVisibility(View.VISIBLE);
			}
			back_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			// 自定义的布局加到actionbar中
			mActionBar.setCustomView(v, layout);
		}
	}

	@Override
	public void onClick(View v) {
		// Each header sets its own sort mode and re-sorts in place: date 2, type 3, product name
		// 0, weight 1. A tap on the header whose mode is already in use, or a tap while there are
		// no rows, does nothing.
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
		}
	}

	@Override
	protected void initData() {
		// Date order (mode 2) is the starting mode each time the screen is set up.
		Deal.sortType = 2;
		dealAdapter = new DealAdapter(this, list);
		mDialog = new DealSelector(this);
		mDialog.setmQuery(new IQuery() {
			@Override
			public void query(Params para) {
				// Resetting before querying keeps rows from an earlier filter from mixing with the
				// new results.
				listView.resetListView();
				DealListActivity.this.query(para);
			}
		});

		// 产品
		productSelector = new ProductSelector(DealListActivity.this);
		// The dialog is registered as the product picker's listener, and the picker is then
		// attached to the dialog, so the two are linked both ways.
		productSelector.setmListener(mDialog);

		mDialog.setProductSelector(productSelector);
	}

	@Override
	protected void findViews() {

		date = (TextView) findViewById(R.id.title_date);
		type = (TextView) findViewById(R.id.title_type);
		name = (TextView) findViewById(R.id.title_product_name);
		weight = (TextView) findViewById(R.id.title_weight);
		listView = (MyListView_V2<Deal>) findViewById(R.id.listView);
		// dealAdapter comes from initData, which must have run before this line.
		listView.setAdapterListData(dealAdapter, list);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with a null or empty trade type name open nothing; otherwise the row's Deal
				// is passed to DealDetailActivity as a Serializable extra under "deal".
				if (list.get(position).getTradTypNam() != null
						&& !list.get(position).getTradTypNam().equals("")) {
					Intent intent = new Intent(DealListActivity.this,
							DealDetailActivity.class);
					intent.putExtra("deal", (Serializable) list.get(position));
					startActivity(intent);
				}
			}
		});
		// The first load uses empty filter values.
		query(Params.getNullValue());
	}

	@Override
	protected void attachListeners() {
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		name.setOnClickListener(this);
		weight.setOnClickListener(this);
	}

	/**
	 * Page number and page size are read from the list view, so the same method serves the first
	 * load, filtered loads and refreshes. The progress dialog is kept off and only a failure
	 * message is given.
	 */
	private void query(Params params) {
		JiaoYiJiLuJsonBuilder jsonBuilder = new JiaoYiJiLuJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setParams(params);
		getDealListTask = new GetDealListTask(DealListActivity.this, "",
				"获取交易记录失败");
		getDealListTask.showProgressDialog(false);
		getDealListTask.execute(jsonBuilder);
	}

	@Override
	public void onRefresh() {
		Log.i("MyListView_V2", "onRefresh");
		// A refresh keeps whatever filters the dialog currently holds.
		query(mDialog.getParams());
	}

	public static class DealAdapter extends ArrayListAdapter<Deal> {

		public DealAdapter(Activity context, ArrayList<Deal> list) {
			super(context, list);

		}

		/**
		 * A recycled row view is reused, but its four text views are looked up again on each call.
		 * The weight text is the number followed directly by the unit, e.g. weight 12.5 and unit
		 * "kg" give "12.5kg".
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Deal deal = mList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_deal, null);
			}
			TextView typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			TextView weightTv = (TextView) convertView
					.findViewById(R.id.weightTv);
			dateTv.setText(deal.getDate().toString());
			typeTv.setText(deal.getTradTypNam());
			nameTv.setText(deal.getProductName());
			weightTv.setText(deal.getWeight() + deal.getTxnUnit());
			return convertView;
		}

	}

	@Override
	public void handleDataSet() {

	}

	public class GetDealListTask extends
			LoadingTask<JiaoYiJiLuJsonBuilder, String> {

		public GetDealListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			this.showProgressDialog(false);
		}

		@Override
		protected String doInBackground(JiaoYiJiLuJsonBuilder... params) {
			// Stays empty if the post fails, so doStuffWithResult then receives an empty string.
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// Every caught exception cancels the task; only a connect timeout also sends
				// message 0 to the inherited handler.
				handler.sendEmptyMessage(0);
				this.cancel(true);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (IOException e) {
				this.cancel(true);
				e.printStackTrace();
			} catch (JSONException e) {
				this.cancel(true);
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject myJsonObject = new MyJsonObject(result,
					DealListActivity.this);
			// Cleared first so that itemList carries only this reply's rows.
			itemList.clear();
			if (myJsonObject.isSuccess()) {// 数据获取成功
				JSONArray jsonArray = myJsonObject.getDataSet();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject;
						try {
							jsonObject = jsonArray.getJSONObject(j);
							Deal deal = new Deal();
							// A missing or empty traddat is replaced by a fixed default date.
							if (jsonObject.optString("traddat", "").equals("")) {
								deal.setDate("2014-07-06");
							} else {
								deal.setDate(jsonObject
										.optString("traddat", ""));
							}
							deal.setTradTypNam(jsonObject.optString("tradtypnam",
									""));
							deal.setProductID(jsonObject.optString("productid",
									""));
							deal.setProductName(jsonObject.optString("productnam",
									""));
							// Defaults: weight 0 when txnwight is absent, and type -1 when tradtyp
							// is absent.
							deal.setWeight((float) jsonObject.optDouble(
									"txnwight", 0));
							deal.setType(jsonObject.optInt("tradtyp",
									-1));
							deal.setTxnUnit(jsonObject.optString("txnunit"));
							itemList.add(deal);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					Log.i("nongshangtong", "size: " + itemList.size());
					// The dialog only receives data when this reply held at least one element.
					mDialog.attachData2View(itemList);

				}

			}
			// Runs even when the response failed, passing the empty or partly filled itemList.
			listView.onAdapterDataChanged(itemList, false);

			Handler sortHandler = new Handler();
			// The sort runs 100 ms later so it follows the list view's merge of the new page; the
			// adapter then shows the new order.
			sortHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延时100ms后按当前排序方式排序
					Collections.sort(list);
					dealAdapter.notifyDataSetChanged();

				}
			}, 100);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
