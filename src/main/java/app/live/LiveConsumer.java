/*
 * An RxJava Consumer whose caseId decides both what target is cast to and what runs on each
 * emission. The possible actions are writing the FPGA mode register for RecordPresenter's timer,
 * refreshing temperature and voltage text, requesting a GL redraw, or handing a list to the device
 * list adapter. Pairing a target with the wrong caseId fails with ClassCastException at the first
 * emission, not at construction.
 */
package app.live;

import io.reactivex.rxjava3.functions.Consumer;

import app.combo.DeviceListFragment;
import app.device.ProtocolUtils;
import app.live.sensor.FpgaConfigWriter;
import app.sonar.ui.SonarTypeHandler;
import app.sonar.ui.SoundSpeedCache;

import android.opengl.GLSurfaceView;

import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.live.model.DynamicParameters;
import com.caltelio.live.view.ui.LiveCombActivity;

import java.util.List;

public final class LiveConsumer implements Consumer {

    /**
     * Fixed at construction; every value from 5 up falls to the default branch, which expects a
     * DeviceListFragment target and a List item.
     */
    public final int caseId;
    public final Object target;

    public LiveConsumer(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        switch (caseId) {
            case 0: {
                RecordPresenter presenter = (RecordPresenter) target;
                // Case 0 is the one RecordPresenter.startTimer subscribes, so this write repeats
                // every second on the main thread while live mode runs.
                FpgaConfigWriter.writeModeRegister(presenter.frameSize, presenter.deviceAddress);
                break;
            }
            case 1: {
                LiveCombActivity activity = (LiveCombActivity) target;
                float waterTemp = SonarTypeHandler.getInstance().getFpgaSensor(activity.sessionKey).getWaterTemp();
                float powerVoltage = SonarTypeHandler.getInstance().getFpgaSensor(activity.sessionKey).getPowerVoltage();
                // A power voltage of exactly zero is treated as no reading yet, so the labels and
                // both velocity checks keep their previous values.
                if (powerVoltage != 0.0F) {
                    activity.temperatureText.setText(ProtocolUtils.formatTemperature(waterTemp));
                    activity.voltageText.setText(ProtocolUtils.formatVoltage(powerVoltage));
                    DynamicParameters.updateVelocityCheck(activity.sessionKey, "KEY_LIVEMINI_DOWN", waterTemp);
                    DynamicParameters.updateVelocityCheck(activity.sessionKey, "KEY_LIVEMINI_FORWARD", waterTemp);
                }
                break;
            }
            case 2: {
                GLSurfaceView view = ((LiveMiniFragment) target).glSurfaceView;
                // The surface field can be null, so the redraw is requested only when a view is
                // present.
                if (view != null) {
                    view.requestRender();
                }
                break;
            }
            case 3: {
                LiveContentFragment fragment = (LiveContentFragment) target;
                // Only a secondary fragment outside simulator mode takes the cached speed and
                // range values; every other case reads water temperature and voltage from the FPGA
                // sensor for clientId.
                if (fragment.secondary && !fragment.globalConfig.getSimulator()) {
                    fragment.updateVoltageAndTemperature(SoundSpeedCache.lastSpeed, SoundSpeedCache.lastRange);
                } else {
                    FpgaSensorBean bean = SonarTypeHandler.getInstance().getFpgaSensor(fragment.clientId);
                    fragment.updateVoltageAndTemperature(bean.getWaterTemp(), bean.getPowerVoltage());
                }
                break;
            }
            case 4: {
                GLSurfaceView view = ((LiveModeFragment) target).surfaceView;
                if (view != null) {
                    view.requestRender();
                }
                break;
            }
            default:
                ((DeviceListFragment) target).adapter.setItems((List) o);
                break;
        }
    }
}
