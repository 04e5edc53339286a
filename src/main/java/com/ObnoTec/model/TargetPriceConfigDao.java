/*
 * Maps TargetPriceConfig entities to and from rows of the TARGET_PRICE_CONFIG SQLite table through
 * the greenDAO AbstractDao base class, which calls bindValues when writing and readKey or
 * readEntity when loading. Column positions must agree in Properties, createTable, bindValues and
 * both readEntity methods: id 0, fuel type 1, target price 2, active flag 3. Statement bind
 * indices are one higher than these. After an insert, updateKeyAfterInsert writes the generated
 * row id back into the entity.
 */
package com.obnotec.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TARGET_PRICE_CONFIG.
*/
public class TargetPriceConfigDao extends AbstractDao<TargetPriceConfig, Long> {

    public static final String TABLENAME = "TARGET_PRICE_CONFIG";

    /**
     * Properties of entity TargetPriceConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is its cursor offset, and the id maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FuelType = new Property(1, String.class, "fuelType", false, "FUEL_TYPE");
        public final static Property TargetPrice = new Property(2, double.class, "targetPrice", false, "TARGET_PRICE");
        public final static Property Active = new Property(3, Boolean.class, "active", false, "ACTIVE");
    };


    public TargetPriceConfigDao(DaoConfig config) {
        super(config);
    }
    
    public TargetPriceConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FUEL_TYPE and TARGET_PRICE are NOT NULL, while ACTIVE may be NULL so that an unset flag
        // can be stored.
        db.execSQL("CREATE TABLE " + constraint + "'TARGET_PRICE_CONFIG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FUEL_TYPE' TEXT NOT NULL ," + // 1: fuelType
                "'TARGET_PRICE' REAL NOT NULL ," + // 2: targetPrice
                "'ACTIVE' INTEGER);"); // 3: active
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_TARGET_PRICE_CONFIG_FUEL_TYPE ON TARGET_PRICE_CONFIG" +
                " (FUEL_TYPE);");
        // The ifNotExists flag also guards both indexes, so a repeated call with true does not
        // fail on indexes that already exist.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TARGET_PRICE_CONFIG_ACTIVE ON TARGET_PRICE_CONFIG" +
                " (ACTIVE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TARGET_PRICE_CONFIG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TargetPriceConfig entity) {
        // Null id and active are skipped below, so clearing keeps a reused statement from holding
        // the previous entity's values; an unbound id is NULL, letting SQLite assign the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Fuel type is bound without a null check because its column is NOT NULL.
        stmt.bindString(2, entity.getFuelType());
        stmt.bindDouble(3, entity.getTargetPrice());
 
        Boolean active = entity.getActive();
        if (active != null) {
            // The flag is stored as an integer: true becomes 1 and false becomes 0.
            stmt.bindLong(4, active ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start later in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TargetPriceConfig readEntity(Cursor cursor, int offset) {
        TargetPriceConfig entity = new TargetPriceConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // fuelType
            cursor.getDouble(offset + 2), // targetPrice
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // active
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TargetPriceConfig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFuelType(cursor.getString(offset + 1));
        entity.setTargetPrice(cursor.getDouble(offset + 2));
        entity.setActive(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(TargetPriceConfig entity, long rowId) {
        // The row id from the insert becomes the key, so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TargetPriceConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
