/*
 * Groups the many per-view mode keys into a few device-family keys, then looks up each family's
 * layout settings or display title. Callers pass a view key such as KEY_LIVE_DOWN to getAngle or
 * getCol, which resolve it through getModeKey before reading the static table; getModeTitle
 * instead expects a family key.
 */
package app.sonar.ui;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ModelConfigBean;
import com.caltelio.sonar.R;

import java.util.HashMap;

public abstract class ModeConfigs {
    /**
     * Filled once by the static block below with three family entries; KEY_MODE_BEAM and
     * KEY_MODE_MAP, which getModeKey can return, have no entry here.
     */
    public static final HashMap<String, ModelConfigBean> modeConfigs = new HashMap<>();

    static {
        modeConfigs.put("KEY_MODE_LIVE", new ModelConfigBean(135.0f, 240, 120, 19));
        modeConfigs.put("KEY_MODE_LIVELITE", new ModelConfigBean(159.628f, 240, 120, 19));
        modeConfigs.put("KEY_MODE_LIVEMINI", new ModelConfigBean(39.0f, 90, 90, 27));
    }

    public static float getAngle(String mode) {
        ModelConfigBean modelConfigBean = modeConfigs.get(getModeKey(mode));
        if (modelConfigBean != null) {
            return modelConfigBean.getAngle();
        }
        // Reached for unmapped views and for the BEAM and MAP families, so those all read as zero.
        return 0.0f;
    }

    public static int getCol(String mode) {
        ModelConfigBean modelConfigBean = modeConfigs.get(getModeKey(mode));
        if (modelConfigBean != null) {
            return modelConfigBean.getCol();
        }
        return 0;
    }

    public static String getModeKey(String mode) {
        // A switch on a null String throws NullPointerException, so mode must be non-null; any
        // unlisted key returns the empty string, which no table entry matches.
        switch (mode) {
            case "KEY_BEAM_DOWN":
            case "KEY_BEAM_SIDE":
            case "KEY_BEAM_TRADITIONAL":
            case "KEY_BEAM_COMBO":
                return "KEY_MODE_BEAM";
            case "KEY_CUSTOM_COMB_MAP":
                return "KEY_MODE_MAP";
            case "KEY_LIVE_PANORAMIC":
            case "KEY_LIVE_FORWARD":
            case "KEY_LIVE_DOWN":
                return "KEY_MODE_LIVE";
            case "KEY_LIVEMINI_PANORAMIC":
            case "KEY_LIVEMINI_FORWARD":
            case "KEY_LIVEMINI_DOWN":
            case "KEY_LIVEMINI_DOWN_SINGLEBEAM":
            case "KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM":
            case "KEY_LIVEMINI_COMBO":
            case "KEY_LIVEMINI_LIVEFLASHER":
            case "KEY_LIVEMINI_FLASHER_BEAM":
                return "KEY_MODE_LIVEMINI";
            case "KEY_LIVELITE_PANORAMIC":
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVELITE_DOWN":
                return "KEY_MODE_LIVELITE";
            default:
                return "";
        }
    }

    public static String getModeTitle(String mode) {
        switch (mode) {
            case "KEY_MODE_LIVE":
                return App.appContext.getString(R.string.sonar_mode_live);
            case "KEY_MODE_BEAM":
                return App.appContext.getString(R.string.sonar_mode_beam);
            case "KEY_MODE_LIVEMINI":
                return App.appContext.getString(R.string.sonar_mode_livemini);
            case "KEY_MODE_LIVELITE":
                return App.appContext.getString(R.string.sonar_mode_livelite);
            default:
                // Unknown keys, including the view keys getModeKey accepts and KEY_MODE_MAP, come
                // back unchanged rather than localized.
                return mode;
        }
    }
}
