/*
 * Drives ScaleOptView through its plus, minus and label views and records every value its click
 * callback reports. Each test starts from 2.0 on the KEY_SCALEVIEW_H type, where the traces show a
 * step of 0.5 and a range of 1.0 to 4.0.
 */
package com.caltelio.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scale control steps, clamps, resets and repeats while held. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleOptViewTest {
    private ScaleOptView view;
    private final List<Float> values = new ArrayList<>();

    @Before
    public void setUp() {
        view = new ScaleOptView(RuntimeEnvironment.getApplication(), null);
        // values collects each reported value in order, so the assertions check both the sequence
        // and that steps which change nothing send nothing.
        view.setViewBtnClick(values::add);
        view.setType("KEY_SCALEVIEW_H");
        view.setData(2.0f);
    }

    @Test
    public void plusAndMinusStepTheScaleAndTheLabelResets() {
        view.plusButton.performClick();
        assertEquals("2.5x", view.valueText.getText().toString());
        view.minusButton.performClick();
        view.minusButton.performClick();
        // Tapping the label resets 1.5 back to 2.0 and reports it.
        view.valueText.performClick();
        assertEquals(List.of(2.5f, 2.0f, 1.5f, 2.0f), values);
        assertEquals("2.0x", view.valueText.getText().toString());
    }

    @Test
    public void valuesStayWithinTheRangeOfTheType() {
        // From 2.0, four of the ten presses reach 4.0 and the other six report nothing; from 4.0,
        // six of the ten reach 1.0.
        for (int i = 0; i < 10; i++) {
            view.plusButton.performClick();
        }
        assertEquals(4.0f, view.data, 0f);
        for (int i = 0; i < 10; i++) {
            view.minusButton.performClick();
        }
        assertEquals(1.0f, view.data, 0f);
        // Steps that change nothing are not reported.
        assertEquals(List.of(2.5f, 3.0f, 3.5f, 4.0f, 3.5f, 3.0f, 2.5f, 2.0f, 1.5f, 1.0f), values);
    }

    @Test
    public void holdingPlusRepeatsUntilReleased() {
        long now = SystemClock.uptimeMillis();
        // The down event itself reports no step: nothing arrives within 599 ms, three steps have
        // arrived by 700 ms, and after ACTION_CANCEL another 500 ms adds none.
        view.plusButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(0, values.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(101));
        assertEquals(List.of(2.5f, 3.0f, 3.5f), values);
        view.plusButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_CANCEL, 1f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, values.size());
    }
}
