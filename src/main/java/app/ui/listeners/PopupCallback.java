package app.ui.listeners;

import android.view.View;

import app.sonar.SonarRenderer2;
import app.sonar.SonarResizeTask;
import app.support.AppUtils;
import gesture.DragListener;
import replay.DelayListener;

/**
 * SingleBeamContentFragment's callbacks. Kind 0 (drag): moves the beam image back through its
 * history, keeps the offset in dragOffset and shows the back-to-latest button while it is above 0.
 * Kind 1 (replay timing): the recorded gap between frames becomes the renderer's frame interval.
 */
public final class PopupCallback implements DragListener, DelayListener {
    public final SingleBeamContentFragment fragment;
    public final int kind;

    public PopupCallback(SingleBeamContentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    private SonarRenderer2 renderer() {
        BeamFragment chart = fragment.chartFragment;
        return chart != null ? chart.renderer : null;
    }

    @Override
    public void onDrag(float delta) {
        int length = fragment.binding.root.getWidth();
        fragment.dragOffset = AppUtils.coerceFloatIn(fragment.dragOffset + delta, length < 1 ? 1 : length);
        if (fragment.backToLatestButton != null) {
            fragment.backToLatestButton.setVisibility(fragment.dragOffset > 0f ? View.VISIBLE : View.GONE);
        }
        SonarRenderer2 renderer = renderer();
        if (renderer != null) {
            renderer.glView.queueEvent(new SonarResizeTask(renderer, delta, 1));
            renderer.glView.requestRender();
        }
    }

    @Override
    public void onDelay(int delayMs) {
        SonarRenderer2 renderer = renderer();
        if (renderer != null) {
            renderer.pendingFrames = delayMs;
        }
    }
}
