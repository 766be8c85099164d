package app.ui.listeners;

import android.opengl.GLSurfaceView;

import app.sonar.SonarRenderer;
import app.sonar.SurfaceRefreshTask;
import base.Unit;
import lambdas.ValueProvider;
import runtime.FloatHolder;

/**
 * Resets the gain offset: queues a refresh on the GL thread, requests a frame, then zeroes the
 * held gain.
 */
public final class RenderRequester implements ValueProvider {
    public final ValueProvider provider;
    public final FloatHolder gain;

    public RenderRequester(ValueProvider aVar, FloatHolder mVar) {
        this.provider = aVar;
        this.gain = mVar;
    }

    @Override
    public final Object invoke() {
        SonarRenderer value = (SonarRenderer) this.provider.invoke();
        if (value != null) {
            GLSurfaceView gLSurfaceView = value.glView;
            gLSurfaceView.queueEvent(new SurfaceRefreshTask(value, 2));
            gLSurfaceView.requestRender();
        }
        // Zeroed even when no renderer is available.
        this.gain.value = 0.0f;
        return Unit.INSTANCE;
    }
}
