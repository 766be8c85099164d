package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

/** Feeds the single-beam view's touches to its drag detector and takes them. */
public final class TouchLambdaB implements View.OnTouchListener {
    public final SingleBeamContentFragment fragment;
    public final int kind;

    public TouchLambdaB(SingleBeamContentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (fragment.optionPopup != null) {
            fragment.optionPopup.onTouchEvent(event);
        }
        return true;
    }
}
