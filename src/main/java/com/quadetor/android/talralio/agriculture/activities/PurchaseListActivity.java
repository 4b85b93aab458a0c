/*
 * Lists purchase records page by page and lets the user filter and sort them. findViews starts a
 * first load with trade type "0". Later loads come either from the DealSelector dialog, which the
 * action bar's "查询" text opens, or from the list view's refresh callback. Every load goes through
 * query, which builds a request from the list view's current page and runs GetDealListTask. That
 * task posts in the background, turns the reply into Deal objects, passes them to the list view
 * and the dialog, and then sorts the shared list. Tapping a column header re-sorts that list by
 * changing the static Deal.sortType. findViews and onRefresh rely on dealAdapter and mDialog,
 * which initData creates.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Context;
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
 * 收购记录查询（交易信息查询）
 */
public class PurchaseListActivity extends BaseActivity implements
		MyListView_V2.OnRefreshListener {
	/**
	 * Paged list view whose current page and page size feed every request built in query; it
	 * receives each loaded page through onAdapterDataChanged.
	 */
	private MyListView_V2<Deal> listView;
	private TextView date;
	private TextView type;
	private TextView name;
	private TextView weight;

	private DealAdapter dealAdapter;
	/**
	 * Backing list shared by dealAdapter and listView, so sorting it in place reorders the rows on
	 * screen once the adapter is notified.
	 */
	private ArrayList<Deal> list = new ArrayList<Deal>();
	/**
	 * Only the most recent task is kept; each call to query replaces it with a new instance.
	 */
	private GetDealListTask getDealListTask;
	private DealSelector mDialog;

	private ProductSelector productSelector;

	private Map<String, List<Deal>> map = new HashMap<String, List<Deal>>();

	/**
	 * Buffer for the deals parsed from one response, reused by every load.
	 */
	private ArrayList<Deal> itemList = new ArrayList<Deal>();
	private int count = 0;

	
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
		setActionBarLayout("收购记录", true);
	}

	@Override
	protected void setActionBarLayout(String content, boolean flag) {
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.layout_actionbar_deal, null);
			TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
			back_ll = (LinearLayout) v.findViewById(R.id.left_back);

			TextView rightTv = (TextView) v.findViewById(R.id.right_title);
			rightTv.setText("查询");
			// mDialog is created in initData, so this listener expects initData to have run before
			// the text is tapped.
			rightTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.show();
					
				}
			});

			tView.setText(content + "");
			// Only flag decides whether the back area is shown; its click listener is attached
			// either way.
			if (flag){
				back_ll.setVisibility(View.VISIBLE);
			}
			back_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(v, layout);
		}
	}

	/**
	 * Each header maps to a sort key: date 2, type 3, product name 0, weight 1. A header only
	 * re-sorts when its key differs from the current one and the list has rows. Tapping the same
	 * header twice therefore does not reverse the order, and a tap on an empty list leaves
	 * sortType unchanged. For example, with sortType 2 a tap on the weight header sets it to 1,
	 * sorts list and notifies the adapter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_date:
				if (Deal.sortType != 2) {
					if (list != null && list.size()>0) {
						Deal.sortType = 2;
						Collections.sort(list);
						dealAdapter.notifyDataSetChanged();
						Log.i("sort", "日期排序 over");
					}
				}
				break;
			case R.id.title_type:
				if (Deal.sortType != 3) {
					if (list != null && list.size()>0){
						Deal.sortType = 3;
						Collections.sort(list);
						dealAdapter.notifyDataSetChanged();
					}

				}
				break;
			case R.id.title_product_name:
				if (Deal.sortType != 0) {
					if (list != null && list.size()>0){
						Deal.sortType = 0;
						Collections.sort(list);
						dealAdapter.notifyDataSetChanged();
					}

				}
				break;
			case R.id.title_weight:
				if (Deal.sortType != 1) {
					if (list != null && list.size()>0){
						Deal.sortType = 1;
						Collections.sort(list);
						dealAdapter.notifyDataSetChanged();
						Log.i("sort", "重量排序 over");
					}

				}
				break;

		default:
			break;
		}

	}

	@Override
	protected void initData() {
		
		// Date order is the starting key; because sortType is static, this also replaces any key
		// left behind by another screen.
		Deal.sortType = 2;
		dealAdapter = new DealAdapter(this, list);

		mDialog = new DealSelector(this);
		mDialog.setPurchase(true);
		// Called when the dialog submits; resetListView runs first, so query reads the list view's
		// page after the reset.
		mDialog.setmQuery(new IQuery() {

			@Override
			public void query(Params para) {
				listView.resetListView();
				PurchaseListActivity.this.query(para);
			}
		});

		// The product picker reports its choice to mDialog, and mDialog is given the picker in
		// turn.
		productSelector = new ProductSelector(this);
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
		// Needs dealAdapter from initData; listView gets the same list instance that the adapter
		// wraps.
		listView.setAdapterListData(dealAdapter, list);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows without a trade type name do not open; otherwise the Deal goes to
				// DealDetailActivity as a Serializable extra under "deal".
				if (list.get(position).getTradTypNam() != null && !list.get(position).getTradTypNam().equals("")) {
					Intent intent = new Intent(PurchaseListActivity.this,
							DealDetailActivity.class);
					intent.putExtra("deal", (Serializable) list.get(position));
					startActivity(intent);
				}
			}
		});
		// First load uses empty parameters narrowed to trade type "0".
		Params params = Params.getNullValue();
		params.setTradTyp("0");
		query(params);
	}

	@Override
	protected void attachListeners() {
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		name.setOnClickListener(this);
		weight.setOnClickListener(this);
	}

	/**
	 * Requests whichever page listView reports as current, with its page size and the given
	 * filter.
	 */
	private void query(Params params) {

		JiaoYiJiLuJsonBuilder jsonBuilder = new JiaoYiJiLuJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setParams(params);

		getDealListTask = new GetDealListTask(this, "", "获取交易记录失败");

		getDealListTask.showProgressDialog(false);
		getDealListTask.execute(jsonBuilder);
	}

	public class GetDealListTask extends
			LoadingTask<JiaoYiJiLuJsonBuilder, String> {

		public GetDealListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		/**
		 * Returns the server reply, or "" when the post throws one of the caught exceptions. In
		 * those cases the task is cancelled, and a timeout also sends message 0 to the activity's
		 * handler.
		 */
		@Override
		protected String doInBackground(JiaoYiJiLuJsonBuilder... params) {
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				PurchaseListActivity.this.handler.sendEmptyMessage(0);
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
					PurchaseListActivity.this);

			// itemList is reused for each page. It is cleared before the response is read, so on
			// failure the previous page's items are not passed on again.
			itemList.clear();
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				listView.setmTotalRecord(myJsonObject.getTotalRecord("")); // 总记录数

				if (jsonArray != null && jsonArray.length() > 0) {
					// A record that fails to parse is skipped, and the rest of the page is still
					// read.
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);

							Deal deal = new Deal();
							// 无交易日期时使用默认日期
							if (!(item.optString("traddat", "")).equals("")) {
								deal.setDate(item.optString("traddat", ""));
							} else {
								deal.setDate("2014-07-06");
							}
							deal.setTradTypNam(item.optString("tradtypnam", ""));
							deal.setProductID(item.optString("productid", ""));
							deal.setProductName(item.optString("productnam", ""));
							// Missing fields fall back to defaults: weight 0.0, trade type -1, and
							// empty strings for the text fields.
							deal.setWeight((float) item
									.optDouble("txnwight", 0.0));
							deal.setType(item.optInt("tradtyp", -1));
							deal.setTxnUnit(item.optString("txnunit"));
							itemList.add(deal);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					Log.i("nongshangtong", "size: " + itemList.size());
					// The dialog gets the page's deals only when the page has at least one record.
					mDialog.attachData2View(itemList);
				}
			}
			// Runs on every result, so a failed or empty reply still reaches the list view, with
			// an empty itemList.
			listView.onAdapterDataChanged(itemList, false);
			// The sort runs 100 ms after the list view takes the new page, on the UI thread, and
			// the adapter then shows the new order.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Collections.sort(list);
					dealAdapter.notifyDataSetChanged();
				}
			}, 100);
		}

	}

	/**
	 * Reloads with whatever parameters the dialog holds, so a refresh keeps the filter last chosen
	 * there.
	 */
	@Override
	public void onRefresh() {
		Log.i("MyListView_V2", "onRefresh");
		query(mDialog.getParams());
	}

	@Override
	public void handleDataSet() {
	}

	/**
	 * Row adapter for Deal; it reuses convertView when one is given but looks up its four text
	 * views on every call.
	 */
	public static class DealAdapter extends ArrayListAdapter<Deal> {

		public DealAdapter(Activity context, ArrayList<Deal> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Deal deal = mList.get(position);
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_deal, null);

			TextView typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			TextView weightTv = (TextView) convertView
					.findViewById(R.id.weightTv);
			
			
			dateTv.setText(deal.getDate().toString());
			typeTv.setText(deal.getTradTypNam());
			nameTv.setText(deal.getProductName());
			// Weight and unit are joined with no space, so weight 12.5 with unit "kg" shows
			// "12.5kg". A missing unit was read as "", which leaves "12.5".
			weightTv.setText(deal.getWeight() + deal.getTxnUnit());
			return convertView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
