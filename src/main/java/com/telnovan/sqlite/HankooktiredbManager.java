/*
 * Local SQLite access for a delivery-scanning workflow, built on the inherited db handle and the
 * ExecSQL/ExecSQLForCursor helpers of DBManager. Scanned barcodes go into BCM_DELIVERY_DETAIL with
 * status '0' or '9'. They are read back as beans or JSON for upload, then moved to '1', '2', '3'
 * or '4', or deleted, according to the result. Only rows still at '0' are moved, so each barcode
 * is settled once. Delivery orders live in TBL_DELIVERY and TBL_DELIVERY_OUT, lookup lists in
 * PDA_DICTIONARY, and named settings in CONFIG, which getConfigByDmz and updateConfigZmdcodeByDmz
 * serve for every key.
 */
package com.telnovan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.bean.FactoryCKXZBean;
import com.telnovan.common.Constants;
import com.telnovan.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库管理类
 */
public class HankooktiredbManager extends DBManager {
	public HankooktiredbManager(Context mContext) {
		super(mContext);
	}

	public HankooktiredbManager() {
		super();
	}

	/**
	 * 添加出库单
	 */
	public void addCKD(ContentValues cv) {
		db.insert("TBL_DELIVERY", null, cv);
	}

	/*
	 * 添加条码
	 */
	public void addBarcode(ContentValues cv) {
		db.insert("BCM_DELIVERY_DETAIL", null, cv);
	}

	/*
	 * 添加条码
	 */
	public void addBarcode_Lx(ContentValues cv) {
		db.insert("IND_LX_UPDATE", null, cv);
	}

	/*
	 * 添加出库单下载数据
	 */
	public void addCKDXZ(ContentValues cv) {
		db.insert("TBL_DELIVERY_OUT", null, cv);
	}

	/**
	 * 扫码绑定物料
	 */
	public void addDatatoBcmDetail(String barcode, String matrn, String delivery, String kunnr, String bc_fg, String status,
			String submit_type, String submit_time, String msg,String inputtype) {
		// An empty or null barcode is ignored, so no blank row is stored.
		if (TextUtils.isEmpty(barcode)) {
			return;
		}
		// A row with the same barcode, material, delivery and customer means the scan is already
		// recorded, so the method returns without inserting; the cursor is closed on both paths.
		String sql = "select * from BCM_DELIVERY_DETAIL t  where t.BARCODE =? and t.MATRN=? and t.DELIVERY =? and t.KUNNR=?";

		Cursor c = db.rawQuery(sql, new String[] { barcode, String.valueOf(matrn), String.valueOf(delivery), String.valueOf(kunnr) });
		if (c.getCount() > 0) {
			c.close();
			return;
		}
		c.close();

		ContentValues values = new ContentValues();
		// Line breaks and surrounding spaces from the scanner are removed before storing.
		values.put("BARCODE", barcode.replaceAll("\n", "").replaceAll("\r", "").trim());
		values.put("MATRN", matrn);
		values.put("DELIVERY", delivery);
		values.put("KUNNR", kunnr);
		values.put("BC_FG", bc_fg);
		values.put("STATUS", status);
		// Creation time is stored as 14 digits, year first down to seconds, so text order follows
		// time order for the age-based cleanup.
		values.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
		values.put("SUBMIT_TYPE", submit_type);
		values.put("SUBMIT_TIME", submit_time);
		values.put("MSG", msg);
		values.put("INPUTTYPE",inputtype);
		db.insert("BCM_DELIVERY_DETAIL", null, values);
	}

	/**
	 * 上传成功，更新本地数据库
	 */
	public void updataOksStatus(String time, String barcodes) {
		// The limit -1 keeps trailing empty entries, so the placeholder count always equals the
		// entries given; for example "A,B" gives "in(?,?)" bound to [time, A, B].
		String[] codes = barcodes.split(",", -1);
		// The status='0' guard leaves rows already settled by an earlier call untouched.
		execBoundSQL("update BCM_DELIVERY_DETAIL  set status='1',submit_type='2',submit_time=? where  barcode in("
				+ placeholders(codes.length) + ") and status='0' ", prependArg(time, codes));
	}

