/*
 * Checks that ConfigCache builds a working config from the user parameters' defaults, hands back
 * the same object on later lookups, and persists a save. The default parameters must be in place
 * before DbCore.init and the first getConfig, because the working config takes its range and
 * colour map from them. The check then opens a second helper on the same database file and finds
 * two rows for the type. The default row keeps the parameter value, and the working row holds the
 * saved one.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caltelio.common.greendao.ConfigBeanDao;
import com.caltelio.common.greendao.DaoMaster;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.greendao.SQLiteOpenHelper;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.sonar.UserDTO;
import com.caltelio.common.model.sonar.UserParameters;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void workingConfigStartsFromTheDefaultsAndSurvivesReopening() {
        Application app = RuntimeEnvironment.getApplication();
        UserDTO down = new UserDTO();
        down.setRange(30f);
        down.setColorMapSrcFile("jet");
        // A new UserParameters replaces any earlier static value, so the down view supplies range
        // 30 and colour map "jet".
        DefaultParameters.userParameters = new UserParameters();
        DefaultParameters.userParameters.setAioDownView(down);
        DbCore.init(app);

        ConfigCache cache = ConfigCache.getInstance();
        ConfigBean config = cache.getConfig("KEY_BEAM_DOWN");
        // get returns the very object getConfig created, not a copy.
        assertSame(config, cache.get("KEY_BEAM_DOWN"));
        assertEquals(30f, config.getRange(), 0f);
        assertEquals("jet", config.getColorMapSrcFile());
        config.setRange(42f);
        cache.save(config);

        // A separate SQLiteOpenHelper on DbCore.DB_NAME reads the rows from the database file
        // rather than through the cache's session.
        SQLiteOpenHelper reopened = new SQLiteOpenHelper(app, DbCore.DB_NAME, null);
        List<ConfigBean> rows = new DaoMaster(reopened.getWritableDb()).newSession().getConfigBeanDao()
                .queryBuilder().where(ConfigBeanDao.Properties.Type.eq("KEY_BEAM_DOWN")).list();
        reopened.close();
        assertEquals(2, rows.size());
        for (ConfigBean row : rows) {
            // The default row keeps the parameter value; the working row has the saved one.
            assertEquals(row.getIsDefault() ? 30f : 42f, row.getRange(), 0f);
        }
        // Neither the default row nor the working row is returned by getConfigsByType.
        assertTrue(cache.getConfigsByType("KEY_BEAM_DOWN").isEmpty());
    }
}
