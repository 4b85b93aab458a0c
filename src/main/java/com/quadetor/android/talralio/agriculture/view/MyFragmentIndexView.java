/*
 * A FragmentIndexView that passes both constructors straight to the parent and overrides
 * updateView with an empty body, so it does no work of its own when its selected state changes.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.fragmentviewpager.FragmentIndexView;

public class MyFragmentIndexView extends FragmentIndexView {

	public MyFragmentIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFragmentIndexView(Context context) {
		super(context);
	}

	@Override
	public void updateView(boolean isSelected) {
	}

}
