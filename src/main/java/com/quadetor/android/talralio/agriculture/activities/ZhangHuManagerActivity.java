/*
 * Shows the user's account balance and a paged list of bill entries, with a selector for filtering
 * and header taps for re-sorting. Every load goes through query, which builds a
 * GetAccountInfoJsonBuilder from the list view's current page and page size and runs
 * GetAccountListTask in the background. A successful response sets the balance, rebuilds itemList
 * from the returned data set and hands it to the list view. handleDataSet merges itemList into
 * list, the list shared by billAdapter and the list view. The sort order lives in the static
 * Bill.sortType, so it is shared with any other code that sorts Bill objects.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.IQuery;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.talralio.agriculture.view.ZhangmuSelector;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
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

public class ZhangHuManagerActivity extends BaseActivity {

	private TextView title_date, title_money, title_type, balanceTv;
	private Button inBtn, outBtn; // 充值和提现的按钮
	private MyListView_V2<Bill> listView;
	private BillAdapter billAdapter;
	private Map<String, List<Bill>> map = new HashMap<String, List<Bill>>();
	/**
	 * Rows on screen, shared by reference with billAdapter and listView; sorting it in place and
	 * notifying the adapter redraws them.
	 */
	private ArrayList<Bill> list = new ArrayList<Bill>();
	private GetAccountListTask getAccountListTask;
	private ZhangmuSelector zhanghuSelector;
	/**
	 * Bills from the latest response only; it is cleared before each response is parsed.
	 */
	private ArrayList<Bill> itemList = new ArrayList<Bill>();
	// 账户页总条数
	private int count = 0;

	/**
	 * Holds the account number and balance from the last successful response.
	 */
	private Bill.Account account = new Bill.Account();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// 根据时间排序
		Bill.sortType = Bill.SORT_DATE;
		// When the selector submits, the list view is reset before querying with the chosen
		// params.
		zhanghuSelector = new ZhangmuSelector(this);
		zhanghuSelector.setmQuery(new IQuery() {
			@Override
			public void query(Params para) {
				listView.resetListView();
				ZhangHuManagerActivity.this.query(para);				
			}
		});
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_zhanghumannager);

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("账户管理", true);
	}

	@Override
	protected void setActionBarLayout(String content, boolean flag) {
		// The whole custom bar is skipped when there is no action bar.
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
			// The right-hand title opens the filter selector.
			rightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					zhanghuSelector.show();
				}
			});
			tView.setText(content + "");
			if (flag) {
				back_ll.setVisibility(View.VISIBLE);
			}
			back_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			mActionBar.setCustomView(v, layout);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.mng_inBtn:
			// 充值
			goToActivity(InMoneyActivity.class, true);
			break;
		case R.id.mng_outBtn:
			// 提现
			putGoNextActivity(BindBankCardActivity.class, true,
					1);
			break;

		case R.id.textView8:// 金额
			// Each header tap switches Bill.sortType and re-sorts list in place. It does nothing
			// when that sort is already active or the list is empty. For example, tapping the
			// amount header twice sorts only once.
			if (Bill.sortType != Bill.SORT_MONEY
					&& list != null && list.size() > 0) {
				Bill.sortType = Bill.SORT_MONEY;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
			break;
		case com.qd.demo.R.id.textView4: // 日期
			if (Bill.sortType != Bill.SORT_DATE && list != null
					&& list.size() > 0) {
				Bill.sortType = Bill.SORT_DATE;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.textView5: // 类型
			if (Bill.sortType != Bill.SORT_TYPE && list != null
					&& list.size() > 0) {
				Bill.sortType = Bill.SORT_TYPE;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	
	protected void query(Params para){
		GetAccountInfoJsonBuilder jsonBuilder = new GetAccountInfoJsonBuilder(
				listView.getCurrentPage(), listView.getPageSize());
		jsonBuilder.setPara(para);
		getAccountListTask = new GetAccountListTask(this, "", "数据加载失败");
		getAccountListTask
				.execute(new GetAccountInfoJsonBuilder[] { jsonBuilder });
	}

	@Override
	protected void findViews() {
		super.findViews();
		title_date = (TextView) findViewById(com.qd.demo.R.id.textView4);
		title_money = (TextView) findViewById(R.id.textView8);
		title_type = (TextView) findViewById(R.id.textView5);
		inBtn = (Button) findViewById(R.id.mng_inBtn);
		outBtn = (Button) findViewById(R.id.mng_outBtn);

		balanceTv = (TextView) findViewById(R.id.zhanghu_balance);

		// findViews also fires the first query with no conditions, so the list view and adapter
		// must be wired before that call.
		listView = (MyListView_V2<Bill>) findViewById(R.id.zhanghu_listview);
		billAdapter = new BillAdapter(this, list);
		listView.setAdapterListData(billAdapter, list);
		listView.setOnRefreshListener(this);

		// 首次加载，不带查询条件
		query(Params.getNullValue());
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		inBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);
		title_date.setOnClickListener(this);
		title_money.setOnClickListener(this);
		title_type.setOnClickListener(this);
		setBtnTextColor1(inBtn);
		setBtnTextColor2(outBtn);
	}

	public class BillAdapter extends ArrayListAdapter<Bill> {

		public BillAdapter(Activity context, ArrayList<Bill> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position; convertView is not reused.
			View view = mInflater.inflate(R.layout.item_zhuangmu_bill, null);
			TextView money = (TextView) view.findViewById(R.id.moneyTv);
			TextView dateTv = (TextView) view.findViewById(R.id.dateTv);
			TextView typeTv = (TextView) view.findViewById(R.id.type);
			// The amount is shown with a yuan suffix. The type column shows the type name, not the
			// type code.
			money.setText(mList.get(position).getTxnAmt() + "元");
			typeTv.setText(mList.get(position).getTradTypNam() + "");
			dateTv.setText(mList.get(position).getDate() + "");

			return view;
		}

	}

	class GetAccountListTask extends
			LoadingTask<GetAccountInfoJsonBuilder, String> {

		public GetAccountListTask(Activity activity, String loadMsg,
				String failMsg) {
			super(activity, loadMsg, failMsg);
			// The progress dialog is configured in the constructor, before execute runs.
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetAccountInfoJsonBuilder... params) {
			// Every failure cancels the task and returns the empty string. A connect timeout also
			// sends message 0 to the activity's handler.
			String data = "";
			try {
				data = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				ZhangHuManagerActivity.this.handler.sendEmptyMessage(0);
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
			return data;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject myJsonObject = new MyJsonObject(result,
					ZhangHuManagerActivity.this);
			// Nothing is updated unless the response reports success.
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				JSONObject actionJsonObject = myJsonObject.getActionJSONObject();
				// The opt getters fall back to empty text or 0 when a field is missing, so a
				// partial response still shows a balance.
				account.setActNo(actionJsonObject.optString("actno", ""));
				account.setActBal(actionJsonObject.optDouble("actbal", 0));
				balanceTv.setText(account.getActBal()+"元");
				itemList.clear();
				// The total record count is passed to the list view, which can use it for paging.
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						// Each item is parsed on its own, so an entry that is not an object is
						// skipped without losing the rest of the page.
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							Bill bill = new Bill();
							bill.setDate(item.optString("actdat", ""));
							bill.setTxnAmt(item.optDouble("txnamt", 0));
							bill.setTradTypNam(item.optString("txntyp", ""));
							itemList.add(bill);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The new page goes to the list view first. The list is then re-sorted under the
				// current Bill.sortType before redrawing.
				listView.onAdapterDataChanged(itemList,false);
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handleDataSet() {
		// Bills with a null or empty txnTyp are removed before the new page is appended. The
		// matches are collected first and removed in one step, which avoids changing list while
		// indexing through it.
		ArrayList<Bill> deletedList = new ArrayList<Bill>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTxnTyp() == null
					|| list.get(i).getTxnTyp().equals("")) {
				deletedList.add(list.get(i));
			}
		}
		list.removeAll(deletedList);
		list.addAll(itemList);
	}
	
	@Override
	public void onRefresh() {
		// A refresh reuses the selector's current params, so any active filter is kept.
		query(zhanghuSelector.getParams());
	}
}
