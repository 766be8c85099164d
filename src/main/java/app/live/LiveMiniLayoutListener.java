/*
 * Global layout listener that, each time the panel's contentLayout changes size, re-applies
 * DateFormatter.applyLayout and hides the range and gain views while the width is below 9/20 of
 * offset.
 */
package app.live;

import android.view.ViewTreeObserver;

import G2.DateFormatter;

public final class LiveMiniLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LiveContentFragment panel;
    public int lastWidth;
    public int lastHeight;
    public final int offset;

    public LiveMiniLayoutListener(LiveContentFragment panel, int offset) {
        this.panel = panel;
        this.offset = offset;
        lastWidth = 0;
        lastHeight = 0;
    }

    @Override
    public final void onGlobalLayout() {
        LiveContentFragment pane = panel;
        int w = pane.contentLayout.getWidth();
        int h = pane.contentLayout.getHeight();
        // lastWidth and lastHeight start at 0, so the first pass with a nonzero size runs. Later
        // passes with an unchanged size return early.
        if (w == lastWidth && h == lastHeight) {
            return;
        }
        lastWidth = w;
        lastHeight = h;
        DateFormatter.applyLayout(pane.getContext(), pane.key, pane.contentLayout, pane.defaultScaleFactor);
        // Example: an offset of 800 gives a threshold of 360. A width of 300 yields 8 (View.GONE)
        // and a width of 400 yields 0 (View.VISIBLE).
        float threshold = ((float) offset) * 9.0f / 20.0f;
        int vis = ((float) lastWidth) < threshold ? 8 : 0;
        // Only rangeView's visibility is checked, and gainView is set to the same value with it.
        if (pane.rangeView.getVisibility() != vis) {
            pane.rangeView.setVisibility(vis);
            pane.gainView.setVisibility(vis);
        }
    }
}
