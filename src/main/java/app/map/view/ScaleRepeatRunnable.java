/*
 * One auto-repeat step for a ScaleOptView's minus button (kind 0) or plus button (other kinds).
 * ScaleTouchListener posts it on the view's handler.
 */
package app.map.view;

import com.caltelio.common.widget.ScaleOptView;

public final class ScaleRepeatRunnable implements Runnable {
    public final ScaleOptView view;

    public final int kind;

    public ScaleRepeatRunnable(ScaleOptView scaleOptView, int kind) {
        this.kind = kind;
        this.view = scaleOptView;
    }

    // Clicks the button again and reschedules itself while the button stays pressed
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ScaleOptView scaleView = this.view;
                scaleView.minusButton.performClick();
                // Re-posting the view's stored runner lets ScaleTouchListener stop the loop with
                // removeCallbacks on that same object. With 50 ms between runs, a held button
                // steps about 20 times a second.
                scaleView.handler.postDelayed(scaleView.decrementRunner, 50L);
                return;
            }
            default: {
                ScaleOptView scaleView = this.view;
                scaleView.plusButton.performClick();
                scaleView.handler.postDelayed(scaleView.incrementRunner, 50L);
            }
        }
    }
}
