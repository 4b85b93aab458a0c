/*
 * Shows trade records between a start and an end date as a paged list with pull-to-refresh.
 * findViews fills both date fields with a default range and runs the first query. query() takes
 * the page position from the list view and the two date texts, then starts GetDealListTask, which
 * posts the request in doInBackground and turns the response into Deal rows for the list view.
 * Shortly after that, the shared list is sorted by Deal's ordering, which initData fixes through
 * the static Deal.sortType. Tapping a row that has a trade-type name opens its detail screen.
 */
package com.quadetor.android.talralio.agriculture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.DealDetailActivity;
import com.quadetor.android.talralio.agriculture.activities.DealListActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JiaoyiTongjiJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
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

public class DealListStatisticsActivity extends BaseActivity
{
	/**
	 * Replaced on every query(), so it only refers to the most recent task.
	 */
	private GetDealListTask getDealListTask;

	// 交易记录列表
	private MyListView_V2<Deal> listView;
	/**
	 * The adapter and the list view both get this same instance, so it is cleared and sorted in
	 * place and never reassigned.
	 */
	private ArrayList<Deal> list = new ArrayList<Deal>();
	private TextView startDate, endDate;

	private Map<String, List<Deal>> map = new HashMap<String, List<Deal>>();

	private DealListActivity.DealAdapter dealAdapter;

