package app.live;

import functions.ValueConsumer;

import app.combo.DeviceListFragment;
import app.device.TextFormats;
import app.live.sensor.FpgaConfigWriter;
import app.sonar.ui.SensorDefaults;
import app.sonar.ui.SensorRepository;

import android.opengl.GLSurfaceView;

import com.caltelio.common.model.FpgaSensorBean;
import com.caltelio.live.model.DynamicParameters;
import com.caltelio.live.view.ui.LiveCombActivity;

import java.util.List;

/**
 * A single class serves several callers. caseId picks the action and the type target is cast to,
 * so a mismatched pair fails with ClassCastException.
 */
public final class LiveConsumer implements ValueConsumer {

    public final int caseId;
    public final Object target;

    public LiveConsumer(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        switch (caseId) {
            // Timer tick from RecordPresenter.startTimer. o is ignored, and the frame size is
            // resent once per tick.
            case 0: {
                RecordPresenter presenter = (RecordPresenter) target;
                FpgaConfigWriter.sendFrameSize(presenter.frameSize, presenter.deviceAddress);
                break;
            }
            case 1: {
                LiveCombActivity activity = (LiveCombActivity) target;
                float waterTemp = SensorRepository.getInstance().getSensor(activity.sessionKey).getWaterTemp();
                float powerVoltage = SensorRepository.getInstance().getSensor(activity.sessionKey).getPowerVoltage();
                // A zero voltage skips both the labels and the velocity-check updates, so the last
                // values stay visible.
                if (powerVoltage != 0.0F) {
                    activity.waterTempText.setText(TextFormats.formatTemperature(waterTemp));
                    activity.voltageText.setText(TextFormats.formatVoltage(powerVoltage));
                    DynamicParameters.updateVelocityCheck(activity.sessionKey, "KEY_LIVEMINI_DOWN", waterTemp);
                    DynamicParameters.updateVelocityCheck(activity.sessionKey, "KEY_LIVEMINI_FORWARD", waterTemp);
                }
                break;
            }
            case 2: {
                GLSurfaceView view = ((LiveMiniFragment) target).surfaceView;
                // surfaceView can be null before the view exists or after it is gone. Rendering is
                // then skipped.
                if (view != null) {
                    view.requestRender();
                }
                break;
            }
            case 3: {
                LiveContentFragment fragment = (LiveContentFragment) target;
                // Fixed defaults apply only outside simulator mode. Otherwise the repository
                // sensor is read, and that bean must exist.
                if (fragment.useFixedSensorValues && !fragment.globalConfig.getSimulator()) {
                    fragment.updateSensorValues(SensorDefaults.waterTemp, SensorDefaults.powerVoltage);
                } else {
                    FpgaSensorBean bean = SensorRepository.getInstance().getSensor(fragment.sensorKey);
                    fragment.updateSensorValues(bean.getWaterTemp(), bean.getPowerVoltage());
                }
                break;
            }
            case 4: {
                GLSurfaceView view = ((GlSurfaceHost) target).surfaceView;
                if (view != null) {
                    view.requestRender();
                }
                break;
            }
            // Any caseId other than 0..4 treats o as the device list.
            default:
                ((DeviceListFragment) target).deviceAdapter.setDevices((List) o);
                break;
        }
    }
}
