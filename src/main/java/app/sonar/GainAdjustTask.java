/*
 * Runnable that applies one queued float to a SonarRenderer. Action 0 passes the value to
 * setRange. Any other action moves the view's history offset by the value, bounded by
 * coerceFloatIn against getMaxOffset(), and flags a redraw.
 */
package app.sonar;

import app.support.AppUtils;

public final class GainAdjustTask implements Runnable {
    public final int action;
    public final SonarRenderer renderer;
    public final float value;

    public GainAdjustTask(SonarRenderer renderer, float f, int index) {
        this.action = index;
        this.renderer = renderer;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.renderer.setRange(this.value);
                return;
            default:
                SonarRenderer owner = this.renderer;
                AioSonarRenderer sonarView = owner.sonarView;
                if (sonarView != null) {
                    sonarView.historyOffset = AppUtils.coerceFloatIn(sonarView.historyOffset + this.value, sonarView.getMaxOffset());
                }
                // The redraw flag is set even when there is no view yet.
                owner.pendingRedraw = true;
                return;
        }
    }
}
