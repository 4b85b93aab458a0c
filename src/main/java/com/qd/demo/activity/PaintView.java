/*
 * Finger-drawn signature pad. The stroke in progress lives in mPath and is painted over the
 * backing bitmap in onDraw. When the finger lifts, the stroke is drawn into the bitmap through
 * mCanvas. saveBmpToPngByte encodes only the bitmap, so any unfinished stroke is left out of the
 * PNG.
 */
package com.qd.demo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: the finger path is drawn in black on a white bitmap of the given size.
 */
public class PaintView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private float mX, mY;

	public PaintView(Context context, int width, int height) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// Fills the bitmap with white so the saved PNG is not transparent.
		mCanvas.drawColor(Color.WHITE);
		setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves to the midpoint of the previous and current points, using the previous point
			// as the control, which smooths the line; for example, previous (0,0) and current
			// (10,4) end the curve at (5,2).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// Commits the stroke to the bitmap before the reset below clears the path.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
		invalidate();
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	/** Wipes the signature; redraw repaints the view at once. */
	public void clear(boolean redraw) {
		mPath.reset();
		mCanvas.drawColor(Color.WHITE);
		if (redraw) {
			invalidate();
		}
	}

	public byte[] saveBmpToPngByte() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
