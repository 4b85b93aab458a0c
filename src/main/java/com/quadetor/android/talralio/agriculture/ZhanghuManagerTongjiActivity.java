/*
 * Shows account bill statistics for a date range in a paged list that the user can re-sort. The
 * start and end date fields default to a week-long window and each opens a date picker. The screen
 * queries as soon as its views are found, and again on each list refresh. query() posts the dates,
 * page and page size through GetAccountListTask. A successful response is parsed into Bill objects
 * in itemList and handed to the list view. handleDataSet() merges them into list, the one list
 * shared by the adapter and the list view. Tapping a column header re-sorts that shared list in
 * place.
 */
package com.quadetor.android.talralio.agriculture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.BindBankCardActivity;
import com.quadetor.android.talralio.agriculture.activities.InMoneyActivity;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountTongjiInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanghuManagerTongjiActivity extends BaseActivity{
	private TextView startDate,endDate;
	private MyListView_V2<Bill> listView;
	private Map<String, List<Bill>> map = new HashMap<String, List<Bill>>();
	/**
	 * Backing list shared by billAdapter and listView; every sort and merge changes this instance,
	 * and the adapter is then notified.
	 */
	private ArrayList<Bill> list = new ArrayList<Bill>();
	private BillAdapter billAdapter;
	/**
	 * Holds only the bills parsed from the latest response; handleDataSet() appends them to list.
	 */
	private ArrayList<Bill> itemList = new ArrayList<Bill>();
	private int count = 0;
	/**
	 * Filled from the response's action node with the account number and balance.
	 */
	private Bill.Account account = new Bill.Account();
	private TextView title_date,title_money,title_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		// Bill.sortType is static and shared by every Bill list, so it is reset here to SORT_DATE, the
		// order used by the date header, whenever this screen starts.
		Bill.sortType=Bill.SORT_DATE;
	}
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_zhanghu_manager_tongji);
	}
	@Override
	protected void findViews() {
		super.findViews();
		startDate = (TextView) findViewById(R.id.start_date);
		endDate = (TextView) findViewById(R.id.end_date);
		// default range: from 8 days ago to yesterday
		Calendar startCal = Calendar.getInstance();
		startCal.add(Calendar.DAY_OF_MONTH, -8);
		Calendar endCal = Calendar.getInstance();
		endCal.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar.MONTH is zero-based, hence the +1; nothing is zero-padded, so month index 2
		// with day 5 shows as year-3-5.
		startDate.setText(startCal.get(Calendar.YEAR)+"-"+(startCal.get(Calendar.MONTH)+1)+"-"+startCal.get(Calendar.DAY_OF_MONTH));
		endDate.setText(endCal.get(Calendar.YEAR)+"-"+(endCal.get(Calendar.MONTH)+1)+"-"+endCal.get(Calendar.DAY_OF_MONTH));
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		// This id comes from a different R class, and onClick matches it through that same class.
		title_date = (TextView) findViewById(com.qd.demo.R.id.textView4);
		title_money = (TextView) findViewById(R.id.textView8);
		title_type = (TextView) findViewById(R.id.textView5);
		listView = (MyListView_V2<Bill>) findViewById(R.id.zhanghu_listview);
		// The adapter and the list view get the same list object, so in-place changes reach both.
		billAdapter = new BillAdapter(this, list);
		listView.setAdapterListData(billAdapter, list);
		listView.setOnRefreshListener(this);
		// The first query runs right away with the default dates.
		query();
	}
	@Override
	protected void attachListeners() {
		super.attachListeners();
		title_date.setOnClickListener(this);
		title_money.setOnClickListener(this);
		title_type.setOnClickListener(this);
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("账单统计", true);
	}
	
	@Override
	protected void setActionBarLayout(String content, boolean flag) {
		if(mActionBar != null){
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View v = li.inflate(R.layout.layout_actionbar_deal, null);
		TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
		back_ll = (LinearLayout) v.findViewById(R.id.left_back);
		TextView rightTv = (TextView) v.findViewById(R.id.right_title);
		rightTv.setText("查询");
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initAdapter();
				query();
			}
		});
		// The button is hidden, so its clear-and-query handler cannot run while it stays GONE.
		rightTv.setVisibility(View.GONE);
		tView.setText(content + "");
		if (flag) {
			back_ll.setVisibility(View.VISIBLE);
		}
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				ZhanghuManagerTongjiActivity.this.finish();
			}
		});	
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		mActionBar.setCustomView(v,layout);
		}
	}
	/**
	 * Empties all three collections before a fresh query, so old rows do not stay next to the new
	 * results.
	 */
	private void initAdapter() {
		 if (billAdapter != null) {
				itemList.clear();
				list.clear();
				map.clear();
				billAdapter.notifyDataSetChanged();
			}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case com.qd.demo.R.id.textView4:
			// Each header sorts only when that order is not already active and the list has items;
			// on an empty list sortType is left unchanged. The flag is set first, then the shared
			// list is sorted in place and redrawn.
			if(Bill.sortType!=Bill.SORT_DATE)
				if (list != null && list.size() > 0) {
					Bill.sortType=Bill.SORT_DATE;
					Collections.sort(list);
					billAdapter.notifyDataSetChanged();
				}
			break;
		case R.id.textView5:
			if(Bill.sortType!=Bill.SORT_TYPE)
				if (list != null && list.size() > 0) {
					Bill.sortType=Bill.SORT_TYPE;
					Collections.sort(list);
					billAdapter.notifyDataSetChanged();
				}
			break;
		case R.id.textView8:
			if(Bill.sortType!=Bill.SORT_MONEY)
				if (list != null && list.size() > 0) {
					Bill.sortType=Bill.SORT_MONEY;
					Collections.sort(list);
					billAdapter.notifyDataSetChanged();
				}
			break;
		case R.id.mng_inBtn:
			goToActivity(InMoneyActivity.class, true);
			break;
		case R.id.mng_outBtn:
			putGoNextActivity(BindBankCardActivity.class, true,1);
			break;
		case R.id.start_date:
			// Picking a date only updates the text field; the new range is sent on the next query.
			DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			});
			break;
		case R.id.end_date:
			DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					endDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			});
			break;
		}
	}
	/**
	 * adapter
	 */
	public class BillAdapter extends ArrayListAdapter<Bill> {

		public BillAdapter(Activity context, ArrayList<Bill> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is not reused.
			View view = mInflater.inflate(R.layout.item_zhuangmu_bill, null);
			TextView money = (TextView) view.findViewById(R.id.moneyTv);
			TextView dateTv = (TextView) view.findViewById(R.id.dateTv);
			TextView typeTv = (TextView) view.findViewById(R.id.type);
			money.setText(mList.get(position).getTxnAmt() + "元");
			typeTv.setText(mList.get(position).getTradTypNam() + "");
			dateTv.setText(mList.get(position).getDate() + "");
			return view;
		}

	}
	
	@Override
	public void handleDataSet() {
		// Rows to drop are collected first and removed afterwards, so the list is not changed
		// while it is walked by index. For example, with three rows where one has an empty txnTyp,
		// plus two new items, list ends with four rows.
		ArrayList<Bill> deletedList = new ArrayList<Bill>();
		for (int i = 0; i < this.list.size(); i++) {
			if(this.list.get(i).getTxnTyp() ==null || this.list.get(i).getTxnTyp().equals("")){
				deletedList.add(list.get(i));
			}
		}
		list.removeAll(deletedList);
		// The freshly parsed page is appended after the existing rows.
		list.addAll(itemList);
	}
	private GetAccountListTask getAccountListTask;
	
	private void query() {
		// Paging comes from listView's current page and page size, and the dates are sent exactly
		// as their fields show them.
		GetAccountTongjiInfoJsonBuilder jsonBuilder = new GetAccountTongjiInfoJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());
	
		jsonBuilder.setStartDate(startDate.getText().toString());
		jsonBuilder.setEndDate(endDate.getText().toString());
		
		getAccountListTask = new GetAccountListTask(
				ZhanghuManagerTongjiActivity.this, "", "数据加载失败");
		getAccountListTask.execute(jsonBuilder);
	}
	
	@Override
	public void onRefresh() {
		query();
	}
	
	/**
	 * 查询数据
	 */
	class GetAccountListTask extends LoadingTask<JsonBuilder, String> {

		public GetAccountListTask(Activity activity,
				String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			// Stays empty when the post throws; cancel(true) then marks the task cancelled, so
			// AsyncTask delivers to onCancelled instead of onPostExecute.
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// Only a connect timeout also sends message 0 to the handler.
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
			MyJsonObject myJsonObject = new MyJsonObject(result,
					ZhanghuManagerTongjiActivity.this);
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				JSONObject actionJsonObject = myJsonObject
						.getActionJSONObject();
				// 获取Acction节点信息
				account.setActNo(actionJsonObject.optString("actno", ""));
				account.setActBal(actionJsonObject.optDouble("actbal", 0));
				// Cleared so itemList holds only this response's rows.
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							Bill bill = new Bill();
							bill.setDate(item.optString("actdat", ""));
							bill.setTxnAmt(item.optDouble("txnamt", 0));
							// The txntyp value is stored as the trade type name, which the row
							// shows in its type column; setTxnTyp is not called here.
							bill.setTradTypNam(item.optString("txntyp", ""));
							itemList.add(bill);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Passes the new page to the list view; false is the second argument.
				listView.onAdapterDataChanged( itemList, false);
				// Re-sorts the shared list by the current sortType, then redraws it.
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
		}
	}

}
