/*
 * Holds per-channel sonar state in public fields, along with a single-thread executor created for
 * each instance. updateLimits refreshes range from ViewBinder according to the channel type, then
 * recomputes rows through SonarMath.getRows2. Type and name must be set before updateLimits is
 * called.
 */
package app.sonar3;

import app.sonar.ui.ViewBinder;

import com.caltelio.common.model.ConfigBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SonarChannel {
    public String type;
    public String name;
    public ConfigBean config;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public float range;
    public boolean alternate;
    public float gain;
    public int rows;
    public int startRow;
    public int beamCount;
    public int sampleCount;
    public float offset;
    public float scale;
    public float ratio;
    public int index;
    public int startCol;
    public boolean enabled;
    public float depth;

    public final void updateLimits() {
        String s = this.type;
        // getClass throws NullPointerException when type is null, before the string switch can
        // run.
        s.getClass();
        switch (s) {
            case "KEY_LIVELITE_FORWARD":
            case "KEY_LIVE_FORWARD":
                range = ViewBinder.getInstance().getRange(name);
                break;
            case "KEY_LIVEMINI_DOWN":
                // Only the mini down type looks at alternate and reads channel 1's range. Both
                // forward cases and the default branch all call getRange.
                if (alternate) {
                    range = ViewBinder.getInstance().getChannel1Range(name);
                } else {
                    range = ViewBinder.getInstance().getRange(name);
                }
                break;
            default:
                range = ViewBinder.getInstance().getRange(name);
                break;
        }

        // Name is passed as the channel key and type as the profile key.
        rows = SonarMath.getRows2(name, type);
    }
}
