/*
 * Writes one formatted float into a status panel's valueView: mode 0 for an AioCombActivity, 1 for
 * an AioContentFragment, and any other value for a SingleBeamContentFragment, which also shows it
 * as the gauge's center value. SideStatusGuard.formatValue produces the text in each branch.
 */
package app.ui.listeners;

import android.widget.TextView;

import app.connection.ActivityBinding;
import com.caltelio.aio.view.ui.AioCombActivity;
import databinding.AioContentBinding;
import kotlin.jvm.internal.Intrinsics;
import status.SideStatusGuard;
import widgets.LenDecoder;

public final class ValueTextUpdater implements Runnable {
    public final float value;
    public final int mode;
    public final Object target;

    /**
     * The arguments come as target, value, mode, which differs from the field order.
     */
    public ValueTextUpdater(Object obj, float f, int i) {
        this.mode = i;
        this.target = obj;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AioCombActivity activity = (AioCombActivity) this.target;
                float f = this.value;
                ActivityBinding activityBinding = activity.binding;
                // binding is set late; running before it is assigned throws
                // UninitializedPropertyAccessException instead of skipping the update.
                if (activityBinding != null) {
                    ((TextView) ((LenDecoder) activityBinding.statusPanel).valueView).setText(SideStatusGuard.formatValue(f));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 1:
                AioContentFragment fragment = (AioContentFragment) this.target;
                float value = this.value;
                AioContentBinding aioContentBinding = fragment.binding;
                if (aioContentBinding != null) {
                    ((TextView) aioContentBinding.statusPanel.valueView).setText(SideStatusGuard.formatValue(value));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                SingleBeamContentFragment singleBeamFragment = (SingleBeamContentFragment) this.target;
                float value2 = this.value;
                AioContentBinding aioContentBinding2 = singleBeamFragment.binding;
                // The label and the gauge each read binding again and apply the same check.
                if (aioContentBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextView) aioContentBinding2.statusPanel.valueView).setText(SideStatusGuard.formatValue(value2));
                AioContentBinding aioContentBinding3 = singleBeamFragment.binding;
                if (aioContentBinding3 != null) {
                    aioContentBinding3.gauge.setCenterValue(SideStatusGuard.formatValue(value2));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
