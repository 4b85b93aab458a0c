package com.qd.demo.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.landicorp.common.jbigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
	@Test
	public void t() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PaintView v = new PaintView(a, 200, 96);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 70, 0));
		byte[] png = v.saveBmpToPngByte();
		BitmapFactory.Options o = new BitmapFactory.Options(); o.inSampleSize = 2;
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length, o);
		System.out.println("size " + b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(10, 10)) + " " + Integer.toHexString(b.getPixel(50, 30)));
		byte[] j = new jbigUtils().saveBmpToJbgWithHead(b);
		System.out.println("jbg " + j.length);
		int black = 0;
		for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, y)) < 96) black++;
		System.out.println("black " + black);
	}
}
