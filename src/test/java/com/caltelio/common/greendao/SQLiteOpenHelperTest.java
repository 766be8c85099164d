/*
 * Builds a database in the current schema, inserts a ConfigBean and a GlobalConfigBean, strips the
 * columns added after version 23 and marks the file as version 23, then opens it through the app's
 * SQLiteOpenHelper so the upgrade runs. The checks show the rows kept their values, the new
 * resolution columns read 1080, FLIPPED reads false, and the saved grid brightness of 0.9 reads
 * 0.5.
 */
package com.caltelio.common.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteOpenHelperTest {

    @Test
    public void version23DatabaseKeepsItsRowsAndGetsTheNewDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        // Opened through getDatabasePath so that the helper, given only the name old.db, opens the
        // same file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old.db"), null);
        StandardDatabase db = new StandardDatabase(old);
        DaoMaster.createAllTables(db, false);
        DaoSession before = new DaoMaster(db).newSession();
        ConfigBean saved = new ConfigBean();
        saved.setType("KEY_BEAM_DOWN");
        saved.setRange(30f);
        saved.setGridBrightness(0.9f);
        saved.setFishingMode("Trolling");
        before.getConfigBeanDao().insert(saved);
        before.getGlobalConfigBeanDao().insert(new GlobalConfigBean(null, true, "ft", "salt", false, 1500f,
                true, 3.5, false, false, "MASTER", 720, 720));
        // Version 23 had neither FLIPPED nor the two resolution columns.
        dropColumns(db, ConfigBeanDao.class, "FLIPPED");
        dropColumns(db, GlobalConfigBeanDao.class, "RESOLUTION", "SONAR_RESOLUTION");
        // The version is written before closing, so the helper sees 23 on open and upgrades from
        // it.
        old.setVersion(23);
        old.close();

        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, "old.db", null);
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        GlobalConfigBean global = session.getGlobalConfigBeanDao().loadAll().get(0);
        assertEquals("ft", global.getUnits());
        assertEquals("MASTER", global.getMultiTerminalMode());
        assertEquals(1080, global.getResolution());
        assertEquals(1080, global.getSonarResolution());
        ConfigBean config = session.getConfigBeanDao().loadAll().get(0);
        assertEquals("KEY_BEAM_DOWN", config.getType());
        assertEquals(30f, config.getRange(), 0f);
        assertEquals("Trolling", config.getFishingMode());
        assertEquals(0.5f, config.getGridBrightness(), 0f);
        assertFalse(config.getFlipped());
        helper.close();
    }

    /**
     * Rebuilds the table rather than altering it: the kept columns are copied into OLD_COPY, the
     * original is dropped and the copy takes its name. OLD_COPY is renamed away at the end, so
     * calls must run one after the other. CREATE TABLE AS SELECT copies column names and data, not
     * keys or defaults.
     */
    private static void dropColumns(StandardDatabase db, Class daoClass, String... columns) {
        String table = new DaoConfig(db, daoClass).tablename;
        ArrayList<String> kept = new ArrayList<>(Arrays.asList(new DaoConfig(db, daoClass).allColumns));
        kept.removeAll(Arrays.asList(columns));
        db.execSQL("CREATE TABLE OLD_COPY AS SELECT " + TextUtils.join(",", kept) + " FROM " + table);
        db.execSQL("DROP TABLE " + table);
        db.execSQL("ALTER TABLE OLD_COPY RENAME TO " + table);
    }
}
