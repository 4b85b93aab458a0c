/*
 * Shows the withdrawal menu as a grid of two entries: withdrawing cash and binding a card. Each
 * Function pairs a label, a target activity and an icon, and MyGridViewAdapter receives the grid,
 * this activity and the list. The other overrides either do nothing or defer to BaseActivity.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.view.View;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class OutMoneyHomeActivity extends BaseActivity {
	private GridView gridView;
	ArrayList<Function> list = new ArrayList<Function>();

	/**
	 * The list is filled in the constructor, before findViews passes it to the adapter. The grid
	 * therefore always shows these two entries in this order.
	 */
	public OutMoneyHomeActivity() {
		list.add(new Function("取现", OutMoneyActivity.class,
				R.drawable.ic_qukuan));
		list.add(new Function("卡绑定", BindBankCardActivity.class,
				R.drawable.ic_kabangding));
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("取现",true);
	}


	@Override
	public void handleDataSet() {
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_out_money_home);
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
}
