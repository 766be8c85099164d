/*
 * Runnable for SonarRenderer with three actions. Action 0 requests a render. Action 1 clears the
 * samples, forgets the previous array and any pending redraw, releases the view, builds a new one
 * only when the GL view has a nonzero size, and clears the colour buffer. Any other action resets
 * the history offset to coerceFloatIn(0, max) and marks a redraw.
 */
package app.sonar;

import android.opengl.GLES20;
import android.view.View;

import app.support.AppUtils;

public final class SurfaceRefreshTask implements Runnable {
    public final int action;
    public final SonarRenderer renderer;

    public SurfaceRefreshTask(SonarRenderer renderer, int index) {
        this.action = index;
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.renderer.glView.requestRender();
                return;
            case 1: {
                SonarRenderer owner = this.renderer;
                owner.clearSamples();
                View view = owner.glView;
                owner.previousSamples = null;
                owner.pendingRedraw = false;
                AioSonarRenderer sonarView = owner.sonarView;
                if (sonarView != null) {
                    sonarView.release();
                }
                // A zero-sized view leaves sonarView null, and the offset actions then skip their
                // change.
                owner.sonarView = view.getWidth() > 0 && view.getHeight() > 0 ? owner.createView(view.getWidth(), view.getHeight()) : null;
                // This needs a current GL context, so this case must run on the GL thread.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                return;
            }
            default: {
                SonarRenderer owner = this.renderer;
                AioSonarRenderer sonarView2 = owner.sonarView;
                if (sonarView2 != null) {
                    sonarView2.historyOffset = AppUtils.coerceFloatIn(0.0f, sonarView2.getMaxOffset());
                }
                owner.pendingRedraw = true;
                return;
            }
        }
    }
}
