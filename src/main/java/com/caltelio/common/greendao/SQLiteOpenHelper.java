/*
 * Upgrades the database to the current schema while keeping stored settings. For the global-config
 * and config DAOs it first copies each existing table into a _TEMP table. It then drops and
 * recreates the tables, copies the matching columns back and drops the temp tables. After that,
 * per-version updates fill in columns added after the stored version, oldest first, while onCreate
 * from DaoMaster.OpenHelper still handles a fresh database.
 */
package com.caltelio.common.greendao;

import G2.DateFormatter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import migration.MarkerActionListener;
import migration.MigrationCallback;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class SQLiteOpenHelper extends DaoMaster.OpenHelper {
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The callback routes the drop and recreate step to DaoMaster, which covers all three
        // tables, not just the two copied below.
        MigrationCallback callback = new MigrationCallback() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        };

        // Only these two tables get a temp copy and a restore, and the loop bound of 2 below must
        // match this array's length.
        Class<? extends AbstractDao<?, ?>>[] daoClasses = new Class[2];
        daoClasses[0] = GlobalConfigBeanDao.class;
        daoClasses[1] = ConfigBeanDao.class;
        // DateFormatter reaches the callback only through this weak reference, so it is read back
        // and checked for null before use.
        DateFormatter.callbackRef = new WeakReference<MigrationCallback>(callback);
        Database db1 = db;

        String tempTableName = null;

        for (int i = 0; i < 2; i++) {
            Class<? extends AbstractDao<?, ?>> daoClass = daoClasses[i];
            DaoConfig daoConfig = new DaoConfig(db1, daoClass);

            String tableName = daoConfig.tablename;
            // The temp name is the table name plus _TEMP, for example GLOBAL_CONFIG_BEAN_TEMP; the
            // restore loop builds the same name and must stay in step with this one.
            tempTableName = daoConfig.tablename.concat("_TEMP");

            StringBuilder createTableStringBuilder = new StringBuilder();

            // A table missing from the stored database gets no temp copy, so nothing is restored
            // for it later.
            if (DateFormatter.tableExists(db1, false, tableName)) {
                try {
                    // copy the table into a temp table, collect the entity's columns in a StringBuilder
                    db1.execSQL("DROP TABLE IF EXISTS " + tempTableName + ";");
                    // CREATE TABLE AS SELECT copies rows and column names but not NOT NULL
                    // constraints or defaults.
                    db1.execSQL("CREATE TEMPORARY TABLE " + tempTableName + " AS SELECT * FROM `" + tableName + "`;");

                    for (int j = 0; j < daoConfig.allColumns.length; j++) {
                        createTableStringBuilder.append(daoConfig.allColumns[j]);
                        createTableStringBuilder.append(",");
                    }

                    if (createTableStringBuilder.length() > 0) {
                        createTableStringBuilder.deleteCharAt(createTableStringBuilder.length() - 1);
                    }
                } catch (SQLException e) {
                    // A failed copy is only logged and the upgrade goes on, so that table's old
                    // rows are lost when it is dropped below.
                    Log.e("MigrationHelper", "【Failed to generate temp table】" + tempTableName, e);
                }
            }
        }

        MigrationCallback callback1 = null;
        if (DateFormatter.callbackRef != null) {
            callback1 = (MigrationCallback) DateFormatter.callbackRef.get();
        }

        // If the callback is present, all tables are dropped and recreated through DaoMaster;
        // otherwise only the two listed DAO classes are passed, with the method name, to
        // DateFormatter.callDaoStatic.
        if (callback1 != null) {
            callback1.onDropAllTables(db1, true);
            callback1.onCreateAllTables(db1, false);
        } else {
            DateFormatter.callDaoStatic(db1, "dropTable", true, daoClasses);
            DateFormatter.callDaoStatic(db1, "createTable", false, daoClasses);
        }

        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig newDaoConfig = new DaoConfig(db1, daoClass);
            String tableName = newDaoConfig.tablename;
            String tempTableName1 = tableName.concat("_TEMP");

            if (DateFormatter.tableExists(db1, true, tempTableName1)) {

                try {
                    // get the columns of the recreated table and of the temp table
                    ArrayList<MarkerActionListener> oldColumns = MarkerActionListener.getColumns(db1, tableName);
                    ArrayList<MarkerActionListener> newColumns = MarkerActionListener.getColumns(db1, tempTableName1);

                    // intersection collects the target column list and difference the matching
                    // SELECT expressions, kept at the same positions.
                    ArrayList<String> intersection = new ArrayList<>(oldColumns.size());
                    ArrayList<String> difference = new ArrayList<>(oldColumns.size());
                    // A column present in both tables is copied as it is, quoted with backticks on
                    // both sides; matching uses contains, so it depends on how
                    // MarkerActionListener defines equals.
                    for (MarkerActionListener oldColumn : newColumns) {
                        if (oldColumns.contains(oldColumn)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append('`').append(oldColumn.name).append('`');
                            intersection.add(sb.toString());
                            difference.add(sb.toString());
                        }
                    }

                    //处理新建表时，非空的新字段不是预设值问题，进行特殊处理。
                    for (MarkerActionListener pp : oldColumns){
                        // A NOT NULL column of the recreated table that the old copy lacks would
                        // make the insert fail, so it gets a literal: its default as a quoted
                        // string, or '' when it has none. For example, an older table without
                        // SONAR_RESOLUTION gives '' AS `SONAR_RESOLUTION`.
                        if(pp.notNull && !newColumns.contains(pp)){
                            String columnName = "`" + pp.name + "`";
                            intersection.add(columnName);
                            String notNullOldColumn;
                            if(pp.defaultValue != null){
                                notNullOldColumn = "'" + pp.defaultValue + "'" + " AS ";
                            }else{
                                notNullOldColumn = "'" + "'" + " AS ";
                            }
                            difference.add(notNullOldColumn + columnName);
                        }
                    }

                    // REPLACE INTO overwrites any row with the same primary key instead of
                    // failing, and nothing is copied when no column matches.
                    if (intersection.size() != 0) {
                        db1.execSQL("REPLACE INTO `" + tableName + "` (" + TextUtils.join(",", intersection) + ") SELECT "
                                + TextUtils.join(",", difference) + " FROM " + tempTableName1 + ";");
                    }

                    // Drop the old temporary table
                    db1.execSQL("DROP TABLE " + tempTableName1);
                } catch (SQLException e) {
                    Log.e("MigrationHelper", "【Failed to restore data from temp table 】" + tempTableName1, e);
                }
            }
        }

        // Each step runs when the stored version predates what it fills, in ascending version
        // order, so upgrading from version 10 applies every step from the version 11 one onward.
        // They run after the restore and overwrite that column in every row.
        if (oldVersion < 8) {
            setDefaultValueForTvg(db);
        }
        if (oldVersion < 11) {
            setDefaultValueForOverLay(db);
            setDefaultValueForScreenBrightness(db);
        }
        if (oldVersion < 17) {
            setDefaultValueForITLevel(db);
        }
        if (oldVersion < 20) {
            setDefaultValueForMultiTerminal(db);
        }
        if (oldVersion < 23) {
            setDefaultValueForFishingMode(db);
        }
        if (oldVersion < 24) {
            // Adds FLIPPED with a default of 0; if the column already exists, the resulting error
            // is caught and ignored.
            addFlippedColumn(db);
        }
        if (oldVersion < 24) {
            setDefaultValueForGrid(db);
        }
        if (oldVersion < 27) {
            setDefaultValueForResolution(db);
        }
        if (oldVersion < 32) {
            setDefaultValueForSonarResolution(db);
        }
    }

    private void setDefaultValueForTvg(Database sqLiteDatabase){
        try {
            // Like every step below, this updates all rows and ignores any exception, so a missing
            // table or column does not stop the upgrade.
            sqLiteDatabase.execSQL("UPDATE CONFIG_BEAN SET TVG = 0.25");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForOverLay(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("UPDATE CONFIG_BEAN SET IS_SUPPLY_VOLTAGE_SHOW = 1, IS_WATER_TEMPERATURE_SHOW = 1, IS_BOTTOM_DEPTH_SHOW = 1");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForScreenBrightness(Database db){
        try {
            // 1 is the stored form of true for this boolean column.
            db.execSQL("UPDATE GLOBAL_CONFIG_BEAN SET MAX_SCREEN_BRIGHTNESS = 1");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForITLevel(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("UPDATE CONFIG_BEAN SET INTERFERENCE_LEVEL = 'Off', TARGET_ENHANCE_LEVEL = 'Off'");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForMultiTerminal(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("UPDATE GLOBAL_CONFIG_BEAN SET MULTI_TERMINAL_MODE = 'OFF'");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForFishingMode(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("UPDATE CONFIG_BEAN SET FISHING_MODE = 'SmartDetect'");
        } catch (Exception e) {
        }
    }

    private void addFlippedColumn(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("ALTER TABLE CONFIG_BEAN ADD COLUMN FLIPPED INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForGrid(Database sqLiteDatabase){
        try {
            sqLiteDatabase.execSQL("UPDATE CONFIG_BEAN SET FINE_GRID = 0, GRID_BRIGHTNESS = 0.5");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForResolution(Database db){
        try {
            // Every stored global config gets RESOLUTION 1080, replacing whatever value the
            // restore copied.
            db.execSQL("UPDATE GLOBAL_CONFIG_BEAN SET RESOLUTION = 1080");
        } catch (Exception e) {
        }
    }

    private void setDefaultValueForSonarResolution(Database db){
        try {
            db.execSQL("UPDATE GLOBAL_CONFIG_BEAN SET SONAR_RESOLUTION = 1080");
        } catch (Exception e) {
        }
    }
}
