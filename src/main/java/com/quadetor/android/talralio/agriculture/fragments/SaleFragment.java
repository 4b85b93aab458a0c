/*
 * Lists products for sale page by page and narrows them by pinyin prefix as the user types.
 * findViews wires the list view and adapter over the list field, registers a refresh listener that
 * requests the next page, fires the first GetProductListTask and opens a PopUpDialog on item
 * click. Each response is parsed into Vegetables objects in itemList, handed to the list view, and
 * the adapter's filter is rebuilt over the list field. MyFilter compares the pinyin of the typed
 * text against the pinyin of each product name and turns the list view's refresh off while a query
 * is present.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.example.usage_pinyin4j.PinyinUtil;
import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetProductInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.PopUpDialog;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleFragment extends BaseFragment {
	private MyListView_V2<Vegetables> listView;
	private ArrayList<Vegetables> list = new ArrayList<Vegetables>();
	/**
	 * Buffer for one parsed response page; its size also decides whether typing triggers
	 * filtering.
	 */
	private ArrayList<Vegetables> itemList = new ArrayList<Vegetables>();
	private MyAdapter myAdapter;
	private PopUpDialog mDialog;
	private GetProductListTask getProductListTask;
	private EditText filter;
	private int count = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views are looked up only after inflation, and findViews also starts the first data
		// request.
		super.onCreateView(inflater, container, savedInstanceState);
		System.out.println("SaleFragment onCreateView()");
		View view = inflater.inflate(R.layout.fragment_sale, container, false);
		setActionBarLayout("产品销售", true);
		findViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	protected void shopCar() {
		super.shopCar();
		Log.i("Test", "onClick....");
	}

	protected void initData() {
		super.initData();
	}

	protected void findViews(View v) {
		super.findViews(v);
		listView = (MyListView_V2<Vegetables>) v.findViewById(R.id.productlist);
		myAdapter = new MyAdapter(getActivity(), list);
		// The adapter and the list view share the list field, and the filter is later built over
		// that same list.
		listView.setAdapterListData(myAdapter, list);
		// The next page loads here, not in the hosting activity.
		listView.setOnRefreshListener(new MyListView_V2.OnRefreshListener() {
			public void onRefresh() {
				// Every refresh creates a new task using the page number and size the list view
				// reports at that moment.
				new GetProductListTask(getActivity(), "加载中", "获取产品档案失败").execute(new GetProductInfoJsonBuilder(listView.getCurrentPage(), listView.getPageSize()));
			}
			public void handleDataSet() {
			}
		});
		GetProductInfoJsonBuilder jsonBuilder = new GetProductInfoJsonBuilder(listView.getCurrentPage(),listView.getPageSize());
		System.out.println("11111111111111111111111111111111111");
		// The first page is requested as soon as the views exist.
		getProductListTask = new GetProductListTask(getActivity(), "加载中", "获取产品档案失败");
		getProductListTask.execute(jsonBuilder);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // A new dialog is built for every tap, set to trade type 1 for the chosen
				 // product.
				 mDialog = new PopUpDialog(getActivity() , R.style.Theme_dialog);
				 // The item is read through the adapter, whose list publishResults replaces with
				 // the filtered values, so the position matches the rows shown.
				 Vegetables vegetables = (Vegetables) myAdapter.getItem(position);
				 mDialog.setVegetables(vegetables);
				 mDialog.setTradType(1);
				 mDialog.show();
			 }
		});
		filter = (EditText) v.findViewById(R.id.editText1);
		filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering waits until a response has parsed at least one product; setFilter is
				// called in that same success path, so getFilter is not null once this holds.
				if(itemList.size() > 0)
					myAdapter.getFilter().filter(s);
			}
		});
	}

	protected void attachListeners() {
		super.attachListeners();
	}

	class GetProductListTask extends LoadingTask<GetProductInfoJsonBuilder, String> {
		public GetProductListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetProductInfoJsonBuilder...params) {
			String result = "";
			try {
				// On any caught exception the task is cancelled and result stays the empty string;
				// a timeout also sends message 0 to the handler.
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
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
			MyJsonObject myJsonObject = new MyJsonObject(result, getActivity());
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				itemList.clear();
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = null;
						try {
							item = jsonArray.getJSONObject(i);
							Vegetables vegetables = new Vegetables();
							Unit unit = new Unit();
							// Missing keys fall back to an empty string for text fields and to 0
							// for the three numeric fields.
							unit.setUnitCod(item.optString("measunit", ""));
							unit.setUnitName(item.optString("unitnam", ""));
							vegetables.setUnit(unit);
							vegetables.setProductID(item.optString("productid", ""));
							vegetables.setName(item.optString("productnam", ""));
							vegetables.setProductJP(item.optString("productJP", ""));
							vegetables.setBuyAverPric(item.optDouble("buyaverpric", 0));
							vegetables.setSalAverPric(item.optDouble("salaverpric", 0));
							vegetables.setProductStore(item.optDouble("storeunit", 0));
							itemList.add(vegetables);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				// Called even when the page is empty, so the list view always sees each successful
				// response.
				listView.onAdapterDataChanged(itemList, false);
				// The filter is rebuilt after every response and holds a reference to the list
				// field, not a copy.
				myAdapter.setFilter(list);
			}
		}
	}



	class MyAdapter extends ArrayListAdapter<Vegetables> implements Filterable {
		private MyFilter myFilter;
		public MyAdapter(Activity context, ArrayList<Vegetables> list) {
			super(context, list);
		}

		/**
		 * Until this is called, myFilter is null and getFilter returns null.
		 */
		public void setFilter(ArrayList<Vegetables> list) {
			myFilter = new MyFilter(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_product_sale, null);
			}
			TextView proNameTv = (TextView) convertView.findViewById(R.id.pro_nameTv);
			proNameTv.setText(mList.get(position).getName().toString());
			TextView proPurCostTv = (TextView) convertView.findViewById(R.id.pro_pur_costTv);
			// Price text joins the number, a fixed currency label and the unit name, e.g. 2.5 with
			// unit name kg gives "2.5元/kg".
			proPurCostTv.setText(mList.get(position).getBuyAverPric()+"元/" + mList.get(position).getUnit().getUnitName());
			TextView proSaleCostTv = (TextView) convertView.findViewById(R.id.pro_sale_costTv);
			proSaleCostTv.setText(mList.get(position).getSalAverPric()+"元/" + mList.get(position).getUnit().getUnitName());
			TextView proKgTv = (TextView) convertView.findViewById(R.id.pro_kgTv);
			proKgTv.setText(mList.get(position).getProductStore() + mList.get(position).getUnit().getUnitName());
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Returns null until setFilter has run once.
			return myFilter != null ? myFilter : null;
		}
	}

	class MyFilter extends Filter {
		private ArrayList<Vegetables> mOriginalValues;
		private static final String TAG = "pinyin";
		public MyFilter(ArrayList<Vegetables> originalValues) {
			mOriginalValues = originalValues;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// A non-empty query turns the list view's refresh off and an empty one turns it back
			// on, before any matching is done.
			if(constraint != null && !constraint.equals("")){
				listView.setOnRefreshEnable(false);
			}else {
				listView.setOnRefreshEnable(true);
			}
			FilterResults filterResults = new FilterResults();
			// An empty query returns the whole original list, undoing any earlier narrowing.
			if (constraint == null || constraint.length() == 0) {

				filterResults.values = mOriginalValues;
				filterResults.count = mOriginalValues.size();
			}else {
				// The query is converted to pinyin once, outside the loop.
				String prefixString = PinyinUtil.getPinyin(constraint.toString());
				int count = mOriginalValues.size();
				ArrayList<Vegetables> newValues = new ArrayList<Vegetables>(mOriginalValues.size());
				for (int i = 0; i < count; i++) {
					Vegetables value = mOriginalValues.get(i);
					// Parentheses are stripped from the product name before conversion, so they
					// never take part in the match.
					String names = PinyinUtil.getPinyin(value.getName().replace("(", "").replace(")", ""));

					// A comma in the pinyin means several readings; the product matches if any
					// reading starts with the query, and the contains check adds it only once.
					// Example: readings "a,b" and query "b" match on the second reading, giving
					// one entry.
					if(names.contains(",")) {
						String[] allPinyin = names.split(",");

						for (int j= 0; j < allPinyin.length; j++){
							if(allPinyin[j].startsWith(prefixString) && !newValues.contains(value)) {
								newValues.add(value);
							}
						}
					}else {
						Log.i(TAG , value.getName() + "    " + names + ".startWith(" + prefixString+ ")   " + names.startsWith(prefixString));
						// A single reading matches only by prefix, so a query found in the middle
						// of a name does not match.
						if(names.startsWith(prefixString)) {
							newValues.add(value);
						}
					}
				}
				filterResults.values = newValues;
				filterResults.count = newValues.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The adapter shows the results; the list field stays the list the list view loads pages
			// into and the filter is built from. An empty result empties the list shown.
			ArrayList<Vegetables> values = (ArrayList<Vegetables>) results.values;
			if (results.values == null || values.size() <= 0) {
				myAdapter.setList(values);
				// Along with the empty list, a short toast tells the user that no product matched.
				Toast.makeText(getActivity(), "没有搜索到产品", Toast.LENGTH_SHORT).show();
			}
			else {
				if (myAdapter != null) {
					if (results.count > 0) {
						myAdapter.setList(values);
					} else {
						myAdapter.notifyDataSetInvalidated();
					}
				}
			}
		}
	}


}
