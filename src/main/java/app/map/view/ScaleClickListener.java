/*
 * Click handler for a ScaleOptView's buttons, chosen by kind. Kind 0 steps view.data down, kind 1
 * steps it up, and any other kind resets it to scaleFactor. Each change is stored in data before
 * it is passed to updateScale.
 */
package app.map.view;

import android.view.View;

import com.caltelio.common.widget.ScaleOptView;

public final class ScaleClickListener implements View.OnClickListener {
    public final ScaleOptView view;

    public final int kind;

    public ScaleClickListener(ScaleOptView scaleOptView, int kind) {
        this.kind = kind;
        this.view = scaleOptView;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                ScaleOptView scaleView = this.view;
                // Steps down by minScale while the result stays at or above scaleStep, and
                // otherwise snaps to scaleStep. For example, with scaleStep 1 and minScale 2, data
                // 4 becomes 2 and data 2 becomes 1.
                if (scaleView.data >= scaleView.scaleStep + scaleView.minScale) {
                    scaleView.data = scaleView.data - scaleView.minScale;
                    scaleView.updateScale(scaleView.data);
                } else if (scaleView.data != scaleView.scaleStep) {
                    scaleView.data = scaleView.scaleStep;
                    scaleView.updateScale(scaleView.data);
                }
                return;
            }
            case 1: {
                ScaleOptView scaleView = this.view;
                // Mirrors the step above against maxScale. With maxScale 10 and minScale 2, data 8
                // becomes 10, and data 9 snaps to 10. updateScale is skipped when data is already
                // at maxScale.
                if (scaleView.data <= scaleView.maxScale - scaleView.minScale) {
                    scaleView.data = scaleView.data + scaleView.minScale;
                    scaleView.updateScale(scaleView.data);
                } else if (scaleView.data != scaleView.maxScale) {
                    scaleView.data = scaleView.maxScale;
                    scaleView.updateScale(scaleView.data);
                }
                return;
            }
            default: {
                ScaleOptView scaleView = this.view;
                scaleView.data = scaleView.scaleFactor;
                scaleView.updateScale(scaleView.data);
            }
        }
    }
}
