package status;

import java.util.Locale;

import app.sonar.ui.UnitUtils;
import G2.DateFormatter;

/** Depth label of the AIO status panels, and whether a secondary view reads its own sensor. */
public final class SideStatusGuard {
    private SideStatusGuard() {
    }

    /** Depth in the display unit, one decimal, unit after a space: "12.5 m" or "41.0 ft". */
    public static String formatValue(float meters) {
        return String.format(Locale.US, "%.1f %s", UnitUtils.toDisplayUnit(meters),
                UnitUtils.isMetricUnits() ? "m" : "ft");
    }

    /**
     * True in offline playback, where every view reads its own sensor values; live, a secondary
     * view shows what the primary one read last.
     */
    public static boolean isActive() {
        return DateFormatter.isOfflineMode();
    }
}
