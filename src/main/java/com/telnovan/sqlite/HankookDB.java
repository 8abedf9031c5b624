/*
 * Keeps one process-wide handle to Hankook.db and records scanned entries in IND_LX_UPDATE, where
 * STATUS '0' means pending and '1' means uploaded. Rows are matched by their Orders value.
 * getInstance must run first, because it opens the static db that every method uses, including the
 * static delete and allCaseNum. saveBarcode adds a pending row, and queryLX and allCaseNum read
 * one day's pending rows. updata marks an order uploaded, upd puts it back to pending with TYPE
 * '1', and delete removes it.
 */
package com.telnovan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.utils.Tools;

import java.util.ArrayList;

public class HankookDB {
    public static HankookDB hankookDB;
    /**
     * Static and assigned only by the constructor, so every instance method and static method
     * shares this one handle.
     */
    public static SQLiteDatabase db;

    //定义一个构造方法把创建表加上
    private HankookDB(Context context){
        db = new LocationOpenHelper(context,"Hankook.db",null,2).getWritableDatabase();
    }

    /**
     * 获取实例hankookDB对象
     * @param context
     * @return
     */
    public synchronized static HankookDB getInstance(Context context){
        if(hankookDB==null){
            hankookDB = new HankookDB(context);
        }
        return hankookDB;
    }

    /**
     * 保存条码数据
     */
    public boolean saveBarcode(FactoryCKBean factoryBean){

        try {
            if(factoryBean==null){
                return false;
            }
            //将值填入到
            ContentValues values = new ContentValues();
            values.put("BARCODE", factoryBean.getBarcode());   //填充条码
            values.put("MATRN", factoryBean.getGgcode());
            // queryLX and allCaseNum treat the first eight characters of this value as the day
            // key.
            values.put("CREATE_TIME", Tools.getTime14());
            // New rows start pending, so they count toward allCaseNum and appear in queryLX.
            values.put("STATUS", "0");
            values.put("Orders",factoryBean.getCkdcode());
            values.put("TYPE",factoryBean.getCkdType());
            if (db.insert("IND_LX_UPDATE", null, values) == -1) {
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * 查询重复条码
     */
    public boolean qureyBarcode(String orders){

        try {
            String sql = "select * from IND_LX_UPDATE where Orders=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orders)});
            boolean qureyRepeat = cursor.getCount() > 0;
            cursor.close();
            return qureyRepeat;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 上传更新数据
     */
    public boolean updata(String barcode){

        try {
            // Matches on Orders, so every row sharing the order value is marked uploaded at once.
            String sql = "update IND_LX_UPDATE set STATUS=  '1' where Orders=?";
            db.execSQL(sql, new Object[]{String.valueOf(barcode)});


        }catch (Exception e){
            return false ;
        }
        return true;
    }

    /**
     * delete data
     * @param know_num
     * @return
     */
    public static boolean delete(String know_num){
        // Like the others, this removes every row whose Orders equals the argument, not just one
        // scan.
        String sql = "delete from IND_LX_UPDATE where Orders=?";
        try {
            db.execSQL(sql, new Object[]{String.valueOf(know_num)});
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 上传失败的更新
     */
    public boolean upd(String barcode){
        try {
            // Resets matching rows to pending, so they are picked up again by queryLX, and sets
            // TYPE to '1'.
            String sql = "update IND_LX_UPDATE set STATUS= '0', TYPE= '1' where Orders=?";
            db.execSQL(sql, new Object[]{String.valueOf(barcode)});
        }catch (Exception e){
            return false;
        }

        return true;
    }

    /**
     * 查询当日未上传的记录（最多20条）
     * @return
     */
    public ArrayList<FactoryCKBean> queryLX(String today){
        ArrayList<FactoryCKBean> lxList = new ArrayList<FactoryCKBean>();

        // substr(CREATE_TIME,1,8) keeps the leading 8 characters, so a 14-character time matches
        // when its first 8 equal today.
        String sql="select * from IND_LX_UPDATE t where substr (t.CREATE_TIME,1,8) =? and (t.STATUS='0') ";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(today)});

        while (cursor.moveToNext()){
            FactoryCKBean lxVo = new FactoryCKBean();

            lxVo.setBarcode(cursor.getString(cursor.getColumnIndex("BARCODE")));
            lxVo.setGgcode(cursor.getString(cursor.getColumnIndex("MATRN")));
            lxVo.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            lxVo.setDateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
            lxVo.setCkdcode(cursor.getString(cursor.getColumnIndex("Orders")));
            lxVo.setCkdType(cursor.getString(cursor.getColumnIndex("TYPE")));

            lxList.add(lxVo);
            // The batch is capped at 20, and the cursor is closed before the early return; with no
            // ORDER BY, SQLite decides which 20 are returned.
            if(lxList.size()==20){
                cursor.close();
                return lxList;
            }
        }
        cursor.close();

        return lxList;
    }

    /**
     * 获取本日未上传的记录数
     * @param today
     * @return
     */
    public static long allCaseNum(String today){
        long allcaseNum = 0;
        try{
            String sql = "select count(*) from IND_LX_UPDATE where STATUS='0' and  substr (CREATE_TIME,1,8) =?";

            Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(today)});
            // count(*) always returns exactly one row, so moveToFirst has a row to land on.
            cursor.moveToFirst();
            allcaseNum = cursor.getLong(0);
            cursor.close();
        }catch (Exception e){

        }
        // Stays 0 when the query throws, which callers cannot tell apart from no pending rows.
        return allcaseNum;
    }

}
