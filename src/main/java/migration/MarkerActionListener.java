package migration;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;

/**
 * One column of a table as PRAGMA table_info reports it. Two columns are equal when their names
 * are, so lists of columns from the old and the new table can be matched with contains().
 */
public class MarkerActionListener {
    public String name;
    public boolean notNull;
    public String defaultValue;

    /**
     * The columns of a table in declaration order; an unknown table gives an empty list.
     */
    public static ArrayList<MarkerActionListener> getColumns(Database db, String tableName) {
        ArrayList<MarkerActionListener> columns = new ArrayList<>();
        // PRAGMA takes no bound parameters; the name is a DAO table name or its _TEMP copy.
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int defaultIndex = cursor.getColumnIndex("dflt_value");
            while (cursor.moveToNext()) {
                MarkerActionListener column = new MarkerActionListener();
                column.name = cursor.getString(nameIndex);
                column.notNull = cursor.getInt(notNullIndex) == 1;
                column.defaultValue = cursor.isNull(defaultIndex) ? null : cursor.getString(defaultIndex);
                columns.add(column);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MarkerActionListener && name != null && name.equals(((MarkerActionListener) obj).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
