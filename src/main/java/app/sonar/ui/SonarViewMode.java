/*
 * Maps each sonar mode key, such as "KEY_LIVE_DOWN", to the view name used in messages
 * ("liveDownView"), and back. Both lookups are linear scans over values() where the first match
 * wins. An input that matches nothing is returned unchanged, so callers can pass either form.
 */
package app.sonar.ui;

public enum SonarViewMode {
    BEAM_SIDE("KEY_BEAM_SIDE", "aioSideView"),
    BEAM_DOWN("KEY_BEAM_DOWN", "aioDownView"),
    BEAM_TRADITIONAL("KEY_BEAM_TRADITIONAL", "aioTraditionalView"),
    BEAM_COMBO("KEY_BEAM_COMBO", "aioComboView"),
    LIVE_PANORAMIC("KEY_LIVE_PANORAMIC", "livePanoramicView"),
    LIVE_FORWARD("KEY_LIVE_FORWARD", "liveForwardView"),
    LIVE_DOWN("KEY_LIVE_DOWN", "liveDownView"),

    LIVEMINI_PANORAMIC("KEY_LIVEMINI_PANORAMIC", "pickaxePanoramicView"), LIVEMINI_FORWARD("KEY_LIVEMINI_FORWARD", "pickaxeForwardView"),
    LIVEMINI_DOWN("KEY_LIVEMINI_DOWN", "pickaxeDownView"), LIVEMINI_DOWN_SINGLEBEAM("KEY_LIVEMINI_DOWN_SINGLEBEAM", "pickaxeBeamDownView"),
    LIVEMINI_TRADITIONAL_SINGLEBEAM("KEY_LIVEMINI_TRADITIONAL_SINGLEBEAM", "pickaxeBeamTraditionalView"),
    /**
     * The key of LIVEMINI_FLASHER is "KEY_LIVEMINI_FLASHER_BEAM", so lookups must use that exact
     * string.
     */
    LIVEMINI_COMBO("KEY_LIVEMINI_COMBO", "pickaxeFDComboView"), LIVEMINI_FLASHER("KEY_LIVEMINI_FLASHER_BEAM", "pickaxeFlasherView"),
    LIVEMINI_LIVEFLASHER("KEY_LIVEMINI_LIVEFLASHER", "pickaxeLiveFlasherView"),

    LIVELITE_PANORAMIC("KEY_LIVELITE_PANORAMIC", "cresentPanoramicView"),
    LIVELITE_FORWARD("KEY_LIVELITE_FORWARD", "cresentForwardView"),
    LIVELITE_DOWN("KEY_LIVELITE_DOWN", "cresentDownView");


    /**
     * viewType holds the "KEY_..." string (the first constructor argument), and paramValue holds
     * the view name.
     */
    private final String viewType;
    private final String paramValue;

    SonarViewMode(String viewType, String paramValue) {
        this.viewType = viewType;
        this.paramValue = paramValue;
    }

    /**
     * toViewType("aioDownView") returns "KEY_BEAM_DOWN".
     */
    public static String toViewType(String paramValue) {
        for (SonarViewMode mode : values()) {
            if (mode.paramValue.equals(paramValue)) {
                return mode.viewType;
            }
        }
        return paramValue; // fallback: return original
    }

    /**
     * toParamValue("KEY_BEAM_DOWN") returns "aioDownView"; a null input matches nothing and comes
     * back as null.
     */
    public static String toParamValue(String viewType) {
        for (SonarViewMode mode : values()) {
            if (mode.viewType.equals(viewType)) {
                return mode.paramValue;
            }
        }
        return viewType; // fallback: return original
    }
}
