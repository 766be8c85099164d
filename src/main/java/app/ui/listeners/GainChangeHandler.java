/*
 * Adds drag deltas to a shared float total, shows the button while that total is positive, and
 * passes each raw delta to the current sonar renderer on its GL thread. onDrag simply calls
 * invoke, so both entry points behave the same.
 */
package app.ui.listeners;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;

import app.sonar.GainAdjustTask;
import app.sonar.SonarRenderer;
import app.support.AppUtils;
import kotlin.Unit;
import databinding.PanelBinding;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import gesture.DragListener;
import kotlin.jvm.internal.Ref;

public final class GainChangeHandler implements Function1, DragListener {
    public final boolean isHorizontal;
    public final PanelBinding anchorView;
    public final Ref.FloatRef gainHolder;
    public final ImageButton button;
    public final Function0 provider;

    public GainChangeHandler(boolean z, PanelBinding panelBinding, Ref.FloatRef mVar, ImageButton imageButton, Function0 aVar) {
        this.isHorizontal = z;
        this.anchorView = panelBinding;
        this.gainHolder = mVar;
        this.button = imageButton;
        this.provider = aVar;
    }

    @Override
    public final void onDrag(float delta) {
        invoke(delta);
    }

    @Override
    public final Object invoke(Object obj) {
        View view = this.anchorView.root;
        float fFloatValue = ((Float) obj).floatValue();
        // Horizontal drags use the panel root's height and others its width; the size is floored
        // at 1, so a view measuring 0 still passes 1 to coerceFloatIn.
        int length = this.isHorizontal ? view.getHeight() : view.getWidth();
        Ref.FloatRef holder = this.gainHolder;
        holder.element = AppUtils.coerceFloatIn(holder.element + fFloatValue, length < 1 ? 1 : length);

        float f = holder.element;
        this.button.setVisibility(f > 0.0f ? View.VISIBLE : View.GONE);

        SonarRenderer value = (SonarRenderer) this.provider.invoke();
        if (value != null) {
            GLSurfaceView gLSurfaceView = value.glView;
            // The task gets the raw delta, not the running total. When the provider returns null,
            // rendering is skipped, but the total and the button are still updated.
            gLSurfaceView.queueEvent(new GainAdjustTask(value, fFloatValue, 1));
            gLSurfaceView.requestRender();
        }
        return Unit.INSTANCE;
    }
}
