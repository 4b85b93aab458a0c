/*
 * Shows the current stock of each product in a paged pull-to-refresh list. findViews binds the
 * adapter and the shared list to the list view and starts the first GetProductStoreListTask, and
 * onRefresh starts another for the page the list view reports. Each task posts the request and
 * parses a successful reply into Vegetables rows in itemList. It then hands those rows to the list
 * view, which shares its list with the adapter. Data is fetched when the views are set up, not on
 * resume, so returning to the screen does not reload it.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetProductStoreJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前库存查询
 */
public class ProductStockActivity extends BaseActivity {

	private MyListView_V2<Vegetables> listView;// 下拉显示所有数据
	/**
	 * The same list the adapter draws from and the list view is given.
	 */
	private ArrayList<Vegetables> list = new ArrayList<>();// 全部数据
	private ProductStockAdapter adapter;// 适配器
	private int count = 0;
	private GetProductStoreListTask getProductStoreListTask;
    /**
     * Rows of the latest successful response only; cleared before each parse.
     */
    private ArrayList<Vegetables> itemList = new ArrayList<Vegetables>();;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		adapter = new ProductStockAdapter(this, list);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_product_stock);
	}

	@Override
	protected void findViews() {
        listView = (MyListView_V2<Vegetables>) findViewById(R.id.listView);
        listView.setAdapterListData(adapter, list);
        listView.setOnRefreshListener(this);

		// 读取数据
		GetProductStoreJsonBuilder json = new GetProductStoreJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
		// The first page is requested here, so it loads once per activity creation; later loads
		// come only from onRefresh.
		getProductStoreListTask = new GetProductStoreListTask(this, "加载中",
				"获取产品库存信息失败");
		getProductStoreListTask.execute(json);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("产品库存", true);
	}

	@Override
	protected void attachListeners() {

	}

	/**
	 * 获取产品库存
	 *
	 */
	class GetProductStoreListTask extends
			LoadingTask<GetProductStoreJsonBuilder, String> {

		public GetProductStoreListTask(Activity activity, String title,
				String msg) {
			super(activity, title, msg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetProductStoreJsonBuilder... params) {
			// Stays empty if the post fails; every failure cancels the task, and a connect timeout
			// also sends message 0 to the activity's handler.
			String result = "";
			try {
				// Send http request
				result = Caller.doPost(params[0]);

			} catch (ConnectTimeoutException e) {
				ProductStockActivity.this.handler.sendEmptyMessage(0);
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
			MyJsonObject json = new MyJsonObject(result, ProductStockActivity.this);

			if (json.isSuccess()) {
				JSONArray dataSet = json.getDataSet();

				itemList.clear();

				// 获取数据总数
				listView.setmTotalRecord(json.getTotalRecord(""));

				// 获取数据组信息
				if (dataSet != null && dataSet.length() > 0) {
					for (int i = 0; i < dataSet.length(); i++) {
						try {
							// 获取单个数据
							JSONObject item = dataSet.getJSONObject(i);

							// 获取产品信息
							Vegetables vegetable = new Vegetables();
							// Every field is read with an opt method, so a missing key gives an
							// empty string or a stock of 0 instead of dropping the row; only
							// getJSONObject can raise the caught JSONException.
							vegetable.setName(item.optString("productnam", ""));// 产品名称
							vegetable.setProductUnit(item.optString(
									"productunit", ""));// 产品单位
							Unit unit = new Unit();
							// The txnunit value in Unit is what getView prints after the amount;
							// productunit is stored on the Vegetables object but not shown by this
							// adapter.
							unit.setUnitName(item.optString("txnunit"));// 单位名称
							vegetable.setUnit(unit);
							vegetable.setProductStore(item.optDouble(
									"productstore", 0));// 产品库存量

							itemList.add(vegetable);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// 更新listview
				listView.onAdapterDataChanged(itemList, false);
			}
		}
	}

	@Override
	public void onRefresh() {
		// No reset happens first, so the request uses whatever page and page size the list view
		// currently reports.
		GetProductStoreJsonBuilder json = new GetProductStoreJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
		getProductStoreListTask = new GetProductStoreListTask(this, "加载中",
                "获取产品库存信息失败");
		getProductStoreListTask.execute(json);
	}

	class ProductStockAdapter extends ArrayListAdapter<Vegetables> {

		public ProductStockAdapter(Activity context, ArrayList<Vegetables> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_product_stock, null);
			}

			TextView nameTextView = (TextView) convertView
					.findViewById(R.id.nameTv);
			TextView amountTextView = (TextView) convertView
					.findViewById(R.id.amountTv);

			nameTextView.setText(mList.get(position).getName());
			// Amount and unit name are joined with no separator, e.g. a stock of 12.5 with unit 斤
			// shows as 12.5斤.
			amountTextView.setText(mList.get(position).getProductStore()
					+ mList.get(position).getUnit().getUnitName());

			return convertView;
		}
	}

    @Override
    public void handleDataSet() {

    }
}
