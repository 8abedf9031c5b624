/*
 * Lets an operator look up outbound delivery orders, either by date and order type or by a typed
 * order number, then pick an order to load its tire specification lines and open a detail screen
 * for one line. A search from onClickQuery or the mode toggle runs QueryChukudanAsyncTask, whose
 * response goes through factoryChuku into factoryChukudanList. Tapping an order sets the static
 * currentCkdhIndex and runs QueryGuigeAsyncTask, whose response goes through factoryGuige into
 * factoryGuigeList. Both lists are shared by reference with their adapters, so each change must be
 * followed by notifyDataSetChanged on the UI thread. Constants.DEPART_TYPE decides whether the
 * factory or logistics endpoints and type codes are used.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.adapter.FactoryChukuListAdapter;
import com.telnovan.pda.adapter.FactoryGuigeListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_Delivery;
import com.telnovan.pda.entity.Factory_Delivery_Detail;
import com.telnovan.pda.utils.ReadPropertieUtil;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工厂出库Activity
 */
public class FactoryChukuActivity extends BaseActivity 
implements SlidingRelativeLayout.OnTouchActivitySlidingListener{

	/**
	 * Static, so a reassignment in initView for the logistics depart type stays in effect for the
	 * class, not just this instance.
	 */
	private static String LogTag = "工厂出库";//这个不固定
	
	private TextView title_tv = null; //标题
	private TextView tv_departname = null;//标题-仓库名称
	private TextView tv_deviceId = null;//标题-登录名
	private EditText et_chuku_dateStart = null;
	private Button btn_chuku_search = null;
	/**
	 * Handed to the adapters by reference, so both lists are cleared and refilled in place and
	 * never replaced with new list objects.
	 */
	private List<Factory_Delivery> factoryChukudanList = new ArrayList<Factory_Delivery>();
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();
	
	private ListView lv_factory_chukudan;
	private FactoryChukuListAdapter factoryChukuAdapter;
	
	private ListView lv_factory_guige;
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	
	private ImageView iv_back;
	/**
	 * Row of the selected order in factoryChukudanList, or -1 for none. It is static, so every
	 * exit path (back icon, back key, slide-to-finish) and every new search resets it.
	 */
	public static int currentCkdhIndex = -1;
	
	private Spinner ckd_type;
	private ArrayAdapter<String> arryadapter;
	/**
	 * Maps each spinner label to the order type code read from the local database, plus "全部"
	 * mapped to an empty code.
	 */
	private Map<String,String> map ;
	private LinearLayout ll_chaxun_data,ll_chaxun_ckd;//查询界面选择,分别是选择按照日期查询和按照出库单查询
	
	private EditText et_factory_chuku_ckdh;//输入单号查询
	
	private TextView fangdatishi;
	
	/**
	 * Opened as a field and only used in initView; closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	private SlidingRelativeLayout ll_chuku_slidinglayout ;//侧滑布局
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_chuku);
		mVibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		initView();
		initEvent();
		
		
		// Toggles between date search and order-number search. Switching to order mode empties
		// both lists so results from the date search do not stay on screen. Switching back clears
		// the selection and the spec lines, then immediately re-queries for the date in the date
		// field.
		fangdatishi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The visibility of ll_chaxun_data is the only record of the current mode;
				// QueryChukudanAsyncTask and onClickQuery read it to decide what to send.
				if(ll_chaxun_data.getVisibility()==View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					factoryChukudanList.clear();
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
				}else {
					fangdatishi.setText("出库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					currentCkdhIndex = -1;
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
					String datastart = et_chuku_dateStart.getText().toString().trim();
					new QueryChukudanAsyncTask().execute(datastart,"");	
				}
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		ll_chuku_slidinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_chuku_slidinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		title_tv.setText(R.string.chuku);
		et_chuku_dateStart = (EditText) findViewById(R.id.et_factory_chuku_dateStart);
		et_chuku_dateStart.setText(Tools.getCurrentDate());//默认显示当天的日期
		btn_chuku_search = (Button) findViewById(R.id.btn_factory_chuku_search);
		lv_factory_chukudan = (ListView) findViewById(R.id.lv_factory_chukudan);
		lv_factory_guige = (ListView) findViewById(R.id.lv_factory_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceId = (TextView) findViewById(R.id.deviceId);
		iv_back = (ImageView) findViewById(R.id.back);
		ckd_type = (Spinner) findViewById(R.id.ckd_type);
		ll_chaxun_data = (LinearLayout) findViewById(R.id.ll_chaxun_data);
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.ll_chaxun_ckd);
		et_factory_chuku_ckdh = (EditText) findViewById(R.id.et_factory_chuku_ckdh);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		// The header shows destination and device only when both are non-empty; otherwise it keeps
		// the layout's text.
		if(Constants.DESTINATION!=null && !"".equals(Constants.DESTINATION) &&
				Constants.DEVICEID!=null && !"".equals(Constants.DEVICEID)){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceId.setText(Constants.DEVICEID);
		}
		if(Constants.DEPART_TYPE_WL.equalsIgnoreCase(Constants.DEPART_TYPE)){//物流出库
			LogTag = "物流出库";
		}
		ll_chuku_slidinglayout.SetOnTouchActivitySlidingListener(this);
		
		// Spinner labels come from the map's keys in its iteration order, after a leading "全部".
		map = db.queryCkd_type();
		List<String> list = new ArrayList<String>();
		list.add("全部");
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		  while (iter.hasNext()) {
		   Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
		   list.add(entry.getKey());
		  }
		 // Added only after the label list is built, so "全部" appears exactly once at the top and
		 // resolves to an empty ckd_type value.
		 map.put("全部", "");
	    arryadapter = new ArrayAdapter<String>(FactoryChukuActivity.this,
	    		android.R.layout.simple_spinner_item, list);
	    arryadapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    ckd_type .setAdapter(arryadapter);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker, the
		// previous/next buttons or the F7/F8 keys.
		et_chuku_dateStart.setInputType(InputType.TYPE_NULL);
		et_chuku_dateStart.setOnClickListener(new etReqDate());
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCkdhIndex = -1;
				finish();
			}
		});
		
		//设置出库单列表
		factoryChukuAdapter = new FactoryChukuListAdapter(this,factoryChukudanList);
		lv_factory_chukudan.setAdapter(factoryChukuAdapter);
		lv_factory_chukudan.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//改变背景颜色
				//确保不是重复点击
				String currentckdh = factoryChukudanList.get(position).getDELIVERY();
				// Tapping the already selected row does nothing, which avoids a duplicate spec
				// query. A new row updates the index before notifying so the adapter can redraw
				// the selection.
				if(position!=currentCkdhIndex){//选择不是同一个，才能继续
					currentCkdhIndex = position;
					factoryChukuAdapter.notifyDataSetChanged();
					new QueryGuigeAsyncTask().execute(currentckdh);
				}
				
			}
		});
		
		//设置规格列表
		factoryGuigeAdapter = new FactoryGuigeListAdapter(this,factoryGuigeList);
		lv_factory_guige.setAdapter(factoryGuigeAdapter);
		lv_factory_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//跳转到商品详情页面
				String ckdh = factoryGuigeList.get(position).getDELIVERY();
				// The order date comes from the order at currentCkdhIndex, the one whose spec
				// lines are currently listed.
				String ckrq = factoryChukudanList.get(currentCkdhIndex).getDD();
				String wlgs = factoryGuigeList.get(position).getCUSTNAME();
				String guige = getGuigeStr(factoryGuigeList.get(position).getDESCR());
				String xqsl = factoryGuigeList.get(position).getRQ();
				String sjsl = factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);//出库单号
				bundle.putString("ckrq", ckrq);//出库日期
				bundle.putString("wlgs", wlgs);//物流公司
				bundle.putString("guige", factoryGuigeList.get(position).getDESCR());//规格
				Log.i("test", "规格描述全部="+factoryGuigeList.get(position).getDESCR());
				bundle.putString("xqsl", xqsl);//需求数量
				bundle.putString("sjsl", sjsl);//实际数量
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				bundle.putString("ordertype", factoryGuigeList.get(position).getORDER_TYPE());
				bundle.putString("tq", factoryGuigeList.get(position).getTQ());
				Intent intent = new Intent(FactoryChukuActivity.this,FactoryChukuDetailActivity.class);
				intent.putExtra("value", bundle);
				// onActivityResult does not act on request code 3; the spec list is reloaded on
				// return by onResume instead.
				startActivityForResult(intent, 3);
			}
		});
	}
	
	
	/**
	 * 时间控件上一天
	 * @param view
	 */
	public void btn_lasttime(View view) {
		// Only shifts the date field back one day; no query runs until the query button is
		// pressed.
		et_chuku_dateStart.setText(Tools.BackDate(
				et_chuku_dateStart.getText().toString().trim()));
	}
	
	/**
	 * 时间控件下一天
	 * @param view
	 */
	public void btn_nexttime(View view) {
		et_chuku_dateStart.setText(Tools.AddDate(
				et_chuku_dateStart.getText().toString().trim()));
	}
	
	/**
	 * 查询按钮点击事件
	 * @param view
	 */
	public void onClickQuery(View view){
		Log.i("test","et_factory_chuku_ckdh111="+et_factory_chuku_ckdh.getText().toString());
		// In order-number mode an empty number is rejected with a toast before any request; date
		// mode has no such check.
		if(ll_chaxun_ckd.getVisibility()==View.VISIBLE) {
			Log.i("test","et_factory_chuku_ckdh222="+et_factory_chuku_ckdh.getText().toString());
			if("".equals(et_factory_chuku_ckdh.getText().toString())) {
				showToast("请输入出库单号",Toast.LENGTH_LONG );
				return;
			}
		}
		// Clears the selection and the old order's spec lines before the new order list arrives,
		// so no spec rows stay visible for an order that may no longer be listed.
		currentCkdhIndex=-1;
		factoryGuigeList.clear();
		factoryGuigeAdapter.notifyDataSetChanged();
		factoryGuigeAdapter.changeColor(factoryGuigeList);
		String datastart = et_chuku_dateStart.getText().toString().trim();
		// The end date is always sent empty; only the start date comes from the field.
		String dataend = "";
		new QueryChukudanAsyncTask().execute(datastart,dataend);
	}
	
	
	/**
	 * 根据时间戳转换为时间
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, matching the
		// format the date field is sent in.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	/**
	 * @param result
	 * 工厂出库单查询结果处理
	 */
	@SuppressWarnings("unchecked")
	public void factoryChuku(String result){
		// Expects a JSON object with "status" and "data"; getString throws if either key is
		// absent, and that exception is printed and reported with a toast, leaving the list as
		// the caller cleared it.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if("success".equals(status)){
				// A "data" of "[]" counts as empty, the same as a missing or blank value.
				if(data!=null && !"".equals(data) && !"[]".equals(data)){
					// Appends to the list, so it relies on onPostExecute clearing it first; the
					// adapter is notified by the caller.
					factoryChukudanList.addAll((List<Factory_Delivery>)gson.fromJson(data, 
							new TypeToken<List<Factory_Delivery>>(){}.getType()));
					String datastart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag,"查询出库单，"+datastart+" ,出库单位："+Constants.DEPARTURE_CODE+" 共 "+factoryChukudanList.size()+" 条出库单！");
				}else{
					String datastart = et_chuku_dateStart.getText().toString().trim();
					HankookLog.info(LogTag,"查询出库单，"+datastart+" ,出库单位："+Constants.DEPARTURE_CODE+" 共 0  条出库单！");
					// Clearing the spec list here and resetting the order-number input leaves the
					// screen empty when nothing matches.
					factoryChukudanList.clear();
					factoryGuigeList.clear();
					factoryChukuAdapter.notifyDataSetChanged();
					factoryGuigeAdapter.notifyDataSetChanged();
					et_factory_chuku_ckdh.setText("");
					showToast("无出库单信息", Toast.LENGTH_SHORT);
				}
			}else{
				// On a non-success status, "data" holds the server's message and is shown as it
				// is.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * @param result
	 * 规格信息查询结果处理
	 */
	@SuppressWarnings("unchecked")
	public void factoryGuige(String result,String ckdh){
		// Same response shape as factoryChuku; ckdh is used only for the log lines.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if("success".equals(status)){
				if(data!=null && !"".equals(data) && !"[]".equals(data)){
					// Appends, relying on QueryGuigeAsyncTask.onPostExecute having cleared the
					// list.
					factoryGuigeList.addAll((List<Factory_Delivery_Detail>)gson.fromJson(data,
							new TypeToken<List<Factory_Delivery_Detail>>(){}.getType()));
					HankookLog.info(LogTag,"查询规格信息,出库单："+ckdh+",共 "+factoryGuigeList.size()+" 条规格信息!");
				}else{
					showToast("无此出库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag,"查询规格信息,出库单："+ckdh+",共  0  条规格信息!");
				}
			}else{
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag,"查询规格信息     出库单："+ckdh+","+data+"---失败!");
			}
			// Runs after any parseable response, success or not, so the order-number input is
			// emptied once spec lines have been requested.
			et_factory_chuku_ckdh.setText("");
		} catch (JSONException e) {
			HankookLog.info(LogTag,"查询规格信息     出库单："+ckdh+"---网络或服务器异常!");
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the selection but still reaches super, so the default back handling
		// still runs.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			currentCkdhIndex=-1;
		}else if(KeyEvent.KEYCODE_F7 == keyCode){//左边翻页键
			et_chuku_dateStart.setText(Tools.BackDate(
					et_chuku_dateStart.getText().toString().trim()));
		}else if(KeyEvent.KEYCODE_F8 == keyCode){//右边翻页键
			et_chuku_dateStart.setText(Tools.AddDate(
					et_chuku_dateStart.getText().toString().trim()));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When returning from the detail screen with an order still selected, its spec lines are
		// fetched again. The size check keeps a stale index from reading past the end of the order
		// list.
		if(currentCkdhIndex!=-1){//已选中出库单时重新查询规格信息
			if(factoryChukudanList!=null && currentCkdhIndex < factoryChukudanList.size()
					&& factoryChukudanList.get(currentCkdhIndex)!=null){
				String currentckdh = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();
				factoryChukuAdapter.notifyDataSetChanged();
				new QueryGuigeAsyncTask().execute(currentckdh);
			}
		}
	}
	
	/**
	 * 开启手机震动，不重复
	 */
	private Vibrator mVibrator;
	public void startVibrato() {
		// Waits 500 ms, vibrates 200 ms, waits 500 ms, vibrates 200 ms; a repeat index of -1 plays
		// the pattern once.
		long [] pattern = {500,200,500,200}; // OFF/ON/OFF/ON......
		mVibrator.vibrate(pattern,-1);
	}

	/**
	 * 执行出库单查询操作异步线程
	 *
	 */
	class QueryChukudanAsyncTask extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
		/**
		 * A field initializer, so it runs on the UI thread when the task is constructed and
		 * captures the spinner choice at that moment; "全部" gives an empty code.
		 */
		String ckd_typecode = map.get(ckd_type.getSelectedItem().toString());
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the user must wait for the order query; the spec query dialog can
			// be cancelled.
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// Depart type picks both the endpoint and the type code: "101" with the factory
				// URL by default, "201" with the logistics URL.
				String type = "101";
				String factoryChukuUrl = Constants.URL_FACTORY_CHUKUDAN ;
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){//物流出库
					factoryChukuUrl = Constants.URL_WL_CHUKUDAN;
					type = "201";
				}
				Log.i(TAG, "factoryChukuUrl:"+factoryChukuUrl);
				StringBuffer factoryChukuParam = new StringBuffer();
				// Builds a form-encoded body with every value URL-encoded as UTF-8; an exception
				// from encoding or posting is caught below and ends with a null result.
				factoryChukuParam.append("type="+URLEncoder.encode(type, "UTF-8"));
				factoryChukuParam.append("&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryChukuParam.append("&mac="+URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryChukuParam.append("&date_start="+URLEncoder.encode(params[0], "UTF-8"));
				factoryChukuParam.append("&date_end="+URLEncoder.encode(params[1], "UTF-8"));
				factoryChukuParam.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				factoryChukuParam.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				// Date mode sends the order type and an empty deli; order-number mode sends only
				// deli with the typed number and omits ckd_type.
				if(ll_chaxun_data.getVisibility()==View.VISIBLE) {
					factoryChukuParam.append("&ckd_type="+URLEncoder.encode(ckd_typecode, "UTF-8"));
					factoryChukuParam.append("&deli=");
				}else {
					factoryChukuParam.append("&deli="+URLEncoder.encode(et_factory_chuku_ckdh.getText().toString(), "UTF-8"));
				}
				System.out.println(factoryChukuParam);
				resultData = NetHelper.httpStringPost(factoryChukuUrl, factoryChukuParam.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			
			// Null after any exception, which onPostExecute reports as a network or server error.
			return resultData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing because factoryChuku only appends; the adapter is notified at
			// the end in both branches.
			factoryChukudanList.clear();
			if(result != null && !"".equals(result)){//http请求成功
				factoryChuku(result);
			}else{
				String datastart = et_chuku_dateStart.getText().toString().trim();
				HankookLog.info(LogTag,"查询出库单，"+datastart+" ,出库单位："+Constants.DEPARTURE_CODE+" 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
				factoryChukuAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 执行规格信息查询操作异步线程
	 *
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
		String queryCkdh;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Cancelable, unlike the order query dialog.
			pd.setCancelable(true);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				
				queryCkdh = params[0];
				// "102" with the factory spec URL by default, "202" with the logistics one.
				String type = "102";
				String factoryGuigeUrl = Constants.URL_FACTORY_GUIGE ;
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){//物流出库
					factoryGuigeUrl = Constants.URL_WL_GUIGE;
					type = "202";
				}
				Log.i(TAG, factoryGuigeUrl);
				StringBuffer factoryGuigeParam = new StringBuffer();
				// The order number passed to execute is sent as ckdcode.
				factoryGuigeParam.append("ckdcode="+URLEncoder.encode(params[0], "UTF-8"));
				factoryGuigeParam.append("&type="+URLEncoder.encode(type, "UTF-8"));
				factoryGuigeParam.append("&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryGuigeParam.append("&mac="+URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryGuigeParam.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				factoryGuigeParam.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				System.out.println(factoryGuigeParam);
				resultData = NetHelper.httpStringPost(factoryGuigeUrl, factoryGuigeParam.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			
			return resultData;
		}
		
		/**
		 * 解析属性文件，拼接参数
		 * @param type
		 * @param params
		 * @return
		 * @throws UnsupportedEncodingException
		 * @throws ClassNotFoundException
		 * @throws IllegalAccessException
		 * @throws NoSuchFieldException
		 */
		private StringBuffer parsePrams(String type,String... params) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException{
			// Builds a request body from params.properties, where the entry for type is a
			// comma-separated list of key:value pairs. For example
			// "type:{DEPART_TYPE},code:dp0000" becomes "type=" plus the value of
			// Constants.DEPART_TYPE, then "&code=dp0000". A missing type entry or a pair without
			// ':' ends in a runtime exception.
			Map<String,String> m = ReadPropertieUtil.readPropertieFileAllMap(getClass(),"params.properties");
			String[] ss = m.get(type).split(",");
			StringBuffer factoryGuigeParam = new StringBuffer();
			// i walks the configured pairs; k counts how many values from params have been
			// consumed.
			for(int i=0,k=0;i<ss.length;i++){
				String[] sss = ss[i].split(":");
				String key = sss[0];
				String v = sss[1];
				// Every pair but the first is preceded by '&'.
				if(i !=0){
					factoryGuigeParam.append("&");
				}
				if(v.indexOf("$")>0){ // 参数格式为   DELIVERY:$0
					factoryGuigeParam.append(key+"="+URLEncoder.encode(params[k++], "UTF-8"));
				}else if(v.startsWith("{")){ // 参数格式为   type:{URL_FACTORY_CHUKUDAN} || dcode:{DEVICEID}
					// Removing the braces leaves the name of a static field in Constants.
					String vv = v.replaceAll("\\{", "").replaceAll("\\}", "");
					Class<?> cs = Class.forName("com.telnovan.pda.common.Constants");
					// get(null) reads a static field; a field that is not a String throws
					// ClassCastException.
					String vvv = (String) cs.getDeclaredField(vv).get(null);
					factoryGuigeParam.append(key+"="+URLEncoder.encode(vvv, "UTF-8"));
				}else{ // 参数格式为   DEPART_CODE:dp0000
					factoryGuigeParam.append(key+"="+URLEncoder.encode(v, "UTF-8"));
				}
			}
			
			return factoryGuigeParam;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test", "查规格详情："+result);
			// Cleared before factoryGuige appends, so the new response replaces the old lines.
			factoryGuigeList.clear();
			// A reply that arrives after the selection was cleared is dropped, so no spec lines
			// are listed without a selected order.
			if (currentCkdhIndex < 0 || currentCkdhIndex >= factoryChukudanList.size()) {
				factoryGuigeAdapter.notifyDataSetChanged();
				return;
			}
			if(result != null && !"".equals(result)){//http请求成功
				factoryGuige(result,queryCkdh);
			}else{
				HankookLog.info(LogTag,"查询规格信息     出库单："+queryCkdh+"---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			factoryGuigeAdapter.notifyDataSetChanged();
			// changeColor receives the refreshed list after the adapter is notified, including
			// when it is empty.
			factoryGuigeAdapter.changeColor(factoryGuigeList);
		}
	}
	
	/**
	 * Only delegates; the reload after the detail screen happens in onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**实现抽象方法
	 */
	@Override
	public void SlidingFinish() {
		// Called by the sliding layout when the user swipes the screen away; the selection is
		// reset like on the other exit paths.
		super.finish();
		currentCkdhIndex = -1;
		finish();
	}
	
	/**
	 * 日期点击事件
	 *
	 */
	private class etReqDate implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Captured as final for the inner listener; only the start date field accepts the
			// picked date.
			final int viewId = v.getId();
			// The picker always opens at the current time, not at the date already in the field.
			DateTimePickerDialog dialog=new DateTimePickerDialog(FactoryChukuActivity.this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					String selectDate=getStringDate(date);
					if(viewId==R.id.et_factory_chuku_dateStart)
						et_chuku_dateStart.setText(selectDate);
					
				}
			});
			
			dialog.show();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened for the order type list in initView.
		if(db != null){
			db.closeDatabase();
		}
	}
}
