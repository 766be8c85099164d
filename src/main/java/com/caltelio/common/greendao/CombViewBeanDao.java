/*
 * Maps CombViewBean objects to rows of the COMB_VIEW_BEAN table for greenDAO, with an
 * auto-increment key and nine nullable text columns. Each Property ordinal is both the column's
 * place in the CREATE TABLE statement and its cursor offset in readEntity, and bindValues uses the
 * ordinal plus one as its statement index. On insert greenDAO binds the entity through bindValues
 * and then hands the new row id to updateKeyAfterInsert, which writes it back into the entity.
 * Adding or reordering a column means changing Properties, both bindValues methods, both
 * readEntity methods and createTable together.
 */
package com.caltelio.common.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltelio.common.model.CombViewBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CombViewBeanDao extends AbstractDao<CombViewBean, Long> {

    /**
     * Must match the table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "COMB_VIEW_BEAN";

    /**
     * ID is the only property marked as primary key and maps to the "_id" column; the others map
     * to upper-case column names.
     */
    public static class Properties {
        public final static Property ID = new Property(0, Long.class, "ID", true, "_id");
        public final static Property ComboId = new Property(1, String.class, "comboId", false, "COMBO_ID");
        public final static Property ComboName = new Property(2, String.class, "comboName", false, "COMBO_NAME");
        public final static Property HardMode1 = new Property(3, String.class, "hardMode1", false, "HARD_MODE1");
        public final static Property HardMode2 = new Property(4, String.class, "hardMode2", false, "HARD_MODE2");
        public final static Property HardMode3 = new Property(5, String.class, "hardMode3", false, "HARD_MODE3");
        public final static Property ViewType1 = new Property(6, String.class, "viewType1", false, "VIEW_TYPE1");
        public final static Property ViewType2 = new Property(7, String.class, "viewType2", false, "VIEW_TYPE2");
        public final static Property ViewType3 = new Property(8, String.class, "viewType3", false, "VIEW_TYPE3");
        public final static Property LayoutType = new Property(9, String.class, "layoutType", false, "LAYOUT_TYPE");
    }


    public CombViewBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor also receives the DaoSession this DAO belongs to.
     */
    public CombViewBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Returning true lets greenDAO run update calls for this entity type.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Clearing the bindings first matters because the statement may be reused: a field that is
     * null here is left unbound and so goes in as SQL NULL, instead of keeping a value bound for
     * an earlier entity.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, CombViewBean entity) {
        stmt.clearBindings();
        Long id = entity.getID();
        // A null ID leaves index 1 unbound, so SQLite assigns the next row id through the INTEGER
        // PRIMARY KEY AUTOINCREMENT column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String comboId = entity.getComboId();
        if (comboId != null) {
            stmt.bindString(2, comboId);
        }

        String comboName = entity.getComboName();
        if (comboName != null) {
            stmt.bindString(3, comboName);
        }

        // The three hardMode fields fill statement indexes 4 to 6 and the three viewType fields
        // fill indexes 7 to 9, one more than their Property ordinals.
        String hardMode1 = entity.getHardMode1();
        if (hardMode1 != null) {
            stmt.bindString(4, hardMode1);
        }

        String hardMode2 = entity.getHardMode2();
        if (hardMode2 != null) {
            stmt.bindString(5, hardMode2);
        }

        String hardMode3 = entity.getHardMode3();
        if (hardMode3 != null) {
            stmt.bindString(6, hardMode3);
        }

        String viewType1 = entity.getViewType1();
        if (viewType1 != null) {
            stmt.bindString(7, viewType1);
        }

        String viewType2 = entity.getViewType2();
        if (viewType2 != null) {
            stmt.bindString(8, viewType2);
        }

        String viewType3 = entity.getViewType3();
        if (viewType3 != null) {
            stmt.bindString(9, viewType3);
        }

        String layoutType = entity.getLayoutType();
        if (layoutType != null) {
            stmt.bindString(10, layoutType);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the two
     * must stay identical or rows would differ by code path.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CombViewBean entity) {
        stmt.clearBindings();
        Long id = entity.getID();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String comboId = entity.getComboId();
        if (comboId != null) {
            stmt.bindString(2, comboId);
        }

        String comboName = entity.getComboName();
        if (comboName != null) {
            stmt.bindString(3, comboName);
        }

        String hardMode1 = entity.getHardMode1();
        if (hardMode1 != null) {
            stmt.bindString(4, hardMode1);
        }

        String hardMode2 = entity.getHardMode2();
        if (hardMode2 != null) {
            stmt.bindString(5, hardMode2);
        }

        String hardMode3 = entity.getHardMode3();
        if (hardMode3 != null) {
            stmt.bindString(6, hardMode3);
        }

        String viewType1 = entity.getViewType1();
        if (viewType1 != null) {
            stmt.bindString(7, viewType1);
        }

        String viewType2 = entity.getViewType2();
        if (viewType2 != null) {
            stmt.bindString(8, viewType2);
        }

        String viewType3 = entity.getViewType3();
        if (viewType3 != null) {
            stmt.bindString(9, viewType3);
        }

        String layoutType = entity.getLayoutType();
        if (layoutType != null) {
            stmt.bindString(10, layoutType);
        }
    }

    @Override
    public final Long updateKeyAfterInsert(CombViewBean entity, long rowId) {
        entity.setID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CombViewBean entity) {
        // A null entity gives a null key here instead of an exception.
        if (entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CombViewBean entity) {
        // The entity must be non-null here, since getID is called on it directly.
        return entity.getID() != null;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CombViewBean readEntity(Cursor cursor, int offset) {
        CombViewBean entity = new CombViewBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CombViewBean entity, int offset) {
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComboId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComboName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHardMode1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHardMode2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHardMode3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setViewType1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setViewType2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setViewType3(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLayoutType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a repeated call does not fail when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"COMB_VIEW_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ID
                "\"COMBO_ID\" TEXT," + // 1: comboId
                "\"COMBO_NAME\" TEXT," + // 2: comboName
                "\"HARD_MODE1\" TEXT," + // 3: hardMode1
                "\"HARD_MODE2\" TEXT," + // 4: hardMode2
                "\"HARD_MODE3\" TEXT," + // 5: hardMode3
                "\"VIEW_TYPE1\" TEXT," + // 6: viewType1
                "\"VIEW_TYPE2\" TEXT," + // 7: viewType2
                "\"VIEW_TYPE3\" TEXT," + // 8: viewType3
                "\"LAYOUT_TYPE\" TEXT);"); // 9: layoutType
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that does not exist does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMB_VIEW_BEAN\"";
        db.execSQL(sql);
    }
}
