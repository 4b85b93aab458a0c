/*
 * Drives the gesture-password screens under Robolectric by feeding made-up touch strokes to
 * LockPatternView. Cells are numbered row * 3 + column on the 3x3 pad, and draw turns each number
 * into the centre of its cell before sending the touches. A pattern is set by drawing it twice on
 * the create screen. The tests then check the flag in the application's user info, the next
 * started activity and whether the screen finishes, and the first test goes on to unlock after one
 * wrong try.
 */
package com.quadetor.android.talralio.agriculture.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.quadetor.android.talralio.agriculture.StandIns;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.view.LockPatternView;
import com.quadetor.android.vegetableagricola.R;

import java.util.Arrays;
import java.util.List;

/** Setting the gesture password (drawn twice, at least four cells, both drawings alike) and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    /**
     * Cells 0, 3 and 6 run down the left column and cell 7 steps right along the bottom row: four
     * cells, which the create screen accepts, while the three-cell stroke in the second test is
     * refused.
     */
    private static final int[] L_SHAPE = {0, 3, 6, 7};

    /** Draws cells (row * 3 + column) on the pad with one finger. */
    private static void draw(CreateGesturePasswordActivity activity, int... cells) {
        // Finds the create screen's own pad so tests can pass the activity rather than the view.
        draw((LockPatternView) activity.findViewById(R.id.gesturepwd_create_lockview), cells);
    }

    static void draw(LockPatternView pad, int... cells) {
        // Every event of the stroke shares one down time and event time, so the pad receives them
        // as a single gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Centre of a cell: column = cell % 3 and row = cell / 3, each plus half a cell. For
            // cell 7 on a 300x300 pad, column 1 and row 2 give x = 1.5 * 100 = 150 and y = 2.5 *
            // 100 = 250. The pad needs a non-zero laid-out size, or every touch lands at 0,0.
            float x = (cells[i] % 3 + 0.5f) * pad.getWidth() / 3, y = (cells[i] / 3 + 0.5f) * pad.getHeight() / 3;
            // The first cell opens the stroke with DOWN and each later cell extends it with MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // UP is sent at the last cell's position straight after its DOWN or MOVE, closing the
            // stroke; an empty cells array sends nothing at all.
            if (i == cells.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Builds the expected Cell list with the same row * 3 + column numbering, for comparison with
     * the stored pattern; Arrays.asList returns a fixed-size list backed by the array.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        LockPatternView.Cell[] out = new LockPatternView.Cell[cells.length];
        for (int i = 0; i < cells.length; i++) {
            out[i] = LockPatternView.Cell.of(cells[i] / 3, cells[i] % 3);
        }
        return Arrays.asList(out);
    }

    @Test
    public void patternDrawnTwiceAfterLoginIsSavedAndUnlocksTheApp() {
        // setup() runs create, start and resume, so the pad is attached and laid out before any
        // touch.
        CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
        draw(activity, L_SHAPE);
        // The second identical drawing confirms the first, and only then is the pattern saved.
        draw(activity, L_SHAPE);

        MyApplication app = MyApplication.getInstance();
        assertTrue(app.getUserInfo().getBoolean("set_gesture", false));
        // Opened with no extras, the screen goes on to V2HomeActivity after saving and finishes
        // itself.
        assertEquals(V2HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
        LockPatternView pad = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // Shares its first four cells with L_SHAPE but adds cell 8, so it must be rejected; the
        // message counts the tries that remain (four).
        draw(pad, 0, 3, 6, 7, 8);
        assertEquals("密码错误，还可以再输入4次", ((TextView) unlock.findViewById(R.id.mobile)).getText().toString());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        draw(pad, L_SHAPE);
        assertTrue(app.getUserInfo().getBoolean("has_unlock_gesture", false));
        assertEquals(V2HomeActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortOrDifferingPatternIsNotSaved() {
        CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
        TextView head = (TextView) activity.findViewById(R.id.gesturepwd_create_text);
        // Below the four-cell minimum, so this stroke is not taken as a first drawing and the
        // heading asks for a retry.
        draw(activity, 0, 1, 2);
        assertEquals("至少连接4个点，请重试", head.getText().toString());
        // L_SHAPE becomes the first drawing, so the next, different stroke is refused as a
        // mismatch.
        draw(activity, L_SHAPE);
        draw(activity, 0, 1, 2, 5);
        assertEquals("与上次绘制不一致，请重新绘制", head.getText().toString());
        // Repeating the mismatching stroke must not be taken as confirming itself; the asserts
        // below check that neither the flag nor this pattern was stored and the screen stays open.
        draw(activity, 0, 1, 2, 5);

        assertFalse(MyApplication.getInstance().getUserInfo().getBoolean("set_gesture", false));
        assertFalse(MyApplication.getInstance().getLockPatternUtil().checkPattern(cells(0, 1, 2, 5)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openedFromGestureSettingsReturnsThere() {
        GestureCodeActivity settings = Robolectric.buildActivity(GestureCodeActivity.class).setup().get();
        // The rl row on the settings screen starts the create screen, and its intent is reused
        // below so the create screen gets the same extras.
        StandIns.tap(settings.findViewById(R.id.rl));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), intent.getComponent().getClassName());

        CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
        // Marks the create screen as not the task root, so there is a screen beneath it; saving
        // then only finishes it and starts nothing.
        shadowOf(activity).setIsTaskRoot(false);
        draw(activity, L_SHAPE);
        draw(activity, L_SHAPE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
