/*
 * LiveData observer for a LiveContentFragment whose action depends on kind. Kind 0 sets the
 * advanced-mode highlight on the range and depth views to the inverse of the Boolean. Any other
 * kind moves the depth and scale views in with a dp_96 end margin when the value is true.
 */
package app.live;

import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.caltelio.live.R;

public final class LiveMiniObserver implements Observer {
    public final int kind;
    public final LiveContentFragment panel;

    public LiveMiniObserver(LiveContentFragment panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onChanged(Object b2) {
        Boolean v = (Boolean) b2;
        LiveContentFragment pane = panel;
        switch (kind) {
            case 0:
                // Both views must be non-null, otherwise the change is ignored for both.
                if (pane.rangeView != null && pane.depthView != null) {
                    pane.rangeView.setHighlight(R.string.advanced_mode, !v);
                    pane.depthView.setHighlight(R.string.advanced_mode, !v);
                }
                break;
            default:
                // A false value leaves the margins unchanged. The params are read, edited and set
                // back, because setLayoutParams is what makes the view lay itself out again.
                if (v) {
                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) pane.depthView.getLayoutParams();
                    lp.setMarginEnd((int) pane.getResources().getDimension(R.dimen.dp_96));
                    pane.depthView.setLayoutParams(lp);
                    ViewGroup.MarginLayoutParams lp2 =
                            (ViewGroup.MarginLayoutParams) pane.scaleView.getLayoutParams();
                    lp2.setMarginEnd((int) pane.getResources().getDimension(R.dimen.dp_96));
                    pane.scaleView.setLayoutParams(lp2);
                }
                break;
        }
    }
}
