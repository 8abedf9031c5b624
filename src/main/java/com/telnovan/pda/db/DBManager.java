/*
 * Opens one SQLite database file stored at DB_PATH/DB_NAME on external storage and exposes it
 * through the public db field, with two helpers for running raw SQL. The no-argument constructor
 * opens the file, creating it empty if absent. The Context constructor first copies the bundled
 * raw resource into place when the file is missing, then opens it. Any failure is logged and
 * leaves db null.
 */
package com.telnovan.pda.db;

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

/**
 * 数据库管理基类，用来了解我们的数据库文件以SQLite格式存储在我们的项目资源中
 *
 */
public class DBManager {
	private static final String tag="WKB";
	public static final String DB_NAME = "hankooktire_pda.db"; //保存的数据库文件名
	public static final String PACKAGE_NAME = "com.telnovan.pda";
	public static final String DB_PATH = Environment.getExternalStorageDirectory().getPath()+"/hankooktire/"+PACKAGE_NAME;
	private final int BUFFER_SIZE=400000;
	public  SQLiteDatabase db=null;
	public  Context context;

	public DBManager() {
		openDatabase(true);
	}
	public DBManager(Context cxt) {
		this.context=cxt;
		openDatabase(false);
	}

	/**
	 *数据库的创建和打开
	 */

	public void openDatabase(boolean iscreated) {
		// Opens only once, so a second call keeps the existing handle.
		if(db==null){
			try{
				if(iscreated){
					db=SQLiteDatabase.openOrCreateDatabase(DB_PATH+"/"+DB_NAME, null);
				}else{
					db=this.openDatabase(DB_PATH+"/"+DB_NAME);
				}
			}catch (Exception e) {
				// On failure db stays null, and ExecSQLForCursor then returns null.
				Log.i(tag, e.getMessage());
			}
		}
	}

	/**
	 * 从原数据库文件中查询数据库
	 * @param dbfile 数据库存储的路径
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database =null;
		try {
			// The resource is copied only when the file is absent, so data already on the device
			// is never overwritten by the bundled copy.
			if(!(new File(dbfile).exists())){
				//	判断数据库文件是否存在，若不存在则从资源中复制数据库文件

				File dir=new File(DB_PATH);
				if(!dir.exists())
					dir.mkdirs();

				InputStream is =context.getResources().openRawResource(R.raw.hankooktire_pda);  //欲导入的数据库

				FileOutputStream fos=null;
				try{
					fos=new FileOutputStream(dbfile);
					byte[] buffer=new byte[BUFFER_SIZE];
					int count=0;
					while((count=is.read(buffer))>0){
						fos.write(buffer,0,count);
					}
					fos.close();
					fos=null;
				}catch(IOException e){
					if(fos!=null){
						try{
							fos.close();
						}catch(IOException ignored){
						}
					}
					// The partial file is removed so the next open retries the copy instead of
					// opening a truncated database.
					new File(dbfile).delete();
					throw e;
				}finally{
					is.close();
				}
			}
			// When the copy throws, this line is skipped and the method returns null after
			// logging.
			database=SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} catch (FileNotFoundException e) {
			Log.e(tag, "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(tag, "IO exception");
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * 关闭数据库链接
	 */
	public void closeDatabase() {
		this.db.close();
	}

	/**
	 * 执行插入等
	 * @param sql
	 */
	public boolean ExecSQL(String sql){
		// Returns false instead of throwing when the statement fails for any reason, including db
		// being null.
		boolean flag=false;
		try{
			this.db.execSQL(sql);
			flag=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 *  查询游标
	 * @param sql
	 */
	public Cursor ExecSQLForCursor(String sql){
		Cursor c=null;
		// Returns null when no database is open.
		if(this.db!=null)
			c=this.db.rawQuery(sql,null);
		return c;
	}
}
