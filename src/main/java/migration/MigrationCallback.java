package migration;

import org.greenrobot.greendao.database.Database;

/**
 * Recreates the schema during an upgrade: SQLiteOpenHelper.onUpgrade drops and creates every
 * table through this callback, then copies the saved rows back.
 */
public interface MigrationCallback {
    void onCreateAllTables(Database db, boolean ifNotExists);

    void onDropAllTables(Database db, boolean ifExists);
}
