/*
 * Pre-draw hook that calls p(0) on the CoordinatorLayout it was built with before each frame it
 * observes, then lets drawing proceed.
 */
package app.ui;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CoordinatorLayout coordinatorLayout;

    public PreDrawListener(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public final boolean onPreDraw() {
        final CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        coordinatorLayout.p(0);
        // Returning true keeps the pending draw; false would cancel this frame.
        return true;
    }
}
