/*
 * Opens one SQLite file in a directory under external storage. The Context constructor first
 * copies a bundled raw resource there if the file is missing, while the no-argument constructor
 * opens or creates the file directly. The db field holds the handle that ExecSQL,
 * ExecSQLForCursor, getDBVersion and closeDatabase all use. Failures while opening are only
 * printed and leave db null.
 */
package com.telnovan.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.telnovan.pda.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
    private static final String tag = "WKB";
    private static final String PACKAGE_NAME = "com.telnovan.pda";
    private static final String DB_NAME = "hankooktire_pda1116.db";
    private static final int DB_VERSION = 4;
    /**
     * Computed once when the class loads, from the storage directory at that moment.
     */
    private static final String DB_PATH = Environment.getExternalStorageDirectory().getPath() + "/hankooktire/" + PACKAGE_NAME;
    SQLiteDatabase db = null;
    public Context context;

    public DBManager(Context context) {
        this.context = context;
        // The copy path reads resources through context, so context must be assigned before this
        // call.
        openDatabase(false);
    }

    public DBManager() {
        // No context exists here, so the resource-copy path, which dereferences context, must not
        // be taken.
        openDatabase(true);
    }

    public void openDatabase(boolean isCreate) {
        try {
            // A handle that is already open is kept, so repeated calls do not reopen the file.
            if (db == null) {
                if (!isCreate) {
                    String dbfile = (DB_PATH + "/" + DB_NAME);
                    db = openDatabase(dbfile);
                } else {
                    db = SQLiteDatabase.openOrCreateDatabase((DB_PATH + "/" + DB_NAME), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private SQLiteDatabase openDatabase(String dbfile) {
        try {
            // The resource is copied only when the file is absent, so an existing file is never
            // overwritten.
            if (!(new File(dbfile).exists())) {

                File file = new File(DB_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }

                InputStream is = context.getResources().openRawResource(R.raw.hankooktire_pda1116);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(dbfile);

                    byte[] buffer = new byte[400000];
                    int count = 0;
                    // read returns -1 at end of stream, and each pass writes only the count bytes
                    // actually read.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    new File(dbfile).delete();
                    throw e;
                } finally {
                    is.close();
                }
            }

            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return db;

        } catch (FileNotFoundException e) {
            Log.e(tag, "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(tag, "IO exception");
            e.printStackTrace();
        }
        // Reached only after an I/O failure, which leaves the caller's db null.
        return null;
    }

    public void closeDatabase() {
        db.close();
    }

    public int getDBVersion() {
        return this.db.getVersion();
    }

    /**
     * Every failure, including one from a null db, is caught and reported as false.
     */
    public boolean ExecSQL(String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The caller owns the returned cursor and must close it; null means no database is open.
     */
    public Cursor ExecSQLForCursor(String sql) {
        if (db != null) {
            return db.rawQuery(sql, null);
        }
        return null;
    }

}
