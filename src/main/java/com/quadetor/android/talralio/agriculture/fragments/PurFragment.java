/*
 * Shows the purchasable products as a paged list loaded from the server, opens a trade dialog for
 * a tapped product, and narrows the list by the pinyin of product names as the user types. One
 * shared list backs both the adapter and the list view. Each page is parsed by GetProductListTask
 * into itemList and handed to the list view, after which a new MyFilter is built over list.
 * MyFilter searches that list on each text change and publishes the matches into the adapter, and
 * the list view's refresh is turned off when a search text is given.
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

/**
 * 采购界面
 */
public class PurFragment extends BaseFragment{
	
	/**
	 * Handed to the adapter and the list view, and later to each MyFilter as the list to search.
	 */
	private ArrayList<Vegetables> list = new ArrayList<Vegetables>();
	/**
	 * Holds only the products of the most recent successful page load; it is cleared before each
	 * parse.
	 */
	private ArrayList<Vegetables> itemList = new ArrayList<Vegetables>();
	private MyListView_V2<Vegetables> listView;
	private PopUpDialog mDialog;
	private MyAdapter myAdapter;
	private EditText filter;
	private int count = 0;
	/**
	 * Keeps only the first load's task; pages requested from onRefresh run as tasks that are not
	 * stored.
	 */
	private GetProductListTask getProductListTask;

	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v =  inflater.inflate(R.layout.fragment_pur, container, false);
        System.out.println("PurFramgent onCreateView()");
        setActionBarLayout("产品收购", true);
        // initData has to run before findViews, since findViews passes myAdapter to the list view
        // and would otherwise pass null.
        initData();
        findViews(v);
        return v;
    }
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    }

    
    @Override
    protected void shopCar() {
    	super.shopCar();
    	Log.i("Test", "onClick....");
    }
    
    @Override
    protected void initData() {
    	super.initData();
    	myAdapter = new MyAdapter(getActivity(), list);
    }
    @Override
    protected void findViews(View v) {
    	super.findViews(v);
    	listView = (MyListView_V2<Vegetables>)v.findViewById(R.id.productlist);
    	listView.setAdapterListData(myAdapter, list);
    	// The next page loads here, not in the hosting activity.
    	listView.setOnRefreshListener(new MyListView_V2.OnRefreshListener() {
    		public void onRefresh() {
    			// Page number and size are read from the list view at the moment of the refresh,
    			// so the list view decides which page comes next.
    			new GetProductListTask(getActivity(), "加载中", "获取产品档案失败").execute(new GetProductInfoJsonBuilder(listView.getCurrentPage(), listView.getPageSize()));
    		}
    		public void handleDataSet() {
    		}
    	});
		GetProductInfoJsonBuilder jsonBuilder = new GetProductInfoJsonBuilder(listView.getCurrentPage(),
				listView.getPageSize());
		getProductListTask = new GetProductListTask(getActivity(), "加载中", "获取产品档案失败");
		getProductListTask.execute(new GetProductInfoJsonBuilder[]{jsonBuilder});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh dialog is built on each tap and given the tapped product with trade type
				// 0.
				mDialog = new PopUpDialog(getActivity(), R.style.Theme_dialog);
				Vegetables vegetables = (Vegetables) myAdapter.getItem(position);
				mDialog.setVegetables(vegetables);
				mDialog.setTradType(0);
				mDialog.show();
			}
		});
		
		filter = (EditText)v.findViewById(R.id.editText1);
		filter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(MyFilter.TAG, "开始筛选");
				// itemList is filled only in the success branch that then calls setFilter, so a
				// non-empty itemList means getFilter returns a filter; if the latest page came
				// back empty, typing filters nothing.
				if (itemList.size() > 0) {
					myAdapter.getFilter().filter(s);
				}
			}
		});
    }
    @Override
    protected void attachListeners() {
    	super.attachListeners();

    }
    
	class GetProductListTask extends LoadingTask<GetProductInfoJsonBuilder, String> {

		public GetProductListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetProductInfoJsonBuilder... params) {
			// Stays empty when any of the caught exceptions occurs, and each of them also cancels
			// the task.
			String result = "";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				// Only a connection timeout also notifies the fragment's handler, with message
				// code 0.
				PurFragment.this.handler.sendEmptyMessage(0);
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

		/**
		 * 数据返回后执行
		 * 
		 * 
		 * @param result
		 */
		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject myJsonObject = new MyJsonObject(result, PurFragment.this.getActivity());
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				itemList.clear();
				// Set before the items are parsed, and also when the data set is empty.
				listView.setmTotalRecord(myJsonObject.getTotalRecord(""));
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// getJSONObject throws for an element that is not an object; that
							// element is skipped and the loop goes on, so a three-element set with
							// a bad second element yields two products.
							JSONObject item = jsonArray.getJSONObject(i);
							Vegetables vegetables = new Vegetables();
							Unit unit = new Unit();
							// Missing fields fall back to an empty string or 0.0, so a product
							// without a buying price or unit shows as 0.0元/.
							unit.setUnitCod(item.optString("measunit", ""));
							unit.setUnitName(item.optString("unitnam", ""));
							vegetables.setUnit(unit);
							vegetables.setProductID(item.optString("productid", ""));
							vegetables.setName(item.optString("productnam", ""));
							vegetables.setProductJP(item.optString("productJP", ""));
							vegetables.setBuyAverPric(item.optDouble("buyaverpric", 0.00));
							vegetables.setSalAverPric(item.optDouble("salaverpric", 0.00));
							vegetables.setProductStore(item.optDouble("storeunit", 0.00));
							itemList.add(vegetables);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				listView.onAdapterDataChanged(itemList, false);
				// The filter keeps list itself, so pages loaded later are searched too.
				myAdapter.setFilter(list);
			}
		}
	}
    
    /**
     * Renders each product row and exposes the pinyin filter; getFilter returns null until the
     * first successful page load has called setFilter.
     */
    class MyAdapter extends ArrayListAdapter<Vegetables> implements Filterable{

    	private MyFilter myFilter;
    	
    	@SuppressWarnings("unchecked")
		public MyAdapter(Activity context, ArrayList<Vegetables> list) {
    		super(context, list);
		}
    	
		public void setFilter(ArrayList<Vegetables> list) {
			// A new filter replaces the old one on each successful load.
			myFilter = new MyFilter(list);
		}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			// Rows are inflated once and reused through convertView; each call rebinds all
    			// four text fields from mList at that position.
    			convertView = mInflater.inflate(R.layout.listview_product_purchase, null);
    		}
    		TextView proNameTv = (TextView) convertView.findViewById(R.id.pro_nameTv);
    		proNameTv.setText(mList.get(position).getName().toString());
    		TextView proPurCostTv = (TextView) convertView.findViewById(R.id.pro_pur_costTv);
    		// Price and unit name are joined into one string, so a buying price of 2.5 with a unit
    		// name of kg reads 2.5元/kg.
    		proPurCostTv.setText(mList.get(position).getBuyAverPric()+"元"+"/"+mList.get(position).getUnit().getUnitName());
    		TextView proSaleCostTv = (TextView) convertView.findViewById(R.id.pro_sale_costTv);
    		proSaleCostTv
    				.setText(mList.get(position).getSalAverPric() + "元" + "/" + mList.get(position).getUnit().getUnitName());
    		TextView proKgTv = (TextView) convertView.findViewById(R.id.pro_kgTv);
    		// Stock and unit name are joined with no separator, so 12.0 with kg reads 12.0kg.
    		proKgTv.setText(mList.get(position).getProductStore() + mList.get(position).getUnit().getUnitName());
    		return convertView;
    	}
    	
		@Override
		public Filter getFilter() {
			return myFilter != null ? myFilter : null;
		}
    }
    
    /**
     * Matches products by whether the pinyin of their name starts with the pinyin of the typed
     * text.
     */
    class MyFilter extends Filter{

    	private static final String TAG = "pinyin";
		private ArrayList<Vegetables> mOriginalValues;
    	
		public ArrayList<Vegetables> getOriginalValues() {
			return mOriginalValues != null ? mOriginalValues : null;
		}

		public void setOriginalValues(ArrayList<Vegetables> originalValues) {
			mOriginalValues = originalValues;
		}

		public MyFilter(ArrayList<Vegetables> originalValues) {
			// The list itself is kept, so an empty search shows it again, pages loaded later
			// included.
			mOriginalValues = originalValues;
		}
		
		/**
		 * Filter.filter runs this off the main thread and then hands the result to publishResults
		 * on the main thread.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if (constraint == null || constraint.equals("")) {
				listView.setOnRefreshEnable(true);
			} else {
				// With refresh off, no new page is requested while the shown list is a search
				// result.
				listView.setOnRefreshEnable(false);
			}
			FilterResults filterResults = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				// An empty search returns the searched list itself, not a copy, with its full size
				// as the count.
				ArrayList<Vegetables> values = mOriginalValues;
				filterResults.values = values;
				filterResults.count = values.size();
			} else {
				// The typed text goes through the same PinyinUtil call as the names, so both sides
				// are compared in the same form.
				String prefixString = PinyinUtil.getPinyin(constraint.toString());
				
				final int count = mOriginalValues.size();
				final ArrayList<Vegetables> newValues = new ArrayList<Vegetables>(mOriginalValues.size());
				for (int i = 0; i < count; i++) {
					final Vegetables value = mOriginalValues.get(i);
					// Parentheses are removed from the name before conversion, so they never block
					// a prefix match.
					final String names = PinyinUtil.getPinyin(value.getName().replace("(", "").replace(")", ""));
					if (names.contains(",")) {
						// A comma-separated result is treated as alternative readings; a name
						// giving "ab,cd" matches prefix "c" through its second reading.
						String[] allPinyin = names.split(",");
						for (int j = 0; j < allPinyin.length; j++) {
							Log.i(TAG, value.getName() + "    " + allPinyin[j] + ".startWith(" + prefixString + ")   " + allPinyin[j].startsWith(prefixString));
							//如果某个读音以前缀开头且尚未添加则添加结果
							if(allPinyin[j].startsWith(prefixString)){
								// Several readings can match the same prefix, so the contains
								// check keeps each product to one entry; with "ab,ac" and prefix
								// "a" it is added once.
								if (!newValues.contains(value)) {
									newValues.add(value);
								}
							}
						}
					}else {
						Log.i(TAG, value.getName() + "    " + names + ".startWith(" + prefixString + ")   " + names.startsWith(prefixString));
						//如果字符串以前缀开头则添加结果
						if(names.startsWith(prefixString)){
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
			// The adapter shows the results; the list field stays the list the list view loads pages
			// into and the filter is built from.
			ArrayList<Vegetables> values = (ArrayList<Vegetables>) results.values;

			// A null list and an empty list both end in the same no-products toast; only a
			// non-null list is set on the adapter.
			if (results.values != null) {
				if (null != myAdapter) {
					// An empty result empties the list shown and says so.
					myAdapter.setList(values);
					if (results.count == 0) {
						Toast.makeText(getActivity(), "没有搜索到产品", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getActivity(), "没有搜索到产品", Toast.LENGTH_SHORT).show();
			}
		}
    	
    	
    }

}
