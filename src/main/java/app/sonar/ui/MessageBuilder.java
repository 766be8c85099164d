/*
 * Static helpers that edit the shared MsgContentBean singleton and then call broadcast on the
 * TcpServerManager singleton to send it. sendSonarMode rebuilds the body's parameter list from the
 * cached config of each mode, and expands a combo key into its sub-modes. The range, depth and
 * enhance-level setters change matching entries of that current list in place instead of
 * rebuilding it. buildGlobalJson stamps the time, fills the global parameters and serializes the
 * whole singleton, so its JSON also carries whatever type and body were set last.
 */
package app.sonar.ui;

import android.os.Build;
import android.provider.Settings;

import app.connection.TcpServerManager;
import app.sonar.binding.MultiTypeHolder;
import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MsgContentBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import config.ConfigCache;

/** Constructs TCP payload messages for sonar commands. */

public abstract class MessageBuilder {

    public static final Gson gson = new Gson();

    /**
     * Only acts when the global multi-terminal mode equals the MASTER value; on any other device
     * nothing is changed or sent.
     */
    public static void sendType(MessageType messageType) {

        if (MultiTerminalMode.MASTER.getValue().equals(MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode())) {
            MsgContentBean.getInstance().setType(messageType);
            // The body is cleared so the broadcast carries only the new type and no parameters
            // from an earlier sonar mode.
            MsgContentBean.getInstance().setBody(null);
            TcpServerManager.getInstance().broadcast();
        }
    }

    /**
     * configBean.getType() is a mode key such as "KEY_BEAM_SIDE", mapped to "aioSideView" and
     * compared with each parameter's single sonar mode; every match gets the new level. If nothing
     * matches, the unchanged bean is still broadcast.
     */
    public static void updateEnhanceLevel(ConfigBean configBean) {
        String sonarModeKeyName = configBean.getType();
        Gson serverGson = TcpServerManager.gson;
        configBean.getType();
        for (MsgContentBean.Parameter parameter : MsgContentBean.getInstance().getBody().getParameters()) {
            if (SonarViewMode.toParamValue(sonarModeKeyName).equals(parameter.getSingleSonarMode())) {
                parameter.setTargetEnhanceLevel(configBean.getTargetEnhanceLevel());
            }
        }
        TcpServerManager.getInstance().broadcast();
    }


    /**
     * Uses the same key-to-view matching as updateEnhanceLevel, but writes the range; a key with
     * no matching parameter changes nothing.
     */
    public static void setRangeForMode(String sonarModeKeyName, float range) {
        Gson serverGson = TcpServerManager.gson;
        for (MsgContentBean.Parameter parameter : MsgContentBean.getInstance().getBody().getParameters()) {
            if (SonarViewMode.toParamValue(sonarModeKeyName).equals(parameter.getSingleSonarMode())) {
                parameter.setRange(range);
            }
        }
        TcpServerManager.getInstance().broadcast();
    }

    /**
     * Uses the same matching again, here writing the depth of each matching parameter.
     */
    public static void setDepthForMode(String sonarModeKeyName, float depth) {
        Gson serverGson = TcpServerManager.gson;
        for (MsgContentBean.Parameter parameter : MsgContentBean.getInstance().getBody().getParameters()) {
            if (SonarViewMode.toParamValue(sonarModeKeyName).equals(parameter.getSingleSonarMode())) {
                parameter.setDepth(depth);
            }
        }
        TcpServerManager.getInstance().broadcast();
    }


    public static void init(String selectedSonarMode) {
        sendSonarMode(selectedSonarMode);
    }

    public static void setActiveType(String selectedSonarMode) {
        sendSonarMode(selectedSonarMode);
    }

    /**
     * A new list replaces the previous parameters on each call. For example, "KEY_BEAM_COMBO"
     * yields three parameters (side, down, traditional) while the body's sonarMode becomes
     * "aioComboView"; an unknown key yields one parameter whose mode is the key itself, through
     * the toParamValue fallback.
     */
    public static void sendSonarMode(String selectedSonarMode) {
        List<MsgContentBean.Parameter> parameters = new ArrayList<>();
        if ("KEY_LIVEMINI_COMBO".equals(selectedSonarMode)) {
            parameters.add(buildParameter("KEY_LIVEMINI_FORWARD"));
            parameters.add(buildParameter("KEY_LIVEMINI_DOWN"));
        } else if ("KEY_BEAM_COMBO".equals(selectedSonarMode)) {
            parameters.add(buildParameter("KEY_BEAM_SIDE"));
            parameters.add(buildParameter("KEY_BEAM_DOWN"));
            parameters.add(buildParameter("KEY_BEAM_TRADITIONAL"));
        } else {
            parameters.add(buildParameter(selectedSonarMode));
        }
        MsgContentBean.getInstance().setType(MessageType.SONARMODE);
        MsgContentBean.getInstance().getBody().setSonarMode(SonarViewMode.toParamValue(selectedSonarMode));
        MsgContentBean.getInstance().getBody().setParameters(parameters);
        TcpServerManager.getInstance().broadcast();
    }

    /**
     * The result of ConfigCache.getConfig is dereferenced without a check, so every key passed
     * here needs a cached config. The host comes from UnitUtils for index 0 and this mode.
     */
    public static MsgContentBean.Parameter buildParameter(String mode) {
        MsgContentBean.Parameter parameter = new MsgContentBean.Parameter();
        ConfigBean configBean = ConfigCache.getInstance().getConfig(mode);
        parameter.setSingleSonarMode(SonarViewMode.toParamValue(mode));
        parameter.setRange(configBean.getRange());
        parameter.setDepth(configBean.getDepth());
        parameter.setTargetEnhanceLevel(configBean.getTargetEnhanceLevel());
        String host = UnitUtils.findHostForMode(0, mode);
        parameter.setHost(host);
        return parameter;
    }


    /**
     * Mutates the singleton's timestamp and global parameters on each call, so the returned JSON
     * and the later broadcasts share these values.
     */
    public static String buildGlobalJson() {
        GlobalConfigBean globalConfigBean = MultiTypeHolder.getInstance().getGlobalConfig();
        MsgContentBean.getInstance().setTimestamp(System.currentTimeMillis());
        MsgContentBean.GlobalParameters globalParameters = MsgContentBean.getInstance().getGlobalParameters();
        globalParameters.setBoatSpeed((float) globalConfigBean.getBoatVelocity());
        // The brand is the fallback name when the DEVICE_NAME setting is null or reading it
        // throws.
        String deviceShortName = Build.BRAND;
        try {
            String extractedString = Settings.Global.getString(
                    App.appContext.getContentResolver(),
                    Settings.Global.DEVICE_NAME);
            deviceShortName = (extractedString != null) ? extractedString
                    : deviceShortName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A name that does not start with the brand gets it prefixed: brand "Brand" and name "Tab
        // 5" give "Brand Tab 5", while "Brand Tab 5" stays as it is.
        String prefix = Build.BRAND;
        if (!deviceShortName.startsWith(prefix)) {
            deviceShortName = prefix + " " + deviceShortName;
        }
        globalParameters.setDeviceName(deviceShortName);

        // Each flag is true only for the exact key string; any other value gives false.
        globalParameters.setSeaWater(globalConfigBean.getWatertype().equals("KEY_WATERTYPE_VALUE_SALTWATER"));

        globalParameters.setMetric(globalConfigBean.getUnits().equals("KEY_UNITS_VALUE_METRIC"));

        globalParameters.setSonarResolution(globalConfigBean.getSonarResolution());
        return gson.toJson(MsgContentBean.getInstance());
    }

}
