/*
 * Maps ConfigBean objects to rows of the SQLite table CONFIG_BEAN through greenDAO's AbstractDao,
 * with a nullable Long "_id" as the key. createTable and dropTable manage the schema. Both
 * bindValues overloads copy an entity's 41 fields into statement parameters 1 to 41. The two
 * readEntity methods rebuild or overwrite an entity from cursor columns offset+0 to offset+40.
 * Everything depends on one shared column order, used by the Properties ordinals, the CREATE TABLE
 * text, the bind indices (ordinal + 1) and the cursor offsets (offset + ordinal), so a column
 * added or moved must change all four in step.
 */
package com.caltelio.common.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.caltelio.common.model.ConfigBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG_BEAN".
*/
public class ConfigBeanDao extends AbstractDao<ConfigBean, Long> {

    /**
     * The table name used in queries; createTable and dropTable repeat the same name as literal
     * text instead of reading this constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "CONFIG_BEAN";

    /**
     * Properties of entity ConfigBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, entity field name, a primary-key flag and
         * the column name. ID is the only property flagged as primary key, and it maps to the
         * column "_id". The ordinal equals the cursor offset in readEntity and is one less than
         * the parameter index in bindValues.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "_id");
        /**
         * Float fields are stored as REAL NOT NULL; for example installDepth has ordinal 1, so it
         * is bound at parameter 2 and read back from cursor column offset + 1.
         */
        public final static Property InstallDepth = new Property(1, float.class, "installDepth", false, "INSTALL_DEPTH");
        public final static Property InstallAngle = new Property(2, float.class, "installAngle", false, "INSTALL_ANGLE");
        /**
         * String-typed properties map to TEXT columns without NOT NULL, so they may hold NULL;
         * bindValues leaves them unbound when null, and readEntity turns NULL back into null.
         */
        public final static Property ColorMapSrcFile = new Property(3, String.class, "colorMapSrcFile", false, "COLOR_MAP_SRC_FILE");
        public final static Property NoiseRejectThreshold = new Property(4, float.class, "noiseRejectThreshold", false, "NOISE_REJECT_THRESHOLD");
        public final static Property ContrastPercent = new Property(5, float.class, "contrastPercent", false, "CONTRAST_PERCENT");
        public final static Property SoftGain = new Property(6, float.class, "softGain", false, "SOFT_GAIN");
        public final static Property Tvg = new Property(7, float.class, "tvg", false, "TVG");
        public final static Property Depth = new Property(8, float.class, "depth", false, "DEPTH");
        public final static Property Range = new Property(9, float.class, "range", false, "RANGE");
        public final static Property Hscale = new Property(10, float.class, "hscale", false, "HSCALE");
        public final static Property Vscale = new Property(11, float.class, "vscale", false, "VSCALE");
        public final static Property ViewPosition = new Property(12, float.class, "viewPosition", false, "VIEW_POSITION");
        /**
         * Boolean properties map to INTEGER NOT NULL columns holding 1 for true and 0 for false.
         */
        public final static Property IsRangeLinesShow = new Property(13, boolean.class, "isRangeLinesShow", false, "IS_RANGE_LINES_SHOW");
        public final static Property IsSupplyVoltageShow = new Property(14, boolean.class, "isSupplyVoltageShow", false, "IS_SUPPLY_VOLTAGE_SHOW");
        public final static Property IsWaterTemperatureShow = new Property(15, boolean.class, "isWaterTemperatureShow", false, "IS_WATER_TEMPERATURE_SHOW");
        public final static Property IsBottomDepthShow = new Property(16, boolean.class, "isBottomDepthShow", false, "IS_BOTTOM_DEPTH_SHOW");
        public final static Property IsRecordShow = new Property(17, boolean.class, "isRecordShow", false, "IS_RECORD_SHOW");
        public final static Property IsStabilization = new Property(18, boolean.class, "isStabilization", false, "IS_STABILIZATION");
        public final static Property InterferenceLevel = new Property(19, String.class, "interferenceLevel", false, "INTERFERENCE_LEVEL");
        public final static Property TargetEnhanceLevel = new Property(20, String.class, "targetEnhanceLevel", false, "TARGET_ENHANCE_LEVEL");
        public final static Property FishingMode = new Property(21, String.class, "fishingMode", false, "FISHING_MODE");
        public final static Property FineGrid = new Property(22, boolean.class, "fineGrid", false, "FINE_GRID");
        public final static Property GridBrightness = new Property(23, float.class, "gridBrightness", false, "GRID_BRIGHTNESS");
        /**
         * frequencyIndex is a plain int stored as INTEGER; it is bound with bindLong, which widens
         * it, and read back with getInt.
         */
        public final static Property FrequencyIndex = new Property(24, int.class, "frequencyIndex", false, "FREQUENCY_INDEX");
        public final static Property IsVddEn = new Property(25, boolean.class, "isVddEn", false, "IS_VDD_EN");
        public final static Property AScanEnable = new Property(26, boolean.class, "aScanEnable", false, "A_SCAN_ENABLE");
        public final static Property Type = new Property(27, String.class, "type", false, "TYPE");
        /**
         * date is a Java long stored as INTEGER NOT NULL, so the full 64-bit value survives the
         * round trip through bindLong and getLong.
         */
        public final static Property Date = new Property(28, long.class, "date", false, "DATE");
        public final static Property Name = new Property(29, String.class, "name", false, "NAME");
        public final static Property IsDefault = new Property(30, boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property IsUserSave = new Property(31, boolean.class, "isUserSave", false, "IS_USER_SAVE");
        public final static Property SelectFlag = new Property(32, boolean.class, "selectFlag", false, "SELECT_FLAG");
        public final static Property Latitude = new Property(33, float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(34, float.class, "longitude", false, "LONGITUDE");
        public final static Property Note = new Property(35, String.class, "note", false, "NOTE");
        public final static Property Version = new Property(36, String.class, "version", false, "VERSION");
        public final static Property IconResId = new Property(37, int.class, "iconResId", false, "ICON_RES_ID");
        /**
         * iconArgb holds a signed int. A value with the top bit set, such as 0xFF000000
         * (-16777216), is widened to the long -16777216 by bindLong and comes back unchanged from
         * getInt.
         */
        public final static Property IconArgb = new Property(38, int.class, "iconArgb", false, "ICON_ARGB");
        public final static Property ScreenFileName = new Property(39, String.class, "screenFileName", false, "SCREEN_FILE_NAME");
        public final static Property Flipped = new Property(40, boolean.class, "flipped", false, "FLIPPED");
    }


    /**
     * Builds the DAO from its config alone, passing no session to AbstractDao.
     */
    public ConfigBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with its owning DaoSession, which the superclass keeps alongside the config.
     */
    public ConfigBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite picks the key when an insert
        // leaves it NULL. Every primitive field gets NOT NULL, while TEXT columns stay nullable.
        // The column order here must match the Properties ordinals, because the reading code
        // addresses columns by position.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ID
                "\"INSTALL_DEPTH\" REAL NOT NULL ," + // 1: installDepth
                "\"INSTALL_ANGLE\" REAL NOT NULL ," + // 2: installAngle
                "\"COLOR_MAP_SRC_FILE\" TEXT," + // 3: colorMapSrcFile
                "\"NOISE_REJECT_THRESHOLD\" REAL NOT NULL ," + // 4: noiseRejectThreshold
                "\"CONTRAST_PERCENT\" REAL NOT NULL ," + // 5: contrastPercent
                "\"SOFT_GAIN\" REAL NOT NULL ," + // 6: softGain
                "\"TVG\" REAL NOT NULL ," + // 7: tvg
                "\"DEPTH\" REAL NOT NULL ," + // 8: depth
                "\"RANGE\" REAL NOT NULL ," + // 9: range
                "\"HSCALE\" REAL NOT NULL ," + // 10: hscale
                "\"VSCALE\" REAL NOT NULL ," + // 11: vscale
                "\"VIEW_POSITION\" REAL NOT NULL ," + // 12: viewPosition
                "\"IS_RANGE_LINES_SHOW\" INTEGER NOT NULL ," + // 13: isRangeLinesShow
                "\"IS_SUPPLY_VOLTAGE_SHOW\" INTEGER NOT NULL ," + // 14: isSupplyVoltageShow
                "\"IS_WATER_TEMPERATURE_SHOW\" INTEGER NOT NULL ," + // 15: isWaterTemperatureShow
                "\"IS_BOTTOM_DEPTH_SHOW\" INTEGER NOT NULL ," + // 16: isBottomDepthShow
                "\"IS_RECORD_SHOW\" INTEGER NOT NULL ," + // 17: isRecordShow
                "\"IS_STABILIZATION\" INTEGER NOT NULL ," + // 18: isStabilization
                "\"INTERFERENCE_LEVEL\" TEXT," + // 19: interferenceLevel
                "\"TARGET_ENHANCE_LEVEL\" TEXT," + // 20: targetEnhanceLevel
                "\"FISHING_MODE\" TEXT," + // 21: fishingMode
                "\"FINE_GRID\" INTEGER NOT NULL ," + // 22: fineGrid
                "\"GRID_BRIGHTNESS\" REAL NOT NULL ," + // 23: gridBrightness
                "\"FREQUENCY_INDEX\" INTEGER NOT NULL ," + // 24: frequencyIndex
                "\"IS_VDD_EN\" INTEGER NOT NULL ," + // 25: isVddEn
                "\"A_SCAN_ENABLE\" INTEGER NOT NULL ," + // 26: aScanEnable
                "\"TYPE\" TEXT," + // 27: type
                "\"DATE\" INTEGER NOT NULL ," + // 28: date
                "\"NAME\" TEXT," + // 29: name
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 30: isDefault
                "\"IS_USER_SAVE\" INTEGER NOT NULL ," + // 31: isUserSave
                "\"SELECT_FLAG\" INTEGER NOT NULL ," + // 32: selectFlag
                "\"LATITUDE\" REAL NOT NULL ," + // 33: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 34: longitude
                "\"NOTE\" TEXT," + // 35: note
                "\"VERSION\" TEXT," + // 36: version
                "\"ICON_RES_ID\" INTEGER NOT NULL ," + // 37: iconResId
                "\"ICON_ARGB\" INTEGER NOT NULL ," + // 38: iconArgb
                "\"SCREEN_FILE_NAME\" TEXT," + // 39: screenFileName
                "\"FLIPPED\" INTEGER NOT NULL );"); // 40: flipped
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes execSQL fail; with true,
        // the drop is skipped silently.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ConfigBean entity) {
        // Statements are reused across entities. Without clearing, a parameter skipped below
        // because its value is null would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long ID = entity.getID();
        // A null ID leaves parameter 1 unbound, and so NULL, which lets AUTOINCREMENT assign a new
        // key on insert. A non-null ID is written as given.
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
        // bindDouble widens each float to double; readEntity narrows it back with getFloat, so the
        // stored value round-trips as the same float.
        stmt.bindDouble(2, entity.getInstallDepth());
        stmt.bindDouble(3, entity.getInstallAngle());
 
