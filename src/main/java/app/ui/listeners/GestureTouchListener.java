/*
 * Sends every touch on a view to a SwipeDetector and turns a lift that the detector did not
 * consume into a click on the stored view.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import slider.SwipeDetector;

public final class GestureTouchListener implements View.OnTouchListener {
    public final SwipeDetector detector;
    public final View view;

    public GestureTouchListener(SwipeDetector swipeDetector, View view) {
        this.detector = swipeDetector;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SwipeDetector detector = this.detector;
        View view2 = this.view;
        Intrinsics.checkNotNull(motionEvent);
        boolean zOnTouchEvent = detector.onTouchEvent(motionEvent);
        // Action 1 is ACTION_UP, so only a release the detector did not take becomes performClick.
        // Returning true keeps the whole gesture with this listener.
        if (motionEvent.getActionMasked() == 1 && !zOnTouchEvent) {
            view2.performClick();
        }
        return true;
    }
}
