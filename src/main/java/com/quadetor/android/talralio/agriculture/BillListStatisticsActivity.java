/*
 * Screen that shows account-record statistics for a date range, sortable by date, type or amount.
 * query() sends the list view's current page and page size plus the two date texts through
 * GetBillListTask. That task posts the request off the main thread, parses each record into a Bill
 * and hands the page to the list view, then re-sorts the shared list. The sort order lives in the
 * static Bill.sortType, and the header clicks change it. findViews passes billAdapter to the list
 * and ends by querying, so it relies on initData having already built the adapter.
 */
package com.quadetor.android.talralio.agriculture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.activities.BillListActivity;
import com.quadetor.android.talralio.agriculture.activities.BillListDetailActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.ZhangmujiluTongjiJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.Serializable;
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

public class BillListStatisticsActivity extends BaseActivity {
	private TextView date, type, money;
	private TextView startDate, endDate;
	private MyListView_V2<Bill> listView;
	private BillListActivity.BillAdapter billAdapter;
	private GetBillListTask getBillListTask;
	private Map<String, List<Bill>> map = new HashMap<String, List<Bill>>();
	/**
	 * list backs both the adapter and the list view, and clicks and sorting index into it.
	 * itemList holds only the page parsed from the latest response.
	 */
	private ArrayList<Bill> list = new ArrayList<Bill>();
	private ArrayList<Bill> itemList = new ArrayList<Bill>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bill_list_statistics);
	}

	@Override
	protected void attachListeners() {
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		money.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Bill.sortType is static, so this choice also applies wherever else Bill is compared.
		// SORT_DATE is the date order used by the date header.
		Bill.sortType = Bill.SORT_DATE;
		// The adapter wraps list itself. Sorting or clearing list in place and then calling
		// notifyDataSetChanged is how the rows are refreshed.
		billAdapter = new BillListActivity.BillAdapter(this, list);
	}

	@Override
	protected void findViews() {
		date = (TextView) this.findViewById(R.id.title_date);
		type = (TextView) this.findViewById(R.id.title_type);
		money = (TextView) this.findViewById(R.id.title_money);
		startDate = (TextView) this.findViewById(R.id.start_date);
		endDate = (TextView) this.findViewById(R.id.end_date);

		// 默认查询区间：8天前到昨天
		Calendar start = Calendar.getInstance();
		// The default range runs from eight days ago to yesterday. Text is "year-month-day"
		// without zero padding, with MONTH + 1 because Calendar months start at 0. The date
		// pickers write the same format, and query sends the text as it stands.
		start.add(Calendar.DAY_OF_MONTH, -8);
		startDate.setText(start.get(Calendar.YEAR) + "-" +
				(start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DAY_OF_MONTH));
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, -1);
		endDate.setText(end.get(Calendar.YEAR) + "-" +
				(end.get(Calendar.MONTH) + 1) + "-"
				+ end.get(Calendar.DAY_OF_MONTH));
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);

		listView = (MyListView_V2) findViewById(R.id.listView);
		listView.setAdapterListData(billAdapter, list);
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a non-empty type name open the detail screen. Records parsed
				// without "tradtypnam" get "", so they cannot be opened. The Bill is passed under
				// "data" through the Serializable cast.
				if (list.get(position).getTradTypNam() != null && !list.get(position).getTradTypNam().equals("")) {
					Intent intent = new Intent(BillListStatisticsActivity.this, BillListDetailActivity.class);
					intent.putExtra("data", (Serializable) list.get(position));
					startActivity(intent);
				}
			}
		});
		// Runs last so the first load uses the default range, after listView exists, since query
		// reads its page values.
		query();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("账目统计", true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_date:
				// 根据时间重新排序
				if (Bill.sortType == Bill.SORT_DATE) {
				} else {
					if (list != null && list.size() > 0) {
						Toast.makeText(BillListStatisticsActivity.this, "按时间排序", Toast.LENGTH_SHORT).show();
						Bill.sortType = Bill.SORT_DATE;
						Collections.sort(list);
						billAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.title_type:
				Toast.makeText(BillListStatisticsActivity.this, "按时间排序", Toast.LENGTH_SHORT).show();
				// 根据类型重新排序
				if (Bill.sortType == Bill.SORT_TYPE) {
				} else {
					if (list != null && list.size() > 0) {
						Toast.makeText(BillListStatisticsActivity.this, "按类型排序", Toast.LENGTH_SHORT).show();
						Bill.sortType = Bill.SORT_TYPE;
						Collections.sort(list);
						billAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.title_money:
				// 根据金额重新排序
				if (Bill.sortType == Bill.SORT_MONEY) {
				} else {
					if (list != null && list.size() > 0) {
						Toast.makeText(BillListStatisticsActivity.this, "按金额排序", Toast.LENGTH_SHORT).show();
						Log.i("sort", "按金额排序");
						Bill.sortType = Bill.SORT_MONEY;
						Collections.sort(list);
						billAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.start_date:
				// The pickers only change the date text. New dates take effect at the next query,
				// which comes from a list refresh because the query button is hidden.
				DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						startDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				});
				break;
			case R.id.end_date:
				DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						endDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void handleDataSet() {


	}

	@Override
	public void onRefresh() {
		query();
	}

	@Override
	protected void setActionBarLayout(String content, boolean flag) {
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.layout_actionbar_deal, null);
			TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
			back_ll = (LinearLayout) v.findViewById(R.id.left_back);
			// 查询按钮
			TextView rightTv = (TextView) v.findViewById(R.id.right_title);
			rightTv.setText("查询");
			rightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initAdapter();
					query();
				}
			});
			// The button is hidden, so its listener runs only if this visibility is changed.
			rightTv.setVisibility(View.GONE);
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
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(v, layout);
		}
	}

	private void initAdapter() {
		// Clearing all three collections before a new query keeps results of the old range from
		// mixing with the new one. The null check skips this until initData has made the adapter.
		if (billAdapter != null) {
			itemList.clear();
			list.clear();
			map.clear();
			billAdapter.notifyDataSetChanged();
		}
	}

	private void query() {
		// Page number and page size come from listView, so this must run after findViews has
		// assigned it.
		ZhangmujiluTongjiJsonBuilder jsonBuilder = new ZhangmujiluTongjiJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setStartDate(startDate.getText().toString());
		jsonBuilder.setEndDate(endDate.getText().toString());
		getBillListTask = new GetBillListTask(this, "", "获取账目记录失败");
		getBillListTask.showProgressDialog(false);
		getBillListTask.execute(jsonBuilder);
	}

	class GetBillListTask extends LoadingTask<JsonBuilder, String> {

		public GetBillListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(JsonBuilder... params) {
			String result = "";
			try {
				// Every caught failure cancels the task and leaves result as "".
				result = Caller.doPost(params[0]);

			} catch (ConnectTimeoutException e) {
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
			MyJsonObject myJsonObject = new MyJsonObject(result, BillListStatisticsActivity.this);
			// A response that is not a success leaves the shown list untouched.
			if (myJsonObject.isSuccess()) {
				JSONObject item;
				JSONArray jsonArray = myJsonObject.getDataSet();
				// Cleared for each response so that itemList holds exactly one page.
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							item = jsonArray.getJSONObject(i);
							Bill bill = new Bill();
							// Missing fields fall back to "" for the date, -1 for the type and 0
							// for the amount. The amount is narrowed from double to float.
							bill.setDate(item.optString("trad_dat", ""));
							bill.setTradTyp(item.optInt("tradtyp", -1));
							bill.setTradTypNam(item.optString("tradtypnam", ""));
							bill.setTxnAmt((float) item.optDouble("txnamt", 0));
							itemList.add(bill);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				listView.onAdapterDataChanged(itemList, false);
				// Handler() binds to the looper of the calling thread. After 100 ms, list is
				// sorted by whatever Bill.sortType is current then, so a header choice carries
				// over to new pages.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Collections.sort(list);
						billAdapter.notifyDataSetChanged();
					}
				}, 100);
			}
		}
	}
}
