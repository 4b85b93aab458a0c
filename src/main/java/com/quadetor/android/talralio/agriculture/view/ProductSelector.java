/*
 * Shows a list of deals in a dialog and reports the tapped deal to a listener. setDeals fills the
 * shared deals list. On the first fill it reduces the input to one deal per key through handle;
 * later calls add only deals whose product name is not yet listed. ProductAdapter reads that same
 * list and draws each row as the product name. A row click dismisses the dialog and passes the
 * deal at that position to the OnProductSelectListener, which must be set beforehand.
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
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductSelector extends CustomeDialog implements AdapterView.OnItemClickListener {

    /**
     * Shared by setDeals, onItemClick and ProductAdapter; an index in this list is the row
     * position shown in the ListView.
     */
    private ArrayList<Deal> deals = new ArrayList<Deal>();
    private ProductAdapter mAdapter;
    private OnProductSelectListener mListener;
    private ListView listView ;
    public ProductSelector(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        mAdapter = new ProductAdapter();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the callback runs; mListener is not null-checked, so
        // setmListener must be called before any row can be tapped.
        dismiss();
        mListener.onProductSelected(deals.get(position));
    }

    public interface OnProductSelectListener {
        public void onProductSelected(Deal deal);
    }

    public OnProductSelectListener getmListener() {
        return mListener;
    }

    public void setmListener(OnProductSelectListener mListener) {
        this.mListener = mListener;
    }

    public ArrayList<Deal> getDeals() {

        return deals;
    }

    public void setDeals(ArrayList<Deal> deals) {
        // First fill: the list is empty, so the key-deduplicated input is taken as is. Example:
        // input keys A, B, A gives two deals.
        if (this.deals.size()==0) {
            this.deals.addAll(handle(deals));
            for (int i = 0 ;i<this.deals.size();i++){
                System.out.println(this.deals.get(i).getProductName());
            }
        } else if (deals != null && deals.size() > 0) {
            ArrayList<Deal> temp = handle(deals);
            Deal[] copy = temp.toArray(new Deal[temp.size()]);
            for (int i = 0; i < copy.length; i++) {
                Deal deal = copy[i];
                boolean add = true;
                for (int j = 0 ; j < this.deals.size() ; j++) {
                    if (deal.getProductName().equals(this.deals.get(j).getProductName())){
                        add = false ;
                        break;
                    }
                }
                if (add){
                    this.deals.add(deal) ;
                }

            }
        }

        // mAdapter is created in initData, so a call made before that only updates the list, and
        // the adapter shows it once it is set on the ListView.
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Groups the deals by getKey in a HashMap and returns the first deal of each group. Within a
     * group the input order decides which deal is kept, but the result order follows HashMap key
     * order, which is unspecified. Example: deals d1, d2, d3 with keys A, B, A return d1 and d2 in
     * either order.
     */
    public ArrayList<Deal> handle(ArrayList<Deal> dateSet) {
        Map<Object, ArrayList<Deal>> map = new HashMap<Object, ArrayList<Deal>>();
        for (Deal item : dateSet) {
            if (!map.containsKey(item.getKey())) {
                ArrayList<Deal> value = new ArrayList<Deal>();
                value.add(item);
                map.put(item.getKey(), value);
            } else {
                map.get(item.getKey()).add(item);
            }
        }
        System.out.println(map);
        ArrayList<Deal> arrayList = new ArrayList<Deal>();
        for (Object key : map.keySet()) {
            arrayList.add(map.get(key).get(0));
        }
        return arrayList;
    }

    @Override
    public <T> void attachData2View(ArrayList<T> list) {

    }

    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deals == null ? 0 : deals.size();
        }

        @Override
        public Object getItem(int position) {
            return deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and only their name text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.product_selector_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.name);
            tv.setText(deals.get(position).getProductName());
            return convertView;
        }
    }
}
