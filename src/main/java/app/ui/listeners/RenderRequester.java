/*
 * Refreshes the current sonar renderer and resets a shared gain accumulator.
 */
package app.ui.listeners;

import android.opengl.GLSurfaceView;

import app.sonar.SonarRenderer;
import app.sonar.SurfaceRefreshTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class RenderRequester implements Function0 {
    public final Function0 provider;
    public final Ref.FloatRef gain;

    public RenderRequester(Function0 aVar, Ref.FloatRef mVar) {
        this.provider = aVar;
        this.gain = mVar;
    }

    @Override
    public final Object invoke() {
        // The provider is queried on each call; if it returns a renderer, a SurfaceRefreshTask is
        // queued on its GL thread before requestRender. The gain is zeroed whether or not a
        // renderer exists.
        SonarRenderer value = (SonarRenderer) this.provider.invoke();
        if (value != null) {
            GLSurfaceView gLSurfaceView = value.glView;
            gLSurfaceView.queueEvent(new SurfaceRefreshTask(value, 2));
            gLSurfaceView.requestRender();
        }
        this.gain.element = 0.0f;
        return Unit.INSTANCE;
    }
}
