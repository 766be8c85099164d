/*
 * Ties the three entity DAOs to one schema. Static helpers create or drop their tables, and the
 * open helpers run those helpers when the database is first created or upgraded. The constructor
 * registers each DAO class so newSession can pass the resulting config map to a DaoSession. The
 * usual order is open helper, writable database, DaoMaster, then newSession.
 */
package com.caltelio.common.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 32): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to every open helper; raising it makes the platform call onUpgrade on databases
     * stored at a lower version, so it must change together with any table change.
     */
    public static final int SCHEMA_VERSION = 32;
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call adds IF NOT EXISTS only when ifNotExists is true; onCreate passes false
        // because a new database has no tables yet.
        CombViewBeanDao.createTable(db, ifNotExists);
        ConfigBeanDao.createTable(db, ifNotExists);
        GlobalConfigBeanDao.createTable(db, ifNotExists);
    }
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CombViewBeanDao.dropTable(db, ifExists);
        ConfigBeanDao.dropTable(db, ifExists);
        GlobalConfigBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract so each subclass chooses its own migration policy.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Only the DAO classes registered here can be looked up in daoConfigMap by a session, so a new
     * table needs a line here as well as in both static helpers.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CombViewBeanDao.class);
        registerDaoClass(ConfigBeanDao.class);
        registerDaoClass(GlobalConfigBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so the same row read twice within one
        // session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
            /**
             * Uses DevOpenHelper, so opening an older database this way discards every stored row.
             */
            public static DaoSession newDevSession(Context context, String name) {
                Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
     }
    
}