        String colorMapSrcFile = entity.getColorMapSrcFile();
        // Null strings are skipped rather than bound, relying on clearBindings above to leave the
        // parameter NULL; the same pattern repeats for every String field below.
        if (colorMapSrcFile != null) {
            stmt.bindString(4, colorMapSrcFile);
        }
        stmt.bindDouble(5, entity.getNoiseRejectThreshold());
        stmt.bindDouble(6, entity.getContrastPercent());
        stmt.bindDouble(7, entity.getSoftGain());
        stmt.bindDouble(8, entity.getTvg());
        stmt.bindDouble(9, entity.getDepth());
        stmt.bindDouble(10, entity.getRange());
        stmt.bindDouble(11, entity.getHscale());
        stmt.bindDouble(12, entity.getVscale());
        stmt.bindDouble(13, entity.getViewPosition());
        // Booleans are encoded as 1L or 0L to fit the INTEGER NOT NULL columns; readEntity treats
        // any nonzero value as true.
        stmt.bindLong(14, entity.getIsRangeLinesShow() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsSupplyVoltageShow() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsWaterTemperatureShow() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsBottomDepthShow() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsRecordShow() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsStabilization() ? 1L: 0L);
 
        String interferenceLevel = entity.getInterferenceLevel();
        if (interferenceLevel != null) {
            stmt.bindString(20, interferenceLevel);
        }
 
