/*
 * A list dialog on CustomeDialog that shows one row per customer from its bills list. Tapping a
 * row dismisses the dialog and passes that Bill to the registered listener. setbills merges new
 * bills: handle keeps the first bill for each getKey value, and after the first fill only bills
 * whose customer name is not yet listed are appended. The adapter reads the same list, so list
 * positions match the rows.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomerSelector extends CustomeDialog implements AdapterView.OnItemClickListener {
	private ListView listView;
	private CustomerAdapter mAdapter;
	private ArrayList<Bill> bills = new ArrayList<>();
	private OnCustomerSelectListener mListener;

	public CustomerSelector(Context context) {
		super(context);
	}

	@Override
	protected void initData() {
		mAdapter = new CustomerAdapter();
	}

	@Override
	protected void buildContentView() {
		setContentView(R.layout.layout_product_selector);
		listView = (ListView) mContentView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void updateView() {

	}

	@Override
	public <T> void attachData2View(ArrayList<T> dateSet) {

	}


	public OnCustomerSelectListener getmListener() {
		return mListener;
	}

	public void setmListener(OnCustomerSelectListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// mListener must be set before any row is tapped; position indexes bills directly because
		// the adapter shows that same list.
		mListener.onCustomerSelected(bills.get(position));
	}

	class CustomerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bills == null ? 0 : bills.size();
		}

		@Override
		public Object getItem(int position) {
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers should use the position rather than the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as is; only its name text is overwritten.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.product_selector_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.name);
			tv.setText(bills.get(position).getCustomer());
			return convertView;
		}
	}

	public interface OnCustomerSelectListener {
		public void onCustomerSelected(Bill bill);
	}

	public ArrayList<Bill> getbills() {
		return bills;
	}

	public void setbills(ArrayList<Bill> bills) {
		// On the first fill every bill kept by handle is added without the customer-name check, so
		// two keys with the same customer could both appear. Later calls skip names already
		// present: with [A] listed, new customers A and B add only B.
		if (this.bills.size() == 0) {
			this.bills.addAll(handle(bills));
		} else if (bills != null && bills.size() > 0) {
			ArrayList<Bill> temp = handle(bills);
			Bill[] copy = temp.toArray(new Bill[temp.size()]);
			for (int i = 0; i < copy.length; i++) {
				Bill bill = copy[i];
				boolean add = true;

				for (int j = 0; j < this.bills.size(); j++) {
					if (bill.getCustomer().equals(this.bills.get(j).getCustomer())) {
						add = false;
						break;
					}
				}
				if (add) {
					this.bills.add(bill);
				}
			}
		}
		// mAdapter is null until initData runs, so bills set earlier show once the adapter is
		// attached.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Groups bills by getKey and returns the first of each group. For keys k1, k1, k2 it returns
	 * the first k1 bill and the k2 bill, in HashMap iteration order rather than input order. A
	 * null list throws when the loop starts.
	 */
	public ArrayList<Bill> handle(ArrayList<Bill> dateSet)
	{
		Map<Object, ArrayList<Bill>> map = new HashMap<Object, ArrayList<Bill>>();
		for(Bill t : dateSet)
		{
			if(map.containsKey(t.getKey()) == false)
			{
				ArrayList<Bill> value = new ArrayList<Bill>();
				value.add(t);
				map.put(t.getKey(), value);
			}
			else
			{
				(map.get(t.getKey())).add(t);
			}
		}
		System.out.println(map);
		Iterator iterator = map.keySet().iterator();

		ArrayList<Bill> arrayList = new ArrayList<Bill>();
		while(iterator.hasNext()){
			Object key = iterator.next();
			arrayList.add(map.get(key).get(0));
		}
		return arrayList;
	}
}
