/*
 * Acts as a tab host in which three row views pick which of three child fragments fills the
 * container person_contener. The child fragments are created once in initData and reused, so each
 * tab switch puts the same instance back into the container. The selected row is marked by a
 * background color, and clearSelection resets all three rows before a click marks the new one. The
 * personal tab is shown and highlighted first.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.vegetableagricola.R;

public class PersonCenterFragment extends BaseFragment {

	private LinearLayout personLl;
	private LinearLayout jiaoYiLl;
	private LinearLayout dangAnLl;
	private FragmentManager mFragmentManager;
	private BaseFragment mFragment;
	private FragmentTransaction transaction;
	private PersonFragment mPersonFragment;
	private DangAnFragment mDangAnFragment;
	private JiaoYiListFragment mJiaoYiListFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_personcenter, container, false);
		setActionBarLayout("个人中心", true);
		// findViews has to come before initData, because initData already sets the background of
		// personLl.
		findViews(v);
		initData();
		attachListeners();
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		personLl.setBackgroundColor(getResources().getColor(R.color.person_ll_down));
		// Uses the child fragment manager, so the swapped fragments live inside this fragment
		// rather than in the activity.
		mFragmentManager = getChildFragmentManager();
		transaction = mFragmentManager.beginTransaction();
		mPersonFragment = new PersonFragment();
		transaction.replace(R.id.person_contener, mPersonFragment);
		transaction.commit();
		
		mJiaoYiListFragment = new JiaoYiListFragment();
		mDangAnFragment = new DangAnFragment();
	}

	@Override
	protected void findViews(View v) {
		super.findViews(v);
		personLl = (LinearLayout)v.findViewById(R.id.person_person);
		jiaoYiLl = (LinearLayout)v.findViewById(R.id.person_jiaoyi);
		dangAnLl = (LinearLayout)v.findViewById(R.id.person_manager);
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		personLl.setOnClickListener(this);
		jiaoYiLl.setOnClickListener(this);
		dangAnLl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Clearing first means that after a click on any of the three rows only that row stays
		// highlighted.
		clearSelection();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.person_manager:
			dangAnLl.setBackgroundColor(getResources().getColor(R.color.person_ll_down));
			mFragment = mDangAnFragment;
			break;
		case R.id.person_person:
			personLl.setBackgroundColor(getResources().getColor(R.color.person_ll_down));
			mFragment = mPersonFragment;
			break;

		case R.id.person_jiaoyi:
			jiaoYiLl.setBackgroundColor(getResources().getColor(R.color.person_ll_down));
			mFragment = mJiaoYiListFragment;
			break;
		}
		// mFragment is null only until the first click on one of the three rows; after that it
		// keeps the last chosen fragment.
		if (mFragment != null) {
			mFragmentManager = getChildFragmentManager();
			// Each switch begins a fresh transaction, since a committed transaction cannot be
			// committed again.
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.person_contener, mFragment);
			transaction.commit();
		}
	}
	
	private void clearSelection() {
		personLl.setBackgroundColor(getResources().getColor(com.qd.demo.R.color.white));
		jiaoYiLl.setBackgroundColor(getResources().getColor(com.qd.demo.R.color.white));
		dangAnLl.setBackgroundColor(getResources().getColor(com.qd.demo.R.color.white));
	}
	
	
}
