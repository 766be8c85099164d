/*
 * Drives press-and-hold repeat on a zoom control: each run clicks the decrease button (direction
 * 0) or increase button (any other value) and posts the view's matching repeater again after 50
 * ms, so clicks continue until the touch listener removes it.
 */
package app.map.view;

import com.caltelio.common.widget.ZoomOptView;

public final class RepeatClickRunnable implements Runnable {
    public final int direction;
    public final ZoomOptView view;

    public RepeatClickRunnable(ZoomOptView zoomOptView, int i) {
        this.direction = i;
        this.view = zoomOptView;
    }

    public final void run() {
        switch (this.direction) {
            case 0:
                ZoomOptView zoomOptView = this.view;
                zoomOptView.decreaseButton.performClick();
                zoomOptView.handler.postDelayed(zoomOptView.decreaseRepeater, 50);
                return;
            default:
                ZoomOptView zoomOptView2 = this.view;
                zoomOptView2.increaseButton.performClick();
                zoomOptView2.handler.postDelayed(zoomOptView2.increaseRepeater, 50);
                return;
        }
    }
}
