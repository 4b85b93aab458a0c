/*
 * Lists four account actions, each opening its own activity: editing account information, binding
 * a bank card, the gesture code screen and account management. All four views share this fragment
 * as click listener, and onClick picks the target activity by view id.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.BindBankCardActivity;
import com.quadetor.android.talralio.agriculture.activities.EditAccountActivity;
import com.quadetor.android.talralio.agriculture.activities.GestureCodeActivity;
import com.quadetor.android.talralio.agriculture.activities.ZhangHuManagerActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.vegetableagricola.R;

public class PersonFragment extends BaseFragment {

	private TextView managerTv;
	private TextView upateTv;
	private TextView addCardTv;
	private TextView handTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_person, container, false);
		// Runs before attachListeners, which calls methods on the four fields set here.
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
		upateTv = (TextView)v.findViewById(R.id.person_updateTv);//修改账户信息
		addCardTv = (TextView)v.findViewById(R.id.person_add_card);//添加银行卡
		handTv = (TextView)v.findViewById(R.id.person_hand);
		// Each lookup searches only this fragment's own inflated view, so ids also used in other
		// layouts resolve to the views here.
		managerTv = (TextView)v.findViewById(R.id.person_manager);//账户管理
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		upateTv.setOnClickListener(this);
		addCardTv.setOnClickListener(this);
		handTv.setOnClickListener(this);
		managerTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first, then the activity for the clicked view is opened; every
		// target is started with the same false flag passed to goToActivity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.person_updateTv:
			goToActivity(EditAccountActivity.class,false);
			break;

		case R.id.person_add_card:
			goToActivity(BindBankCardActivity.class,false);
			break;
		case R.id.person_hand:
			goToActivity(GestureCodeActivity.class,false);
			break;
		case R.id.person_manager:
			goToActivity(ZhangHuManagerActivity.class,false);
			break;

		// Clicks from any other view open nothing here.
		default:
			break;
		}
	}

}
