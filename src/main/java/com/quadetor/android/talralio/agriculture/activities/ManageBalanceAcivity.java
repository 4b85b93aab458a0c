/*
 * Shows a grid of two Function entries, fund distribution and recovery, and recharge balance
 * query, each pairing a label, a target activity class and an icon, through MyGridViewAdapter. The
 * list is filled in the constructor, so it is complete before findViews attaches the adapter.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.view.View;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class ManageBalanceAcivity extends BaseActivity {
	private GridView gridView;
	ArrayList<Function> list = new ArrayList<Function>();

	public ManageBalanceAcivity() {
		list.add(new Function("资金下发及回收", DistributeAccountActivity.class, R.drawable.ic_zijinshenqing));
		list.add(new Function("充值余额查询", AccountBalanceActivity.class, R.drawable.ic_zhanghuchaxun));
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("充值余额查询", true);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_manage_balance);
	}

	@Override
	protected void findViews() {
		super.findViews();
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter is given the grid itself along with the activity and the two-entry list.
		gridView.setAdapter(new MyGridViewAdapter(gridView, ManageBalanceAcivity.this, list));
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
