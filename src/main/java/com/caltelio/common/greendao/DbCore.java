package com.caltelio.common.greendao;

import android.content.Context;

/**
 * The app database: App.onCreate opens it with init, everything else reads the shared session. The open helper upgrades an older file in place (SQLiteOpenHelper.onUpgrade).
 */
public class DbCore {
    public static final String DB_NAME = "sonar.db";

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Opens the database of this context; App.onCreate calls it once per process.
     */
    public static synchronized void init(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null);
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
