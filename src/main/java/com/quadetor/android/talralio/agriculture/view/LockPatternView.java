/*
 * Lets the user draw a gesture on a 3x3 grid of dots and reports it to an OnPatternListener.
 * onTouchEvent passes every touch point, including the batched history of a move, to addCellAt,
 * which uses hitCell to find a dot and adds it at most once, keeping mPattern (order) and mDrawn
 * (membership) in step. ACTION_DOWN clears and starts a pattern, ACTION_UP reports a copy of a
 * non-empty one, and ACTION_CANCEL discards it. onDraw paints the dots, a line between each pair
 * of consecutive cells and, while the finger is down, a line from the last cell to the finger;
 * setDisplayMode only changes the colour.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pad on which the user draws a gesture pattern with one finger: every cell the finger
 * passes joins the pattern once, in order; lifting the finger hands the pattern to the listener.
 */
public class LockPatternView extends View {

	/**
	 * One cell of the pad, row and column 0..2.
	 */
	public static class Cell {
		/**
		 * One shared instance per position, so Cell.of returns the same object for the same row
		 * and column and cells compare by identity; of throws ArrayIndexOutOfBoundsException
		 * outside 0..2.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * How the drawn pattern is shown: as correct, being animated, or wrong (red).
	 */
	public enum DisplayMode {
		/**
		 * onDraw only tells Wrong apart (red); Correct and Animate are both drawn in the same
		 * other colour.
		 */
		Correct, Animate, Wrong
	}

	/**
	 * Called from onTouchEvent: on a touch down onPatternCleared then onPatternStart,
	 * onPatternCellAdded for each new cell, and onPatternDetected on lift if any cell was added;
	 * the lists passed are copies.
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * mPattern and mDrawn describe the same cells and must always change together; nine is the
	 * most a pattern can hold since no cell repeats.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mTactileFeedbackEnabled = true;
	/**
	 * True between touch down and lift or cancel; with mInProgressX/Y it drives the trailing line
	 * in onDraw.
	 */
	private boolean mInProgress;
	private float mInProgressX;
	private float mInProgressY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The same width serves the dot outlines and the connecting lines.
		mPaint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * Resets cells and colour only; it neither calls the listener nor clears mInProgress, which
	 * onTouchEvent does itself.
	 */
	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mDrawn[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private float centerX(int column) {
		// With a width of 300, column 1 gives (1 + 0.5) * 300 / 3 = 150.
		return (column + 0.5f) * getWidth() / 3;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / 3;
	}

	/**
	 * The cell whose centre lies within a third of a cell of (x, y), or null.
	 */
	private Cell hitCell(float x, float y) {
		// A ninth of the shorter side is a third of a cell: on a 300x300 view the radius is about
		// 33.3, so (50, 50) hits cell (0, 0) but (100, 50) is 50 away from its nearest centre and
		// hits nothing.
		float radius = Math.min(getWidth(), getHeight()) / 9f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCellAt(float x, float y) {
		Cell cell = hitCell(x, y);
		// A cell already drawn is ignored, and only the given point is tested, so a dot is added
		// only when some reported touch point falls inside its radius.
		if (cell != null && !mDrawn[cell.row][cell.column]) {
			mDrawn[cell.row][cell.column] = true;
			mPattern.add(cell);
			if (mTactileFeedbackEnabled) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false so the touch goes to other handlers.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing before the callbacks lets the listener see an empty pattern; the down point
			// itself can already land on a dot.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			mInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event may batch several samples; visiting them oldest first keeps the cells
			// in the order the finger crossed them.
			for (int h = 0; h < event.getHistorySize(); h++) {
				addCellAt(event.getHistoricalX(h), event.getHistoricalY(h));
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// The lift point may still add a final cell before the pattern is reported.
			addCellAt(event.getX(), event.getY());
			mInProgress = false;
			// A touch that never reached a dot ends with no onPatternDetected, though
			// onPatternCleared and onPatternStart were sent.
			if (!mPattern.isEmpty() && mOnPatternListener != null) {
				mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		default:
			// Any other action, including those of a second finger since getAction keeps the
			// pointer index bits, is not consumed and does not redraw.
			return false;
		}
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mPatternDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x2E, 0x7D, 0x32);
		float radius = Math.min(getWidth(), getHeight()) / 9f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Drawn dots are filled in the pattern colour, others outlined in grey; the drawn
				// radius is half the hit radius, about 16.7 on a 300-wide view.
				mPaint.setStyle(mDrawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(mDrawn[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius / 2, mPaint);
			}
		}
		mPaint.setColor(color);
		// n cells give n - 1 segments, each between the centres of consecutive cells.
		for (int k = 1; k < mPattern.size(); k++) {
			Cell a = mPattern.get(k - 1);
			Cell b = mPattern.get(k);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		// The trailing line to the finger shows only while drawing, so after lift the pattern ends
		// at its last cell.
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
		}
	}
}