        String targetEnhanceLevel = entity.getTargetEnhanceLevel();
        if (targetEnhanceLevel != null) {
            stmt.bindString(21, targetEnhanceLevel);
        }
 
        String fishingMode = entity.getFishingMode();
        if (fishingMode != null) {
            stmt.bindString(22, fishingMode);
        }
        stmt.bindLong(23, entity.getFineGrid() ? 1L: 0L);
        stmt.bindDouble(24, entity.getGridBrightness());
        // frequencyIndex is an int widened to long for binding; no range check is made.
        stmt.bindLong(25, entity.getFrequencyIndex());
        stmt.bindLong(26, entity.getIsVddEn() ? 1L: 0L);
        stmt.bindLong(27, entity.getAScanEnable() ? 1L: 0L);
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(28, type);
        }
        // date goes straight into parameter 29 as a long, with no conversion.
        stmt.bindLong(29, entity.getDate());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(30, name);
        }
        stmt.bindLong(31, entity.getIsDefault() ? 1L: 0L);
        stmt.bindLong(32, entity.getIsUserSave() ? 1L: 0L);
        stmt.bindLong(33, entity.getSelectFlag() ? 1L: 0L);
        stmt.bindDouble(34, entity.getLatitude());
        stmt.bindDouble(35, entity.getLongitude());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(36, note);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(37, version);
        }
        stmt.bindLong(38, entity.getIconResId());
        stmt.bindLong(39, entity.getIconArgb());
 
        String screenFileName = entity.getScreenFileName();
        if (screenFileName != null) {
            stmt.bindString(40, screenFileName);
        }
        // Parameter 41 is the last one and matches the 41st column, FLIPPED. Any new column must
        // be bound here at index 42 and in the other overload too.
        stmt.bindLong(41, entity.getFlipped() ? 1L: 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ConfigBean entity) {
        // Same mapping as the DatabaseStatement overload above, written against Android's
        // SQLiteStatement; both overloads must list the same indices and conversions or the two
        // write paths would store different rows.
        stmt.clearBindings();
 
        // Same rule as the other overload: a null ID leaves parameter 1 as NULL so SQLite assigns
        // the key.
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
        stmt.bindDouble(2, entity.getInstallDepth());
        stmt.bindDouble(3, entity.getInstallAngle());
 
        String colorMapSrcFile = entity.getColorMapSrcFile();
        if (colorMapSrcFile != null) {
            stmt.bindString(4, colorMapSrcFile);
        }
        stmt.bindDouble(5, entity.getNoiseRejectThreshold());
        stmt.bindDouble(6, entity.getContrastPercent());
        stmt.bindDouble(7, entity.getSoftGain());
        stmt.bindDouble(8, entity.getTvg());
        stmt.bindDouble(9, entity.getDepth());
        stmt.bindDouble(10, entity.getRange());
        stmt.bindDouble(11, entity.getHscale());
        stmt.bindDouble(12, entity.getVscale());
        stmt.bindDouble(13, entity.getViewPosition());
        // Booleans again become 1L or 0L, matching the DatabaseStatement overload index for index.
        stmt.bindLong(14, entity.getIsRangeLinesShow() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsSupplyVoltageShow() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsWaterTemperatureShow() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsBottomDepthShow() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsRecordShow() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsStabilization() ? 1L: 0L);
 
        String interferenceLevel = entity.getInterferenceLevel();
        if (interferenceLevel != null) {
            stmt.bindString(20, interferenceLevel);
        }
 
        String targetEnhanceLevel = entity.getTargetEnhanceLevel();
        if (targetEnhanceLevel != null) {
            stmt.bindString(21, targetEnhanceLevel);
        }
 
        String fishingMode = entity.getFishingMode();
        if (fishingMode != null) {
            stmt.bindString(22, fishingMode);
        }
        stmt.bindLong(23, entity.getFineGrid() ? 1L: 0L);
        stmt.bindDouble(24, entity.getGridBrightness());
        stmt.bindLong(25, entity.getFrequencyIndex());
        stmt.bindLong(26, entity.getIsVddEn() ? 1L: 0L);
        stmt.bindLong(27, entity.getAScanEnable() ? 1L: 0L);
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(28, type);
        }
        stmt.bindLong(29, entity.getDate());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(30, name);
        }
        stmt.bindLong(31, entity.getIsDefault() ? 1L: 0L);
        stmt.bindLong(32, entity.getIsUserSave() ? 1L: 0L);
        stmt.bindLong(33, entity.getSelectFlag() ? 1L: 0L);
        stmt.bindDouble(34, entity.getLatitude());
        stmt.bindDouble(35, entity.getLongitude());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(36, note);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(37, version);
        }
        stmt.bindLong(38, entity.getIconResId());
        stmt.bindLong(39, entity.getIconArgb());
 
        String screenFileName = entity.getScreenFileName();
        if (screenFileName != null) {
            stmt.bindString(40, screenFileName);
        }
        // FLIPPED at parameter 41 closes the list here as in the other overload.
        stmt.bindLong(41, entity.getFlipped() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, at offset + 0. A NULL there
        // yields null rather than 0, because getLong would return 0 for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ConfigBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's "_id" sits, so with offset 0 column 13
        // is IS_RANGE_LINES_SHOW and column 40 is FLIPPED. The arguments are positional, so their
        // order must match the ConfigBean constructor's parameter order. Strings and the ID check
        // isNull first; primitive columns are read directly, which the NOT NULL schema supports.
        ConfigBean entity = new ConfigBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
            cursor.getFloat(offset + 1), // installDepth
            cursor.getFloat(offset + 2), // installAngle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // colorMapSrcFile
            cursor.getFloat(offset + 4), // noiseRejectThreshold
            cursor.getFloat(offset + 5), // contrastPercent
            cursor.getFloat(offset + 6), // softGain
            cursor.getFloat(offset + 7), // tvg
            cursor.getFloat(offset + 8), // depth
            cursor.getFloat(offset + 9), // range
            cursor.getFloat(offset + 10), // hscale
            cursor.getFloat(offset + 11), // vscale
            cursor.getFloat(offset + 12), // viewPosition
            cursor.getShort(offset + 13) != 0, // isRangeLinesShow
            cursor.getShort(offset + 14) != 0, // isSupplyVoltageShow
            cursor.getShort(offset + 15) != 0, // isWaterTemperatureShow
            cursor.getShort(offset + 16) != 0, // isBottomDepthShow
            cursor.getShort(offset + 17) != 0, // isRecordShow
            cursor.getShort(offset + 18) != 0, // isStabilization
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // interferenceLevel
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // targetEnhanceLevel
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // fishingMode
            cursor.getShort(offset + 22) != 0, // fineGrid
            cursor.getFloat(offset + 23), // gridBrightness
            cursor.getInt(offset + 24), // frequencyIndex
            cursor.getShort(offset + 25) != 0, // isVddEn
            cursor.getShort(offset + 26) != 0, // aScanEnable
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // type
            cursor.getLong(offset + 28), // date
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // name
            cursor.getShort(offset + 30) != 0, // isDefault
            cursor.getShort(offset + 31) != 0, // isUserSave
            cursor.getShort(offset + 32) != 0, // selectFlag
            cursor.getFloat(offset + 33), // latitude
            cursor.getFloat(offset + 34), // longitude
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // note
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // version
            cursor.getInt(offset + 37), // iconResId
            cursor.getInt(offset + 38), // iconArgb
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // screenFileName
            cursor.getShort(offset + 40) != 0 // flipped
        );
        // Returns a new instance built from the whole row; the cursor's position is not moved
        // here.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConfigBean entity, int offset) {
        // Overwrites every field of an existing entity from the row at the same offsets as the
        // constructor path above, so stale values from an earlier load do not survive.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInstallDepth(cursor.getFloat(offset + 1));
        entity.setInstallAngle(cursor.getFloat(offset + 2));
        entity.setColorMapSrcFile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNoiseRejectThreshold(cursor.getFloat(offset + 4));
        entity.setContrastPercent(cursor.getFloat(offset + 5));
        entity.setSoftGain(cursor.getFloat(offset + 6));
        entity.setTvg(cursor.getFloat(offset + 7));
        entity.setDepth(cursor.getFloat(offset + 8));
        entity.setRange(cursor.getFloat(offset + 9));
        entity.setHscale(cursor.getFloat(offset + 10));
        entity.setVscale(cursor.getFloat(offset + 11));
        entity.setViewPosition(cursor.getFloat(offset + 12));
        // getShort(...) != 0 decodes the stored 1/0, so any nonzero stored value reads as true.
        entity.setIsRangeLinesShow(cursor.getShort(offset + 13) != 0);
        entity.setIsSupplyVoltageShow(cursor.getShort(offset + 14) != 0);
        entity.setIsWaterTemperatureShow(cursor.getShort(offset + 15) != 0);
        entity.setIsBottomDepthShow(cursor.getShort(offset + 16) != 0);
        entity.setIsRecordShow(cursor.getShort(offset + 17) != 0);
        entity.setIsStabilization(cursor.getShort(offset + 18) != 0);
        entity.setInterferenceLevel(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTargetEnhanceLevel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFishingMode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFineGrid(cursor.getShort(offset + 22) != 0);
        entity.setGridBrightness(cursor.getFloat(offset + 23));
        // frequencyIndex and the two icon fields below are read with getInt, matching their int
        // types.
        entity.setFrequencyIndex(cursor.getInt(offset + 24));
        entity.setIsVddEn(cursor.getShort(offset + 25) != 0);
        entity.setAScanEnable(cursor.getShort(offset + 26) != 0);
        entity.setType(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // date is read with getLong, preserving the full value that bindValues stored.
        entity.setDate(cursor.getLong(offset + 28));
        entity.setName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setIsDefault(cursor.getShort(offset + 30) != 0);
        entity.setIsUserSave(cursor.getShort(offset + 31) != 0);
        entity.setSelectFlag(cursor.getShort(offset + 32) != 0);
        entity.setLatitude(cursor.getFloat(offset + 33));
        entity.setLongitude(cursor.getFloat(offset + 34));
        entity.setNote(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setVersion(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setIconResId(cursor.getInt(offset + 37));
        entity.setIconArgb(cursor.getInt(offset + 38));
        entity.setScreenFileName(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        // Column offset + 40 is the last of the 41 columns this entity occupies in the cursor.
        entity.setFlipped(cursor.getShort(offset + 40) != 0);
     }
    
    @Override
    public final Long updateKeyAfterInsert(ConfigBean entity, long rowId) {
        // After an insert, the row id from SQLite becomes the entity's ID, so later getKey and
        // hasKey calls see the key. For example, inserting into an empty AUTOINCREMENT table gives
        // rowId 1, so ID becomes 1 and 1 is returned boxed.
        entity.setID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConfigBean entity) {
        // A null entity yields a null key rather than an exception; an unsaved entity with no ID
        // yields null as well.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConfigBean entity) {
        // True only once ID is set, for example after updateKeyAfterInsert or after loading
        // through readEntity from a row with a non-NULL "_id".
        return entity.getID() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that ConfigBean rows may be updated in place.
        return true;
    }
    
}
