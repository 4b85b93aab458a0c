/*
 * Radio button for one tab that reports itself to an Observer when it becomes checked. A holder
 * assigns its position and observer, becoming checked calls observer.action(position), and
 * subclasses redraw through updateView. isSelected and setSelected keep a separate flag and copy
 * it into the checked state.
 */
package com.example.fragmentviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public abstract class FragmentIndexView extends RadioButton implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private boolean isSelected;

	private int position;

	private Observer observer;

	public FragmentIndexView(Context context) {
		super(context);
		setOnClickListener(this);
		setOnCheckedChangeListener(this);

	}

	public FragmentIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnCheckedChangeListener(this);
	}

	public void setObserver(Observer observer) {
		this.observer = observer;
	}

	public Observer getObserver() {
		return observer;
	}

	/**
	 * Does nothing until setObserver has been called.
	 */
	private void update() {

		if (observer != null) {
			observer.action(getPosition());
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		setChecked(isSelected);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		// updateView runs on every change. On becoming checked, the observer is told first and
		// then updateView(true) runs again, so a subclass gets two calls with true when checked
		// and one with false when unchecked.
		updateView(ischecked);
		if (ischecked) {
			update();
			updateView(ischecked);
		}

	}

	/**
	 * @param ischecked
	 *            点击的状态
	 */
	public abstract void updateView(boolean ischecked);
	
	
}
