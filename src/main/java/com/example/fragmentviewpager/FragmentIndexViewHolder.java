/*
 * RadioGroup that links its FragmentIndexView children to a FragmentHolder.
 * involveFragmentIndexViews registers each such child, and action forwards a checked child's
 * position to the holder's onClick. setFragmentHolder must be called before any child becomes
 * checked.
 */
package com.example.fragmentviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class FragmentIndexViewHolder extends RadioGroup implements Observer {

	public FragmentHolder getFragmentHolder() {
		return fragmentHolder;
	}

	public FragmentIndexViewHolder(Context context) {
		this(context, null);
	}

	public FragmentIndexViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	ArrayList<FragmentIndexView> observers = new ArrayList<FragmentIndexView>();

	@Override
	public void action(int pos) {
		fragmentHolder.onClick(pos);
	}

	private FragmentHolder fragmentHolder;

	public void setFragmentHolder(FragmentHolder fragmentHolder) {
		this.fragmentHolder = fragmentHolder;
	}

	public void involveFragmentIndexViews() {
		View view;
		// Position is the index among all children, so with another view at index 0 the first
		// index view gets position 1. These positions must match the fragment keys in the holder.
		for (int i = 0, childrenCount = getChildCount(); i < childrenCount; i++) {
			view = getChildAt(i);
			if (view instanceof FragmentIndexView) {
				FragmentIndexView indexView = (FragmentIndexView) view;
				indexView.setPosition(i);
				indexView.setObserver(this);
				observers.add((FragmentIndexView) view);
			}
		}
	}

	public void setChecked(int index) {

		// Accepts 0 to size-1, so index 3 with three registered views is ignored. Checking the
		// view can already reach action through onCheckedChanged, so the holder may get the
		// position twice and then returns early.
		if (observers != null && observers.size() > 0 && index <= observers.size()-1) {
			observers.get(index).setChecked(true);
			action(index);
		}

	}
}
