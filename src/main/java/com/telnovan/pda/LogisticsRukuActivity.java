/*
 * Shows logistics inbound documents fetched from a server and opens a detail screen for the one
 * the user taps. The user queries either by a date range plus a type picked from a spinner, or by
 * one typed document number, and the fangdatishi label switches between the two query bars.
 * QueryRukudanAsyncTask posts the form and factoryRuku parses the JSON reply into rukuList. The
 * static currentCkdhIndex records the tapped row; onResume re-runs the query while it is set, and
 * back, sliding finish and each new query reset it to -1. A second list, factoryGuigeList, holds
 * detail rows that factoryGuige parses, and they open the same detail screen.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.adapter.FactoryGuigeListAdapter;
import com.telnovan.pda.adapter.LogisticsRukuListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_Delivery;
import com.telnovan.pda.entity.Factory_Delivery_Detail;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.DateTimePickerDialog.OnDateTimeSetListener;
import com.telnovan.pda.view.SlidingRelativeLayout;
import com.telnovan.pda.view.SlidingRelativeLayout.OnTouchActivitySlidingListener;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsRukuActivity extends BaseActivity implements
		OnTouchActivitySlidingListener {
	private static String LogTag="物流入库";
	private Spinner ckd_type;
	private ArrayAdapter<String> arryadapter;
	/**
	 * Maps each spinner label to its type code as read by queryCkd_type. The extra "全部" entry maps
	 * to an empty string, so choosing it posts ckd_type with no value.
	 */
	private Map<String,String> map;
	/**
	 * Position in rukuList of the last tapped row, or -1 when none is tapped. It is public and
	 * static, so it outlives this instance and must be reset whenever the screen is left.
	 */
	public static int currentCkdhIndex=-1;// 当前出库单索引
	private SlidingRelativeLayout ll_wlrk_sledinglayout;
	private ImageView iv_back;
	private TextView title_tv = null;
	private TextView tv_departname = null;// 出库单位
	private TextView tv_deviceid = null;// 手持终端
	private TextView fangdatishi=null;
	
	private EditText et_wuliu_ruku_ckdh = null;// 入库单号
	private LinearLayout ll_chaxun_ckd;//入库单查询条
	
	private EditText et_ruku_date_start = null;// 入库日期开始
	private EditText et_ruku_date_end = null;// 入库日期结束
	private LinearLayout ll_chaxun_data;//时间查询条
	private ListView lv_rukudan;
	/**
	 * This same list object is handed to LogisticsRukuListAdapter. The code only clears and
	 * refills it, then calls notifyDataSetChanged, and never assigns a new list.
	 */
	private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
	private LogisticsRukuListAdapter logisticsRukuAdapter;

	private ListView lv_ruku_guige;
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>(); 
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	/**
	 * Opened when the field is initialised, read only in initView for the spinner types, and
	 * closed in onDestroy.
	 */
	private HankooktiredbManager db=new HankooktiredbManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_ruku);
		initView();
		initEvent();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_wuliu_ruku_ckdh.getWindowToken(), 0);

		//放大提示的单击事件，在时间查询条和入库单查询条之间切换
		fangdatishi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the date bar showing, this switches to the number bar and empties the list,
				// because date results do not belong to a number query. Otherwise it shows the
				// date bar and re-queries at once with the current dates.
				currentCkdhIndex=-1;
				if(ll_chaxun_data.getVisibility()==View.VISIBLE){
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					rukuList.clear();
					logisticsRukuAdapter.notifyDataSetChanged();
				}else{
					fangdatishi.setText("入库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					String datastart = et_ruku_date_start.getText().toString()
							.trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					// doInBackground picks the query mode from which bar is visible, so the
					// visibility must change before execute, as it does here.
					new QueryRukudanAsyncTask().execute(datastart, dataend);
				}
			}
		});
		
	}

	private void initView() {
		ll_wlrk_sledinglayout=(SlidingRelativeLayout)findViewById(R.id.ll_wlrk_sledinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		et_ruku_date_start = (EditText) findViewById(R.id.et_ruku_date_start);//开始时间
		et_ruku_date_end = (EditText) findViewById(R.id.et_ruku_date_end);//截止时间
		lv_rukudan = (ListView) findViewById(R.id.lv_rukudan);
		lv_ruku_guige = (ListView) findViewById(R.id.lv_ruku_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		et_wuliu_ruku_ckdh = (EditText) findViewById(R.id.et_wuliu_ruku_ckdh);//入库单号
		iv_back = (ImageView) findViewById(R.id.back);
		ckd_type=(Spinner)findViewById(R.id.rk_ckd_type);
		fangdatishi=(TextView)findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		ll_chaxun_data=(LinearLayout)findViewById(R.id.wl_ll_chaxun_date);
		ll_chaxun_ckd=(LinearLayout)findViewById(R.id.wlrk_ll_chaxun_ckd);
		title_tv.setText(R.string.ruku);
		// The header labels are filled only when both values are set; otherwise they keep their
		// layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);// 设置出库单位
			tv_deviceid.setText(Constants.DEVICEID);// 设置手持终端号
		}
		// Both dates start at today, so the first date query covers a single day.
		et_ruku_date_start.setText(Tools.getCurrentDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());

		ll_wlrk_sledinglayout.SetOnTouchActivitySlidingListener(this);
		
		 // Spinner labels are the map keys in map iteration order, after "全部" at index 0, which
		 // makes it the default selection. For example, keys A and B give the list [全部, A, B].
		 map=db.queryCkd_type();
		List<String> list = new ArrayList<String>();
		list.add("全部");
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			list.add(entry.getKey());
		}
		// Added only after the label list is built, so "全部" is not listed twice and still resolves
		// to an empty code in doInBackground.
		map.put("全部", "");
		arryadapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
	    arryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    ckd_type.setAdapter(arryadapter); 
	    
	}

	private void initEvent() {
		// With typing disabled, the dates change only through the etReqDate picker or the
		// previous-day and next-day handlers.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);// 设置禁止手动录入
		et_ruku_date_start.setOnClickListener(new etReqDate());
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);// 设置禁止手动录入
		et_ruku_date_end.setOnClickListener(new etReqDate());

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset before leaving, because the static value would otherwise carry over to a
				// later instance.
				currentCkdhIndex=-1;
				finish();
			}
		});

		logisticsRukuAdapter = new LogisticsRukuListAdapter(LogisticsRukuActivity.this,
				rukuList);
		lv_rukudan.setAdapter(logisticsRukuAdapter);

		// 出库单列表
		lv_rukudan.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Sends the tapped row's DELIVERY, RQ, AQ and KUNNR to the detail screen under the
				// keys ckdh, xqsl, sjsl and kunnr.
				String currentckdh = rukuList.get(position)
						.getDELIVERY();
				// Stored before the detail screen opens, so onResume can see a selection when it
				// comes back and refresh the list.
				currentCkdhIndex=position;

				logisticsRukuAdapter.notifyDataSetChanged();

				String xqsl=rukuList.get(currentCkdhIndex).getRQ();
				String sjsl=rukuList.get(currentCkdhIndex).getAQ();
				String kunnr=rukuList.get(currentCkdhIndex).getKUNNR();
				
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", currentckdh);
				bundle.putString("xqsl", xqsl);
				bundle.putString("sjsl", sjsl);
				bundle.putString("kunnr", kunnr);
				startSubActivity(LogisticsRukuDetailActivity.class, bundle);

			}
		});

		// 规格列表 适配器
		factoryGuigeAdapter = new FactoryGuigeListAdapter(LogisticsRukuActivity.this,
				factoryGuigeList);
		lv_ruku_guige.setAdapter(factoryGuigeAdapter);
		// 规格列表 点击事件
		lv_ruku_guige.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Most values come from the tapped detail row, but ckrq, and the xqsl and sjsl put
				// in the bundle, come from rukuList at currentCkdhIndex. This handler therefore
				// needs currentCkdhIndex to point into rukuList.
				String ckdh = factoryGuigeList.get(position).getDELIVERY();
				Log.i("test", "索引："+currentCkdhIndex);
				String ckrq = rukuList.get(currentCkdhIndex).getDD();
				String wlgs = factoryGuigeList.get(position).getCUSTNAME();
				String guige = getGuigeStr(factoryGuigeList.get(position).getDESCR());
				String xqsl = factoryGuigeList.get(position).getRQ();
				String sjsl = factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);
				bundle.putString("ckrq", ckrq);
				bundle.putString("wlgs", wlgs);
				bundle.putString("guige", guige);
				bundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
				bundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				startSubActivity(LogisticsRukuDetailActivity.class, bundle);
			}
		});

	}

	//入库日期选择
	private class etReqDate implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's id is captured so one listener class can serve both date fields;
			// the callback uses it to choose which field to fill.
			final int viewId=v.getId();
			// 启动时间控件
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					LogisticsRukuActivity.this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if(viewId==R.id.et_ruku_date_start){
						// getStringDate turns the picked millisecond value into a yyyy-MM-dd
						// string, the same form the query sends as date_start and date_end.
						et_ruku_date_start.setText(getStringDate(date));
					}else if(viewId==R.id.et_ruku_date_end){
						et_ruku_date_end.setText(getStringDate(date));
					}
				}
			});
			dialog.show();
		}
	}
	//上一天
	public void btn_lasttime(View v){
		// Public with a View parameter, so it can be bound as a layout onClick handler. It shifts
		// only the start date through Tools.BackDate and leaves the end date unchanged.
		et_ruku_date_start.setText(Tools.BackDate(et_ruku_date_start.getText().toString().trim()));
	}
	//下一天
	public void btn_nexttime(View v){
		// Same as btn_lasttime but through Tools.AddDate; only the start date moves.
		et_ruku_date_start.setText(Tools.AddDate(et_ruku_date_start.getText().toString().trim()));
	}
	
	
	// 点击查询按钮
	public void ClickQuery(View v) {
		// A number query with an empty field is refused with a toast. The text is not trimmed, so
		// a field holding only spaces passes this check.
		if(ll_chaxun_ckd.getVisibility()==View.VISIBLE&&"".equals(et_wuliu_ruku_ckdh.getText().toString())){
			showToast("请输入入库单号", 1);
		}else{
			// The old selection and detail rows belong to the previous result, so they are cleared
			// before the new query starts.
			currentCkdhIndex=-1;
			factoryGuigeList.clear();
			factoryGuigeAdapter.notifyDataSetChanged();
			String datastart = et_ruku_date_start.getText().toString().trim();
			String dataend = et_ruku_date_end.getText().toString().trim();
			new QueryRukudanAsyncTask().execute(datastart, dataend);
		}
	}

	//出库单列表
	public void factoryRuku(String result) {
		// Expects a JSON object with "status" and "data". If either key is missing, getString
		// throws JSONException, which is printed and reported with a toast, and the list stays as
		// onPostExecute cleared it. An empty data value or "[]" counts as no rows.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					// Appends the parsed Factory_Delivery array. onPostExecute has already cleared
					// rukuList, so the result replaces the old rows and does not add to them.
					rukuList.addAll(gson
							.<List<Factory_Delivery>> fromJson(
									data,
									new TypeToken<List<Factory_Delivery>>() {
									}.getType()));
					String datastart = et_ruku_date_start.getText()
							.toString().trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					HankookLog.info(LogTag,"查询入库单，"+datastart+",出库单位： "+Constants.DEPARTURE_CODE+" 共 "
							+ rukuList.size() + " 条入库单！");
				} else {
					showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
					String datastart = et_ruku_date_start.getText()
							.toString().trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					et_wuliu_ruku_ckdh.setText("");
					HankookLog.info(LogTag,"查询入库单，"+datastart+",出库单位："+Constants.DEPARTURE_CODE+" 共 0  条入库单！");
				}
			} else {
				// On a non-success status, the server's data text is shown to the user as the
				// message.
				showToast(data, Toast.LENGTH_SHORT);
			}
			// Runs after every parsed reply, whether it succeeded or not, so the number field is
			// empty before the next query.
			et_wuliu_ruku_ckdh.setText("");
		} catch (JSONException e) {
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	//规格信息列表
	public void factoryGuige(String result, String ckdh) {
		// Same reply format as factoryRuku. This version also logs the failure status and parse
		// errors, each tagged with the document number ckdh.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					factoryGuigeList
							.addAll(gson
									.<List<Factory_Delivery_Detail>> fromJson(
											data,
											new TypeToken<List<Factory_Delivery_Detail>>() {
											}.getType()));
					HankookLog.info(LogTag,"查询规格信息,入库单："+ckdh+",共 "
							+ factoryGuigeList.size() + " 条规格信息!");
				} else {
					showToast("无此入库单的轮胎规格信息", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag,"查询规格信息,入库单："+ckdh+",共  0  条规格信息!");
				}
			} else {
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag,"查询规格信息,入库单："+ckdh+","+data+"---失败!");
			}
		} catch (JSONException e) {
			HankookLog.info(LogTag,"查询规格信息,入库单："+ckdh+"---网络或服务器异常!");
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// A new formatter is built on each call, using the device's default time zone and the
		// pattern yyyy-MM-dd.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	
	// 物流入库查询出库单列表 异步
	class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String> {
		// 进度条
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// Turns the selected spinner label back into its code. "全部" yields an empty
				// string, which URLEncoder encodes to nothing.
				String ckd_typecode=map.get(ckd_type.getSelectedItem().toString());
				String factoryRukuUrl = Constants.URL_Logistics_Rukudan;
				Log.i(TAG, factoryRukuUrl);

				StringBuffer factoryRukuParam = new StringBuffer();
				// Builds a URL-encoded form body of the shape
				// type=211&dcode=…&mac=…&date_start=…&date_end=…&depart_code=…&depart_type=…&ckd_type=…&deli=…,
				// every value encoded as UTF-8.
				factoryRukuParam.append("type="
						+ URLEncoder.encode("211", "UTF-8"));
				factoryRukuParam.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryRukuParam.append("&mac="
						+ URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryRukuParam.append("&date_start="
						+ URLEncoder.encode(params[0], "UTF-8"));
				factoryRukuParam.append("&date_end="
						+ URLEncoder.encode(params[1], "UTF-8"));
				factoryRukuParam.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				factoryRukuParam.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				// In number mode ckd_type is sent blank and deli carries the typed number. In date
				// mode ckd_type carries the code and deli is blank. The dates are sent in both
				// modes.
				if(ll_chaxun_ckd.getVisibility()==View.VISIBLE){
					factoryRukuParam.append("&ckd_type=");
					factoryRukuParam.append("&deli="
							+ URLEncoder.encode(et_wuliu_ruku_ckdh.getText()
									.toString(), "UTF-8"));
				}else{
					factoryRukuParam.append("&ckd_type="
							+ URLEncoder.encode(ckd_typecode, "UTF-8"));
					factoryRukuParam.append("&deli=");
				}
				System.out.println(factoryRukuParam);
				// Any exception while building the body or posting leaves resultData null, and
				// onPostExecute reports that as a network or server error.
				resultData = NetHelper.httpStringPost(factoryRukuUrl,
						factoryRukuParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i(TAG, String.valueOf(result));
			// The list is cleared before the reply is parsed, so a failed or empty reply leaves it
			// empty rather than showing stale rows.
			rukuList.clear();
			if (result != null && !"".equals(result)) {
				factoryRuku(result);
			} else {
				String datastart = et_ruku_date_start.getText()
						.toString().trim();
				String dataend = et_ruku_date_end.getText().toString()
						.trim();
				HankookLog.info(LogTag,"查询入库单，"+datastart+"-"+dataend+" "+Constants.DEPARTURE_CODE+" 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			// Called in both branches, so the list view always reflects the cleared or refilled
			// rukuList.
			logisticsRukuAdapter.notifyDataSetChanged();
		}
	}

	// 物流入库查询规格详情 异步
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
		// 进度条
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Unlike the list query, this progress dialog can be cancelled.
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String factoryGuigeUrl = Constants.URL_Logistics_Guige;
				Log.i(TAG, factoryGuigeUrl);

				StringBuffer factoryGuigeParam = new StringBuffer();
				// The same kind of form body, keyed by ckdcode, which carries the document number
				// in params[0].
				factoryGuigeParam.append("ckdcode="
						+ URLEncoder.encode(params[0], "UTF-8"));
				factoryGuigeParam.append("&type="
						+ URLEncoder.encode("212", "UTF-8"));
				factoryGuigeParam.append("&dcode="
						+ URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryGuigeParam.append("&mac="
						+ URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryGuigeParam.append("&depart_type="
						+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				factoryGuigeParam.append("&depart_code="
						+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				System.out.println(factoryGuigeParam);
				resultData = NetHelper.httpStringPost(factoryGuigeUrl,
						factoryGuigeParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test", "查规格详情："+result);
			factoryGuigeList.clear();
			// The document number for logging and parsing is read from rukuList at
			// currentCkdhIndex, so this needs a valid selected row when the task finishes.
			String ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();
			if (result != null && !"".equals(result)) {
				factoryGuige(result, ckdh);
			} else {
				HankookLog.info(LogTag,"查询规格信息,入库单："+ckdh+"---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			factoryGuigeAdapter.notifyDataSetChanged();
		}
	}

	//键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only resets the selection here; the fall-through to super performs the normal back
		// handling. F7 and F8 shift the start date just as the two buttons do.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			currentCkdhIndex=-1;
		} else if(keyCode==KeyEvent.KEYCODE_F7){//上一天
			et_ruku_date_start.setText(Tools.BackDate(et_ruku_date_start.getText().toString().trim()));
		}else if(keyCode==KeyEvent.KEYCODE_F8){//下一天
			et_ruku_date_start.setText(Tools.AddDate(et_ruku_date_start.getText().toString().trim()));
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the user returns from the detail screen with a selected row still in range, the
		// list is re-queried with the same dates. currentCkdhIndex is kept, so it still names the
		// same position after the refresh.
		if(currentCkdhIndex!=-1){
			if(rukuList!=null&&currentCkdhIndex<rukuList.size()&&rukuList.get(currentCkdhIndex)!=null){
				String datastart = et_ruku_date_start.getText().toString()
						.trim();
				String dataend = et_ruku_date_end.getText().toString().trim();
				new QueryRukudanAsyncTask().execute(datastart, dataend);
			}
		}
	}

	@Override
	public void SlidingFinish() {
		super.finish();
		// Resets the shared selection so a later screen does not re-query on resume.
		currentCkdhIndex=-1;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database that the db field opened when the activity was created.
		if(db!=null){
			db.closeDatabase();
		}
	}

}
