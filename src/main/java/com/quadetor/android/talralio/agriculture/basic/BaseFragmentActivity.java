package com.quadetor.android.talralio.agriculture.basic;

/**
 * Base of the screens that hold fragments: BaseActivity (already a FragmentActivity) with list
 * refreshing left to the fragments.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

	/**
	 * Empty: the hosted fragments handle refreshes, not the activity.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void handleDataSet() {
	}
}
