/*
 * Tests two rules of SonarFiles. extractSuffix returns the optional suffix after the timestamp in
 * a recording name. hasCachedData is true at once outside simulator mode, but in simulator mode
 * only once the cache holds a list for the view key. The global config and the static cache are
 * shared, so the second test restores both.
 */
package app.sonar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.SonarFileBean;

import G2.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the recording list rests on: file names and the simulator flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SonarFilesTest {

    @Test
    public void recordingNamesCarryATimestampTheListCanStrip() {
        // A fixed instant keeps the check repeatable: eight digits, an underscore, then six
        // digits.
        String stamp = DateFormatter.formatTimestamp(1_700_000_000_000L);
        assertTrue(stamp.matches("\\d{8}_\\d{6}"));
        // A name ending right after the timestamp gives an empty suffix. A trailing "_port" gives
        // "port".
        assertEquals("", SonarFiles.extractSuffix("LiveMini_Down_" + stamp + ".sonar"));
        assertEquals("port", SonarFiles.extractSuffix("LiveMini_Down_" + stamp + "_port.sonar"));
    }

    @Test
    public void onlyTheSimulatorWaitsForTheFileScan() {
        Application app = RuntimeEnvironment.getApplication();
        App.appContext = app;
        DbCore.init(app);
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
        // Outside simulator mode this is true even though the cache is empty.
        assertTrue(SonarFiles.hasCachedData("KEY_LIVE_DOWN"));

        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        try {
            assertFalse(SonarFiles.hasCachedData("KEY_LIVE_DOWN"));
            List<SonarFileBean> found = new ArrayList<>();
            found.add(new SonarFileBean());
            // The cache is guarded by SonarFiles.lock, so the test writes under the same monitor.
            synchronized (SonarFiles.lock) {
                SonarFiles.cache.put("KEY_LIVE_DOWN", found);
            }
            assertTrue(SonarFiles.hasCachedData("KEY_LIVE_DOWN"));
        } finally {
            // Restores the non-simulator config and empties the cache so later tests start from
            // the same state.
            MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(false);
            synchronized (SonarFiles.lock) {
                SonarFiles.cache.clear();
            }
        }
    }
}
