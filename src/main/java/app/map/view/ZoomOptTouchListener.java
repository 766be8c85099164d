/*
 * Starts and stops press-and-hold repeat for the zoom control's decrease (mode 0) or increase
 * button: a press schedules the view's repeater after 600 ms, and release or cancel removes it.
 */
package app.map.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.caltelio.common.widget.ZoomOptView;

public final class ZoomOptTouchListener implements View.OnTouchListener {
    public final int mode;
    public final ZoomOptView view;

    public ZoomOptTouchListener(ZoomOptView zoomOptView, int i) {
        this.mode = i;
        this.view = zoomOptView;
    }

    public final boolean onTouch(View view2, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                ZoomOptView zoomOptView = this.view;
                RepeatClickRunnable repeatClickRunnable = zoomOptView.decreaseRepeater;
                Handler handler = zoomOptView.handler;
                int action = motionEvent.getAction();
                // Action 0 is down, 1 up and 3 cancel; other actions change nothing. Returning
                // false leaves the event to the button, so a tap still gives one click and a hold
                // adds clicks every 50 ms after the first 600 ms.
                if (action != 0) {
                    if (action == 1 || action == 3) {
                        handler.removeCallbacks(repeatClickRunnable);
                    }
                } else {
                    handler.postDelayed(repeatClickRunnable, 600);
                }
                return false;
            default:
                ZoomOptView zoomOptView2 = this.view;
                RepeatClickRunnable repeatClickRunnable2 = zoomOptView2.increaseRepeater;
                Handler handler2 = zoomOptView2.handler;
                int action2 = motionEvent.getAction();
                if (action2 != 0) {
                    if (action2 == 1 || action2 == 3) {
                        handler2.removeCallbacks(repeatClickRunnable2);
                    }
                } else {
                    handler2.postDelayed(repeatClickRunnable2, 600);
                }
                return false;
        }
    }
}
