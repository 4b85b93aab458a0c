package com.quadetor.android.talralio.agriculture.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over an ArrayList; subclasses make the rows from mList with mInflater.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected LayoutInflater mInflater;

	public ArrayListAdapter(Activity context, ArrayList<T> list) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem still needs a real list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same id can mean another row after setList.
		return position;
	}

	/**
	 * Shows list instead of the current rows.
	 */
	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
}
