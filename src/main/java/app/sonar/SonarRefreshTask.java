/*
 * Runnable posted for SonarRenderer2. Action 0 requests a render. Any other action resets the
 * frame's history offset to coerceFloatIn(0, max offset) and marks a redraw.
 */
package app.sonar;

import app.support.AppUtils;

public final class SonarRefreshTask implements Runnable {
    public final int action;
    public final SonarRenderer2 renderer;

    public SonarRefreshTask(SonarRenderer2 renderer, int index) {
        this.action = index;
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.renderer.glView.requestRender();
                return;
            default:
                SonarRenderer2 owner = this.renderer;
                AioSonarRenderer aioSonarRenderer = owner.sonarFrame;
                if (aioSonarRenderer != null) {
                    aioSonarRenderer.historyOffset = AppUtils.coerceFloatIn(0.0f, aioSonarRenderer.getMaxOffset());
                }
                // needsRedraw makes onDrawFrame clear and redraw the frame even when no samples
                // are queued.
                owner.needsRedraw = true;
                return;
        }
    }
}
