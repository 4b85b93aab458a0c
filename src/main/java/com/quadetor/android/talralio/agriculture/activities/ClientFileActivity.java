/*
 * Shows the server's paged client list and narrows it, as the user types, by a prefix match on the
 * pinyin of client names. getClients builds a request from the list view's current page and page
 * size and runs GetClientListTask; on success that task refills itemList, hands it to the list
 * view and gives the filter a new unfiltered set. getClients runs from startNetworkTask, from
 * pull-to-refresh and after a child screen returns RESULT_OK. Text typed in the filter box runs
 * MyFilter, whose result replaces list and is pushed into ClientAdapter, and pull-to-refresh stays
 * off while the box holds text.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.usage_pinyin4j.PinyinUtil;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Client;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetCustomInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户档案
 */
public class ClientFileActivity extends BaseActivity implements MyListView_V2.OnRefreshListener {
	private ClientAdapter clientAdapter;
	private ArrayList<Client> list = new ArrayList<Client>();
	/**
	 * Starts as the same ArrayList object as list; publishResults reassigns list but never this
	 * field, so allClients keeps the first list object, and that object is what doStuffWithResult
	 * hands to the filter.
	 */
	private ArrayList<Client> allClients = list; // 列表加载的全部客户，过滤前的数据
	private int curPositon; // 操作的是哪一项
	/**
	 * Menu item id added in the context menu and matched in onContextItemSelected.
	 */
	private final static int OPER_EDIT = 0x00;

	private int count;// 总記錄

	/**
	 * onActivityResult never checks which of these two codes came back; any RESULT_OK reloads the
	 * list.
	 */
	private final static int add_customer_req_code = 100; // 添加客户时的请求代码
	private final static int edit_customer_req_code = 101; // 编辑客户时的请求代码

	private MyListView_V2<Client> listView;

	private boolean refreshable;

	private EditText filter; // 过滤内容

