/*
 * Runnable carrying one float for SonarRenderer2. Action 0 rebuilds the frame with the value as
 * gain through recreateFrame. Any other action moves the frame's history offset by the value,
 * bounded by coerceFloatIn against getMaxOffset(), and requests a redraw.
 */
package app.sonar;

import app.support.AppUtils;

public final class SonarResizeTask implements Runnable {
    public final int action;
    public final SonarRenderer2 renderer;
    public final float value;

    public SonarResizeTask(SonarRenderer2 renderer, float f, int index) {
        this.action = index;
        this.renderer = renderer;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.renderer.recreateFrame(this.value);
                return;
            default:
                SonarRenderer2 owner = this.renderer;
                AioSonarRenderer aioSonarRenderer = owner.sonarFrame;
                if (aioSonarRenderer != null) {
                    aioSonarRenderer.historyOffset = AppUtils.coerceFloatIn(aioSonarRenderer.historyOffset + this.value, aioSonarRenderer.getMaxOffset());
                }
                // The redraw flag is set even when there is no frame.
                owner.needsRedraw = true;
                return;
        }
    }
}
