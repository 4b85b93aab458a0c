/*
 * A Dialog that takes a ready content view and a theme, centers its window and writes a width of
 * four fifths of the screen into the window's attribute object. For example, a 1080-pixel-wide
 * screen gives 864.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {
	
	private Context context;
	DisplayMetrics mDisplayMetrics;

	/**
	 * context stays null here, so init() must not be called on a dialog built this way.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme,View mView) {
		super(context, theme);
		this.context = context;
		setContentView(mView);
		setAttr();
	}

	/**
	 * Fills mDisplayMetrics, which setLeftClassAttr reads; init must run before that method.
	 */
	public void init() {
		mDisplayMetrics = new DisplayMetrics();
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	private void setAttr() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
		int width = dMetrics.widthPixels;
		lp.width = width * 4 / 5;
	}

	private void setLeftClassAttr() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		DisplayMetrics dMetrics = new DisplayMetrics();
		dMetrics = context.getResources().getDisplayMetrics();
		int leftMargin = 10;
		// Half the screen width minus a 10-pixel margin, and three fifths of the height; on
		// 1080x1920 this gives 530 by 1152.
		lParams.width = mDisplayMetrics.widthPixels / 2 - leftMargin;
		lParams.height = mDisplayMetrics.heightPixels * 3 / 5;
	}

	private void setRightClassAttr() {
		Window window = getWindow();
		@SuppressWarnings("unused")
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		DisplayMetrics dMetrics = new DisplayMetrics();
		dMetrics = context.getResources().getDisplayMetrics();
	}


}
