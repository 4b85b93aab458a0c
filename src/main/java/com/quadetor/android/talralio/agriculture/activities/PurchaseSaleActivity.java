/*
 * Hosts the purchase and sale fragments as two tabs and keeps the action bar title in step with
 * the tab shown. initData reads the intent's "data" extra, which picks the starting tab: "1" opens
 * purchase at index 0, and any other value opens sale at index 1. initActionBar and findViews both
 * read that value, so the extra must be present. FragmentHolder switches the fragments, the index
 * view is bound to it, and onChanged retitles the screen on each switch.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.fragmentviewpager.FragmentHolder;
import com.example.fragmentviewpager.FragmentIndexViewHolder;
import com.quadetor.android.talralio.agriculture.basic.BaseFragmentActivity;
import com.quadetor.android.talralio.agriculture.fragments.PurFragment;
import com.quadetor.android.talralio.agriculture.fragments.SaleFragment;
import com.quadetor.android.vegetableagricola.R;

/**
 * 产品收购与销售
 */
public class PurchaseSaleActivity extends BaseFragmentActivity implements
		FragmentHolder.OnCurrentFragmentChangeListener {
	private int index;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		type = getIntent().getStringExtra("data");
		
	}

	PurFragment purFragment;
	SaleFragment saleFragmen;
	FragmentHolder fragmentHolder;
	FragmentIndexViewHolder indexViewHolder;

	@Override
	protected void findViews() {
		purFragment = new PurFragment();
		saleFragmen = new SaleFragment();
		// 取得 holder
		fragmentHolder = new FragmentHolder(this, R.id.container);
		// 设置监听方便更换标题
		fragmentHolder.setOnFramgentChangeListener(this);
		// 添加Fragment到 holder管理
		fragmentHolder.addFragment(purFragment);
		// The order of adding fixes the indexes, purchase 0 and sale 1, matching getCurrenIndex.
		fragmentHolder.addFragment(saleFragmen);

		indexViewHolder = (FragmentIndexViewHolder) findViewById(R.id.indexviewholder);
		// indexViewHolder 绑定 FragmentHolder， 便于自动控制更换Fragment 和指标
		indexViewHolder.setFragmentHolder(fragmentHolder);
		indexViewHolder.involveFragmentIndexViews();
		indexViewHolder.setChecked(getCurrenIndex());
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		if (type.equals("1")) {
			index = 0;
			setActionBarLayout("产品收购", true);
		} else {
			index = 1;
			setActionBarLayout("产品销售", true);
		}

	}

	private int getCurrenIndex() {
		return type.equals("1") ? 0 : 1;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_purchase_sale);

	}

	/**
	 * Compares by identity against the held instance; any fragment other than purFragment is
	 * titled as sale.
	 */
	@Override
	public void onChanged(Fragment frament) {
		if (frament == purFragment) {
			setActionBarLayout("产品收购", true);
		} else {
			setActionBarLayout("产品销售", true);
		}

	}

}
