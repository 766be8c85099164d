/*
 * Maps GlobalConfigBean objects to rows of the GLOBAL_CONFIG_BEAN table, keyed by a Long _id.
 * Properties fixes each field's column index and name, and createTable declares the columns in
 * that same order. bindValues writes an entity into statement parameters at index plus one, and
 * readEntity reads a cursor row back at offset plus index. These positions must agree in every
 * place, so adding or reordering a field means editing each of them and raising DaoMaster's schema
 * version.
 */
package com.caltelio.common.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltelio.common.model.GlobalConfigBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GLOBAL_CONFIG_BEAN".
*/
public class GlobalConfigBeanDao extends AbstractDao<GlobalConfigBean, Long> {

    /**
     * SQLiteOpenHelper names this table literally in raw UPDATE statements, so renaming it breaks
     * those updates.
     */
    public static final String TABLENAME = "GLOBAL_CONFIG_BEAN";

    /**
     * Properties of entity GlobalConfigBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that readEntity adds to its offset, and true marks
         * this as the primary key column.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "_id");
        /**
         * Booleans are stored as INTEGER 1 or 0, and on reading any nonzero value counts as true.
         */
        public final static Property Simulator = new Property(1, boolean.class, "simulator", false, "SIMULATOR");
        public final static Property Units = new Property(2, String.class, "units", false, "UNITS");
        public final static Property Watertype = new Property(3, String.class, "watertype", false, "WATERTYPE");
        public final static Property VelocityAuto = new Property(4, boolean.class, "velocityAuto", false, "VELOCITY_AUTO");
        /**
         * A float field kept in a REAL column: it is bound as a double and read back with
         * getFloat, so precision beyond float is lost on reading.
         */
        public final static Property Velocity = new Property(5, float.class, "velocity", false, "VELOCITY");
        public final static Property Oowdetection = new Property(6, boolean.class, "oowdetection", false, "OOWDETECTION");
        public final static Property BoatVelocity = new Property(7, double.class, "boatVelocity", false, "BOAT_VELOCITY");
        public final static Property Autotxpower = new Property(8, boolean.class, "autotxpower", false, "AUTOTXPOWER");
        public final static Property MaxScreenBrightness = new Property(9, boolean.class, "maxScreenBrightness", false, "MAX_SCREEN_BRIGHTNESS");
        public final static Property MultiTerminalMode = new Property(10, String.class, "multiTerminalMode", false, "MULTI_TERMINAL_MODE");
        public final static Property Resolution = new Property(11, int.class, "resolution", false, "RESOLUTION");
        public final static Property SonarResolution = new Property(12, int.class, "sonarResolution", false, "SONAR_RESOLUTION");
    }


    public GlobalConfigBeanDao(DaoConfig config) {
        super(config);
    }
    
    public GlobalConfigBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists raises an SQL error instead
        // of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, UNITS, WATERTYPE and MULTI_TERMINAL_MODE allow NULL, matching the object-typed
        // fields; primitive fields are NOT NULL with no default, so every insert must supply each
        // of them.
        db.execSQL("CREATE TABLE " + constraint + "\"GLOBAL_CONFIG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ID
                "\"SIMULATOR\" INTEGER NOT NULL ," + // 1: simulator
                "\"UNITS\" TEXT," + // 2: units
                "\"WATERTYPE\" TEXT," + // 3: watertype
                "\"VELOCITY_AUTO\" INTEGER NOT NULL ," + // 4: velocityAuto
                "\"VELOCITY\" REAL NOT NULL ," + // 5: velocity
                "\"OOWDETECTION\" INTEGER NOT NULL ," + // 6: oowdetection
                "\"BOAT_VELOCITY\" REAL NOT NULL ," + // 7: boatVelocity
                "\"AUTOTXPOWER\" INTEGER NOT NULL ," + // 8: autotxpower
                "\"MAX_SCREEN_BRIGHTNESS\" INTEGER NOT NULL ," + // 9: maxScreenBrightness
                "\"MULTI_TERMINAL_MODE\" TEXT," + // 10: multiTerminalMode
                "\"RESOLUTION\" INTEGER NOT NULL ," + // 11: resolution
                "\"SONAR_RESOLUTION\" INTEGER NOT NULL );"); // 12: sonarResolution
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GLOBAL_CONFIG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GlobalConfigBean entity) {
        // Clearing first matters because a reused statement keeps its old bindings; a skipped null
        // field must go in as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long ID = entity.getID();
        // A null ID leaves parameter 1 NULL, so the AUTOINCREMENT key assigns a new id on insert.
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
        // The parameter index is the property ordinal plus one, because statement parameters start
        // at 1; simulator, ordinal 1, goes to index 2.
        stmt.bindLong(2, entity.getSimulator() ? 1L: 0L);
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(3, units);
        }
 
        String watertype = entity.getWatertype();
        if (watertype != null) {
            stmt.bindString(4, watertype);
        }
        stmt.bindLong(5, entity.getVelocityAuto() ? 1L: 0L);
        stmt.bindDouble(6, entity.getVelocity());
        stmt.bindLong(7, entity.getOowdetection() ? 1L: 0L);
        stmt.bindDouble(8, entity.getBoatVelocity());
        stmt.bindLong(9, entity.getAutotxpower() ? 1L: 0L);
        stmt.bindLong(10, entity.getMaxScreenBrightness() ? 1L: 0L);
 
        String multiTerminalMode = entity.getMultiTerminalMode();
        if (multiTerminalMode != null) {
            stmt.bindString(11, multiTerminalMode);
        }
        // resolution and sonarResolution are ints, widened to long for binding.
        stmt.bindLong(12, entity.getResolution());
        stmt.bindLong(13, entity.getSonarResolution());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GlobalConfigBean entity) {
        stmt.clearBindings();
 
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
        stmt.bindLong(2, entity.getSimulator() ? 1L: 0L);
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(3, units);
        }
 
        String watertype = entity.getWatertype();
        if (watertype != null) {
            stmt.bindString(4, watertype);
        }
        stmt.bindLong(5, entity.getVelocityAuto() ? 1L: 0L);
        stmt.bindDouble(6, entity.getVelocity());
        stmt.bindLong(7, entity.getOowdetection() ? 1L: 0L);
        stmt.bindDouble(8, entity.getBoatVelocity());
        stmt.bindLong(9, entity.getAutotxpower() ? 1L: 0L);
        stmt.bindLong(10, entity.getMaxScreenBrightness() ? 1L: 0L);
 
        String multiTerminalMode = entity.getMultiTerminalMode();
        if (multiTerminalMode != null) {
            stmt.bindString(11, multiTerminalMode);
        }
        stmt.bindLong(12, entity.getResolution());
        stmt.bindLong(13, entity.getSonarResolution());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, and a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GlobalConfigBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which must match the Properties ordinals. For
        // example, a row with _id 5 and SIMULATOR 1 read at offset 0 gives ID 5L and simulator
        // true.
        GlobalConfigBean entity = new GlobalConfigBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
            cursor.getShort(offset + 1) != 0, // simulator
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // units
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // watertype
            cursor.getShort(offset + 4) != 0, // velocityAuto
            cursor.getFloat(offset + 5), // velocity
            cursor.getShort(offset + 6) != 0, // oowdetection
            cursor.getDouble(offset + 7), // boatVelocity
            cursor.getShort(offset + 8) != 0, // autotxpower
            cursor.getShort(offset + 9) != 0, // maxScreenBrightness
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // multiTerminalMode
            cursor.getInt(offset + 11), // resolution
            cursor.getInt(offset + 12) // sonarResolution
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GlobalConfigBean entity, int offset) {
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSimulator(cursor.getShort(offset + 1) != 0);
        entity.setUnits(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWatertype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVelocityAuto(cursor.getShort(offset + 4) != 0);
        entity.setVelocity(cursor.getFloat(offset + 5));
        entity.setOowdetection(cursor.getShort(offset + 6) != 0);
        entity.setBoatVelocity(cursor.getDouble(offset + 7));
        entity.setAutotxpower(cursor.getShort(offset + 8) != 0);
        entity.setMaxScreenBrightness(cursor.getShort(offset + 9) != 0);
        entity.setMultiTerminalMode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setResolution(cursor.getInt(offset + 11));
        entity.setSonarResolution(cursor.getInt(offset + 12));
     }
    
    @Override
    public final Long updateKeyAfterInsert(GlobalConfigBean entity, long rowId) {
        // Stores the database row id as the entity's ID so the entity is keyed after the insert,
        // and returns that id as the key.
        entity.setID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GlobalConfigBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true lets update calls on this DAO write changed rows back.
        return true;
    }

    @Override
    public boolean hasKey(GlobalConfigBean entity) {
        // Unlike getKey, this reads the entity without a null check, so a null entity throws a
        // NullPointerException.
        return entity.getID() != null;
    }
}
