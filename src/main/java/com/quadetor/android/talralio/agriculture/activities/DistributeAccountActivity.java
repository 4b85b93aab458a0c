/*
 * Hosts two fund screens, distribution and recovery, in one container and switches between them
 * through an index view bound to a FragmentHolder. The title follows the current fragment through
 * onChanged. refresh lets one fragment push a new VirtualAccount to the other.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.fragmentviewpager.FragmentHolder;
import com.example.fragmentviewpager.FragmentIndexViewHolder;
import com.quadetor.android.talralio.agriculture.basic.BaseFragmentActivity;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.talralio.agriculture.fragments.DistributeFundFragment;
import com.quadetor.android.talralio.agriculture.fragments.RecycleFundFragment;
import com.quadetor.android.vegetableagricola.R;

public class DistributeAccountActivity extends BaseFragmentActivity implements
		FragmentHolder.OnCurrentFragmentChangeListener {

	FragmentIndexViewHolder indexViewHolder;
	FragmentHolder fragmentHolder;
	DistributeFundFragment distributeFundFragment;
	RecycleFundFragment recycleFundFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_distribute_account);
	}

	@Override
	protected void findViews() {
		distributeFundFragment = new DistributeFundFragment();
		recycleFundFragment = new RecycleFundFragment();

		// The change listener is attached before the fragments are added. The index view is bound
		// to the holder only after both fragments are in it.
		fragmentHolder = new FragmentHolder(this, R.id.container);
		fragmentHolder.setOnFramgentChangeListener(this);
		fragmentHolder.addFragment(distributeFundFragment);
		fragmentHolder.addFragment(recycleFundFragment);

		indexViewHolder = (FragmentIndexViewHolder) findViewById(R.id.indexviewholder);
		indexViewHolder.setFragmentHolder(fragmentHolder);
		indexViewHolder.involveFragmentIndexViews();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("资金下发", true);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onChanged(Fragment fragment) {
		// Any fragment other than the distribution one, including null, gets the recovery title.
		if (fragment == distributeFundFragment) {
			setActionBarLayout("资金下发", true);
		} else {
			setActionBarLayout("资金回收", true);
		}

	}

	/**
	 * Updates the fragment that did not make the call: a call from the distribution fragment
	 * refreshes the recovery one, and any other caller refreshes the distribution one.
	 */
	public void refresh(VirtualAccount virtualAccount, Fragment fragment) {
		if (fragment == distributeFundFragment) {// 资金下发
			System.out.println("回收刷新");
			recycleFundFragment.refresh(virtualAccount);
		} else {// 资金回收
			System.out.println("下发刷新");
			distributeFundFragment.refresh(virtualAccount);
		}
	}

}
