/*
 * Shows the user's recharge records as a paged list with a filter dialog. findViews starts an
 * unfiltered query. The action bar's right title opens ChongzhiQuerySelector, whose callback
 * resets the list view and queries with the chosen Params. A pull-to-refresh from MyListView_V2
 * queries again with the dialog's current Params. Each query builds a ChongzhiQueryJsonBuilder
 * from the list view's current page and page size and runs a new GetChongzhiInfoListTask, which
 * posts it on a background thread and parses the returned rows into ChongzhiInfo items for the
 * list view.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.ChongzhiInfo;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.ChongzhiQueryJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.ChongzhiQuerySelector;
import com.quadetor.android.talralio.agriculture.view.IQuery;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongzhiQueryActivity extends BaseActivity implements MyListView_V2.OnRefreshListener{
	
	//list
	private ArrayList<ChongzhiInfo> list = new ArrayList<ChongzhiInfo>();
	/**
	 * Holds only the rows parsed from the latest response and is handed to the list view after
	 * each one; list, above, is the backing list that the adapter and the list view share.
	 */
	private ArrayList<ChongzhiInfo> itemList = new ArrayList<ChongzhiInfo>();
	private ChongzhiInfoAdapter chongzhiInfoAdapter;
	
	private int count = 0;
	/**
	 * Filter dialog, created in initData and read again by onRefresh, so a refresh sends the
	 * Params that getParams returns.
	 */
	private ChongzhiQuerySelector mDialog;

	//列表信息的 定义
	private TextView date,type,name,weight;
	private MyListView_V2<ChongzhiInfo> listView;//列表名
	
	private GetChongzhiInfoListTask getChongzhiInfoListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activitity_chongzhi_query);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("充值记录", true);
	}
	
	@Override
	protected void setActionBarLayout(String content, boolean flag) {//引用1个layout_actionbar_deal布局形成ActionBar
		// Nothing is built when mActionBar is null, so the bar keeps its default contents.
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.layout_actionbar_deal, null);
			TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);

			back_ll = (LinearLayout) v.findViewById(R.id.left_back);
			
			TextView rightTv = (TextView) v.findViewById(R.id.right_title);
			// The right-hand title opens the filter dialog, which only exists once initData has
			// run.
			rightTv.setText("查询");
			rightTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.show();
				}
			});
			
			tView.setText(content + "");
			// The back area is made visible only when flag is true, but the click listener below
			// is attached either way and finishes the activity.
			if (flag)
				back_ll.setVisibility(View.VISIBLE);

			
			back_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The custom view fills the whole bar, taking the place of the hidden home icon and
			// title.
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(v, layout);
			
		}
	}

	@Override
	protected void initData() {
		// Must run before findViews, which hands this adapter to the list view; onRefresh later
		// reads mDialog.
		chongzhiInfoAdapter = new ChongzhiInfoAdapter(this, list);
		mDialog = new ChongzhiQuerySelector(this);
		mDialog.setmQuery(new IQuery() {
			
			@Override
			public void query(Params para) {
				// The list view is reset before the filtered query, so paging for the new filter
				// starts from its reset state rather than from the previous result.
				listView.resetListView();
				ChongzhiQueryActivity.this.query(para);
			}
		});
	}

	@Override
	protected void findViews() {
		date = (TextView) findViewById(R.id.title_date);
		type = (TextView) findViewById(R.id.title_type);
		name = (TextView) findViewById(R.id.title_product_name);
		weight = (TextView) findViewById(R.id.title_weight);
		
		listView  = (MyListView_V2<ChongzhiInfo>) findViewById(R.id.listView);
		listView.setAdapterListData(chongzhiInfoAdapter, list);
		listView.setOnRefreshListener(this);
		
		// The initial load uses empty filter values. It happens here, once the list view exists,
		// because query reads the page and page size from it.
		query(Params.getNullValue());
	}
	
	@Override
	protected void attachListeners() {
		// The four column headers send their clicks to this activity as listener.
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		name.setOnClickListener(this);
		weight.setOnClickListener(this);
	}

	private void query(Params params) {
		// Page number and size are read from the list view at call time, so they follow whatever
		// page state it holds when the query starts.
		ChongzhiQueryJsonBuilder jsonBuilder = new ChongzhiQueryJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setParams(params);
		// A new task is built for every query; the empty loading text together with
		// showProgressDialog(false) keeps the progress dialog off, and the second string is the
		// failure message.
		getChongzhiInfoListTask = new GetChongzhiInfoListTask(this, "", "获取交易记录失败");
		getChongzhiInfoListTask.showProgressDialog(false);
		getChongzhiInfoListTask.execute(jsonBuilder);
	}

	@Override
	public void onRefresh() {
		Log.i("MyListView_V2", "onRefresh");
		query(mDialog.getParams());		
	}
	
	public static class ChongzhiInfoAdapter extends ArrayListAdapter<ChongzhiInfo>{


		public ChongzhiInfoAdapter(Activity context,
				ArrayList<ChongzhiInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout is inflated only when no recycled view is given; the four fields are
			// looked up and bound on every call.
			ChongzhiInfo info = mList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_chongzhi_info, null);
			}
			
			TextView moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
			TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			TextView feeTv = (TextView) convertView.findViewById(R.id.feeTv);
			TextView cardNoTv = (TextView) convertView.findViewById(R.id.cardNoTv);
			
			dateTv.setText(info.getDate().toString());
			moneyTv.setText(info.getMoney());
			feeTv.setText(info.getFee());
			cardNoTv.setText(info.getCardNo());
			
			return convertView;
		}
	}

	@Override
	public void handleDataSet() {

	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}
	
	
	public class GetChongzhiInfoListTask extends LoadingTask<ChongzhiQueryJsonBuilder, String>{

		public GetChongzhiInfoListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(ChongzhiQueryJsonBuilder... params) {
			String result = "";
			try {
				// On any of the caught failures the task cancels itself and returns the empty
				// string; a connect timeout also posts message 0 to the activity's handler first.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				ChongzhiQueryActivity.this.handler.sendEmptyMessage(0);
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
			MyJsonObject myJsonObject = new MyJsonObject(result,
					ChongzhiQueryActivity.this);
			if (myJsonObject.isSuccess()) {
				
				JSONArray jsonArray = myJsonObject.getDataSet();
				// itemList is cleared only on a successful response, and the total record count is
				// updated before the rows are parsed.
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							ChongzhiInfo info = new ChongzhiInfo();
							// act_dat wins when present. traddat, or the fixed fallback when
							// traddat is missing or empty, only survives if act_dat is absent,
							// because the next assignment overwrites the date and uses the current
							// value as its default.
							if(item.optString("traddat","").equals("")){
								info.setDate("2014-07-06");
							}else{
								info.setDate(item.optString("traddat",""));
							}
							info.setDate(item.optString("act_dat", info.getDate()));
							info.setMoney(item.optString("txn_amt", ""));
							info.setFee(item.optString("pro_amt",""));
							
							// Card numbers are masked to "**" plus their last four characters,
							// e.g. "6222000012345678" becomes "**5678"; a missing or empty value
							// gives an empty string.
							String cardnoStr = item.optString("joint_act_no");
							if(cardnoStr !=null && !cardnoStr.equals("")){
								info.setCardNo("**" + cardnoStr.substring(cardnoStr.length() - 4, cardnoStr.length()));
							}else{
								info.setCardNo("");
							}
							
							itemList.add(info);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Log.i("nongshangtong", "size: " + itemList.size());
				}
			}
			// Called on both paths, so the list view is notified even after a failed response; in
			// that case itemList is passed without being cleared.
			listView.onAdapterDataChanged(itemList, false);
		}
	}
}