	/**
	 * Runs one bound statement and reports success; any SQL error is printed and turned into
	 * false, and the void callers drop that result.
	 */
	private boolean execBoundSQL(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds count comma-separated "?" marks, e.g. 3 gives "?,?,?", and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Puts the SET value first so it lines up with the first "?" in the statement, followed by the
	 * barcodes for the in(...) list.
	 */
	private static Object[] prependArg(Object first, String[] rest) {
		Object[] args = new Object[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}

	/**
	 * 上传失败，更新本地数据库
	 */
	public void updataErrsStatus(String errTime, String barcodes) {
		// Same shape as updataOksStatus; only the final status differs ('3').
		String[] codes = barcodes.split(",", -1);
		execBoundSQL("update BCM_DELIVERY_DETAIL  set status='3',submit_type='2',submit_time=? where  barcode in("
				+ placeholders(codes.length) + ") and status='0'  ", prependArg(errTime, codes));
	}

	/**
	 * 提交失败，更新本地表为重复数据
	 */
	public void updataRepeatStatus(String time, String barcodes) {
		String[] codes = barcodes.split(",", -1);
		execBoundSQL("update BCM_DELIVERY_DETAIL  set status='2',submit_type='2',submit_time=? where  barcode in("
				+ placeholders(codes.length) + ") and status='0'  ", prependArg(time, codes));
	}

	/**
	 * 提交失败，更新本地表为不良数据
	 */
	public void updataBadsStatus(String errTime, String barcodes) {
		String[] codes = barcodes.split(",", -1);
		execBoundSQL("update BCM_DELIVERY_DETAIL  set status='4',submit_type='2',submit_time=? where  barcode in("
				+ placeholders(codes.length) + ") and status='0'  ", prependArg(errTime, codes));
	}

	/**
	 * 删除仅插入状态的数据
	 */
	public void updataOnlyInsertsStatus(String time, String barcodes) {
		String[] codes = barcodes.split(",", -1);
		// Removes only status '9' rows for the given barcodes; the barcode array alone supplies
		// the bindings.
		execBoundSQL("delete from BCM_DELIVERY_DETAIL  where  barcode in(" + placeholders(codes.length) + ") and status='9'  ", codes);
	}

	/**
	 * 将出库单实发数量校正
	 */
	public void updataSJSL(String delivery, String matrn, String sj_num) {
		// Overwrites ACTUAL_QUANTITY on the downloaded order line matched by delivery and
		// material.
		execBoundSQL("update TBL_DELIVERY_OUT  set  ACTUAL_QUANTITY=? where DELIVERY=? and  MATRN=?",
				new Object[] { sj_num, delivery, matrn });
	}

	/**
	 * 取消提交
	 */
	public void cancleWtj(String time, String barcodes) {
		// Moves pending rows ('0' or '9') to '-1', which takes them out of every pending query in
		// this class.
		ExecSQL("update BCM_DELIVERY_DETAIL  set status='-1' where  barcode in(" + barcodes + ") and (status='0' or status='9')");
	}

	/**
	 * 出库单实发数量更新
	 */
	public void updateDeliveryAq(int carAQ, String time, String delivery, String matnr) {
		// The integer quantity is written into the SQL text directly; as an int it can only form a
		// number, while the time and keys are bound.
		execBoundSQL("update TBL_DELIVERY set ACTUAL_QUANTITY=" + carAQ + ",UPDATE_TIME=? where DELIVERY=? and  MATRN=?",
				new Object[] { time, delivery, matnr });
	}

	/**
	 * 出库单申请数量更新
	 */
	public void updateDeliveryRq(int carAQ, String time, String delivery, String matnr) {
		execBoundSQL("update TBL_DELIVERY set REQUEST_QUANTITY=" + carAQ + ",UPDATE_TIME=? where DELIVERY=? and  MATRN=?",
				new Object[] { time, delivery, matnr });
	}

	/**
	 * 查询表格是否存在数据
	 */
	public int getCKDCount(String ckdcode, String productcode) {
		// count(*) always yields one row, so the result is the number of TBL_DELIVERY rows for the
		// delivery/material pair, or 0 if there are none.
		Cursor c = db.rawQuery("select count(*)  cou  from TBL_DELIVERY t  where t.DELIVERY=? and t.MATRN=?",
				new String[] { String.valueOf(ckdcode), String.valueOf(productcode) });
		int count = 0;
		if (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("cou"));
		}
		c.close();
		return count;
	}

	/**
	 * 查询未提交的数据
	 */
	public ArrayList<FactoryCKBean> queryWtjData(String delivery, String code) {
		String sql = "";
		String[] args;
		// An empty material code widens the search to every pending row of the delivery.
		if (TextUtils.isEmpty(code)) {
			sql = "select * from BCM_DELIVERY_DETAIL t where t.DELIVERY=? and (t.STATUS='0' or t.status='9') ";
			args = new String[] { String.valueOf(delivery) };
		} else {
			sql = "select * from BCM_DELIVERY_DETAIL t where t.DELIVERY=? and t.MATRN=? and (t.STATUS='0' or t.status='9')";
			args = new String[] { String.valueOf(delivery), code };
		}
		ArrayList<FactoryCKBean> data = new ArrayList<FactoryCKBean>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			FactoryCKBean fcKBean = new FactoryCKBean();
			String barcode = c.getString(c.getColumnIndex("BARCODE"));
			String matnr = c.getString(c.getColumnIndex("MATRN"));
			String delivery2 = c.getString(c.getColumnIndex("DELIVERY"));
			String kunnr = c.getString(c.getColumnIndex("KUNNR"));
			String bc_fg = c.getString(c.getColumnIndex("BC_FG"));
			String status = c.getString(c.getColumnIndex("STATUS"));
			String createtime = c.getString(c.getColumnIndex("CREATE_TIME"));
			String submit_type = c.getString(c.getColumnIndex("SUBMIT_TYPE"));
			String msg = c.getString(c.getColumnIndex("MSG"));
			fcKBean.setBarcode(barcode);
			fcKBean.setGgcode(matnr);
			fcKBean.setCkdcode(delivery2);
			fcKBean.setKunnr(kunnr);
			fcKBean.setBc_fg(bc_fg);
			fcKBean.setStatus(status);
			fcKBean.setCreate_time(createtime);
			fcKBean.setSubmit_type(submit_type);
			fcKBean.setMsg(msg);
			data.add(fcKBean);
		}

		c.close();
		return data;
	}

