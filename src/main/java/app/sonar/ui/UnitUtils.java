/*
 * Converts and rounds distances between the meters that configs store and the units the global
 * setting selects, formats coordinates and distances for display, and looks up per-mode icons,
 * labels and device hosts. isMetricUnits is read on every call, so changing the setting changes
 * results at once. In imperial mode, roundDistance and convertConfigsToUnits snap values to a foot
 * step but hand back meters. applyConfig copies a chosen config into the cache's selected one,
 * saves it and posts an event. findHostForMode takes its host from one of three sources: single
 * mode, slave mode or connected clients.
 */
package app.sonar.ui;

import app.device.ClientManager;
import app.device.TcpClient;

import app.sonar.binding.EventPoster;
import app.sonar.binding.MultiTypeHolder;

import config.ConfigCache;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;
import android.widget.TextView;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class UnitUtils {

    /**
     * The result stays in meters whatever the units. In imperial the value is converted to feet,
     * snapped, and converted back: 10 m is 32.81 ft, which rounds to 35 ft with step 5 and is
     * returned as 10.668 m. In metric the int from roundMetersStep is widened to float.
     */
    public static float roundDistance(float meters) {
        if (UnitUtils.isMetricUnits()) {
            return roundMetersStep(meters);
        }
        return roundFeetStep(meters * 3.28084f) * 0.3048f;
    }

    /**
     * round feet
     */
    public static int roundFeetStep(float feet) {
        // Exactly zero skips the clamp below and returns 0; every other value, negatives included,
        // ends between 4 and 240.
        if (feet == 0) {
            return 0;
        }
        // The step grows with distance: 2 up to 10 ft, 5 up to 80, 10 up to 140, else 20. Example:
        // 37 ft uses step 5, 37/5 = 7.4 rounds to 7, giving 35; 1 ft rounds to 2 and is raised to
        // the floor of 4; 300 ft stays 300 and is capped at 240.
        int step;
        if (feet <= 10) {
            step = 2;
        } else if (feet <= 80) {
            step = 5;
        } else if (feet <= 140) {
            step = 10;
        } else {
            step = 20;
        }
        return Math.min(240, Math.max(4, Math.round(feet / step) * step));
    }
    /**
     * round meters
     */
    public static int roundMetersStep(float meters) {
        // Zero returns 0 without the clamp; other inputs end between 1 and 80.
        if (meters == 0) {
            return 0;
        }
        // The step is 2 from 10 m upward, else 1. Example: 13.4 m gives 13.4/2 = 6.7, which rounds
        // to 7, so 14; 0.3 m rounds to 0 and is raised to 1.
        int step = meters >= 10 ? 2 : 1;
        return Math.min(80, Math.max(1, Math.round(meters / step) * step));
    }
    /**
     * Unlike roundDistance, d is passed through unconverted. In imperial it is rounded as a foot
     * value, and the result is in the display unit.
     */
    public static int roundToUnit(float d) {
        if (UnitUtils.isMetricUnits()) {
            return roundMetersStep(d);
        }
        return roundFeetStep(d);
    }
    public static void convertConfigsToUnits() {

        // Loads every stored ConfigBean row; with none, nothing is written.
        List<ConfigBean> configs = ConfigCache.getInstance().dao.queryBuilder().list();
        // Each row's range and depth are snapped and written back with one update per row. Stored
        // values remain meters; the imperial branch snaps them to foot steps and converts back, so
        // a 10 m range is stored as 10.668.
        if (UnitUtils.isMetricUnits()) {
            for (ConfigBean config : configs) {
                config.setRange(roundMetersStep(config.getRange()));
                config.setDepth(roundMetersStep(config.getDepth()));
                ConfigCache.getInstance().dao.update(config);
            }
        } else {
            for (ConfigBean config : configs) {
                config.setRange(roundFeetStep(config.getRange() * 3.28084f) * 0.3048f);
                config.setDepth(roundFeetStep(config.getDepth() * 3.28084f) * 0.3048f);
                ConfigCache.getInstance().dao.update(config);
            }
        }
    }
    /**
     * Checks for a 0x10 0x00 0x00 header followed by command 0x02 or 0x07.
     */
    public static boolean isValidFrame(byte[] data) {

        StringBuilder hex = new StringBuilder(data.length * 3);
        for (byte b : data) {
            hex.append(String.format("%02X ", b & 0xFF));
        }

        boolean validHead = false;
        boolean validCMD = false;
        // Frames shorter than four bytes return false without indexing; a null array throws at
        // data.length above.
        if (data.length >= 4) {
            validHead = data[0] == 0x10 && data[1] == 0x00 && data[2] == 0x00;
            byte CMD = data[3];
            validCMD = CMD == 0x02 || CMD == 0x07;
        }
        return validHead && validCMD;
    }
    public static String formatCoordinate(double decimalDegree, boolean isLatitude) {
        // The hemisphere letter is picked before the sign is dropped; zero counts as N or E.
        int direction = isLatitude ?
                (decimalDegree >= 0 ? 'N' : 'S') :
                (decimalDegree >= 0 ? 'E' : 'W');
        decimalDegree = Math.abs(decimalDegree);
        int degrees = (int) decimalDegree;
        // Example: latitude -33.8568 gives S and 33 degrees; 0.8568 × 60 = 51.408, so 51 minutes,
        // and 0.408 × 60 ≈ 24.48 seconds, formatted as 33°51′24.4800″S. String.format uses the
        // default locale, so the decimal separator can differ.
        double minutesFull = (decimalDegree - degrees) * 60;
        int minutes = (int) minutesFull;
        double seconds = (minutesFull - minutes) * 60;
        String secondsText = String.format("%.4f", seconds);
        return String.format("%d°%d′%s″%c", degrees, minutes, secondsText, (char) direction);
    }
    public static String formatDistance(Float distanceMeters) {
        // Unboxing means a null argument throws NullPointerException. 1500 gives "1.50 km"; below
        // 1000 the value is truncated, not rounded, so 999.9 gives "999 m".
        if (distanceMeters >= 1000) {
            return String.format("%.2f km", distanceMeters / 1000.0f);
        }
        return distanceMeters.intValue() + " m";
    }
    public static void applyConfig(ConfigBean config) {
        config.setSelectFlag(true);
        // setSelected runs before getConfig. The values are copied into whatever getConfig returns
        // for the type, not into the argument.
        ConfigCache.getInstance().setSelected(config.getType(), config.getID());
        ConfigBean selectConfig = ConfigCache.getInstance().getConfig(config.getType());
        // A config flagged as default is swapped for the cache's default for the same type, so the
        // fields copied below come from there.
        if (config.getIsDefault()) {
            config = ConfigCache.getInstance().getDefaultConfig(config.getType(), true);
        }
        selectConfig.setInstallDepth(config.getInstallDepth());
        selectConfig.setInstallAngle(config.getInstallAngle());
        selectConfig.setColorMapSrcFile(config.getColorMapSrcFile());
        selectConfig.setIsRangeLinesShow(config.getIsRangeLinesShow());
        selectConfig.setNoiseRejectThreshold(config.getNoiseRejectThreshold());
        selectConfig.setContrastPercent(config.getContrastPercent());
        selectConfig.setViewPosition(config.getViewPosition());
        selectConfig.setSoftGain(config.getSoftGain());
        selectConfig.setTvg(config.getTvg());
        selectConfig.setDepth(config.getDepth());
        selectConfig.setRange(config.getRange());
        selectConfig.setHscale(config.getHscale());
        selectConfig.setVscale(config.getVscale());
        selectConfig.setIsBottomDepthShow(config.getIsBottomDepthShow());
        selectConfig.setIsWaterTemperatureShow(config.getIsWaterTemperatureShow());
        selectConfig.setIsSupplyVoltageShow(config.getIsSupplyVoltageShow());
        selectConfig.setIsRecordShow(config.getIsRecordShow());
        selectConfig.setIsStabilization(config.getIsStabilization());
        selectConfig.setInterferenceLevel(config.getInterferenceLevel());
        selectConfig.setTargetEnhanceLevel(config.getTargetEnhanceLevel());
        selectConfig.setFishingMode(config.getFishingMode());
        selectConfig.setFineGrid(config.getFineGrid());
        selectConfig.setGridBrightness(config.getGridBrightness());
        selectConfig.setFrequencyIndex(config.getFrequencyIndex());
        selectConfig.setIsVddEn(config.getIsVddEn());
        selectConfig.setAScanEnable(config.getAScanEnable());
        // The config is saved before the 4002 event is posted; the event carries only the type.
        ConfigCache.getInstance().saveConfig(selectConfig);
        EventBus.getDefault().post(new MessageEvent(4002, selectConfig.getType()));
    }
    public static boolean isMetricUnits() {
        // Because the constant comes first in equals, a null units value counts as imperial, as
        // does any value other than the metric key.
        return "KEY_UNITS_VALUE_METRIC".equals(MultiTypeHolder.getInstance().getGlobalConfig().getUnits());
    }

    /**
     * Map float to float
     *
     * @param value The incoming value to be converted
     * @param inMin Lower bound of the value's current range
     * @param inMax Upper bound of the value's current range
     * @param outMin Lower bound of the value's target range
     * @param outMax Upper bound of the value's target range
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        // Prevent the value from exceeding the range
        if (value < inMin) {
            value = inMin;
        }
        if (value > inMax) {
            value = inMax;
        }

        // Example: value 15 with range 0–10 clamps to 10 and maps to 100 for 0–100; value 5 maps
        // to 50. An outMin larger than outMax maps in reverse. inMin must differ from inMax, since
        // their difference is the divisor.
        return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
    }

    public static void setCoordinateText(TextView tvLocation,Double coordinate,boolean isLat) {
        // A null coordinate shows "-" instead of being unboxed.
        if (coordinate == null) {
            tvLocation.setText("-");
        } else {
            tvLocation.setText(UnitUtils.formatCoordinate(coordinate, isLat));
        }
    }

    public static float toDisplayUnit(float meters) {
        // Metric values are returned unchanged
        if (UnitUtils.isMetricUnits()) {
            // Example: in imperial, 10 m becomes 32.81 ft, which is rounded to 33 and returned as
            // a float.
            return meters;
        }
        // Otherwise convert to whole feet
        return Math.round(meters * 3.28084f);
    }

    /**
     * Returns the resource id for the given mode, or 0 if the mode is unknown.
     */
    public static int getModeIconRes(String mode) {
        // Switching on a null mode throws NullPointerException. The KEY_LIVELITE modes reuse the
        // icon ids of the matching KEY_LIVE modes.
        switch (mode) {
            case "KEY_BEAM_COMBO":
                return 2131820976;
            case "KEY_LIVE_DOWN":
                return 2131820981;
            case "KEY_BEAM_DOWN":
                return 2131820977;
            case "KEY_BEAM_SIDE":
                return 2131820978;
            case "KEY_LIVE_FORWARD":
                return 2131820982;
            case "KEY_BEAM_TRADITIONAL":
                return 2131820979;
            case "KEY_LIVE_PANORAMIC":
                return 2131820983;
            case "KEY_LIVEMINI_COMBO":
                return 2131820984;
            case "KEY_LIVEMINI_DOWN":
                return 2131820985;
            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
                return 2131820986;
            case "KEY_LIVEMINI_FORWARD":
                return 2131820988;
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return 2131820987;
            case "KEY_LIVEMINI_PANORAMIC":
                return 2131820990;
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
                return 2131820991;
            case "KEY_LIVEMINI_LIVEFLASHER":
                return 2131820989;
            case "KEY_LIVELITE_DOWN":
                return 2131820981;
            case "KEY_LIVELITE_FORWARD":
                return 2131820982;
            case "KEY_LIVELITE_PANORAMIC":
                return 2131820983;

        }
        return 0;
    }
    /**
     * @param mode mode
     * @return 5 for beam modes, otherwise 16
     */
    public static  float getIconSize(String mode) {
        // Only a mode whose key from ModeConfigs.getModeKey is KEY_MODE_BEAM gets 5; a null key
        // gives 16.
        String hardMode = ModeConfigs.getModeKey(mode);
        if ("KEY_MODE_BEAM".equals(hardMode)) {
            return 5;
        } else {
            return 16;
        }
    }
    public static byte[] toLittleEndianBytes(int[] data) {
        // Each int takes four bytes, low byte first: {1, 256} becomes 01 00 00 00 00 01 00 00. An
        // empty input gives an empty array.
        ByteBuffer buffer = ByteBuffer.allocate(4 * data.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int value : data) {
            buffer.putInt(value);
        }
        return buffer.array();
    }
    public static String getAngleLabel(int degrees) {
        // Strings are read through App.instance, which must be set. Values without a case, such as
        // 90, get the same string as 720.
        switch (degrees) {
            case 36:
                return App.instance.getString(2131820907);
            case 144:
                return App.instance.getString(2131820906);
            case 360:
                return App.instance.getString(2131820908);
            case 720:
                return App.instance.getString(2131820688);
            case 1080:
                return App.instance.getString(2131820648);
            case 1440:
                return App.instance.getString(2131820926);
            case 2160:
                return App.instance.getString(2131820992);
            default:
                return App.instance.getString(2131820688);
        }
    }

    public static String formatResolution(int degrees) {
        return getAngleLabel(degrees);
    }

    /**
     * Returns the host of a device serving the given mode.
     * @param mode The sonar mode to look up
     */
    public static String findHostForMode(int pos, String mode) {
        // Single mode returns the mode key joined with the mode rather than a looked-up address,
        // and pos is not used.
        if (EventPoster.isSingleMode()) {
            String modelKey = ModeConfigs.getModeKey(mode);
            return modelKey.concat(mode);
        } else if (MultiTerminalMode.SLAVE.getValue().equals(MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode())) {
            Objects.toString(MsgContentBean.getInstance().getBody().getParameters());
            // Slave mode returns the host of the first parameter whose single sonar mode equals
            // mode. When none matches it returns an empty string, not the null the client branch
            // returns.
            for (MsgContentBean.Parameter parameter : MsgContentBean.getInstance().getBody().getParameters()) {
                if (mode.equals(parameter.getSingleSonarMode())) {
                    parameter.getHost();
                    return parameter.getHost();
                }
            }
            return "";
        } else {
            // Otherwise only connected clients that have device info and a non-empty hardware mode
            // equal to the mode's key are considered. Their endpoints are kept in client order.
            ArrayList<TcpClient> devices = ClientManager.getInstance().getConnectedClients();
            if (!devices.isEmpty()) {
                String hardMode = ModeConfigs.getModeKey(mode);
                ArrayList<String> matchedHandles = new ArrayList<>();
                for (TcpClient device : devices) {
                    if (device.deviceInfo != null && !TextUtils.isEmpty(device.deviceInfo.getHardwareMode())) {
                        if (hardMode.equals(device.deviceInfo.getHardwareMode())) {
                            matchedHandles.add(device.endpoint);
                        }
                    }
                }

                if (!matchedHandles.isEmpty()) {
                    // pos picks among the matches and falls back to the first when it is too
                    // large; a negative pos throws IndexOutOfBoundsException. No clients or no
                    // match gives null, which the type-selection handler treats as a cue to
                    // refresh its view.
                    if (pos < matchedHandles.size()) {
                        return matchedHandles.get(pos);
                    } else {
                        return matchedHandles.get(0);
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public static OptionBean findOptionByTag( String tag, ArrayList<OptionBean> dataList) {
        // Returns the first element whose tag equals tag, or null if none does; an element with a
        // null tag throws.
        for (OptionBean s : dataList) {
            if (s.getTag().equals(tag)) {
                return s;
            }
        }
        return null;
    }
}
