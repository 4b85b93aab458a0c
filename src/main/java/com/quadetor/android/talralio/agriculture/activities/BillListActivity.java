/*
 * Shows a paged list of account records grouped by date, where each group starts with a header row
 * that carries only a date. query() builds a request from the list view's current page and page
 * size plus a filter, and posts it in GetBillListTask. The task parses the response into Bill
 * objects in itemList and hands them to the list view. The handleDataSet override merges itemList
 * into the shared list, drops old header rows and rebuilds the date groups with new headers. 100
 * ms after each load the list is sorted again; the title cells change the static Bill.sortType,
 * and tapping a non-header row opens BillListDetailActivity.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseFragmentActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.ZhangMuJiLuJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.BillSelector;
import com.quadetor.android.talralio.agriculture.view.IQuery;
import com.quadetor.android.talralio.agriculture.view.MyListView_V2;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.Serializable;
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

/**
 * 账目记录
 */
public class BillListActivity extends BaseFragmentActivity implements MyListView_V2.OnRefreshListener
{
    /**
     * Column title cells; clicks on them reach onViewClick through attachListeners and pick the
     * sort order.
     */
    private TextView date, type, money;
    private MyListView_V2<Bill> listView;

    /**
     * Filter dialog opened by the action bar's 查询 button; its params feed every refresh and new
     * search after the first load.
     */
    private BillSelector billSelector;
    /**
     * Scratch map from date to that date's bills, rebuilt in each handleDataSet; being a HashMap
     * it gives the date groups no fixed order.
     */
    private Map<String, List<Bill>> map = new HashMap<String, List<Bill>>();
    /**
     * Rows on screen, both real bills and date header rows; the same instance is given to
     * billAdapter and listView, so it is changed in place and then notified.
     */
    private ArrayList<Bill> list = new ArrayList<Bill>();
    /**
     * Bills parsed from the latest response only; cleared before each parse.
     */
    private ArrayList<Bill> itemList = new ArrayList<Bill>();
    private BillAdapter billAdapter;
    private int count;
    private GetBillListTask getBillListTask;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bill_list);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
        setActionBarLayout("账目记录", true);
	}

    //自定义标题栏：标题、左侧返回、右侧查询
    @Override
    protected void setActionBarLayout(String content, boolean isback)
    {
        // With no action bar nothing is inflated, so neither the query button nor the back button
        // exists.
        if (mActionBar != null)
        {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.layout_actionbar_deal, null);
            TextView tView = (TextView) v.findViewById(com.qd.demo.R.id.title);
            TextView rightTv = (TextView) v.findViewById(R.id.right_title);
            rightTv.setText("查询");
            rightTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // billSelector is created in initData, so this click relies on initData having
                    // already run.
                    billSelector.show();
                }
            });

            tView.setText(content + "");
            LinearLayout back = (LinearLayout) v.findViewById(R.id.left_back);
            tView.setText(content + "");

            // Only visibility depends on isback; the finish listener below is attached either way.
            if (isback)
            {
                back.setVisibility(View.VISIBLE);
            }

            back.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(v, layout);
        }
    }

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_date:
			// Each case re-sorts only when the order actually changes and rows exist;
			// Bill.sortType is static, so the choice also governs the delayed sort after every
			// later load.
			if (Bill.sortType != Bill.SORT_DATE && null != list && list.size() > 0) {
				Bill.sortType = Bill.SORT_DATE;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.title_type:
			Toast.makeText(this, "按时间排序", Toast.LENGTH_SHORT).show();
			if (Bill.sortType != Bill.SORT_TYPE && null != list && list.size() > 0) {
				Bill.sortType = Bill.SORT_TYPE;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.title_money:
			if (Bill.sortType != Bill.SORT_MONEY && null != list && list.size() > 0) {
				Log.i("sort", "按金额排序");
				Bill.sortType = Bill.SORT_MONEY;
				Collections.sort(list);
				billAdapter.notifyDataSetChanged();
			}
		}
	}

    @Override
    protected void initData()
    {
        // This resets the default sort to date on each launch, because the static value would
        // otherwise persist from an earlier screen.
        Bill.sortType = Bill.SORT_DATE;
        // The adapter must exist before findViews, which hands it to the list view.
        billAdapter = new BillAdapter(this, list);
        billSelector = new BillSelector(this);
        billSelector.setmQuery(new IQuery()
        {
            @Override
            public void query(Params para)
            {
                // The list view is reset before the new query reads its page and page size.
                listView.resetListView();
                BillListActivity.this.query(para);
            }
        });
    }

	@Override
	protected void findViews() {
        date = (TextView) findViewById(R.id.title_date);
        type = (TextView) findViewById(R.id.title_type);
        money = (TextView) findViewById(R.id.title_money);

        listView = (MyListView_V2<Bill>) findViewById(R.id.listView);
        listView.setAdapterListData(billAdapter, list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows with a null or empty type name are treated as date headers and ignore taps;
                // real bills go to the detail screen as a Serializable extra under "data".
                if((null == list.get(position).getTradTypNam()) || list.get(position).getTradTypNam().equals("")){
                }else{
                    Intent intent = new Intent(BillListActivity.this,BillListDetailActivity.class);
                    intent.putExtra("data",(Serializable) list.get(position));
                    startActivity(intent);
                }
            }
        });
        // The first load uses Params.getNullValue() rather than the selector's params.
        query(Params.getNullValue());
    }

    private void query(Params params)
    {
        // Paging state lives in the list view: page number and size are read from it on every
        // query.
        ZhangMuJiLuJsonBuilder jsonBuilder = new ZhangMuJiLuJsonBuilder(listView.getCurrentPage(),listView.getPageSize());
        jsonBuilder.setParams(params);
        getBillListTask = new GetBillListTask(this,"","获取账目记录失败");
        // The loading message is empty and false is passed to showProgressDialog; a failure
        // reports 获取账目记录失败.
        getBillListTask.showProgressDialog(false);
        getBillListTask.execute(jsonBuilder);
    }

	@Override
	protected void attachListeners() {
		date.setOnClickListener(this);
		type.setOnClickListener(this);
		money.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
        // A refresh keeps the user's current filter by reusing the selector's params.
        query(billSelector.getParams());
	}

	// 按日期分组，每组前插入一条只带日期的表头项
	@Override
	public void handleDataSet() {
		// Removing the previous header rows (null or empty type name) first keeps a rebuild from
		// stacking a second header per date.
		if (list.size() > 0) {
			ArrayList<Bill> deleBills = new ArrayList<Bill>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTradTypNam() == null
						|| list.get(i).getTradTypNam().equals("")) {
					deleBills.add(list.get(i));
				}
			}
			list.removeAll(deleBills);
		}
		// The new page is appended to bills already shown; e.g. list [hdrA, a1] and itemList [a2,
		// b1] give [a1, a2, b1] at this point.
		list.addAll(itemList);
		// The groups are built again from list alone, so dates of an earlier result set go.
		map.clear();
		// Every distinct date becomes a key; continuing the example, the map ends as {A: [a1, a2],
		// B: [b1]}.
		for (int i = 0, len = list.size(); i < len; i++) {
			String key = list.get(i).getDate();
			map.put(key, null);
		}
		List<String> keys = new ArrayList<String>();
		for (String key : map.keySet()) {
			keys.add(key);
		}
		for (int i = 0; i < keys.size(); i++) {
			List<Bill> info = new ArrayList<Bill>();
			for (int j = 0; j < list.size(); j++) {
				if (keys.get(i).equals(list.get(j).getDate())) {
					info.add(list.get(j));
					// The put repeats for each match, but always with the same info list, so the
					// final value is the whole group.
					map.put(keys.get(i), info);
				}
			}
		}
		// Rebuilt as header then group per date, e.g. [hdrA, a1, a2, hdrB, b1], with the group
		// order set by HashMap iteration.
		list.clear();
		for (String key : map.keySet()) {
			// Header row: a new Bill with only its date set.
			Bill bill = new Bill();
			bill.setDate(key);
			list.add(bill);
			List<Bill> dateBills = map.get(key);
			for (int i = 0, len = dateBills.size(); i < len; i++) {
				list.add(dateBills.get(i));
			}
		}
	}

    /**
     * A static class holds no activity reference; it shows date, type name and amount with 元
     * appended.
     */
    public static class BillAdapter extends ArrayListAdapter<Bill>
    {
        public BillAdapter(Activity context, ArrayList<Bill> list)
        {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Views are recycled, and every field is rewritten on each call, so no text
                // carries over from an earlier row.
                convertView = mInflater.inflate(R.layout.item_bill, null);
            }

            TextView typeTv = (TextView) convertView.findViewById(R.id.typeTv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            TextView moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);

            dateTv.setText(mList.get(position).getDate());
            typeTv.setText(mList.get(position).getTradTypNam());
            moneyTv.setText(mList.get(position).getTxnAmt() + "元");
            return convertView;
        }
    }

    /**
     * An inner class, so the result handler can fill itemList and reach listView and billAdapter.
     */
    class GetBillListTask extends LoadingTask<ZhangMuJiLuJsonBuilder, String>
    {

        public GetBillListTask(Activity activity, String loadingMsg, String failMsg)
        {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(ZhangMuJiLuJsonBuilder... params)
        {
            // Stays empty if the post fails; each caught failure also cancels the task.
            String result = "";
            try
            {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e)
            {
                cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                cancel(true);
                e.printStackTrace();
            } catch (IOException e)
            {
                cancel(true);
                e.printStackTrace();
            } catch (JSONException e)
            {
                cancel(true);
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void doStuffWithResult(String result)
        {
            MyJsonObject myJsonObject = new MyJsonObject(result, BillListActivity.this);
            if (myJsonObject.isSuccess())
            {
                JSONArray jsonArray = myJsonObject.getDataSet();
                BillListActivity.this.itemList.clear();
                // The response's total record count is given to the list view along with each
                // page.
                listView.setmTotalRecord(myJsonObject.getTotalRecord(""));

                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            JSONObject item = jsonArray.getJSONObject(i);
                            Bill bill = new Bill();
                            bill.setDate(item.optString("trad_dat", ""));
                            // Missing fields fall back to "", -1 and 0; the amount is narrowed
                            // from double to float.
                            bill.setTradTyp(item.optInt("tradtyp", -1));
                            bill.setTradTypNam(item.optString("tradtypnam", ""));
                            bill.setTxnAmt((float) item.optDouble("txnamt", 0));
                            BillListActivity.this.itemList.add(bill);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                listView.onAdapterDataChanged(itemList, false);
                // The no-argument Handler posts to the calling thread's looper; 100 ms later the
                // rebuilt list is sorted by the current Bill.sortType and redrawn.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Collections.sort(list);
                        billAdapter.notifyDataSetChanged();
                    }
                },100);
            }
        }
    }
}
