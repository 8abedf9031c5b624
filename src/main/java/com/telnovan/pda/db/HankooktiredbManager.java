/*
 * Data access for scanned barcodes in BCM_DELIVERY_DETAIL, delivery lines in TBL_DELIVERY, code
 * lists in PDA_DICTIONARY and key/value settings in CONFIG, all through the inherited db handle.
 * Scans are inserted with a caller-chosen status. Rows with STATUS '0' are read back as pending by
 * queryWtjData and queryWtjDatas. After a submit, the updata*Status methods move the listed
 * barcodes out of '0'. Settings are keyed by DMZ with the value in DMMC. SQL is built by string
 * concatenation and run through the base class's ExecSQL and ExecSQLForCursor.
 */
package com.telnovan.pda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.entity.Factory_ck_barinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktiredbManager extends DBManager {

	public HankooktiredbManager(Context cxt) {
		super(cxt);
	}
	public HankooktiredbManager() {
		super();
	}

	public void addCKD(ContentValues cv){
		db.insert("TBL_DELIVERY", null, cv);
	}
	public void addBarcode(ContentValues cv){

		db.insert("BCM_DELIVERY_DETAIL", null, cv);

	}

	public void addDatatoBcmDetail(String BARCODE,String MATRN,String DELIVERY,String KUNNR,String BC_FG,String STATUS,String SUBMIT_TYPE,String SUBMIT_TIME,String MSG,String INPUTTYPE){
		// Null or empty barcodes insert nothing.
		if(BARCODE==null||"".equals(BARCODE)){
			//扫描二维码为空,直接返回不操作
			return;
		}

		ContentValues cv = new ContentValues();
		// Line breaks are stripped and the result trimmed, e.g. " AB12\r\n" becomes "AB12".
		cv.put("BARCODE", BARCODE.replaceAll("\n","").trim().replaceAll("\r","").trim());
		cv.put("MATRN", MATRN);
		cv.put("DELIVERY",DELIVERY);
		cv.put("KUNNR",KUNNR);
		cv.put("BC_FG", BC_FG);
		cv.put("STATUS", STATUS);
		// CREATE_TIME is stamped with the current time as yyyyMMddHHmmss, the format clearDbData
		// compares against.
		cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
		cv.put("SUBMIT_TYPE",SUBMIT_TYPE);
		cv.put("SUBMIT_TIME",SUBMIT_TIME);
		cv.put("MSG",MSG);
		cv.put("INPUTTYPE",INPUTTYPE);
		db.insert("BCM_DELIVERY_DETAIL", null, cv);
	}

	//将提交状态更新为已提交
	public void updataOksStatus(String pdtime,String oks){
		// oks is a comma list. replaceAll turns "A,B" into "A','B", so the clause reads
		// IN('A','B'). Only rows still '0' change, so barcodes already settled keep their status.
		String sql="update BCM_DELIVERY_DETAIL  set status='1',submit_type='2',submit_time='"+pdtime+"' where  barcode in('"+oks.replaceAll(",", "','")+"') and status='0'  ";
		ExecSQL(sql);
	}

	//将错误状态更新为提交错误
	public void updataErrsStatus(String pdtime,String errs){
		// Same form as updataOksStatus, with status '3'.
		String sql="update BCM_DELIVERY_DETAIL  set status='3',submit_type='2',submit_time='"+pdtime+"' where  barcode in('"+errs.replaceAll(",", "','")+"') and status='0'  ";
		ExecSQL(sql);
	}

	//将重复状态更新为重复提交
	public void updataRepeatStatus(String pdtime,String repeat){
		// Same form, with status '2'.
		String sql="update BCM_DELIVERY_DETAIL  set status='2',submit_type='2',submit_time='"+pdtime+"' where  barcode in('"+repeat.replaceAll(",", "','")+"') and status='0'  ";
		ExecSQL(sql);
	}
	
	//将多物料状态更新为多物料提交
	public void updataBadsStatus(String pdtime,String bads){
		// Same form, with status '4'.
		String sql="update BCM_DELIVERY_DETAIL  set status='4',submit_type='2',submit_time='"+pdtime+"' where  barcode in('"+bads.replaceAll(",", "','")+"') and status='0'  ";
		ExecSQL(sql);
	}

	//将发送失败的数据状态更新为作废状态
	public void cancleWtj(String pdtime,String errs){
		// errs is inserted unchanged, so the caller must pass already quoted values such as
		// 'A','B'. Only STATUS changes here; the submit columns stay as they are.
		String sql="update BCM_DELIVERY_DETAIL  set status='-1' where  barcode in("+errs+") and status='0'  ";
		ExecSQL(sql);
	}

	//更新检验单中实际检查的产品数量
	public void updateDeliveryAq(int aq,String time,String ckdh,String ggcode){
		// Sets the quantity on every TBL_DELIVERY row matching the DELIVERY and MATRN pair.
		String sql="update  TBL_DELIVERY set ACTUAL_QUANTITY="+aq+",UPDATE_TIME='"+time+"' where DELIVERY='"+ckdh+"'  and  MATRN='"+ggcode+"'";
		ExecSQL(sql);
	}

	public void updateDeliveryRq(int aq,String time,String ckdh,String ggcode){
		String sql="update  TBL_DELIVERY set REQUEST_QUANTITY="+aq+",UPDATE_TIME='"+time+"' where DELIVERY='"+ckdh+"'  and  MATRN='"+ggcode+"'";
		ExecSQL(sql);
	}
	/**
	 * Returns 0 when no line matches the pair.
	 */
	public int getCKDCount(String ckdh,String ggcode){
		String sql="select count(*)  cou  from TBL_DELIVERY t  where t.DELIVERY='"+ckdh+"' and t.MATRN='"+ggcode+"'";

		Cursor c=this.ExecSQLForCursor(sql);
		int retcou=0;
		if(c.moveToNext()){
			Map<String,String> map=new HashMap<>();
			retcou=c.getInt(c.getColumnIndex("cou"));
		}
		c.close();
		return retcou;
	}
	public ArrayList<Factory_ck_barinfo> queryWtjData(String ckdh,String ggcode){
		String sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY='"+ckdh+"' and t.MATRN='"+ggcode+"' and t.STATUS='0'";
		// A null or empty ggcode drops the MATRN filter, returning all pending rows of the
		// delivery.
		if(ggcode==null||"".equals(ggcode)){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY='"+ckdh+"' and t.STATUS='0'";
		}
		ArrayList<Factory_ck_barinfo> list=new ArrayList<Factory_ck_barinfo>();
		Cursor c=this.ExecSQLForCursor(sql);
		while(c.moveToNext()){
			Factory_ck_barinfo barinfo=new Factory_ck_barinfo();
			barinfo.setBarcode(c.getString(c.getColumnIndex("BARCODE")));
			barinfo.setGgcode(c.getString(c.getColumnIndex("MATRN")));
			barinfo.setCkdh(c.getString(c.getColumnIndex("DELIVERY")));
			barinfo.setTarcode(c.getString(c.getColumnIndex("KUNNR")));
			barinfo.setBc_fg(c.getString(c.getColumnIndex("BC_FG")));
			barinfo.setStatus(c.getString(c.getColumnIndex("STATUS")));
			barinfo.setCreate_time(c.getString(c.getColumnIndex("CREATE_TIME")));
			barinfo.setSubmit_type(c.getString(c.getColumnIndex("SUBMIT_TYPE")));
			barinfo.setMsg(c.getString(c.getColumnIndex("MSG")));
			list.add(barinfo);
		}
		c.close();
		return list;
	}
	/**
	 * Maps NAME to CODE. For duplicate names, the code from the last row read wins.
	 */
	public Map<String,String> queryCkd_type(){
		String sql="select * from PDA_DICTIONARY where code_type='订单类型'";
		Map<String,String> map=new HashMap<>();
		Cursor c=this.ExecSQLForCursor(sql);
		while(c.moveToNext()){
			String name=c.getString(c.getColumnIndex("NAME"));
			String code=c.getString(c.getColumnIndex("CODE"));
			map.put(name, code);
		}
		c.close();
		return map;
	}
	public Map<String,String> queryZmd_type(){
		String sql="select * from PDA_DICTIONARY where code_type='专卖店类别'";
		Map<String,String> map=new HashMap<>();
		Cursor c=this.ExecSQLForCursor(sql);
		while(c.moveToNext()){
			String name=c.getString(c.getColumnIndex("NAME"));
			String code=c.getString(c.getColumnIndex("CODE"));
			map.put(name, code);
		}
		c.close();
		return map;
	}
	public Map<String,Map> queryZmd_name(){
		// In LIKE, '_' matches any single character and '%' any run, so only code types longer
		// than the fixed prefix match. Ordering by code_type keeps equal types adjacent, so an
		// inner map is started only when the type changes. Unordered rows would replace an earlier
		// map of the same type.
		String sql="select * from PDA_DICTIONARY where code_type like '专卖店_%' order by code_type";
		Map<String,Map> map=new HashMap<>();
		Cursor c=this.ExecSQLForCursor(sql);
		String code_type=null;
		Map codeMap=null;
		while(c.moveToNext()){
			String tmp=c.getString(c.getColumnIndex("CODE_TYPE"));
			if(code_type==null||!code_type.equalsIgnoreCase(tmp)){
				codeMap=new HashMap<>();
				map.put(tmp, codeMap);
				code_type=tmp;
			}
			String name=c.getString(c.getColumnIndex("NAME"));
			String code=c.getString(c.getColumnIndex("CODE"));
			codeMap.put(name, code);
		}
		c.close();
		return map;
	}
	
	public Map<String,Map> queryZmd_name(String typecode){
		// typecode follows the one-character wildcard. For example, "01" matches the prefix, any
		// one character, then "01".
		String sql="select * from PDA_DICTIONARY where code_type like '专卖店_"+typecode+"' order by code_type";
		Map<String,Map> map=new HashMap<>();
		Cursor c=this.ExecSQLForCursor(sql);
		String code_type=null;
		Map codeMap=null;
		while(c.moveToNext()){
			String tmp=c.getString(c.getColumnIndex("CODE_TYPE"));
			if(code_type==null||!code_type.equalsIgnoreCase(tmp)){
				codeMap=new HashMap<>();
				map.put(tmp, codeMap);
				code_type=tmp;
			}
			String name=c.getString(c.getColumnIndex("NAME"));
			String code=c.getString(c.getColumnIndex("CODE"));
			codeMap.put(name, code);
		}
		c.close();
		return map;
	}
	public String getConfigIP(){//获取提交服务器地址
		return getConfigByDmz("IP");
	}
	public int getConfigMaxSubmitNum(){//获取配置的提交数量
		// Falls back to Constants.MaxSubmitNum when no PLTJ_NUM row exists. A non-numeric value
		// makes parseInt throw NumberFormatException.
		int num=Constants.MaxSubmitNum;
		String max=getConfigByDmz("PLTJ_NUM");
		if(max!=null){
			num=Integer.parseInt(max);
		}
		return num;
	}
	public String getConfigByDmz(String dmz){//根据代码表的量值查询配置
		String ip=null;
		String sql="select * from CONFIG c WHERE c.DMZ='"+dmz+"'";
		Cursor c=this.ExecSQLForCursor(sql);
		// Returns the first matching row's DMMC, or null when the key is absent.
		if(c.moveToNext()){
			ip=c.getString(c.getColumnIndex("DMMC"));
		}
		c.close();
		return ip;
	}
	public boolean updateConfigZmdcodeByDmz(String dmz,String dmmc){//根据配置表的代码值Dmz,更新dmmc对应的值
		// Updates only an existing key and never inserts one. The result is true whenever no
		// exception occurs, even if no row matched.
		String sql="update CONFIG set dmmc='"+dmmc+"' where dmz='"+dmz+"'";
		Boolean flag=ExecSQL(sql);
		return flag;
	}
	public String getConfigDbVersion(){//查询配置表的接口版本
		return getConfigByDmz("DB_VERSION");
	}
	public String getConfigZmdcode(){//查询配置表的专卖店登陆码
		return getConfigByDmz("ZMDCODE");
	}
	public boolean updateConfigZmdcode(String dmmc){//更新配置表的专卖店登陆码
		return updateConfigZmdcodeByDmz("ZMDCODE",dmmc);
	}
	public boolean updateConfigDbVersion(String dmmc){//更新配置表的接口版本号
		return updateConfigZmdcodeByDmz("DB_VERSION",dmmc);
	}
	public boolean updateConfigPltjNum(String dmmc){//更新配置表的一个批次提交量
		return updateConfigZmdcodeByDmz("PLTJ_NUM",dmmc);
	}
	public boolean updateConfigIP(String dmmc){//更新配置表提交服务器地址
		return updateConfigZmdcodeByDmz("IP",dmmc);
	}

	public boolean deleteDictionaryZmdCode(){//删除专卖店字典信息
		// Deletes every code type starting with the prefix, including the bare prefix that
		// queryZmd_name's pattern skips.
		String sql="delete from PDA_DICTIONARY where code_type like '专卖店%'";
		Boolean flag=ExecSQL(sql);
		return flag;
	}
	public boolean deleteDictionaryAllCode(String types){//删除指定父类型的PDA_DICTIONARY字典信息
		// types is wrapped as one quoted item, so several types must be passed as A','B to become
		// IN('A','B').
		String sql="delete from PDA_DICTIONARY where code_type_p in ('"+types+"')";
		Boolean flag=ExecSQL(sql);
		return flag;
	}
	public void addDictionaryCode(String code_type,String code_type_p,String code,String name,String sort){
		ContentValues cv = new ContentValues();
		cv.put("CODE_TYPE", code_type);
		cv.put("CODE_TYPE_P", code_type_p);
		cv.put("CODE", code);
		cv.put("NAME", name);
		cv.put("PX", sort);
		db.insert("PDA_DICTIONARY", null, cv);
	}

	public JSONArray queryWtjDatas(String delivery,String matrn){
		// With no filters, this returns at most 1000 pending rows. A delivery and matrn filter on
		// both. A delivery with an empty matrn overrides to a delivery-only filter. A null
		// delivery keeps the default.
		String sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.STATUS='0'  limit 1000";
		if(delivery!=null&&matrn!=null){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY='"+delivery+"' and t.MATRN='"+matrn+"' and t.STATUS='0' ";
		}
		if(delivery!=null&&(matrn==null||"".equals(matrn))){
			sql="select  *  from BCM_DELIVERY_DETAIL  t  where t.DELIVERY='"+delivery+"' and t.STATUS='0' ";
		}

		JSONArray jarr=new JSONArray();
		Cursor c=this.ExecSQLForCursor(sql);
		while(c.moveToNext()){
			JSONObject jo=new JSONObject();
			try {
				jo.put("barcode",c.getString(c.getColumnIndex("BARCODE")));
				jo.put("matrn",c.getString(c.getColumnIndex("MATRN")));
				jo.put("delivery",c.getString(c.getColumnIndex("DELIVERY")));
				jo.put("kunnr",c.getString(c.getColumnIndex("KUNNR")));
				jo.put("bc_fg",c.getString(c.getColumnIndex("BC_FG")));
				jo.put("create_time",c.getString(c.getColumnIndex("CREATE_TIME")));
				jo.put("inputtype",c.getString(c.getColumnIndex("INPUTTYPE")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put fails, the partly filled object is still appended.
			jarr.put(jo);
		}
		c.close();
		return jarr;
	}

	/**
	 * The query must alias its columns as groupfield and cou. The result maps each group to its
	 * count as a string.
	 */
	private Map ExecSQLForGroupBy(String sql){

		ArrayList<Map<String, Object>> list=new ArrayList<>();
		Map groupMap=new HashMap<>();
		Cursor c=this.ExecSQLForCursor(sql);
		while(c.moveToNext()){
			groupMap.put(c.getString(c.getColumnIndex("groupfield")),String.valueOf(c.getInt(c.getColumnIndex("cou"))));
		}
		c.close();

		return groupMap;
	}

	public boolean clearDbData(){
		// The cutoff from Tools.getTimeByNum(-10) is compared as text, so it needs the same
		// sortable format as CREATE_TIME. Pending scans with status '0' are kept, while old
		// TBL_DELIVERY rows are deleted regardless of status.
		String sql="delete from BCM_DELIVERY_DETAIL where create_time<='"+ Tools.getTimeByNum(-10)+"' and status<>'0'";
		String sql2="delete from TBL_DELIVERY where create_time<='"+ Tools.getTimeByNum(-10)+"'";
		// Both deletes run even if the first fails. The result is true only when both succeed.
		Boolean flag=ExecSQL(sql);
		Boolean flag2=ExecSQL(sql2);
		return flag && flag2;
	}
}
