/*
 * Writes one GlobalConfigBean through a greenDAO session, closes the helper, reopens the same
 * database file and checks that the row reads back with its values.
 */
package com.caltelio.common.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.caltelio.common.model.GlobalConfigBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigDaoTest {

    @Test
    public void globalConfigSurvivesReopeningTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "sonar-test.db");
        // The null id leaves the key to the database; 1500.5 is exact in binary, so the float is
        // compared with a zero delta.
        GlobalConfigBean bean = new GlobalConfigBean(null, true, "ft", "salt", false, 1500.5f,
                true, 2.5, false, true, "MASTER", 3, 2);
        new DaoMaster(helper.getWritableDb()).newSession().getGlobalConfigBeanDao().insert(bean);
        // Closing before reopening makes the second helper read the row from the file rather than
        // through the first connection.
        helper.close();

        DaoMaster.DevOpenHelper reopened = new DaoMaster.DevOpenHelper(app, "sonar-test.db");
        GlobalConfigBean read = new DaoMaster(reopened.getWritableDb()).newSession()
                .getGlobalConfigBeanDao().loadAll().get(0);
        assertTrue(read.getSimulator());
        assertEquals("ft", read.getUnits());
        assertEquals(1500.5f, read.getVelocity(), 0f);
        assertEquals("MASTER", read.getMultiTerminalMode());
        assertEquals(2, read.getSonarResolution());
        reopened.close();
    }
}
