/*
 * Shows the purchase menu as a grid of three entries, each pairing a label and icon with a target
 * activity class. The entries are added in the constructor, so list is filled before findViews
 * hands it to MyGridViewAdapter. Only the first entry also carries the extra value "1".
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.view.View;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

//收购项目界面
public class PurchaseHomeActivity extends BaseActivity {

	private GridView gridView;
	ArrayList<Function> list = new ArrayList<Function>();
	
	public PurchaseHomeActivity() {
		
		list.add(new Function("收购", PurchaseSaleActivity.class, "1"
				, R.drawable.ic_shougou));
		list.add(new Function("充值余额查询", AccountBalanceActivity.class
				, R.drawable.ic_zhanghuchaxun));
		list.add(new Function("收购记录查询", PurchaseListActivity.class
				, R.drawable.ic_jiaoyichaxun));
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("收购", true);
	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_purchase_home);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new MyGridViewAdapter(gridView, this, list));

	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}
	@Override
	public void onRefresh() {
		
	}

    @Override
    public void handleDataSet() {

    }

}
