/*
 * Consumes Long values by reading the FPGA sensor for a client id, passing the water temperature
 * to EnvParameters and, when a voltage is reported, writing temperature and voltage text into a
 * status panel. Mode 0 targets an AioCombActivity; any other mode targets an AioContentFragment,
 * where secondary fragments can show values that the primary stored in SoundSpeedCache. clientId
 * and binding are set late: reading either before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package app.ui.listeners;

import android.widget.TextView;

import app.connection.ActivityBinding;
import app.device.ProtocolUtils;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.SoundSpeedCache;
import com.caltelio.aio.model.parameter.EnvParameters;
import com.caltelio.aio.view.ui.AioCombActivity;
import com.caltelio.common.model.FpgaSensorBean;
import databinding.AioContentBinding;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;
import status.SideStatusGuard;
import widgets.LenDecoder;

public final class SensorPoller implements Consumer<Object> {
    public final int mode;
    public final Object target;

    public SensorPoller(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // The incoming Long is only checked for null; its value is not used.
                Intrinsics.checkNotNullParameter((Long) obj, "it");
                SonarTypeHandler handler = SonarTypeHandler.getInstance();
                AioCombActivity activity = (AioCombActivity) this.target;
                String clientId = activity.clientId;
                if (clientId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clientId");
                    throw null;
                }
                FpgaSensorBean sensor = handler.getFpgaSensor(clientId);
                // The temperature reaches EnvParameters on every call, even when the voltage check
                // below skips the labels.
                EnvParameters.INSTANCE.setTemperature(sensor.getWaterTemp());
                // A voltage of exactly 0.0 leaves both labels unchanged.
                if (sensor.getPowerVoltage() != 0.0f) {
                    ActivityBinding activityBinding = activity.binding;
                    if (activityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) ((LenDecoder) activityBinding.statusPanel).temperatureView).setText(ProtocolUtils.formatTemperature(sensor.getWaterTemp()));
                    ActivityBinding activityBinding2 = activity.binding;
                    if (activityBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) ((LenDecoder) activityBinding2.statusPanel).voltageView).setText(ProtocolUtils.formatVoltage(sensor.getPowerVoltage()));
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter((Long) obj, "it");
                SonarTypeHandler handler2 = SonarTypeHandler.getInstance();
                AioContentFragment aioContentFragment = (AioContentFragment) this.target;
                String clientId2 = aioContentFragment.clientId;
                if (clientId2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clientId");
                    throw null;
                }
                FpgaSensorBean sensor2 = handler2.getFpgaSensor(clientId2);
                EnvParameters.INSTANCE.setTemperature(sensor2.getWaterTemp());
                if (sensor2.getPowerVoltage() != 0.0f) {
                    // A secondary fragment, while SideStatusGuard is inactive, shows the cached
                    // pair instead of its own reading; lastSpeed holds the last water temperature
                    // and lastRange the last voltage stored below.
                    if (aioContentFragment.isSecondary && !SideStatusGuard.isActive()) {
                        AioContentBinding aioContentBinding = aioContentFragment.binding;
                        if (aioContentBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextView) aioContentBinding.statusPanel.temperatureView).setText(ProtocolUtils.formatTemperature(SoundSpeedCache.lastSpeed));
                        AioContentBinding aioContentBinding2 = aioContentFragment.binding;
                        if (aioContentBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextView) aioContentBinding2.statusPanel.voltageView).setText(ProtocolUtils.formatVoltage(SoundSpeedCache.lastRange));
                        return;
                    }
                    AioContentBinding aioContentBinding3 = aioContentFragment.binding;
                    if (aioContentBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) aioContentBinding3.statusPanel.temperatureView).setText(ProtocolUtils.formatTemperature(sensor2.getWaterTemp()));
                    AioContentBinding aioContentBinding4 = aioContentFragment.binding;
                    if (aioContentBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextView) aioContentBinding4.statusPanel.voltageView).setText(ProtocolUtils.formatVoltage(sensor2.getPowerVoltage()));
                    // Values are cached only after they are shown, e.g. a reading of 18.5 and 12.1
                    // appears here and then on secondary fragments until the next non-zero
                    // reading.
                    SoundSpeedCache.lastSpeed = sensor2.getWaterTemp();
                    SoundSpeedCache.lastRange = sensor2.getPowerVoltage();
                    return;
                }
                return;
        }
    }
}
