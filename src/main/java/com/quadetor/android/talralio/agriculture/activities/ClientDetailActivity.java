/*
 * Shows one client, passed in the intent extra "data", in a header, with a paged list of that
 * client's transactions below it. findViews fills the header from the Client and starts the first
 * GetClientListTask, and each pull-to-refresh starts another with the list view's current page and
 * page size. The task posts a CustomTxnInfoJsonBuilder on a background thread and turns each
 * returned row into a Vegetables item. On a successful response it passes the page to the list
 * view, which ClientDeailAdapter renders.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.CustomTxnInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailActivity extends BaseActivity implements MyListView_V2.OnRefreshListener{
	private MyListView_V2<Vegetables> listView;
	private ArrayList<Vegetables> list = new ArrayList<Vegetables>();
	/**
	 * Holds the rows of the latest successful response; list is the backing list shared by the
	 * adapter and the list view.
	 */
	private ArrayList<Vegetables> itemList = new ArrayList<Vegetables>();
	private ClientDeailAdapter adapter;
	private int count = 0;
	
	private Client client;
	private ImageView headImg;
	private TextView nameTextView, typeTextView, phoneTextView, addressTextView;
	
	private GetClientListTask getClientListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_client_detail);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("客户详情", true);
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
	}
	
	@Override
	protected void initData() {
		// Must run before findViews, which dereferences client and hands adapter to the list view;
		// the extra has to be a Client stored under "data".
		client = (Client) getIntent().getSerializableExtra("data");
		adapter = new ClientDeailAdapter(this, list);
	}

	@Override
	protected void findViews() {
		headImg = (ImageView) findViewById(R.id.iconHeadImg);
		nameTextView = (TextView) findViewById(R.id.nameTv);
		typeTextView = (TextView) findViewById(R.id.typeTv);
		phoneTextView = (TextView) findViewById(R.id.phoneTv);
		addressTextView = (TextView) findViewById(R.id.addressTv);
		
		nameTextView.setText(client.getName());
		// customRole "0" shows the supplier label and "1" the buyer label; any other value,
		// including null, leaves the type line empty.
		typeTextView.setText("0".equals(client.getCustomRole()) ? "供应商" : "1".equals(client.getCustomRole()) ? "收购商" : "");
		phoneTextView.setText("手机号：" + client.getPhone());
		addressTextView.setText("地址：" + client.getAddress());
		
		listView  = (MyListView_V2<Vegetables>) findViewById(R.id.listView);
		listView.setAdapterListData(adapter, list);
		listView.setOnRefreshListener(this);
		
		// The first page loads here rather than in initData because the request reads the page
		// number and size from the list view, which is only found just above.
		getClientListTask = new GetClientListTask(this, "加载中", "加载失败");
		CustomTxnInfoJsonBuilder jsonBuilder = new CustomTxnInfoJsonBuilder(client, listView.getCurrentPage(), listView.getPageSize());
		getClientListTask.execute(jsonBuilder);
	}
	
	@Override
	protected void attachListeners() {
		
	}

	@Override
	public void onRefresh() {
		// Same request as the initial load: a new task is built each time, and the page values are
		// read again from the list view.
		getClientListTask = new GetClientListTask(this, "加载中", "加载失败");
		CustomTxnInfoJsonBuilder jsonBuilder = new CustomTxnInfoJsonBuilder(client, listView.getCurrentPage(), listView.getPageSize());
		getClientListTask.execute(jsonBuilder);
	}
	
	class ClientDeailAdapter extends ArrayListAdapter<Vegetables> {

		public ClientDeailAdapter(Activity context, ArrayList<Vegetables> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout is inflated only when no recycled row is given; the three text
			// fields are bound on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_client_detail, null);
			}

			TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTv);
			TextView moneyTextView = (TextView) convertView.findViewById(R.id.moneyTv);
			TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTv);
			
			nameTextView.setText(mList.get(position).getTradTypNam());
			// The amount is a double, so concatenation turns it into text, e.g. 12.5 becomes
			// "12.5".
			moneyTextView.setText(mList.get(position).getTxtAmt() + "");
			dateTextView.setText(mList.get(position).getTradDat());
			
			return convertView;
		}

	}

	@Override
	public void handleDataSet() {

	}
	
	class GetClientListTask extends LoadingTask<CustomTxnInfoJsonBuilder, String>{

		public GetClientListTask(Activity activity, String loadingMsg,
				String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(CustomTxnInfoJsonBuilder... params) {
			String result = "";
			try {
				// On any caught failure the task cancels itself and returns an empty string; only
				// a connect timeout also posts message 0 to the activity's handler.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				ClientDetailActivity.this.handler.sendEmptyMessage(0);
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
			MyJsonObject myJsonObject = new MyJsonObject(result, ClientDetailActivity.this);
			if (myJsonObject.isSuccess()) {
				
				JSONArray jsonArray = myJsonObject.getDataSet();
				// itemList is cleared and the total record count set only when the response
				// reports success.
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							Vegetables vegetables = new Vegetables();
							vegetables.setTradDat(item.optString("trad_dat", ""));
							vegetables.setTradTypNam(item.optString("tradtypnam", ""));
							// A missing or non-numeric txnamt becomes 0.0 instead of failing the
							// row.
							vegetables.setTxtAmt(item.optDouble("txnamt", 0.0));
							vegetables.setTradProduct(item.optString("tradproduct", ""));
							
							itemList.add(vegetables);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached only on success, so a failed response leaves the list view as it was.
				listView.onAdapterDataChanged(itemList, false);//动态地改变列表项数量
			}
		}
	}
}
