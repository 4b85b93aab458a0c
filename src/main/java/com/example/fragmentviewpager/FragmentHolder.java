/*
 * Keeps fragments keyed by the order they were added (0, 1, 2, ...) and shows one at a time in a
 * container view. Showing a position first hides every fragment the FragmentManager already holds.
 * It then adds the chosen fragment, tagged with its position as text, or shows it if that tag
 * exists. Finally it records that fragment as current and notifies the change listener. Index
 * clicks arrive through onClick, and complete chooses the first fragment shown; addFragment calls
 * must come before either.
 */
package com.example.fragmentviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class FragmentHolder implements OnFragmentIndexViewClickListener {

	private FragmentActivity activity;
	public FragmentManager fragmentManager;
	private int containerSRCId;
	private int fragmentCount;

	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

	private Fragment currentFragment;

	public interface OnCurrentFragmentChangeListener {

		public void onChanged(Fragment currentFragment);

	}

	private OnCurrentFragmentChangeListener onFramgentChangeListener;

	public void setOnFramgentChangeListener(OnCurrentFragmentChangeListener onFramgentChangeListener) {
		this.onFramgentChangeListener = onFramgentChangeListener;
	}

	public FragmentHolder(FragmentActivity activity) {
		this.activity = activity;
		init();
	}

	/**
	 * Without this constructor containerSRCId stays 0, and that is the container id passed when a
	 * fragment is first added.
	 */
	public FragmentHolder(FragmentActivity activity, int containerSRCId) {
		this(activity);
		this.containerSRCId = containerSRCId;
		init();
	}

	public void init() {
		fragmentManager = activity.getSupportFragmentManager();
	}

	/**
	 * Keys run 0, 1, 2 in call order, and the same numbers serve as fragment tags and as the
	 * positions that clicks and complete pass in.
	 */
	public void addFragment(Fragment fragment) {
		fragments.put(fragmentCount, fragment);
		fragmentCount++;
	}

	/**
	 * When showFirstIndex is true, index is ignored and position 0 is shown.
	 */
	public void complete(boolean showFirstIndex, int index) {
		if (showFirstIndex) {
			showFragment(0);
		} else {
			showFragment(index);
		}
	}

	@Override
	public void onClick(int pos) {

		// Clicks that arrive before any fragment was added are ignored.
		if (fragments.size() != 0)
			showFragment(pos);

	}

	private void hideFragments() {
		log("隐藏所有的Fragment");
		if (fragments != null&& fragments.size() > 0) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Walks keys 0 to size-1, matching how addFragment numbers them, and hides only
			// fragments the manager already holds under their tag; this runs in its own
			// transaction, before the show transaction.
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragmentManager.findFragmentByTag(i + "");
				if (fragment != null) {
					fragmentTransaction.hide(fragments.get(i));
				}
			}
			fragmentTransaction.commit();
		}
		

	}

	private void showFragment(int pos) {
		// 已显示的Fragment不再隐藏，否则会没有可见的Fragment
		if (fragments.get(pos) == currentFragment) {
			return;
		}
		hideFragments();
		log(" 显示指定位置的Fragment :" + pos);
		Fragment fragment = fragments.get(pos);
		// Because currentFragment starts null, the first call always gets here when pos maps to a
		// fragment.
		if (fragment != currentFragment) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The tag lookup decides between add and show: position 2 is added under tag "2" the
			// first time, and later the tag is found and the fragment is shown again.
			if (fragmentManager.findFragmentByTag(pos + "") == null) {
				log("指定位置" + pos + "的Fragment添加到Fragment管理器中");
				fragmentTransaction.add(containerSRCId, fragment, pos + "");
			} else {
				log("指定位置" + pos + "的Fragment已经添加到Fragment管理器");
				fragmentTransaction.show(fragment);
			}
			fragmentTransaction.commit();

			// commit schedules the transaction rather than running it, so the listener hears of
			// the new fragment before it is on screen.
			currentFragment = fragment;
			if (onFramgentChangeListener != null) {
				onFramgentChangeListener.onChanged(currentFragment);
			}
		}

	}

	private void log(String msg) {
		Log.log(msg);
	}
}
