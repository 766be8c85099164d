/*
 * Responds to global layout passes of a content fragment by showing or hiding its two zoom
 * controls according to the root view's width. A kind of 0 casts owner to AioContentFragment, and
 * any other kind casts it to SingleBeamContentFragment. Each branch stores the width and height it
 * last saw on the fragment and does nothing more unless one of them changed.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import base.AioBaseFragment;

import com.caltelio.common.widget.ZoomOptView;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final AioBaseFragment owner;
    public final int kind;

    public LayoutChangeListener(AioBaseFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 0: {
                AioContentFragment fragment = (AioContentFragment) owner;
                int width = fragment.rootView.getWidth();
                int height = fragment.rootView.getHeight();
                // scanCount and layoutMode hold the width and height recorded on the previous
                // pass, so repeated layout passes at the same size are ignored.
                if (width != fragment.scanCount || height != fragment.layoutMode) {
                    fragment.scanCount = width;
                    fragment.layoutMode = height;
                    int actualWidth = fragment.rootView.getWidth();
                    // A zero width leaves visibility unchanged. With a screenWidth of 1080 the
                    // threshold is 486, so a 480-pixel view hides both zoom controls and a
                    // 500-pixel view shows them.
                    if (actualWidth != 0) {
                        // Zoom controls are hidden when the view is narrower than 9/20 of the screen width
                        int visibility = actualWidth < fragment.screenWidth * 9f / 20f ? View.GONE : View.VISIBLE;
                        ((ZoomOptView) fragment.binding.zoomViews.primaryZoomView).setVisibility(visibility);
                        ((ZoomOptView) fragment.binding.zoomViews.secondaryZoomView).setVisibility(visibility);
                    }
                }
                return;
            }
            default: {
                SingleBeamContentFragment fragment = (SingleBeamContentFragment) owner;
                int width = fragment.rootView.getWidth();
                int height = fragment.rootView.getHeight();
                // Uses the same change check and width threshold as the kind-0 branch, with
                // lastWidth and lastHeight holding the previous size.
                if (width != fragment.lastWidth || height != fragment.lastHeight) {
                    fragment.lastWidth = width;
                    fragment.lastHeight = height;
                    int actualWidth = fragment.rootView.getWidth();
                    if (actualWidth != 0) {
                        int visibility = actualWidth < fragment.screenWidth * 9f / 20f ? View.GONE : View.VISIBLE;
                        ((ZoomOptView) fragment.binding.zoomViews.primaryZoomView).setVisibility(visibility);
                        ((ZoomOptView) fragment.binding.zoomViews.secondaryZoomView).setVisibility(visibility);
                    }
                }
                return;
            }
        }
    }


}
