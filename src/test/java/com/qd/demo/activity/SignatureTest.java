/*
 * Checks the signature path from touch to trade. Strokes go onto the PaintView in SignActivity,
 * and the next button starts SignConfirmActivity with a PNG extra. Submitting hands the registered
 * listener a BMP-headed JBIG image. The test rebuilds the expected 1-bit bitmap from that PNG and
 * compares it with the JBIG decode bit for bit.
 */
package com.qd.demo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.CashReceiptsTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.common.jbigUtils;
import com.qd.demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The cardholder signs on SignActivity; SignConfirmActivity hands the trade the signature as a JBIG image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {
	private byte[] signature;

	@After
	public void tearDown() {
		// The trade is a static global, so clearing it keeps it from leaking into later tests.
		AipGlobalParams.mCurrentTrade = null;
	}

	@Test
	public void drawnSignatureReachesTheTradeAsJbigOfTheSamePicture() {
		AipGlobalParams.mCurrentTrade = new CashReceiptsTrade(null, RuntimeEnvironment.getApplication(), ServerMode.SSL);
		SignActivity.setSignConfirmComplete(new TradeInterfaces.OnSignatureListener() {
			@Override
			public void onSignatureComplete(byte[] image) {
				signature = image;
			}
		});
		Intent start = new Intent().putExtra("Amount", "12.50").putExtra("paycard", "6222020200112233445");
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PaintView paint = (PaintView) ((FrameLayout) sign.findViewById(R.id.paint_container)).getChildAt(0);
		stroke(paint, 10, 10, 60, 20);
		// Clearing between the two strokes checks that the first stroke is absent from the final
		// picture.
		sign.findViewById(R.id.clear_btn).performClick();
		stroke(paint, 20, 60, 150, 80);
		sign.findViewById(R.id.next_btn).performClick();

		Intent next = shadowOf(sign).getNextStartedActivity();
		SignConfirmActivity confirm = Robolectric.buildActivity(SignConfirmActivity.class, next).setup().get();
		confirm.findViewById(R.id.btn_submit).performClick();

		// What SignConfirmActivity shows: the signature at half size; black where gray <= 95.
		byte[] png = next.getByteArrayExtra("png");
		BitmapFactory.Options half = new BitmapFactory.Options();
		half.inSampleSize = 2;
		Bitmap shown = BitmapFactory.decodeByteArray(png, 0, png.length, half);
		// Rows are padded to a multiple of 32 bits; for example, a width of 100 gives (100 + 31) /
		// 32 * 4 = 16 bytes.
		int w = shown.getWidth(), h = shown.getHeight(), rowBytes = (w + 31) / 32 * 4;
		byte[] expected = new byte[rowBytes * h];
		int black = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = shown.getPixel(x, y);
				// Gray is 0.3 R + 0.59 G + 0.11 B. At 96 or more the pixel counts as white and its
				// bit is set, most significant bit first. Rows are stored bottom-up, as in a BMP.
				if (Color.red(c) * 0.3 + Color.green(c) * 0.59 + Color.blue(c) * 0.11 >= 96) {
					expected[(h - 1 - y) * rowBytes + x / 8] |= 0x80 >> (x % 8);
				} else {
					black++;
				}
			}
		}
		assertTrue(black > 0);
		// At half size, pixel (17, 7) is (34, 14) on the pad, on the first stroke's path from (10,
		// 10) through (35, 15) to (60, 20). Its blue byte must be 0xff.
		assertEquals(0xff, shown.getPixel(17, 7) & 0xff); // the cleared stroke is gone

		assertEquals('B', signature[0]);
		assertEquals('M', signature[1]);
		// A 1-bit BMP header is 62 bytes: 14 for the file header, 40 for the info header and 8 for
		// the two-colour palette. The JBIG data follow it.
		byte[] jbg = new byte[signature.length - 62];
		System.arraycopy(signature, 62, jbg, 0, jbg.length);
		byte[] decoded = new byte[expected.length];
		// jDecoder returns the number of bytes it decoded, which must equal the size of the
		// expected bitmap.
		assertEquals(expected.length, new jbigUtils().jDecoder(jbg.length, jbg, decoded));
		assertArrayEquals(expected, decoded);
	}

	/**
	 * A stroke is a down, one move to the midpoint, then an up, all at event time 0.
	 */
	private static void stroke(View view, float x0, float y0, float x1, float y1) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
