/*
 * Touch listener for a ScaleOptView's minus button (kind 0) or plus button (other kinds) that
 * drives ScaleRepeatRunnable through the view's handler. It returns false on every path, so the
 * button still handles the touch itself and fires its normal click.
 */
package app.map.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.caltelio.common.widget.ScaleOptView;

public final class ScaleTouchListener implements View.OnTouchListener {
    public final ScaleOptView view;

    public final int kind;

    public ScaleTouchListener(ScaleOptView scaleOptView, int kind) {
        this.kind = kind;
        this.view = scaleOptView;
    }

    // A press starts auto-repeat after 600 ms; release or cancel stops it
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.kind) {
            case 0: {
                ScaleOptView scaleView = this.view;
                ScaleRepeatRunnable runner = scaleView.decrementRunner;
                Handler handler = scaleView.handler;
                switch (event.getAction()) {
                    // Action 0 is ACTION_DOWN. Actions 1 (ACTION_UP) and 3 (ACTION_CANCEL) remove
                    // the pending runner. Because each run re-posts that same runner, this also
                    // stops a loop that is already repeating.
                    case 0:
                        handler.postDelayed(runner, 600L);
                        break;
                    case 1:
                    case 3:
                        handler.removeCallbacks(runner);
                        break;
                }
                return false;
            }
            default: {
                ScaleOptView scaleView = this.view;
                ScaleRepeatRunnable runner = scaleView.incrementRunner;
                Handler handler2 = scaleView.handler;
                switch (event.getAction()) {
                    case 0:
                        handler2.postDelayed(runner, 600L);
                        break;
                    case 1:
                    case 3:
                        handler2.removeCallbacks(runner);
                        break;
                }
            }
        }
        return false;
    }
}
