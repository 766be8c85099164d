/*
 * Robolectric test of CustomComboActivity opened with a stored two-pane left/right combo. Each
 * pane container must get its own content fragment, carrying the beam key and, for the second pane
 * only, the secondary flag. Dragging the handle moves the split guideline within limits.
 * Recreating the activity must leave exactly two fragments.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.sonar.binding.MultiTypeHolder;
import app.ui.listeners.AioContentFragment;

import com.caltelio.aio.model.parameter.AioProfilesKt;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// App from the manifest starts: database, global config and the route tables.
@RunWith(RobolectricTestRunner.class)
public class CustomComboActivityTest {

    /** A stored left/right combo shows its two routed panes, and dragging the handle moves the split (20-80 %). */
    @Test
    public void aStoredComboShowsBothPanesAndTheSplitFollowsTheDrag() {
        // Profiles are assigned and simulator mode is set before the activity is built, as both
        // are process-wide state.
        AioProfilesKt.assignAioProfiles();
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        // The third SplitObj is null because the left/right layout has only two panes; the first
        // fills container one and the second fills container two.
        TypeBean combo = new TypeBean("KEY_LAYOUT_LR", "Boat", new SplitObj("KEY_MODE_BEAM", "KEY_BEAM_DOWN"),
                new SplitObj("KEY_MODE_BEAM", "KEY_BEAM_SIDE"), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomComboActivity.class).putExtra("KEY", combo);

        // visible() attaches the window so the content frame gets a measured width; the drag
        // distances below are fractions of that width.
        ActivityController<CustomComboActivity> controller = Robolectric.buildActivity(CustomComboActivity.class, intent).setup().visible();
        CustomComboActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment one = activity.getSupportFragmentManager().findFragmentById(R.id.view_container_one);
        Fragment two = activity.getSupportFragmentManager().findFragmentById(R.id.view_container_two);
        assertTrue(one instanceof AioContentFragment && one.isVisible());
        assertTrue(two instanceof AioContentFragment && two.isVisible());
        assertEquals("KEY_BEAM_DOWN", one.requireArguments().getString("KEY"));
        assertEquals("KEY_BEAM_SIDE", two.requireArguments().getString("KEY"));
        assertFalse(one.requireArguments().getBoolean("KEY_ISSECONDARY"));
        assertTrue(two.requireArguments().getBoolean("KEY_ISSECONDARY"));

        View handle = activity.findViewById(R.id.drag_handle);
        View guideline = activity.findViewById(R.id.guideline);
        float width = activity.contentFrame.getWidth();
        assertTrue(width > 0);
        // Touch down at x=100, then move right by 0.15 of the frame width; the expected 0.65
        // implies a start at 0.5 plus a move of dx divided by width.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + width * 0.15f, 10, 0));
        assertEquals(0.65f, ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent, 0.001f);
        // A move of a full width would give 0.5 + 1.0 = 1.5, so the expected 0.8 shows the split
        // is capped at its upper limit.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100 + width, 10, 0));
        assertEquals(0.8f, ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent, 0.001f);

        // After a rotation each pane holds its restored fragment alone.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }
}
