/*
 * Shows a paged list of product records fetched from the server, lets the user search it by pinyin
 * prefix, and opens the product editor for adding or editing. Each resume or pull refresh starts a
 * GetProductListTask that posts a page request. The task parses the reply into Vegetables rows in
 * itemList and hands them to the list view, after which MyFilter takes a copy of the activity's
 * list as its search base. The adapter, the list view and MyFilter's publishResults all work on
 * the same list field, so a search rewrites both what is shown and what the edit menu reads by
 * position. findViews passes adapter to the list view, so it relies on initData having created it.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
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
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetProductInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.CommonLog;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements com.quadetor.android.talralio.agriculture.view.MyListView_V2.OnRefreshListener {

    private MyListView_V2<Vegetables> listView;          //下拉显示所有数据
    /**
     * Shared with the adapter and the list view; after a search, publishResults replaces its
     * contents with the matches, so it holds the rows on screen rather than always every loaded
     * row.
     */
    private ArrayList<Vegetables> list = new ArrayList<>();        //全部数据
    private ProductAdapter adapter;               //适配器
    private EditText filter;                                //过滤条件
    private int count = 0;
    private GetProductListTask getProductListTask;
    /**
     * Rows of the latest successful response only, cleared before each parse; the text watcher
     * also uses a non-empty itemList as the sign that data has arrived.
     */
    private ArrayList<Vegetables> itemList = new ArrayList<Vegetables>();;

    private static final String TAG = "pinyin";
    private int curPositon;   //保存当前选中item的position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Created over the shared list so the adapter draws exactly the rows the list view and the
        // filter write into it.
        adapter = new ProductAdapter(this, list);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_product_list);
    }

    @Override
    protected void findViews() {
        listView = (MyListView_V2<Vegetables>) findViewById(R.id.listView);
        listView.setAdapterListData(adapter, list);
        listView.setOnRefreshListener(this);
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu has a single entry with id 0, and onContextItemSelected acts only on
                // that id.
                menu.add(Menu.NONE, 0, 0,"编辑");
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
                // The filter only runs after at least one page has loaded into itemList; a keyword
                // typed before the first response is applied when that response arrives.
                if(itemList.size()>0){
                    CommonLog.i(TAG, "开始筛选");
                    adapter.getFilter().filter(s);
                }
            }
        });


    }

    @Override
    protected void attachListeners() {

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // This button sends type 0 with no row, while the edit menu sends type 1 together with the
        // selected Vegetables.
        setActionBarLayout("产品档案", true, "新增产品", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductListActivity.this,
                        EditProductActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on every resume, coming back from the editor resets the list view and
        // requests its current page again.
        listView.resetListView();
        // 读取数据
        GetProductInfoJsonBuilder json = new GetProductInfoJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        getProductListTask = new GetProductListTask(this, "加载中", "获取产品档案失败");
        getProductListTask.execute(json);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        if(id==0){
            this.curPositon = menuInfo.position;
            Intent intent = new Intent(this, EditProductActivity.class);
            intent.putExtra("type", 1);
            // putExtra accepts the Vegetables object only through its Serializable or Parcelable
            // overloads.
            intent.putExtra("data", list.get(menuInfo.position));
            startActivity(intent);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 获取产品档案
     *
     */
    class GetProductListTask extends LoadingTask<GetProductInfoJsonBuilder, String> {

        public GetProductListTask(Activity activity, String title, String msg) {
            super(activity, title, msg);
            showProgressDialog(true);
        }

        @Override
        protected String doInBackground(GetProductInfoJsonBuilder... params) {
            // Stays empty when the post fails; each failure also cancels the task.
            String result = "";
            try {
                // Send http request
                result = Caller.doPost(params[0]);

            } catch (ConnectTimeoutException e) {
                // Only a connect timeout also sends message 0 to the activity's handler; the other
                // failures just cancel and log.
                ProductListActivity.this.handler.sendEmptyMessage(0);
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
            MyJsonObject json = new MyJsonObject(result, ProductListActivity.this);

            if (json.isSuccess()) {
                JSONArray dataSet = json.getDataSet();

                // Cleared here rather than appended to, so itemList never mixes rows from two
                // responses.
                itemList.clear();

                // 获取数据总数
                listView.setmTotalRecord(json.getTotalRecord(""));

                // 获取数据组信息
                if (dataSet != null) {
                    for (int i = 0; i < dataSet.length(); i++) {
                        try {
                            // 获取单个数据
                            JSONObject item = dataSet.getJSONObject(i);

                            // 获取产品信息
                            Vegetables vegetable = new Vegetables();
                            // Product fields use optString with a default, so a missing key leaves
                            // an empty string and the row is still kept.
                            vegetable.setProductID(item.optString("productid", ""));// 联机业务产品编号
                            vegetable.setName(item.optString("productnam", ""));// 产品名称
                            vegetable.setProductJP(item.optString("productJP", ""));
                            vegetable.setProductLev(item.optString("productlev", ""));// 产品等级
                            vegetable.setProductTyp(item.optString("producttyp", ""));// 产品类型

                            Unit unit = new Unit();
                            // getString throws JSONException when any of these seven keys is
                            // missing, and the catch below then drops the whole row; the two sale
                            // prices use optString and become empty instead.
                            unit.setBaseUnitCode(item.getString("baseunit"));// 计量单位编号
                            unit.setBaseUnitName(item.getString("baseunitnam"));// 计量单位名称
                            unit.setUnitCod(item.getString("measunit"));// 计量单位编号
                            unit.setUnitRat(item.getString("unitrat"));// 单位换算率
                            unit.setUnitName(item.getString("unitnam"));// 计量单位名称
                            unit.setBuyAverPric(item.getString("buyaverpric"));// 平均进价
                            unit.setBuyMaxPric(item.getString("buymaxpric"));// 最高进价
                            unit.setSalAverPric(item.optString("salaverpric"));// 平均售价
                            unit.setSalMinPric(item.optString("salminpric"));// 最低售价
                            vegetable.setUnit(unit);
                            itemList.add(vegetable);
                        } catch (JSONException e) {
                            // A bad row is logged and skipped, and the loop goes on with the next
                            // index.
                            e.printStackTrace();
                        }
                    }
                }
                // 更新listview
                listView.onAdapterDataChanged(itemList, false);
                ((MyFilter) adapter.getFilter()).setOriginalValues(list);
                // A keyword still in the box filters the reloaded rows as well.
                if (filter.length() > 0) {
                    adapter.getFilter().filter(filter.getText());
                }

            }
        }
    }

    @Override
    public void onRefresh() {
        // Unlike onResume there is no reset first, so the request uses whatever page and page size
        // the list view reports at that moment.
        GetProductInfoJsonBuilder json = new GetProductInfoJsonBuilder(listView.getCurrentPage(), listView.getPageSize());
        getProductListTask = new GetProductListTask(this, "加载中", "获取产品档案失败");
        getProductListTask.execute(json);
    }

    class ProductAdapter extends ArrayListAdapter<Vegetables> implements
            Filterable {

        private MyFilter myFilter;

        public ProductAdapter(Activity context, ArrayList<Vegetables> list) {
            super(context, list);
        }

        /**
         * Replaces the search base of an existing filter, or creates the filter with that base if
         * getFilter has not made one yet.
         */
        public void setFilter(ArrayList<Vegetables> originalList) {
            if (myFilter != null) {
                myFilter.setOriginalValues(originalList);
            } else {
                myFilter = new MyFilter(originalList);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row view is reused as it is; only its three texts are rebound below.
                convertView = mInflater.inflate(R.layout.item_product, null);
            }

            TextView nameTextView = (TextView) convertView
                    .findViewById(R.id.nameTv);
            TextView saleTextView = (TextView) convertView
                    .findViewById(R.id.salePriceTv);
            TextView purchaseTextView = (TextView) convertView
                    .findViewById(R.id.purchasePriceTv);

            nameTextView.setText(mList.get(position).getName());
            // Prices are built as price, then 元/, then the unit name, e.g. 3.5 and 斤 give 3.5元/斤;
            // a missing sale price shows just 元/ and the unit.
            saleTextView.setText(mList.get(position).getUnit().getSalAverPric()
                    + "元/" + mList.get(position).getUnit().getUnitName());
            purchaseTextView.setText(mList.get(position).getUnit()
                    .getBuyAverPric()
                    + "元/" + mList.get(position).getUnit().getUnitName());

            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (myFilter == null) {
                // Created lazily over the activity list. Its constructor copies that list, so
                // later loads reach the search base only through setOriginalValues.
                myFilter = new MyFilter(ProductListActivity.this.list);
            }
            return myFilter;
        }
    }

    class MyFilter extends Filter {

        /**
         * Copy of the rows searched; publishResults never changes it, so an empty keyword brings
         * back every row in it.
         */
        private ArrayList<Vegetables> mOriginalValues;

        public ArrayList<Vegetables> getOriginalValues() {
            if(mOriginalValues != null)
                return mOriginalValues;
            else
                return null;
        }

        public void setOriginalValues(ArrayList<Vegetables> list) {
            // A copy is kept so later changes of the activity list by publishResults do not
            // change the search base.
            mOriginalValues = new ArrayList<Vegetables>(list);
        }

        public MyFilter(ArrayList<Vegetables> originalList) {
            mOriginalValues = new ArrayList<Vegetables>(originalList);
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Pull refresh is turned on only for a null keyword or one equal to the empty string,
            // and off otherwise.
            if(prefix != null && !prefix.equals(""))
                listView.setOnRefreshEnable(false);
            else
                listView.setOnRefreshEnable(true);
            CommonLog.i(TAG, "搜索关键词：\t"+prefix);
            FilterResults result = new FilterResults();
            // With no keyword the base list itself is the result; publishResults copies it into
            // the shared list, so the base stays intact.
            if (prefix == null || prefix.length() == 0){
                //没有搜索关键字的情况下返回全部数据
                result.values = mOriginalValues;
                result.count = mOriginalValues.size();
            }else{
                //输入了搜索关键字的情况下，匹配出需要搜索的ListItem，并加入ArrayList
                String prefixString = PinyinUtil.getPinyin(prefix.toString());
                CommonLog.i(TAG, "前缀：\t"+prefixString);

                final int count = mOriginalValues.size();
                CommonLog.i(TAG, "数据集大小：\t"+count);

                final ArrayList<Vegetables> newValues = new ArrayList<Vegetables>(mOriginalValues.size());
                for (int i = 0; i < count; i++) {
                    Vegetables vegetables = mOriginalValues.get(i);
                    //去除名称中的"("和")"字符，再将名称转化为拼音
                    String name = PinyinUtil.getPinyin(vegetables.getName().replace("(", "").replace(")", ""));
                    CommonLog.i(TAG, vegetables.getName()+"的拼音：\t"+name);

                    if(name.contains(",")){
                        //一、处理多音字搜索的情况
                        CommonLog.i(TAG, vegetables.getName() + "是多音字");

                        // A comma in the converted name separates alternative readings. E.g. for
                        // readings chang and chong with keyword ch, both match, but the contains
                        // check adds the row once; with keyword zh neither matches.
                        String[] mulNames = name.split(",");
                        for(int j=0;j<mulNames.length;j++){
                            CommonLog.i(TAG, vegetables.getName()+"    "+mulNames[j]+".startWith("+prefixString+")   "+mulNames[j].startsWith(prefixString));

                            //多音字搜索，如果有一个音符与前缀匹配则加入数据集，并且避免重复项
                            if(mulNames[j].startsWith(prefixString)){
                                if(!newValues.contains(vegetables))
                                    newValues.add(vegetables);
                            }
                        }
                    }else{
                        //二、处理（单音字和符号）搜索的情况
                        CommonLog.i(TAG, vegetables.getName() + "是单音字");
                        CommonLog.i(TAG, vegetables.getName()+"    "+name+".startWith("+prefixString+")   "+name.startsWith(prefixString));

                        // A single reading needs only a plain prefix test, and no duplicate can
                        // arise because each row is visited once.
                        if(name.startsWith(prefixString))
                            newValues.add(vegetables);
                    }
                }
                result.values = newValues;
                result.count = newValues.size();
            }

            CommonLog.i(TAG, "return filterResults");

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            CommonLog.i(TAG, "publishResults");
            // The list that the adapter and the list view share takes the filter's result, so
            // lookups by position such as the edit menu read the rows shown, and a reload fills
            // the list shown while the filter keeps the full set.
            list.clear();
            list.addAll((ArrayList<Vegetables>) results.values);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The toast shows on any run with no matches, including a run without a keyword over
            // an empty base list.
            if (results.count == 0) {
                Toast.makeText(ProductListActivity.this, "没有搜索到产品",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleDataSet() {

    }
}
