/*
 * Defines the schema for a database whose name and version the caller passes in. When the file is
 * new, onCreate builds five tables and then three indexes. When the stored version differs,
 * onUpgrade drops everything and runs onCreate again. The SQL strings are instance fields, set
 * when the object is built, so they are ready before SQLiteOpenHelper calls either callback on
 * first open.
 */
package com.telnovan.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HankookPdaDatabaseHelper extends SQLiteOpenHelper {

    public HankookPdaDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    String android_metadata = "CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)";

    /**
     * BAR_ID autoincrements, and BARCODE is the only column that must be present on insert.
     */
    String BCM_DELIVERY_DETAIL = "CREATE TABLE IF NOT EXISTS BCM_DELIVERY_DETAIL(BAR_ID integer PRIMARY KEY AUTOINCREMENT, BARCODE TEXT NOT NULL, \n"
            + "  MATRN TEXT, DELIVERY TEXT, KUNNR TEXT, BC_FG TEXT, STATUS TEXT, CREATE_TIME TEXT, SUBMIT_TYPE TEXT, \n"
            + "  SUBMIT_TIME TEXT, MSG TEXT, INPUTTYPE TEXT);";

    /**
     * Speeds lookups of delivery detail rows by BARCODE.
     */
    String IND_DETAIL_BARCODE = "CREATE INDEX IF NOT EXISTS IND_DETAIL_BARCODE ON BCM_DELIVERY_DETAIL(BARCODE)";

    String CONFIG = "CREATE TABLE IF NOT EXISTS CONFIG(DMZ TEXT, DMMC TEXT, DMMS TEXT)";

    String IND_CONFIG_DMZ = "CREATE INDEX IF NOT EXISTS IND_CONFIG_DMZ ON CONFIG(DMZ)";

    String PDA_DICTIONARY = "CREATE TABLE IF NOT EXISTS PDA_DICTIONARY(CODE_TYPE TEXT, CODE_TYPE_P TEXT, CODE TEXT, "
            + "NAME TEXT, SHORTCUT TEXT, PX INTEGER)";

    /**
     * REQUEST_QUANTITY and ACTUAL_QUANTITY are the only integer data columns in this table; the
     * remaining columns apart from the key are text.
     */
    String TBL_DELIVERY = "CREATE TABLE IF NOT EXISTS TBL_DELIVERY(DELIVERY_ID INTEGER PRIMARY KEY AUTOINCREMENT, DELIVERY_TYPE TEXT, DEPARTURE_CODE TEXT, \n"
            + "  DELIVERY TEXT, DELIVERY_BCM TEXT, MATRN TEXT, KUNNR TEXT, REQUEST_QUANTITY INTEGER, ACTUAL_QUANTITY INTEGER, \n"
            + "  CREATE_TIME TEXT, UPDATE_TIME TEXT, STAT_FLAG TEXT)";

    String IND_DELIVERY_MATRN = "CREATE INDEX IF NOT EXISTS IND_DELIVERY_MATRN ON TBL_DELIVERY(DELIVERY, MATRN)";


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(android_metadata);
        db.execSQL(BCM_DELIVERY_DETAIL);
        db.execSQL(CONFIG);
        db.execSQL(PDA_DICTIONARY);
        db.execSQL(TBL_DELIVERY);
        // The indexes are built after the tables because each one names a table that must already
        // exist.
        db.execSQL(IND_DETAIL_BARCODE);
        db.execSQL(IND_CONFIG_DMZ);
        db.execSQL(IND_DELIVERY_MATRN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade ignores oldVersion and newVersion and drops every object, so all stored rows
        // are lost on any version change.
        db.execSQL("DROP TABLE IF EXISTS IND_DELIVERY_MATRN;");
        db.execSQL("DROP TABLE IF EXISTS IND_CONFIG_DMZ;");
        db.execSQL("DROP TABLE IF EXISTS IND_DETAIL_BARCODE;");
        db.execSQL("DROP TABLE IF EXISTS TBL_DELIVERY;");
        db.execSQL("DROP TABLE IF EXISTS PDA_DICTIONARY;");
        db.execSQL("DROP TABLE IF EXISTS CONFIG;");
        db.execSQL("DROP TABLE IF EXISTS BCM_DELIVERY_DETAIL;");
        // Dropping a table also removes its indexes, so onCreate can rebuild both from an empty
        // schema.
        db.execSQL("DROP TABLE IF EXISTS android_metadata;");
        //再创建新版本的表结构
        onCreate(db);
    }
}
