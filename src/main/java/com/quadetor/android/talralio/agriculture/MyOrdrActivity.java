/*
 * Lists the user's orders as a paged list with pull-to-refresh that can be filtered and sorted.
 * initData wires an OrderSelector and a CustomerSelector to each other and gives the order
 * selector a callback that resets the list view and calls query with the chosen Params; the action
 * bar's 查询 button opens that selector. query sends these params, with the list view's page
 * position, through GetOrderTask, whose result becomes Bill rows handed to both the selector and
 * the list view. Header taps change the static Bill.sortType and re-sort the shown rows. Tapping a
 * row opens its detail screen with a PaymentInfo built from that Bill.
 */
package com.quadetor.android.talralio.agriculture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.MyOrderDetailActivity;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetMyOrderJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.CustomerSelector;
import com.quadetor.android.talralio.agriculture.view.IQuery;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.OrderSelector;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdrActivity extends BaseActivity
{
	/**
	 * Static reference set in initData so other code can reach the live screen; cleared when this
	 * screen is destroyed.
	 */
	public static MyOrdrActivity INSTANCE;

	/**
	 * Created in initData, which must run before findViews hands it to the list view together with
	 * list.
	 */
	private MyAdapter myAdapter;

	private GetOrderTask getOrderTask;
	private MyListView_V2<Bill> listView;
	private ArrayList<Bill> list = new ArrayList<Bill>();
	/**
	 * Holds only the rows from the newest successful response.
	 */
	private ArrayList<Bill> itemList = new ArrayList<Bill>();
	private TextView cusomerNameTv, titleDealNoTv, titleMoneyTv, titleType;
	/**
	 * Rebuilt on each row tap, so the value set in initData is replaced before it is used here.
	 */
	private TxnActionJsonBuilder.PaymentInfo mPaymentInfo;

	private CustomerSelector customerSelector;
	private OrderSelector orderSelector;
	private boolean isYes = true;
	double totalMoney = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy()
	{
		// Clears only if the static still points at this screen, so a newer instance that has
		// already replaced it stays reachable.
		if (INSTANCE == this)
		{
			INSTANCE = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initData()
	{
		super.initData();
		INSTANCE = this;
		myAdapter = new MyAdapter(this, list);
		mPaymentInfo = new TxnActionJsonBuilder.PaymentInfo();

		orderSelector = new OrderSelector(this);
		// The selector's callback resets the list view before querying with the chosen params,
		// while onRefresh queries without resetting.
		orderSelector.setmQuery(new IQuery()
		{

			@Override
			public void query(com.quadetor.android.talralio.agriculture.view.Params para)
			{
				listView.resetListView();
				MyOrdrActivity.this.query(para);
			}
		});
		// The two selectors reference each other: customer choices are reported to the order
		// selector, which also keeps the customer selector.
		customerSelector = new CustomerSelector(this);
		customerSelector.setmListener(orderSelector);
		orderSelector.setCustomerSelector(customerSelector);
	}

	@Override
	public void setRootView()
	{
		setContentView(R.layout.activity_myorder);
	}

	@Override
	protected void findViews()
	{
		super.findViews();
		listView = (MyListView_V2) findViewById(R.id.list_myorder);
		listView.setOnRefreshListener(this);
		listView.setOnRefreshEnable(true);
		listView.setAdapterListData(myAdapter, list);
		titleDealNoTv = (TextView) findViewById(R.id.deal_no);
		cusomerNameTv = (TextView) findViewById(R.id.customer_name);
		titleMoneyTv = (TextView) findViewById(R.id.title_money);
		titleType = (TextView) findViewById(R.id.title_type);
	}

	@Override
	protected void attachListeners()
	{
		super.attachListeners();

		titleMoneyTv.setOnClickListener(this);
		cusomerNameTv.setOnClickListener(this);
		titleDealNoTv.setOnClickListener(this);
		titleType.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A fresh PaymentInfo for each tap, so the extra carries only this order's
				// customer id and name, order id and amount.
				mPaymentInfo = new TxnActionJsonBuilder.PaymentInfo();
				mPaymentInfo.setCustomID(list.get(position).getCustomer_id());
				mPaymentInfo.setCustomName(list.get(position).getCustomer());
				mPaymentInfo.setOrderID(list.get(position).getDealNo());
				mPaymentInfo.setTxnAmt(list.get(position).getTxnAmt());
				Intent intent = new Intent(MyOrdrActivity.this,
						MyOrderDetailActivity.class);
				// The detail screen receives the PaymentInfo under the key data.
				intent.putExtra("data", mPaymentInfo);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		setActionBarLayout("我的订单", true);
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		// 指定用户排序
		if (list != null && list.size() > 0)
		{
			// With an empty list a click only reaches super.onClick. Otherwise every click
			// re-sorts with the current Bill.sortType, even from views not in this switch, and
			// tapping the same header twice gives the same order because nothing reverses it.
			switch (view.getId())
			{
			case R.id.title_type:
				if (Bill.sortType != Bill.SORT_TYPE && list != null
						&& list.size() > 0)
				{
					Bill.sortType = Bill.SORT_TYPE;
				}
				break;
			case R.id.title_money:
				if (Bill.sortType != Bill.SORT_MONEY && list != null
						&& list.size() > 0)
				{
					Bill.sortType = Bill.SORT_MONEY;
				}
				break;
			case R.id.deal_no:
				if (Bill.sortType != Bill.SORT_DEAL_NO && list != null
						&& list.size() > 0)
				{
					Bill.sortType = Bill.SORT_DEAL_NO;
				}
				break;
			case R.id.customer_name:
				if (Bill.sortType != Bill.SORT_CUSTOMER_NAME && list != null
						&& list.size() > 0)
				{
					Bill.sortType = Bill.SORT_CUSTOMER_NAME;
				}
				break;
			}
			Collections.sort(list);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void startNetworkTask()
	{
		// The first load uses Params.getNullValue() instead of whatever the selector holds.
		query(com.quadetor.android.talralio.agriculture.view.Params.getNullValue());
	}

	@Override
	public void onRefresh()
	{
		// A pull refresh repeats the query with the selector's current params and the list view's
		// current page.
		query(orderSelector.getParams());
	}

	@Override
	public void handleDataSet()
	{
	}

	private void query(com.quadetor.android.talralio.agriculture.view.Params params)
	{
		// The page number and page size come from the list view, so paging and filters go out in
		// one request.
		GetMyOrderJsonBuilder jsonBuilder = new GetMyOrderJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setParams(params);

		// No progress dialog is shown; the third argument is the failure text.
		getOrderTask = new GetOrderTask(this, "加载中", "获取订单号");
		getOrderTask.showProgressDialog(false);
		getOrderTask.execute(jsonBuilder);
	}

	class GetOrderTask extends LoadingTask<GetMyOrderJsonBuilder, String>
	{

		public GetOrderTask(Activity activity, String loadingMsg, String failMsg)
		{
			super(activity, loadingMsg, failMsg);

		}

		@Override
		protected String doInBackground(GetMyOrderJsonBuilder... params)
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
					MyOrdrActivity.this);
			// Only a successful response touches itemList and the views; on failure the displayed
			// rows stay as they were.
			if (myJsonObject.isSuccess())
			{
				JSONArray json = myJsonObject.getDataSet();
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (json != null && json.length() > 0)
				{
					for (int i = 0; i < json.length(); i++)
					{
						try
						{
							JSONObject jsonObject = json.getJSONObject(i);
							Bill bill = new Bill();
							// optString gives an empty string for a missing key, optDouble gives
							// NaN and optInt gives 0, so a missing amount appears as NaN元 in its
							// row.
							bill.setCustomer(jsonObject.optString("custom_nam"));
							bill.setCustomer_id(jsonObject.optString("custom_id"));
							bill.setDealNo(jsonObject.optString("order_id"));
							bill.setTxnAmt(jsonObject.optDouble("amount"));
							bill.setTradTyp(jsonObject.optInt("tradtyp"));
							itemList.add(bill);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				// The selector receives the same rows just before the list view takes them.
				orderSelector.attachData2View(itemList);
				listView.onAdapterDataChanged(itemList, false);
				// After 100 ms the whole shared list is sorted by the current Bill.sortType and
				// redrawn.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Collections.sort(list);
						myAdapter.notifyDataSetChanged();
					}
				}, 100);
			}

		}

	}

	@Override
	protected void setActionBarLayout(String content, boolean flag)
	{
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
			// The 查询 button opens the order selector, whose callback runs the query.
			rightTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					orderSelector.show();
				}
			});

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
					MyOrdrActivity.this.finish();
				}

			});
			// 在ActionBar上自定义一个布局
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(v, layout);
		}
	}

	/**
	 * listView适配器类
	 */
	class MyAdapter extends ArrayListAdapter<Bill>
	{

		public MyAdapter(Activity context, ArrayList<Bill> list)
		{
			super(context, list);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when no view is recycled, and its child views are looked up
			// again on every call.
			if (convertView == null)
			{
				// Inflating with a null parent drops the row root's layout params, which the
				// InflateParams suppression covers.
				convertView = mInflater.inflate(R.layout.listview_myorder,
						null);
			}

			TextView idTv = (TextView) convertView
					.findViewById(R.id.myorder_id);
			// getDealNo comes from optString, which gives an empty string rather than null when
			// order_id is missing.
			idTv.setText(mList.get(position).getDealNo().toString());

			TextView nameTv = (TextView) convertView
					.findViewById(R.id.myorder_pername);
			nameTv.setText(mList.get(position).getCustomer() + "");

			TextView proOneMonyTv = (TextView) convertView
					.findViewById(R.id.myorder_summoney);
			// The amount is printed the way Java formats a double, so 12.5 shows as 12.5元 and 12
			// shows as 12.0元.
			proOneMonyTv.setText(mList.get(position).getTxnAmt() + "元");
			
			TextView tradType = (TextView)convertView.findViewById(R.id.type);
			tradType.setText(mList.get(position).getTradTypNam());

			return convertView;
		}
	}

}
