/*
 * Clears the surface's isZoomAnimating flag when a zoom animation stops, whether it runs to its
 * end or is cancelled.
 */
package app.live.render;

import android.animation.Animator;

import com.caltelio.live.view.opengl.LiveGLSurfaceView;

public final class AnimationStateListener implements Animator.AnimatorListener {

    public final LiveGLSurfaceView surface;

    public AnimationStateListener(LiveGLSurfaceView surface, float from, float to) {
        this.surface = surface;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        int idleState = LiveGLSurfaceView.IDLE_STATE;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Both end and cancel clear the flag, so an interrupted zoom does not leave the surface
        // marked as still animating.
        surface.isZoomAnimating = false;
        int idleState = LiveGLSurfaceView.IDLE_STATE;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        surface.isZoomAnimating = false;
        int idleState = LiveGLSurfaceView.IDLE_STATE;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
