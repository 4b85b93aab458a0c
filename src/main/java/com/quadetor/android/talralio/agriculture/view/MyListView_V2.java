/*
 * A ListView that loads data page by page: when the user stops scrolling with the footer in view,
 * it shows a loading footer and asks an OnRefreshListener for the next page. The caller supplies
 * the adapter and its backing list, sets the total record count, and feeds each fetched page to
 * onAdapterDataChanged. That method appends the page, advances currentPage, and uses list size,
 * page size and total to decide whether loading stays enabled. The onScroll flag is cleared when a
 * load starts, which blocks further triggers until onAdapterDataChanged turns it back on.
 * resetListView returns everything to page one.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class MyListView_V2<T> extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();

		public void handleDataSet();
	}

	private final static String TAG = "MyListView_V2";
	/**
	 * One past the last visible position, updated on every scroll.
	 */
	private int lastItem;

	private boolean isDataNullFootViewAdded = false; // 是否加载了无更多数据的footview
	private View loadDataFootView;
	private View noMoreDataFootView;
	/**
	 * Gate for the bottom-of-list trigger; cleared when a load starts and set again only while
	 * more records remain or on reset.
	 */
	private boolean onScroll = true;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * Number of the next page to fetch; starts at 1 and rises by one for each page appended while
	 * more records remain.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Total record count supplied by the caller; it must be set before the first page arrives,
	 * since the first-page branches compare it with pageSize.
	 */
	private int mTotalRecord;
	private BaseAdapter mAdapter;
	/**
	 * The same list object the adapter shows; this class appends to it and clears it directly.
	 */
	private ArrayList<T> mAdapterListData;

	private Context context;

	/**
	 * 当前页
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public MyListView_V2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyListView_V2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void addAll() {

	}

	/**
	 * 初始化一系列的组件
	 */
	private void init() {
		setOnScrollListener(this);
		// Both footers are inflated once and reused; only the loading footer is attached at the
		// start.
		loadDataFootView = inflate(context, R.layout.listview_foot_view, null);
		noMoreDataFootView = inflate(context,
				R.layout.listview_no_more_data_footview, null);
		addFooterView(loadDataFootView);
	}

	/**
	 * The adapter and the list must describe the same data, and the adapter must be a BaseAdapter
	 * because setAdapter casts it.
	 */
	public void setAdapterListData(ListAdapter adapter,
			ArrayList<T> adapterListData) {
		this.setAdapter(adapter);
		this.mAdapterListData = adapterListData;
	}

	/**
	 * 重置列表、页码和footview
	 */
	public void resetListView() {
		// Requires setAdapterListData first, as both the list and mAdapter are used without null
		// checks.
		this.mAdapterListData.clear();
		initFootView();
		setCurrentPage(1);
		setmTotalRecord(0);
		this.setOnRefreshEnable(true);
		mAdapter.notifyDataSetChanged();

	}

	public void onAdapterDataChanged(ArrayList<T> itemList, boolean needAddall) {

		Log.i(TAG,
				"总数据  :" + getmTotalRecord() + "   itemList 大小  :"
						+ (itemList == null ? 0 : itemList.size())
						+ "     更新数据\ufffd?  mAdapterListData 大小  :"
						+ (mAdapterListData == null ? 0 : mAdapterListData.size()));
		// Five cases, chosen by whether the list already holds items and whether this page has
		// any. Example with pageSize 20 and total 45: a first page of 20 takes the second branch
		// and currentPage becomes 2; the next 20 make 40 < 45, so currentPage becomes 3; the last
		// 5 make 45 and loading stops.
		if ((mAdapterListData == null || mAdapterListData.size() == 0)
				&& (itemList == null || itemList.size() == 0)) {
			Log.i(TAG, " 第一次获取生数据，且数据为空");
			Toast.makeText(getContext(), "无数据", Toast.LENGTH_LONG).show();
			finishRefreshing();
		} else if ((mAdapterListData == null || mAdapterListData.size() == 0)
				&& (itemList != null && itemList.size() > 0)
				&& mTotalRecord > pageSize) {
			Log.i(TAG, "第一次获取数据，且分页");
			this.setOnRefreshEnable(true);
			currentPage++;
			// With needAddall the listener's handleDataSet merges the page itself; otherwise the
			// page is appended here.
			if (needAddall) {
				mOnRefreshListener.handleDataSet();
			} else {
				mAdapterListData.addAll(itemList);
			}
			mAdapter.notifyDataSetChanged();

			// Hides the loading footer but keeps it attached, ready for the next page.
			loadDataFootView.setVisibility(View.INVISIBLE);
		} else if ((mAdapterListData == null || mAdapterListData.size() == 0)
				&& (itemList != null && itemList.size() > 0)
				&& mTotalRecord <= pageSize) {
			Log.i(TAG, "第一次获取数据，且无分页");
			// A total no larger than one page means everything has arrived, so the bottom trigger
			// is disabled.
			this.setOnRefreshEnable(false);
			finishRefreshing();

			if (needAddall) {
				mOnRefreshListener.handleDataSet();
			} else {
				mAdapterListData.addAll(itemList);
			}

			mAdapter.notifyDataSetChanged();
		} else if ((mAdapterListData != null && mAdapterListData.size() > 0)
				&& (itemList != null && itemList.size() > 0)) {// 非第一次获取数据，仍有分页数
			Log.i(TAG, "非第一次获取数据，仍有分页数");

			if (needAddall) {
				mOnRefreshListener.handleDataSet();
			} else {
				mAdapterListData.addAll(itemList);
			}

			// Compares the accumulated size with the total rather than with pageSize, so a short
			// last page ends paging correctly.
			if (mAdapterListData.size() < getmTotalRecord()) {
				this.setOnRefreshEnable(true);
				currentPage++;
			} else { // 无剩余数据
				this.setOnRefreshEnable(false);
				finishRefreshing();
			}

			mAdapter.notifyDataSetChanged();
		} else if ((mAdapterListData != null && mAdapterListData.size() > 0)
				&& (itemList == null || itemList.size() == 0)) {

			// 最后 无剩余数据
			Log.i(TAG, " 非第一次获取数据，无分页数据，数据全部获取完");
			this.setOnRefreshEnable(false);
			finishRefreshing();

		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Keeps the adapter so notifyDataSetChanged can be called later; the cast throws for any
		// adapter that is not a BaseAdapter.
		mAdapter = (BaseAdapter) adapter;
		super.setAdapter(adapter);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Requires a listener set through setOnRefreshListener; the trigger stays off until the next
	 * onAdapterDataChanged or setOnRefreshEnable(true).
	 */
	private void refresh() {
		// 停止接收滚动事件
		this.onScroll = false;
		// 显示加载footview
		loadDataFootView.setVisibility(View.VISIBLE);

		mOnRefreshListener.onRefresh();
	}

	public void finishRefreshing() {
		if (this.loadDataFootView != null) {
			// Removes and hides the loading footer and shows a notice; every path that ends paging
			// runs this, including an empty first result.
			this.removeFooterView(this.loadDataFootView);
			this.loadDataFootView.setVisibility(View.GONE);
			Toast.makeText(context, "没有更多数据了", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {
		System.out.println("  first visible cell : " + first
				+ "the number of visible cells： " + count);
		// For example, first 10 and count 8 give lastItem 18.
		lastItem = first + count;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 已经拖拽到底部
		if (lastItem - 1 == mAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && onScroll) {
			refresh();
		}
	}

	public void setOnRefreshEnable(boolean onScroll) {
		this.onScroll = onScroll;
	}

	public View getFootView() {
		return this.loadDataFootView;
	}

	public void addNoMoreDataFootView() {

		// Swaps the loading footer for the no-more-data footer; the flag tells initFootView to
		// swap them back.
		this.isDataNullFootViewAdded = true;
		this.removeFooterView(loadDataFootView);
		this.addFooterView(noMoreDataFootView);

	}

	public void initFootView() {
		// Either way the loading footer ends up hidden; it is reattached only when the
		// no-more-data footer was showing.
		if (isDataNullFootViewAdded) {
			this.isDataNullFootViewAdded = false;
			this.removeFooterView(this.noMoreDataFootView);
			this.addFooterView(loadDataFootView);
			loadDataFootView.setVisibility(View.GONE);
		} else {
			loadDataFootView.setVisibility(View.GONE);
		}
	}

	public int getmTotalRecord() {
		return mTotalRecord;
	}

	public void setmTotalRecord(int mTotalRecord) {
		this.mTotalRecord = mTotalRecord;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