	/**
	 * Holds only the latest task, because getClients creates a new one on every call.
	 */
	private GetClientListTask getClientListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_client_file);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The add button opens AddCustomerActivity for a result, so a RESULT_OK from it reloads
		// the list through onActivityResult.
		setActionBarLayout("客户管理", true, "添加客户", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientFileActivity.this, AddCustomerActivity.class);
				startActivityForResult(intent, add_customer_req_code);
			}
		});
	}

	@Override
	protected void startNetworkTask() {
		getClients();
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		// The adapter wraps the same list object that findViews later gives to the list view.
		clientAdapter = new ClientAdapter(this, list);
	}

	@Override
	protected void findViews() {
		listView = (MyListView_V2<Client>) findViewById(R.id.listView);
		// Uses clientAdapter, so initData must already have run when findViews is called.
		listView.setAdapterListData(clientAdapter, list);
		listView.setOnRefreshListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, OPER_EDIT, 0, "编辑");
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClientFileActivity.this, ClientDetailActivity.class);
				// Reads from list, which publishResults replaces with the filtered rows, so a
				// tapped position maps to the row shown after filtering.
				intent.putExtra("data", list.get(position));
				startActivityForResult(intent, edit_customer_req_code);
			}
		});

		filter = (EditText) findViewById(R.id.editText1);
		filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("pinyin", "开始筛选");
				// Filtering is skipped while itemList is empty, that is before a successful load
				// or when the server sent no clients.
				if (itemList.size() > 0) {
					clientAdapter.getFilter().filter(s);
				}
			}
		});
	}

	@Override
	protected void attachListeners() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the list as it is; on OK the list view is reset first so that
		// getClients reads its page values after the reset.
		if (resultCode == Activity.RESULT_OK) {
			ToastLong("oper success");
			listView.resetListView();

			getClients();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// This edit path uses startActivity, not startActivityForResult, so onActivityResult does
		// not run when that screen closes and the list is not reloaded by it.
		if (item.getItemId() == OPER_EDIT) {
			curPositon = info.position;
			Intent intent = new Intent(this, AddCustomerActivity.class);
			intent.putExtra("type", 0); // 标识是修改，还是添加
			intent.putExtra("data", list.get(info.position));
			startActivity(intent);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRefresh() {
		getClients();
	}

	private void getClients() {
		// Page number and page size come from the list view, which keeps the paging state.
		GetCustomInfoJsonBuilder jsonBuilder = new GetCustomInfoJsonBuilder(listView.getCurrentPage(),
				listView.getPageSize());
		getClientListTask = new GetClientListTask(this, "加载中", "获取客户档案失败");
		getClientListTask.execute(jsonBuilder);
	}

	class ClientAdapter extends ArrayListAdapter<Client> implements Filterable {

		private MyFilter myFilter;

		public ClientAdapter(Activity context, ArrayList<Client> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_client_file, null);
			}
			@SuppressWarnings("unused")
			ImageView view = (ImageView) convertView.findViewById(R.id.iconHeadImg);
			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			TextView typeTv = (TextView) convertView.findViewById(R.id.typeTv);
			TextView phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
			TextView addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			nameTv.setText(mList.get(position).getName());
			String typeString = "";
			// Role "0" is labelled supplier and "1" buyer; null or any other value, including the
			// empty string stored when the field is missing, leaves the label blank.
			if (mList.get(position).getCustomRole() != null) {
				if (mList.get(position).getCustomRole().equals("0")) {
					typeString = "供应商";
				} else if (mList.get(position).getCustomRole().equals("1")) {
					typeString = "收购商";
				}
			}
			typeTv.setText(typeString);
			// A missing phone or address was parsed as the empty string, so the row shows only its
			// label.
			phoneTv.setText("手机号：" + mList.get(position).getPhone());
			addressTv.setText("地址：" + mList.get(position).getAddress());
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once, holding a copy of list at that moment; later loads swap its set
			// through setOriginalValues, which reaches the filter in use only because this method
			// keeps returning the same instance.
			if (myFilter == null) {
				myFilter = new MyFilter(list);
			}
			return myFilter;
		}
	}

	class MyFilter extends Filter {

		private final static String TAG = "pinyin";
		private ArrayList<Client> mOriginalValues;

		public ArrayList<Client> getOriginalValues() {
			return mOriginalValues != null ? mOriginalValues : null;
		}

		public void setOriginalValues(ArrayList<Client> list) {
			this.mOriginalValues = list;
		}

		public MyFilter(ArrayList<Client> originalValues) {
			// Copies the given list, so later changes to that list do not reach the filter until
			// setOriginalValues is called.
			mOriginalValues = new ArrayList<Client>(originalValues);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Pull-to-refresh is turned off while any filter text is present and back on when the
			// text is cleared.
			if (constraint == null || constraint.length() == 0) {
				listView.setOnRefreshEnable(true);
			} else {
				listView.setOnRefreshEnable(false);
			}

			FilterResults filterResults = new FilterResults();
			// An empty or null constraint returns the whole set unchanged.
			if (constraint == null || constraint.length() == 0) {
				filterResults.values = mOriginalValues;
				filterResults.count = mOriginalValues.size();
			} else {

				// The typed text and each name both go through PinyinUtil.getPinyin, and a client
				// matches when its converted name starts with the converted text.
				String prefixString = PinyinUtil.getPinyin(constraint.toString());

				final int count = mOriginalValues.size();

				final ArrayList<Client> newValues = new ArrayList<Client>(mOriginalValues.size());

				for (int i = 0; i < count; i++) {
					final Client value = mOriginalValues.get(i);

					// Parentheses are stripped from the name before conversion.
					String names = PinyinUtil.getPinyin(value.getName().replace("(", "").replace(")", ""));

					// 可能会有多种读法 分别过滤
					if (names.contains(",")) {
						// Each comma-separated reading is tested; for a result "a1,a2" and prefix
						// "a", both readings match but the contains check adds the client only
						// once.
						String[] allPinyin = names.split(",");
						for (int j = 0; j < allPinyin.length; j++) {

							Log.i(TAG,
									value.getName() + "    " + allPinyin[j] + ".startWith(" + prefixString + ")   "
											+ allPinyin[j].startsWith(prefixString));

							if (allPinyin[j].startsWith(prefixString) && !newValues.contains(value)) {
								newValues.add(value);
							}
						}
					} else {
						Log.i(TAG, value.getName() + "    " + names + ".startWith(" + prefixString + ")   "
								+ names.startsWith(prefixString));
						if (names.startsWith(prefixString)) {
							newValues.add(value);
						}
					}

				}
				filterResults.values = newValues;
				filterResults.count = newValues.size();
			}

			Log.i(TAG, "return filterResults");
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Log.i(TAG, "publishResults");
			// list now holds the filtered rows, which onItemClick and onContextItemSelected index
			// into.
			list = (ArrayList<Client>) results.values;
			if (results.values != null) {
				if (clientAdapter != null) {
					// The adapter shows the filtered results, none when nothing matches, so the
					// rows shown are the rows of list.
					clientAdapter.setList(list);
				}
			} else {
				// Reached only when results.values is null; an empty match list goes through the
				// branch above and shows no rows.
				Toast.makeText(ClientFileActivity.this, "没有搜索到产品", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class GetClientListTask extends LoadingTask<GetCustomInfoJsonBuilder, String> {

		public GetClientListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
			// The progress dialog is shown as soon as the task is constructed, before execute is
			// called.
			showProgressDialog(true);
		}

		@Override
		protected String doInBackground(GetCustomInfoJsonBuilder... params) {
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				// Only a connect timeout also sends message 0 to the activity's handler; each
				// caught failure cancels the task and leaves result as the empty string.
				ClientFileActivity.this.handler.sendEmptyMessage(0);
				cancel(true);
				e.printStackTrace();
			} catch (org.apache.http.client.ClientProtocolException e) {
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
			MyJsonObject myJsonObject = new MyJsonObject(result, ClientFileActivity.this);
			// On an unsuccessful response nothing changes: itemList, the total and the filter's
			// set keep their previous values.
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				// Cleared only after a successful response, so a failed reload keeps the rows
				// already shown.
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = jsonArray.getJSONObject(i);
							Client client = new Client();
							// Missing fields become empty strings instead of failing the whole
							// item.
							client.setCustomID(item.optString("customid", ""));
							client.setName(item.optString("customnam", ""));
							client.setCustomJP(item.optString("customJP", ""));
							client.setCustomRole(item.optString("customrole", ""));
							client.setPhone(item.optString("conttel", ""));
							client.setAddress(item.optString("addr", ""));
							itemList.add(client);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The filter's snapshot is replaced after the list view has received the new
				// items: all the clients loaded, whatever filter is typed.
				listView.onAdapterDataChanged(itemList, false);
				((MyFilter) clientAdapter.getFilter()).setOriginalValues(allClients);
			}
		}
	}

	/**
	 * Rows from the latest successful load in server order, refilled by doStuffWithResult;
	 * afterTextChanged checks its size before filtering.
	 */
	private ArrayList<Client> itemList = new ArrayList<Client>();;
}
