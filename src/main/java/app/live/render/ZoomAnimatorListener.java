/*
 * Plays a zoom animation as a run of relative steps. Each update divides the animated absolute
 * zoom by the previous one, kept in zoomHolder[0], and applies that ratio at the fixed touch
 * point. It goes through the surface's primary view if there is one, else through the renderer,
 * and then requests a render. zoomHolder[0] must hold the starting zoom, non-zero, before the
 * first update.
 */
package app.live.render;

import android.animation.ValueAnimator;

import com.caltelio.live.view.opengl.LiveGLSurfaceView;

public final class ZoomAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LiveGLSurfaceView surface;

    public final float[] zoomHolder;
    public final float touchX, touchY;
    public final boolean isDown;

    public ZoomAnimatorListener(LiveGLSurfaceView surface, float[] zoomHolder, float x, float y,
                                boolean isDown) {
        this.surface = surface;
        this.zoomHolder = zoomHolder;
        this.touchX = x;
        this.touchY = y;
        this.isDown = isDown;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float newZoom = (float) animation.getAnimatedValue();
        int idleState = LiveGLSurfaceView.IDLE_STATE;

        // step relative to the zoom applied on the previous frame
        float ratio = newZoom / zoomHolder[0];

        if (surface.primaryView != null) {
            surface.primaryView.zoomAt(ratio, touchX, touchY);
        } else if (surface.renderer != null) {
            surface.renderer.zoomAt(ratio, touchX, touchY, isDown);
        }

        surface.requestRender();
        // Storing the value makes the next step relative to it: frames at 1.5 and 2 on a run from
        // 1 to 2 give ratios 1.5, then 1.333.
        zoomHolder[0] = newZoom;
    }
}
