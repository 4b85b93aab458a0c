/*
 * Shows two entries that each open a trade list screen, one for the bill list and one for the deal
 * list. The views are looked up first, then listeners are attached with the fragment itself as the
 * click handler, so onClick picks the screen by view id.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.BillListActivity;
import com.quadetor.android.talralio.agriculture.activities.DealListActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.vegetableagricola.R;

public class JiaoYiListFragment extends BaseFragment {

	private TextView billTv;
	private TextView dealTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_jiaoyi, container, false);
		// Must run before attachListeners, which calls methods on the two fields set here.
		findViews(v);
		initData();
		attachListeners();
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void findViews(View v) {
		super.findViews(v);
		billTv = (TextView)v.findViewById(R.id.person_add_card);//今日交易单
		dealTv = (TextView)v.findViewById(R.id.person_updateTv);//历史交易单
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		billTv.setOnClickListener(this);
		dealTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the bill entry is matched by id; a click from any other view opens the deal list.
		if (v.getId() == R.id.person_add_card) {
			//今日交易单
			goToActivity(BillListActivity.class, false);
		} else {
			//历史交易单
			goToActivity(DealListActivity.class, false);
		}
		super.onClick(v);
	}
	
	

}
