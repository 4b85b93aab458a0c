/*
 * Builds a dialog around a content view that subclasses supply. The constructors run the hooks in
 * a fixed order: initData, then buildContentView, then createDialog. createDialog wraps
 * mContentView in a styled Dialog, centred on screen and sized to four fifths of the screen width.
 * show, dismiss and the cancel setters act on that Dialog only when it exists. show and dismiss
 * also check whether it is already showing.
 */
package com.example.customedialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public abstract class CustomeDialog {

	protected Context mContext;
	protected int contentViewLayoutId;
	protected Dialog mDialog;
	protected View mContentView;

	/**
	 * These hooks run inside the superclass constructor, so subclass field initializers have not
	 * yet run. Here mContentView holds a view only if buildContentView calls setContentView before
	 * createDialog reads it.
	 */
	public CustomeDialog(Context context) {
		this.mContext = context;
		initData();
		buildContentView();
		createDialog();
	}

	public CustomeDialog(Context context, int layoutResId) {
		this.mContext = context;
		initData();
		// The layout is inflated before buildContentView, so the hook can look up child views in
		// it. It is also inflated before createDialog, which hands the view to the Dialog.
		setContentView(layoutResId);
		buildContentView();
		createDialog();
	}

	public void setContentView(int layoutId) {
		this.mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
	}

	public void setContentView(View layout) {
		this.mContentView = layout;
	}

	protected void createDialog() {
		mDialog = new Dialog(mContext, R.style.custome_dialog_style);
		mDialog.setContentView(mContentView);
		setAttr();
	}

	protected abstract void buildContentView();

	protected abstract void initData();

	/**
	 * 使用数据填充视图
	 */
	public abstract <T> void attachData2View(final ArrayList<T> data);

	protected abstract void updateView();

	/**
	 * Writes gravity and width into the window's layout params; height is left as the style sets
	 * it.
	 */
	protected void setAttr() {
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dMetrics = this.mContext.getResources().getDisplayMetrics();
		int width = dMetrics.widthPixels;
		// Multiplies before dividing, in integer arithmetic: a 1080 px wide screen gives 1080*4/5
		// = 864 px.
		lp.width = (width * 4 / 5);//屏幕的4/5
	}

	public void setCanceledOnTouchOutside(boolean flag) {
		if (mDialog != null)
			mDialog.setCanceledOnTouchOutside(flag);
	}

	public void setCancelable(boolean flag) {
		if (mDialog != null)
			mDialog.setCancelable(flag);
	}

	public final void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public final boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public final void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 四个角的位置
	 *
	 */
	public enum Positon {
		LEFT_TOP, // 左上角
		lEFT_BOTTOM, // 左下角
		RIGHT_TOP, // 右上角
		Right_BOTTOM, // 右下角
	}
}
