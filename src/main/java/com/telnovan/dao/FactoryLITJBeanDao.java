/*
 * Maps FactoryLITJBean objects to the FACTORY_LITJBEAN table for greenDAO: static methods create
 * or drop the table, the bind methods write an entity's three fields into statements, and the read
 * methods rebuild entities from cursor rows. Column order is the same everywhere: id, sum, then
 * Barcode, read at cursor positions offset, offset+1 and offset+2 and bound at statement indexes
 * 1, 2 and 3.
 */
package com.telnovan.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telnovan.bean.FactoryLITJBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FactoryLITJBeanDao extends AbstractDao<FactoryLITJBean, Long> {

    public static final String TABLENAME = "FACTORY_LITJBEAN";

    /**
     * Each Property gives ordinal, Java type, property name, primary-key flag and column name; the
     * ordinals follow the table's column order, and query conditions refer to these constants.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Sum = new Property(1, int.class, "sum", false, "SUM");
        public final static Property Barcode = new Property(2, String.class, "Barcode", false, "BARCODE");
    }


    public FactoryLITJBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FactoryLITJBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACTORY_LITJBEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"SUM\" INTEGER NOT NULL ," + // 1: sum
                "\"BARCODE\" TEXT);"); // 2: Barcode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACTORY_LITJBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FactoryLITJBean entity) {
        // Bindings are cleared first so that a null Barcode leaves index 3 unbound, which is
        // stored as NULL, instead of keeping a value from the previous entity.
        stmt.clearBindings();
        // The id is always bound, so the inserted row takes whatever id the entity currently
        // holds.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getSum());
 
        String Barcode = entity.getBarcode();
        if (Barcode != null) {
            stmt.bindString(3, Barcode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FactoryLITJBean entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getSum());
 
        String Barcode = entity.getBarcode();
        if (Barcode != null) {
            stmt.bindString(3, Barcode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FactoryLITJBean readEntity(Cursor cursor, int offset) {
        // Barcode comes back as null when its column is NULL; id and sum need no such check
        // because the table declares them NOT NULL.
        FactoryLITJBean entity = new FactoryLITJBean(
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sum
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Barcode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FactoryLITJBean entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setSum(cursor.getInt(offset + 1));
        entity.setBarcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FactoryLITJBean entity, long rowId) {
        // Copies the row id returned by the insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FactoryLITJBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FactoryLITJBean entity) {
        // greenDAO's save() asks hasKey to choose between insert and update, so calling save on
        // this DAO ends in this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
