/*
 * Handles touch events for several views, with the kind choosing the behaviour. Every branch
 * returns false, so the touch is never consumed and still reaches the view's own handling. Kinds 0
 * and 1 toggle a pair of overlay controls, using one control's visibility as the state for both.
 * The default kind implements a delayed press on a popup: a press inside the popup's bounds
 * schedules a runnable after 250 ms, and a release cancels it if it has not run yet.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.live.LiveContentFragment;
import com.caltelio.common.widget.ZoomOptView;
import databinding.AioContentBinding;


public final class TouchDispatcher implements View.OnTouchListener {
    // Selects which of the touch listeners this instance acts as.
    public final int kind;
    public final Object target;

    public TouchDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                SingleBeamContentFragment singleBeamContentFragment = (SingleBeamContentFragment) obj;
                AioContentBinding aioContentBinding = singleBeamContentFragment.binding;
                ZoomOptView zoomOptView = (ZoomOptView) aioContentBinding.zoomLayout.viewZoom;
                // 0 is View.VISIBLE and 8 is View.GONE. Only viewZoom is checked, and otherZoom is
                // set to match it.
                if (zoomOptView.getVisibility() == 0) {
                    AioContentBinding hideBinding = singleBeamContentFragment.binding;
                    ((ZoomOptView) hideBinding.zoomLayout.viewZoom).setVisibility(8);
                    AioContentBinding hideOtherBinding = singleBeamContentFragment.binding;
                    ((ZoomOptView) hideOtherBinding.zoomLayout.otherZoom).setVisibility(8);
                    return false;
                }
                AioContentBinding showBinding = singleBeamContentFragment.binding;
                ((ZoomOptView) showBinding.zoomLayout.viewZoom).setVisibility(0);
                AioContentBinding showOtherBinding = singleBeamContentFragment.binding;
                ((ZoomOptView) showOtherBinding.zoomLayout.otherZoom).setVisibility(0);
                return false;
            case 1:
                LiveContentFragment liveContentFragment = (LiveContentFragment) obj;
                // This is the same toggle for the range and gain views, with rangeView's
                // visibility deciding both.
                if (liveContentFragment.rangeView.getVisibility() == 0) {
                    liveContentFragment.rangeView.setVisibility(8);
                    liveContentFragment.gainView.setVisibility(8);
                    return false;
                }
                liveContentFragment.rangeView.setVisibility(0);
                liveContentFragment.gainView.setVisibility(0);
                return false;
            default:
                // The target must be a three-element array ordered runnable, handler, popup; the
                // popup may be null, in which case nothing is scheduled.
                Object[] popup = (Object[]) obj;
                Runnable resizeRunnable = (Runnable) popup[0];
                Handler handler = (Handler) popup[1];
                PopupWindow popupWindow = (PopupWindow) popup[2];
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                boolean inside = false;
                // Action 0 is ACTION_DOWN. Coordinates are relative to the touched view and are
                // compared with the popup's width and height, so x = 40 on a 100-pixel-wide popup
                // counts as inside while x = 100 does not.
                if (action == 0 && popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popupWindow.getWidth() && y >= 0 && y < popupWindow.getHeight()) {
                    inside = true;
                }
                if (inside) {
                    handler.postDelayed(resizeRunnable, 250);
                    return false;
                } else if (action != 1) {
                    return false;
                } else {
                    handler.removeCallbacks(resizeRunnable);
                    return false;
                }
        }
    }
}