	/**
	 * Holds only the rows parsed from the latest response; it is cleared at the start of each
	 * result and handed to the list view through onAdapterDataChanged.
	 */
	private ArrayList<Deal> itemList = new ArrayList<Deal>();
	private TextView date;
	private TextView type;
	private TextView name;
	private TextView weight;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView()
	{
		setContentView(R.layout.activity_deal_list_statistics);
	}

	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		setActionBarLayout("交易统计", true);
	}

	@Override
	protected void setActionBarLayout(String content, boolean flag)
	{
		// All custom action bar setup is skipped when mActionBar is null.
		if (mActionBar != null)
		{
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.layout_actionbar_deal, null); // 自定义的actionbar布局
			TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
			back_ll = (LinearLayout) v.findViewById(R.id.left_back);

			TextView rightTv = (TextView) v.findViewById(R.id.right_title);

			rightTv.setText("查询");
			// Clears every held row before querying, so the result is not mixed with earlier rows.
			rightTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					initAdapter();
					query();
				}
			});
			rightTv.setVisibility(View.GONE);
			tView.setText(content + "");
			// flag only controls whether the back area is visible; its finish listener is attached
			// either way.
			if (flag)
				back_ll.setVisibility(View.VISIBLE);
			back_ll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DealListStatisticsActivity.this.finish();
				}

			});
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(v, layout);
		}
	}

	@Override
	public void onRefresh()
	{
		query();
	}

	@Override
	public void handleDataSet()
	{
	}

	@Override
	protected void initData()
	{
		// Deal.sortType is static, so this ordering also applies wherever else Deal values are
		// sorted; the Collections.sort(list) after each result depends on it.
		Deal.sortType = 2;
		
		// Must run before findViews, which hands this adapter and list to the list view.
		dealAdapter = new DealListActivity.DealAdapter(this, list);
	}

	@Override
	protected void findViews()
	{
		startDate = (TextView) findViewById(R.id.start_date);
		endDate = (TextView) findViewById(R.id.end_date);
		// 默认查询区间：8天前至昨天
		Calendar calendar = Calendar.getInstance();
		// Going back 8 days and then forward 7 lands on yesterday; on the 10th of a month the
		// range is the 2nd to the 9th, and Calendar.add rolls across month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, -8);
		// Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded, so month 3
		// day 5 gives year-3-5, the same form the date pickers write.
		startDate.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		endDate.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		date = (TextView)findViewById(R.id.title_date);
		type = (TextView)findViewById(R.id.title_type);
		name = (TextView)findViewById(R.id.title_product_name);
		weight = (TextView)findViewById(R.id.title_weight);
		// The adapter and list passed next must be the same objects that the task result later
		// updates and sorts.
		listView = (MyListView_V2<Deal>) findViewById(R.id.listView);
		listView.setAdapterListData(dealAdapter, list);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A null or empty trade-type name makes the tap do nothing.
				if(list.get(position).getTradTypNam() != null && !list.get(position).getTradTypNam().equals(""))
				{
					Intent intent = new Intent(DealListStatisticsActivity.this,DealDetailActivity.class);
					
					// The Deal is cast to Serializable and passed to the detail screen under the
					// key deal.
					intent.putExtra("deal", (Serializable)list.get(position));
					startActivity(intent);
				}
			}
		});
		// The first query runs as soon as the views exist, using the default date range.
		query();
	}

	/**
	 * Empties the parsed rows, the displayed rows and the map together and redraws; it does
	 * nothing if initData has not created the adapter yet.
	 */
	private void initAdapter()
	{
		if (dealAdapter != null)
		{
			itemList.clear();
			list.clear();
			map.clear();
			dealAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the request from the list view's current page and page size and from the two date
	 * texts exactly as displayed, then starts a new task without a progress dialog.
	 */
	private void query()
	{
		JiaoyiTongjiJsonBuilder jsonBuilder = new JiaoyiTongjiJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());

		jsonBuilder.setStartDate(startDate.getText().toString());
		jsonBuilder.setEndDate(endDate.getText().toString());
		getDealListTask = new GetDealListTask(this, "", "获取交易记录失败");

		getDealListTask.showProgressDialog(false);
		getDealListTask.execute(jsonBuilder);
	}


	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		// Only the two date fields are handled here; picking a date changes the text but does not
		// query, so the new range is used by the next refresh or query.
		switch (view.getId())
		{
		case R.id.start_date:
			DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth)
				{
					// monthOfYear from the picker is zero-based like Calendar.MONTH.
					startDate.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			});
			break;
		case R.id.end_date:
			DialogUtil.getDatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth)
				{
					endDate.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			});

			break;

		default:
			break;
		}
	}

	public class GetDealListTask extends
			LoadingTask<JsonBuilder, String>
	{

		public GetDealListTask(Activity activity, String loadingMsg,
				String failMsg)
		{
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);// 正在加载是否显示对话框
		}

		@Override
		protected String doInBackground(JsonBuilder... params)
		{
			// Stays empty when any of the caught exceptions occurs, and cancel(true) marks the
			// task cancelled.
			String result = "";
			try
			{
				result = Caller.doPost(params[0]);
			}
			catch (ConnectTimeoutException e)
			{
				// Only a timeout also sends message 0 to the handler inherited from LoadingTask.
				handler.sendEmptyMessage(0);
				cancel(true);
				e.printStackTrace();
			}
			catch (ClientProtocolException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result)
		{
			MyJsonObject myJsonObject = new MyJsonObject(result,
					DealListStatisticsActivity.this);
			// Cleared first so that a failed response hands no rows to the list view.
			itemList.clear();
			if (myJsonObject.isSuccess())
			{
				JSONArray jsonArray = myJsonObject.getDataSet();
				// The total comes from getTotalRecord with an empty argument and is stored on the
				// list view.
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						try
						{
							JSONObject item = jsonArray.getJSONObject(i);
							Deal deal = new Deal();
							// A missing or empty traddat is replaced by one fixed date string, so
							// every Deal has a non-empty date.
							if(item.optString("traddat", "").equals(""))
							{
								deal.setDate("2014-07-06");
							}
							else
							{
								deal.setDate(item.optString("traddat", ""));
							}
							
							deal.setTradTypNam(item.optString("tradtypnam", ""));
							deal.setProductID(item.optString("productid", ""));
							deal.setProductName(item.optString("productnam", ""));
							// Missing values fall back to weight 0 and trade type -1; the weight
							// is narrowed from double to float.
							deal.setWeight((float)item.optDouble("txnwight", 0.0));
							deal.setType(item.optInt("tradtyp", -1));
							deal.setTxnUnit(item.optString("txnunit"));
							itemList.add(deal);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Runs even when the response is not a success, with itemList then empty, so no rows
			// are added.
			listView.onAdapterDataChanged(itemList, false);
			// After 100 ms, on a Handler bound to the calling thread, the whole shared list is
			// sorted in place by Deal's ordering and then redrawn.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Collections.sort(list);
					dealAdapter.notifyDataSetChanged();
				}
			}, 100);
		}
	}

	@Override
	protected void attachListeners()
	{
		// Needs findViews to have run first, otherwise these header fields are null.
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		name.setOnClickListener(this);
		weight.setOnClickListener(this);

	}
}
