package app.ui.listeners;

import android.opengl.GLSurfaceView;
import android.view.View;

import app.sonar.GainAdjustTask;
import app.sonar.SonarRenderer;
import app.support.AppUtils;
import G2.DateFormatter;
import gesture.DragListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * AioContentFragment's callbacks. Kind 0 (drag): moves the image back through its history, keeps
 * the offset in scaleDensity and shows the back-to-latest button while it is above 0. Kind 1
 * (paused state from the view model): pauses or resumes the file replay offline, the ping loop
 * online.
 */
public final class ModeCallback implements DragListener, Function1<Object, Unit> {
    public final AioContentFragment fragment;
    public final int kind;

    public ModeCallback(AioContentFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onDrag(float delta) {
        View root = fragment.binding.root;
        int length = fragment.mode == com.caltelio.aio.model.AioSonarMode.SIDE_VIEW ? root.getHeight() : root.getWidth();
        fragment.scaleDensity = AppUtils.coerceFloatIn(fragment.scaleDensity + delta, length < 1 ? 1 : length);
        if (fragment.backButton != null) {
            fragment.backButton.setVisibility(fragment.scaleDensity > 0f ? View.VISIBLE : View.GONE);
        }
        SonarFragment sonarFragment = fragment.sonarFragment;
        SonarRenderer renderer = sonarFragment != null ? sonarFragment.getRenderer() : null;
        if (renderer != null) {
            GLSurfaceView glView = renderer.glView;
            glView.queueEvent(new GainAdjustTask(renderer, delta, 1));
            glView.requestRender();
        }
    }

    @Override
    public Unit invoke(Object value) {
        boolean paused = Boolean.TRUE.equals(value);
        if (DateFormatter.isOfflineMode()) {
            if (paused) {
                fragment.dataCache.stopReplay();
            } else {
                fragment.dataCache.resume();
            }
        } else if (fragment.sonarFragment != null) {
            fragment.sonarFragment.networkManager.setPaused(paused);
        }
        return Unit.INSTANCE;
    }
}
