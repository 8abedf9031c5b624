/*
 * Opens a SQLite database whose first creation runs only the IND_LX_UPDATE script, giving an
 * auto-increment id plus barcode, material, time, status, type and order text columns.
 */
package com.telnovan.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationOpenHelper extends SQLiteOpenHelper {
	
	   private String Order = "create table Orders(id integer primary key autoincrement,time varchar(100),"
	    		+"khNumber varchar(80),ysNumber varchar(100),rkNumber varchar(80),carNumber varchar(80),count varchar(10),number_ys varchar(10))";
	
	   String IND_LX_UPDATE = "create table IND_LX_UPDATE(id integer primary key autoincrement, " +
        		"BARCODE varchar(100), \n" +
        		"MATRN varchar(100)," +
        		"  CREATE_TIME varchar(100), " +
        		"STATUS varchar(100), " +
        		" TYPE varchar(100), " +
        		"Orders varchar(100))";
	
	public LocationOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(IND_LX_UPDATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade whose target version is 2 acts; it adds a TYPE column to TXNumber and
		// silently ignores any failure, such as the column already existing.
		if(newVersion == 2){
			try{
				String alterStr = "alter table TXNumber add column TYPE varchar(100)";
				db.execSQL(alterStr);
			}catch(Exception e){
				
			}
		}
	}

}
