/*
 * Shows a grid menu with two entries, recharge and recharge query, each opening its activity. The
 * constructor fills the list before findViews hands it to MyGridViewAdapter.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.view.View;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class InMoneyHomeActivity extends BaseActivity {

	/**
	 * Filled once per instance; order here is the grid's order.
	 */
	ArrayList<Function> list=new ArrayList<Function>();
	private GridView gridView;
	public InMoneyHomeActivity(){
		list.add(new Function("充值", InMoneyActivity.class,R.drawable.ic_chongzhi));//服务类别
		list.add(new Function("充值查询", ChongzhiQueryActivity.class,R.drawable.ic_dingdanchaxun));//服务类别
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_in_money_home);
	}
	
	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		gridView=(GridView)findViewById(R.id.gridView);
		// The grid view itself is passed to the adapter along with the list.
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
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("充值", true);
	}
	
}
