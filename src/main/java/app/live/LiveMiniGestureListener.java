/*
 * Turns single taps and double taps on the LiveMini touch layer into visibility toggles: a tap
 * near the edge shows or hides overlayFrame, and any other tap shows or hides controlPanel.
 */
package app.live;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import G2.MenuHelper;

public final class LiveMiniGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final LiveMiniFragment owner;

    public LiveMiniGestureListener(LiveMiniFragment owner) {
        this.owner = owner;
    }

    /**
     * The edge test uses only the container width and the tap point; each call flips exactly one
     * panel between VISIBLE and GONE.
     */
    public void handleTap(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        int cw = owner.touchLayout.getWidth();
        int ch = owner.touchLayout.getHeight();

        if (MenuHelper.isNearEdge(cw, x, y)) {
            if (owner.overlayFrame.getVisibility() == View.VISIBLE) {
                owner.overlayFrame.setVisibility(View.GONE);
            } else {
                owner.overlayFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (owner.controlPanel.getVisibility() == View.VISIBLE) {
                owner.controlPanel.setVisibility(View.GONE);
            } else {
                owner.controlPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        handleTap(e);
        // Returns false, unlike onSingleTapUp, but flips the same panel.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        handleTap(e);
        return true;
    }
}
