/*
 * Drives draggable guides in the comb fragment: mode 0 moves the horizontal guide to the finger's
 * screen Y, and any other mode moves the vertical guide to screen X. Down, move and up each
 * reposition the guide, and during the drag the parent is asked not to intercept touches.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import databinding.CombViewBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SliderTouchListener implements View.OnTouchListener {
    public final int mode;
    public final AioCombFragment host;

    public SliderTouchListener(AioCombFragment aioCombFragment, int i) {
        this.mode = i;
        this.host = aioCombFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                AioCombFragment fragment = this.host;
                CombViewBinding aioCombActivity2 = fragment.getBinding();
                Intrinsics.checkNotNull(aioCombActivity2);
                View traditionalView = aioCombActivity2.traditionalView;
                Intrinsics.checkNotNullExpressionValue(traditionalView, "traditionalView");
                // Mode 0 reacts only while traditionalView is VISIBLE (0); otherwise returning
                // false leaves the event to normal handling.
                if (traditionalView.getVisibility() != 0) {
                    return false;
                }
                // Actions 0 to 3 are DOWN, UP, MOVE and CANCEL; any other action, such as a second
                // pointer, returns false.
                switch (motionEvent.getActionMasked()) {
                    case 0:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        fragment.moveHorizontalGuide(motionEvent.getRawY());
                        break;
                    case 1:
                        fragment.moveHorizontalGuide(motionEvent.getRawY());
                        // On UP, interception is allowed again after the final move, and the
                        // release counts as a click.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        view.performClick();
                        break;
                    case 2:
                        fragment.moveHorizontalGuide(motionEvent.getRawY());
                        break;
                    case 3:
                        // CANCEL only releases the parent lock and leaves the guide where the last
                        // move put it.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        return false;
                }
                return true;
            default:
                // Same sequence on the X axis, with no visibility check.
                switch (motionEvent.getActionMasked()) {
                    case 0:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        this.host.moveVerticalGuide(motionEvent.getRawX());
                        break;
                    case 1:
                        this.host.moveVerticalGuide(motionEvent.getRawX());
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        view.performClick();
                        break;
                    case 2:
                        this.host.moveVerticalGuide(motionEvent.getRawX());
                        break;
                    case 3:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        return false;
                }
                return true;
        }
    }
}