	/**
	 * 获取单据类型列表
	 */
	public Map<String, String> queryCkd_type() {
		Map<String, String> map = new HashMap<String, String>();
		// Maps each dictionary NAME to its CODE for the order-type group; a repeated NAME keeps
		// the last CODE read.
		Cursor c = this.ExecSQLForCursor("select * from PDA_DICTIONARY where code_type='订单类型'");
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("NAME"));
			Log.e("aaa", name);
			map.put(name, c.getString(c.getColumnIndex("CODE")));
		}
		c.close();
		return map;
	}

	/**
	 * 获取专卖店编码
	 */
	public Map<String, String> queryZmd_type() {
		Map<String, String> map = new HashMap<String, String>();

		String sql = "select * from PDA_DICTIONARY where code_type='专卖店类别'";
		Cursor c = this.ExecSQLForCursor(sql);
		while (c.moveToNext()) {
			map.put(c.getString(c.getColumnIndex("NAME")), c.getString(c.getColumnIndex("CODE")));
		}
		c.close();
		return map;
	}

	/**
	 * 获取专卖店名字
	 */
	public Map<String, Map> queryZmd_name() {
		// In LIKE, '_' matches one character and '%' any run, so this takes every code type with
		// at least one character after the prefix; ordering keeps the rows of one type together,
		// which the grouping below needs.
		String sql = "select * from PDA_DICTIONARY where code_type like '专卖店_%' order by code_type";
		Map<String, Map> map = new HashMap<String, Map>();
		
		Cursor c = this.ExecSQLForCursor(sql);
		String lastCode=null;
		Map<String, String> subMap = null;
		while (c.moveToNext()) {
			String codetype = c.getString(c.getColumnIndex("CODE_TYPE"));
			// A new inner map starts whenever the type changes; because map.put replaces, a type
			// split across the result would lose its earlier names. Example: rows
			// (T1,n1,c1),(T1,n2,c2),(T2,n3,c3) give {T1:{n1:c1,n2:c2}, T2:{n3:c3}}.
			if(lastCode==null||!lastCode.equalsIgnoreCase(codetype)){
				subMap = new HashMap<String, String>();
				map.put(codetype, subMap);	
				lastCode=codetype;
			}
			subMap.put(c.getString(c.getColumnIndex("NAME")), c.getString(c.getColumnIndex("CODE")));
		}
		c.close();
		return map;
	}

	/**
	 * 获取专卖店名字
	 */
	public Map<String, Map> queryZmd_name(String code_type) {
		String sql = "select * from PDA_DICTIONARY where code_type like ? order by code_type";
		Map<String, Map> map = new HashMap<String, Map>();
		
		// The '_' after the prefix is still a one-character wildcard here, and any wildcard inside
		// code_type is applied too.
		Cursor c = db.rawQuery(sql, new String[] { "专卖店_" + code_type });
		String lastCode=null;
		Map<String, String> subMap = null;
		while (c.moveToNext()) {
			String codetype = c.getString(c.getColumnIndex("CODE_TYPE"));
			if(lastCode==null||!lastCode.equalsIgnoreCase(codetype)){
				subMap = new HashMap<String, String>();
				map.put(codetype, subMap);	
				lastCode=codetype;
			}
			subMap.put(c.getString(c.getColumnIndex("NAME")), c.getString(c.getColumnIndex("CODE")));
		}
		c.close();
		return map;
	}
	
	/**
	 * 查询出库单序列
	 */
	public int queryCKDXZDate(String date) {
		String sql = "select * from TBL_DELIVERY_OUT where DELIVERY_DATE=?";
		Map<String, String> mapck = new HashMap<String, String>();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(date) });
		while (c.moveToNext()) {
			String gettime = c.getString(c.getColumnIndex("DELIVERY_DATE"));
			if (!TextUtils.isEmpty(gettime)) {
				mapck.put("date", gettime);
			}
		}
		// Every match writes the same "date" key, so the result is 1 when at least one row has a
		// non-empty DELIVERY_DATE and 0 otherwise, not a row count.
		int index = mapck.size();
		c.close();

		return index;
	}

	/**
	 * 查询所有出库单
	 */
	public List<FactoryCKXZBean> queryCkd_all(String date) {
		// distinct over delivery and date yields one bean per order; only the delivery (third) and
		// date (tenth) constructor arguments are filled, and the rest are empty strings.
		String sql = "select distinct delivery,delivery_date  from TBL_DELIVERY_OUT where DELIVERY_DATE=? order by delivery";
		FactoryCKXZBean ckd;
		List<FactoryCKXZBean> ckdxzlist = new ArrayList<FactoryCKXZBean>();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(date) });
		while (c.moveToNext()) {
			ckd = new FactoryCKXZBean();
			ckdxzlist.add(new FactoryCKXZBean("", "", c.getString(c.getColumnIndex("DELIVERY")), "", "", "", "", "", "",
					c.getString(c.getColumnIndex("DELIVERY_DATE")), "", "", "", "", "", "", "", "", "", ""));
		}
		c.close();
		return ckdxzlist;
	}

	/**
	 * 查询出库单
	 */
	public List<FactoryCKXZBean> queryCkd(String POstring) {
		String sql = "select distinct delivery,delivery_date from TBL_DELIVERY_OUT where DELIVERY=?";
		FactoryCKXZBean ckd;
		List<FactoryCKXZBean> ckdxzlist = new ArrayList<FactoryCKXZBean>();
		ckdxzlist.clear();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(POstring) });
		while (c.moveToNext()) {
			ckd = new FactoryCKXZBean();
			ckdxzlist.add(new FactoryCKXZBean("", "", c.getString(c.getColumnIndex("DELIVERY")), "", "", "", "", "", "",
					c.getString(c.getColumnIndex("DELIVERY_DATE")), "", "", "", "", "", "", "", "", "", ""));
		}
		c.close();
		return ckdxzlist;
	}

	/**
	 * 查询出库单
	 */
	public List<FactoryCKXZBean> queryCkd_Guige(String ckdcode) {
		String sql = "select * from TBL_DELIVERY_OUT where DELIVERY=?";
		FactoryCKXZBean ckd;
		List<FactoryCKXZBean> ckdxzlist = new ArrayList<FactoryCKXZBean>();
		ckdxzlist.clear();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(ckdcode) });
		while (c.moveToNext()) {
			ckd = new FactoryCKXZBean();
			// Full row mapping whose argument order follows the constructor: JID, departure code,
			// delivery, customer name, customer, material, description, requested, actual, date,
			// status, SMS fields, SAP status, create time, flag, check, document number, order
			// type and THQTY.
			ckdxzlist.add(new FactoryCKXZBean(c.getString(c.getColumnIndex("JID")), c.getString(c.getColumnIndex("DEPARTURE_CODE")), c
					.getString(c.getColumnIndex("DELIVERY")), c.getString(c.getColumnIndex("CUSTNAME")), c.getString(c.getColumnIndex("KUNNR")), c
					.getString(c.getColumnIndex("MATRN")), c.getString(c.getColumnIndex("DESCR")),
					c.getString(c.getColumnIndex("REQUESET_QUANTITY")), c.getString(c.getColumnIndex("ACTUAL_QUANTITY")), c.getString(c
							.getColumnIndex("DELIVERY_DATE")), c.getString(c.getColumnIndex("STATUS")), c.getString(c.getColumnIndex("SMS")),
					c.getString(c.getColumnIndex("SMS_STATUS")), c.getString(c.getColumnIndex("SAPUP_STATUS")),
					c.getString(c.getColumnIndex("CREATE_TIME")), c.getString(c.getColumnIndex("STAT_FLAG")),
					c.getString(c.getColumnIndex("CHK")), c.getString(c.getColumnIndex("MBLNR")),
					c.getString(c.getColumnIndex("ORDER_TYPE")), c.getString(c.getColumnIndex("THQTY"))
					));
		}
		c.close();
		return ckdxzlist;
	}

	/**
	 * 根据订单类型来查询数据
	 */
	public List<FactoryCKXZBean> queryCkd_type(String date, String order_type) {
		// Same one-bean-per-order shape as queryCkd_all, narrowed by order type.
		String sql = "select distinct delivery,delivery_date from TBL_DELIVERY_OUT t where t.DELIVERY_DATE=? and t.ORDER_TYPE=? order by delivery";
		FactoryCKXZBean ckd;
		List<FactoryCKXZBean> ckdxzlist = new ArrayList<FactoryCKXZBean>();
		ckdxzlist.clear();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(date), String.valueOf(order_type) });
		while (c.moveToNext()) {
			ckd = new FactoryCKXZBean();
			ckdxzlist.add(new FactoryCKXZBean("", "", c.getString(c.getColumnIndex("DELIVERY")), "", "", "", "", "", "",
					c.getString(c.getColumnIndex("DELIVERY_DATE")), "", "", "", "", "", "", "", "", "", ""));
		}
		c.close();
		return ckdxzlist;
	}

	/**
	 * 查询IP地址
	 */
	public String getConfigIP() {
		String conf_IP= getConfigByDmz("IP");
		return conf_IP;
	}

	/**
	 * 查询并匹配处理上限
	 */
	public int getConfigMaxSubmitNum(){
		// Falls back to Constants.MaxSubmitNum when PLTJ_NUM is not configured; a stored value
		// that is not an integer makes parseInt throw NumberFormatException.
		int max = Constants.MaxSubmitNum;
		String maxsubnum = getConfigByDmz("PLTJ_NUM");
		if(maxsubnum!=null)
			max = Integer.parseInt(maxsubnum);
		return max;
	}
	
	/**
	 * 查询config表中的dmmc
	 */
	public String getConfigByDmz(String dmz) {
		// Returns DMMC of the first matching row, or null when the key is absent, which callers
		// treat as not set.
		Cursor cursor = db.rawQuery("select * from CONFIG con WHERE con.DMZ=?", new String[] { String.valueOf(dmz) });
		String ip = null;
		if (null != cursor) {
			if (cursor.moveToNext()) {
				ip = cursor.getString(cursor.getColumnIndex("DMMC"));
			}
			cursor.close();
		}

		return ip;
	}

	/**
	 * 根据代码值更新配置
	 */
	public boolean updateConfigZmdcodeByDmz(String dmz, String dmmc) {
		// Generic setter for any CONFIG key; it only changes an existing row, so a missing key
		// stays missing while the call still returns true.
		String sql = "update CONFIG set dmmc=? where dmz=?";
		return execBoundSQL(sql, new Object[] { dmmc, dmz });
	}

	/**
	 * 查询数据库版本
	 */
	public String getConfigDbVersion() {
		String conf_DbVersion = getConfigByDmz("DB_VERSION");
		return conf_DbVersion;
	}

	/**
	 * 查询专卖店编码
	 */
	public String getConfigZmdcode() {
		String conf_zmd = getConfigByDmz("ZMDCODE");
		return conf_zmd;
	}

	/**
	 * 更新专卖店编码
	 */
	public boolean updateConfigZmdcode(String zmdcode) {
		return updateConfigZmdcodeByDmz("ZMDCODE",zmdcode);
	}

	/**
	 * 更新数据库版本
	 */
	public boolean updateConfigDbVersion(String dbversion) {
		return updateConfigZmdcodeByDmz("DB_VERSION",dbversion);
	}

	/**
	 * 更新批量提交上限
	 */
	public boolean updateConfigPltjNum(String pltjNum) {
		return updateConfigZmdcodeByDmz("PLTJ_NUM",pltjNum);
	}
	
	/**
	 * 更新IP地址
	 */
	public boolean updateConfigIP(String ip) {
		return updateConfigZmdcodeByDmz("IP",ip);
	}

	/**
	 * 删除专卖店编码
	 */
	public boolean deleteDictionaryZmdCode() {
		// The prefix pattern also covers the '专卖店类别' type read by queryZmd_type, so both the store
		// categories and the store names are removed.
		return ExecSQL("delete from PDA_DICTIONARY where code_type like '专卖店%'");
	}

	/**
	 * 删除编码
	 */
	public boolean deleteDictionaryAllCode(String code_type_p) {
		// Matches CODE_TYPE_P, the column that addDictionaryCode fills from code_type_jid.
		String sql = "delete from PDA_DICTIONARY where code_type_p in ('"+code_type_p+"')";
		return ExecSQL(sql);
	}

	/**
	 * 删除出库单
	 */
	public void deleteCKDXZAllDate(String date) {
		ExecSQL("delete from TBL_DELIVERY_OUT where DELIVERY_DATE in ('" + date + "')");

	}

	/**
	 * 添加字典数据
	 */
	public void addDictionaryCode(String code_type, String code_type_jid, String code, String name,String px) {
		ContentValues cv = new ContentValues();
		cv.put("CODE_TYPE", code_type);
		cv.put("CODE_TYPE_P", code_type_jid);
		cv.put("CODE", code);
		cv.put("NAME", name);
		cv.put("PX", px);
		db.insert("PDA_DICTIONARY", null, cv);
	}

	/**
	 * 修改数据库
	 */
	public boolean alertConfig() {
		// Script that rebuilds CONFIG through a temporary copy, so that DMZ becomes a primary key
		// that replaces on conflict and MODTIME gets a default timestamp, then stamps DB_VERSION
		// with Constants.dbversion inside the same transaction.
		String sql = "BEGIN TRANSACTION;" + "CREATE TEMPORARY TABLE CONFIG_backup" + "(DMZ,"
				+ "DMMC," + "DMMS);" + "INSERT INTO CONFIG_backup " + "SELECT " + "dinstinct "
				+ "DMZ," + "DMMC," + "DMMS FROM CONFIG;" + "DROP TABLE CONFIG;"
				+ "CREATE TABLE CONFIG ("
				+ "DMZ TEXT, " + "DMMC TEXT, " + "DMMS TEXT," + "MODTIME TEXT DEFAULT(strftime('%Y-%m-%d %H:%M:%S','now', 'localtime')), "
				+ "CONSTRAINT [] PRIMARY KEY (DMZ) ON CONFLICT REPLACE"
				+ ");"
				+ "CREATE INDEX IDX_DMZ ON CONFIG(DMZ);"
				+ "INSERT INTO CONFIG "
				+ "SELECT "
				+ "DMZ,"
				+ "DMMC,"
				+ "DMMS FROM CONFIG_backup;"
				+ "DROP TABLE CONFIG_backup;"
				+ "update CONFIG set dmmc='" + Constants.dbversion + "' where dmz='DB_VERSION';"
				+ "COMMIT;";
		return ExecSQL(sql);
	}
	
		/**
		 * 添加表
		 */
		public boolean createTableDeliveryOut() {
			String sql = "   CREATE TABLE [TBL_DELIVERY_OUT]("
			        +"    [JID] CHAR(9) NOT NULL, "
			        +"    [DEPARTURE_CODE] CHAR(300), "
			        +"    [DELIVERY] CHAR(10), "
			        +"    [CUSTNAME] CHAR(765), "
			        +"    [KUNNR] CHAR(30) NOT NULL, "
			        +"    [MATRN] CHAR(54), "
			        +"    [DESCR] CHAR(300), "
			        +"    [PATTERN] CHAR(30), "
			        +"    [REQUESET_QUANTITY] CHAR(8) NOT NULL, "
			        +"    [ACTUAL_QUANTITY] CHAR(8) NOT NULL, "
			        +"    [DELIVERY_DATE] CHAR(14), "
			        +"    [STATUS] CHAR(3), "
			        +"    [SMS] CHAR(3), "
			        +"    [SMS_STATUS] CHAR(3), "
			        +"    [MOBILEPHONE] CHAR(33), "
			        +"    [SAPUP_STATUS] CHAR(3), "
			        +"    [SAPUP_DATE] CHAR(14), "
			        +"    [CREATE_TIME] CHAR(14), "
			        +"    [STAT_FLAG] CHAR(3), "
			        +"    [TYPE_FLAG] CHAR(3), "
			        +"    [CHK] CHAR(3), "
			        +"    [MBLNR] CHAR(30), "
			        +"    [UPDATE_USER] CHAR(10), "
			        +"    [UPDATE_TIME] CHAR(14), "
			        +"    [ORDER_TYPE] CHAR(30), "
			        +"    [THQTY] CHAR(8), "
			        +"    [DEL_FG] CHAR(3)"
			        +");";
			ExecSQL(sql);
			// The DB_VERSION stamp is written whatever the CREATE returned, and its result is what
			// the method reports.
			return ExecSQL(" update CONFIG set dmmc='" + Constants.dbversion + "' where dmz='DB_VERSION';");
		}

	public void addCONFIG(String dmz, String dmmc,
			String dmms) {
		ContentValues cv = new ContentValues();
		cv.put("DMZ", dmz);
		cv.put("DMMC", dmmc);
		cv.put("DMMS", dmms);
		db.insert("CONFIG", null, cv);
	}

	public void replaceCONFIG(String dmz, String dmmc,
			String dmms) {
		ContentValues cv = new ContentValues();
		cv.put("DMZ", dmz);
		cv.put("DMMC", dmmc);
		cv.put("DMMS", dmms);
		// replace inserts the row after first removing any row it conflicts with on a unique key,
		// so the key ends up holding these values.
		db.replace("CONFIG", null, cv);
	}
	
	
	/**
	 * 查询未提交的数据
	 */
	public JSONArray queryWtjDatas(String delivery, String matrn) {
		String sql = "";
		String[] args = null;
		// Both keys given selects by order and material; otherwise the first 100 pending rows
		// across all orders are returned.
		if(delivery!=null && matrn!=null) {
			sql = "select * from BCM_DELIVERY_DETAIL t where t.DELIVERY=? and t.MATRN=? and (t.STATUS='0'  or t.status='9') ";
			args = new String[] { delivery, matrn };
		}
		else {
			sql = "select * from BCM_DELIVERY_DETAIL t where t.STATUS = '0' or t.status='9' limit 100";
		}
		
		// Applied after the first choice, so a given delivery with a null or empty material
		// overrides it; e.g. ("D1", "") ends up as the delivery-only query bound to D1.
		if(delivery!=null && TextUtils.isEmpty(matrn)) {
			sql = "select * from BCM_DELIVERY_DETAIL t where t.DELIVERY=? and (t.STATUS='0'  or t.status='9') ";
			args = new String[] { delivery };
		}
		
		JSONArray jsonArray = new JSONArray();
		// args stays null for the unfiltered query, which has no placeholders.
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				JSONObject jsonOk = new JSONObject();
				jsonOk.put("barcode", c.getString(c.getColumnIndex("BARCODE")));
				jsonOk.put("matrn", c.getString(c.getColumnIndex("MATRN")));
				jsonOk.put("delivery", c.getString(c.getColumnIndex("DELIVERY")));
				jsonOk.put("kunnr", c.getString(c.getColumnIndex("KUNNR")));
				jsonOk.put("bc_fg", c.getString(c.getColumnIndex("BC_FG")));
				jsonOk.put("create_time", c.getString(c.getColumnIndex("CREATE_TIME")));
				jsonOk.put("inputtype", c.getString(c.getColumnIndex("INPUTTYPE")));
				jsonOk.put("status", c.getString(c.getColumnIndex("STATUS")));

				jsonArray.put(jsonOk);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		c.close();
		return jsonArray;
	}

	/**
	 * 删除本地数据库的旧数据
	 */
	public boolean clearDbData() {
		String s1 = Tools.getTimeByNum(-10);
		// 清空十天前的数据缓存
		String sql1 = "delete from BCM_DELIVERY_DETAIL where create_time<='" + s1 + "' and status<>'0'";
		String sql2 = "delete from TBL_DELIVERY where create_time<='" + Tools.getTimeByNum(-10) + "'";
		// && short-circuits, so TBL_DELIVERY is cleaned only after the detail delete succeeds, and
		// false is returned if either one fails.
		if(ExecSQL(sql1) && ExecSQL(sql2)) {
			return true;
		} 
		return false;
		
	}


}
