/*
 * Hosts four tab icons (purchase, sale, balance, person) that swap a fragment into the container
 * view. The starting tab comes from the Intent's int extra "value", 1 to 4. initData stores the
 * intent, the fragment manager and a first transaction, which initEnterView, called from
 * findViews, fills and commits; so initData must run before findViews. Each later click resets all
 * icons, highlights the clicked one, and commits a new replace transaction.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.example.publiclibrary.R;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.talralio.agriculture.basic.BaseFragmentActivity;
import com.quadetor.android.talralio.agriculture.fragments.BalanceFragment;
import com.quadetor.android.talralio.agriculture.fragments.PersonCenterFragment;
import com.quadetor.android.talralio.agriculture.fragments.PurFragment;
import com.quadetor.android.talralio.agriculture.fragments.SaleFragment;

public class MainActivity extends BaseFragmentActivity {
	private ImageView purIv, saleIv, personIv, banlancIv;
	/**
	 * Fragment currently shown; null until a tab is chosen.
	 */
	private BaseFragment mFragment;
	private PurFragment mPurFragment;
	private SaleFragment mSaleFragment;
	private PersonCenterFragment mPersonFragment;
	private BalanceFragment mBalanceFragment;
	private FragmentManager mFragmentManager;
	/**
	 * Single-use: the transaction from initData is committed by initEnterView, and onClick begins
	 * a new one each time.
	 */
	private FragmentTransaction transaction;

	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void setRootView() {
		setContentView(R.layout.activity_main);

	}

	protected void initEnterView() {

		// A missing extra gives 0, and any value outside 1 to 4 matches no case, so no icon is
		// highlighted and an empty transaction is committed.
		switch (intent.getIntExtra("value", 0)) {
		case 1:
			purIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_pur_down);
			if (mPurFragment == null) {
				mPurFragment = new PurFragment();
			}
			mFragment = mPurFragment;
			transaction.replace(com.quadetor.android.vegetableagricola.R.id.container, mFragment);
			break;
		case 2:
			saleIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_sale_down);
			if (mSaleFragment == null) {
				mSaleFragment = new SaleFragment();
			}
			mFragment = mSaleFragment;
			transaction.replace(com.quadetor.android.vegetableagricola.R.id.container, mFragment);
			break;
		case 3:
			banlancIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_banlance_down);
			// Unlike the other three, the balance fragment is not created in initData, so this
			// null check is the one that can create it.
			if (mBalanceFragment == null) {
				mBalanceFragment = new BalanceFragment();
			}
			mFragment = mBalanceFragment;
			transaction.replace(com.quadetor.android.vegetableagricola.R.id.container, mFragment);
			break;
		case 4:
			personIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_person_down);
			if (mPersonFragment == null) {
				mPersonFragment = new PersonCenterFragment();
			}
			mFragment = mPersonFragment;
			transaction.replace(com.quadetor.android.vegetableagricola.R.id.container, mFragment);
			break;

		}
		// Runs even when no case matched.
		transaction.commit();
	}

	@Override
	protected void initData() {
		super.initData();
		intent = getIntent();
		mFragmentManager = getSupportFragmentManager();
		transaction = mFragmentManager.beginTransaction();
		mPurFragment = new PurFragment();
		mSaleFragment = new SaleFragment();
		mPersonFragment = new PersonCenterFragment();
	}

	@Override
	protected void findViews() {
		super.findViews();
		purIv = ((ImageView) findViewById(com.quadetor.android.vegetableagricola.R.id.mainpur));
		saleIv = ((ImageView) findViewById(com.quadetor.android.vegetableagricola.R.id.mainsale));
		personIv = ((ImageView) findViewById(com.quadetor.android.vegetableagricola.R.id.mainperson));
		banlancIv = ((ImageView) findViewById(com.quadetor.android.vegetableagricola.R.id.mainbanlance));
		// Runs here rather than in initData because it sets backgrounds on the icons found above.
		initEnterView();

	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		purIv.setOnClickListener(this);
		saleIv.setOnClickListener(this);
		personIv.setOnClickListener(this);
		banlancIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Resets all four icons so only the clicked one ends up highlighted.
		clearSelection();
		super.onClick(v);
		switch (v.getId()) {
		case com.quadetor.android.vegetableagricola.R.id.mainpur:
			purIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_pur_down);
			// Each click builds a new fragment instance, so a tab's earlier fragment object is not
			// reused.
			mPurFragment = new PurFragment();
			mFragment = mPurFragment;
			break;
		case com.quadetor.android.vegetableagricola.R.id.mainsale:
			saleIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_sale_down);
			mSaleFragment = new SaleFragment();
			mFragment = mSaleFragment;
			break;
		case com.quadetor.android.vegetableagricola.R.id.mainperson:
			personIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_person_down);
			mPersonFragment = new PersonCenterFragment();
			mFragment = mPersonFragment;
			break;
		case com.quadetor.android.vegetableagricola.R.id.mainbanlance:
			banlancIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_banlance_down);
			mBalanceFragment = new BalanceFragment();
			mFragment = mBalanceFragment;
			break;
		}
		// For a view id that matches no case, mFragment keeps its previous value and that fragment
		// is put into the container again.
		if (mFragment != null) {
			mFragmentManager = getSupportFragmentManager();
			// A committed FragmentTransaction cannot be committed again, so a new one is begun for
			// every click.
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(com.quadetor.android.vegetableagricola.R.id.container, mFragment);
			transaction.commit();
		}
	}

	private void clearSelection() {
		purIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_pur);
		saleIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_sale);
		personIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_person);
		banlancIv.setBackgroundResource(com.quadetor.android.vegetableagricola.R.drawable.icon_banlance);
	}

}
