/*
 * Handles touches for an AioContentFragment: mode 0 switches the zoom view and its controls
 * between shown and hidden, and any other mode passes touches to the fragment's picker swipe
 * detector.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.caltelio.common.widget.ZoomOptView;
import databinding.AioContentBinding;
import kotlin.jvm.internal.Intrinsics;
import slider.SwipeDetector;

public final class ZoomTouchListener implements View.OnTouchListener {
    public final int mode;
    public final AioContentFragment host;

    public ZoomTouchListener(AioContentFragment aioContentFragment, int i) {
        this.mode = i;
        this.host = aioContentFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.mode;
        AioContentFragment host = this.host;
        switch (i) {
            case 0:
                // The switch runs for every event delivered, with no check on the action.
                AioContentBinding aioContentBinding = host.binding;
                if (aioContentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ZoomOptView viewZoom = (ZoomOptView) aioContentBinding.zoomPanel.zoomView;
                Intrinsics.checkNotNullExpressionValue(viewZoom, "viewZoom");
                // zoomView's visibility decides for both views: if VISIBLE (0), both become GONE
                // (8); otherwise, whether INVISIBLE or GONE, both become VISIBLE, so the pair
                // always ends in the same state.
                if (viewZoom.getVisibility() == 0) {
                    AioContentBinding aioContentBinding2 = host.binding;
                    if (aioContentBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ZoomOptView) aioContentBinding2.zoomPanel.zoomView).setVisibility(8);
                    AioContentBinding aioContentBinding3 = host.binding;
                    if (aioContentBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ZoomOptView) aioContentBinding3.zoomPanel.zoomControls).setVisibility(8);
                } else {
                    AioContentBinding aioContentBinding4 = host.binding;
                    if (aioContentBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ZoomOptView) aioContentBinding4.zoomPanel.zoomView).setVisibility(0);
                    AioContentBinding aioContentBinding5 = host.binding;
                    if (aioContentBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((ZoomOptView) aioContentBinding5.zoomPanel.zoomControls).setVisibility(0);
                }
                // Returning false leaves the event to the view's own onTouchEvent.
                return false;
            default:
                Intrinsics.checkNotNull(motionEvent);
                // getClass acts as a null check on host. pickerDialog may be null, in which case
                // the event is consumed with no effect.
                host.getClass();
                SwipeDetector swipeDetector = host.pickerDialog;
                if (swipeDetector != null) {
                    swipeDetector.onTouchEvent(motionEvent);
                }
                // true is returned even without a detector, so the view never handles these
                // touches itself.
                return true;
        }
    }
}
