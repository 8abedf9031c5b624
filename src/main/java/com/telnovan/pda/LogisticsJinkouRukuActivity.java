/*
 * Looks up logistics receipt orders on a server and lists the tyre specification rows of the order
 * the user picks. The search is either by a single order number or by a date range plus an order
 * type. Tapping a spec row opens LogisticsJinkouRukuDetailActivity with that row's data. Two
 * AsyncTasks post form-encoded parameters through NetHelper.httpStringPost and parse a JSON reply
 * with "status" and "data" into rukuList and factoryGuigeList, which the two list adapters
 * display. The static currentCkdhIndex links the lists: it marks the selected order, is read when
 * spec replies arrive and in onResume, and is reset to -1 on each new query, back press and
 * sliding exit.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 物流入库
 */
public class LogisticsJinkouRukuActivity extends BaseActivity implements
		OnTouchActivitySlidingListener
{
	/**
	 * Tag for the HankookLog.info entries written after each query; the android Log calls use
	 * other tags.
	 */
	private final static String LogTag = "物流入库";
	private SlidingRelativeLayout ll_wlrk_sledinglayout;
	private TextView title_tv = null;
	private TextView tv_departname = null;// 出库单位
	private TextView tv_deviceid = null;// 设备号
	private EditText et_wuliu_ruku_ckdh = null;// 出库单号
	private EditText et_ruku_date_start = null;
	private EditText et_ruku_date_end = null;
	private ListView lv_rukudan, lv_ruku_guige;
	private ImageView iv_back;
	private Spinner ckd_type;
	private ArrayAdapter<String> arryadapter;
	/**
	 * Maps each order-type label shown in the spinner to the code sent as ckd_type; filled from
	 * the local database in initView.
	 */
	private Map<String, String> map;
	private LinearLayout ll_chaxun_ckd;
	private LinearLayout ll_chaxun_data;
	private TextView fangdatishi;
	private LogisticsRukuListAdapter logisticsRukuAdapter;
	private FactoryGuigeListAdapter factoryGuigeAdapter;// 规格适配器

	/**
	 * The adapter was built around this exact list object, so results are always cleared and
	 * re-added in place; assigning a new list here would leave the ListView showing the old one.
	 */
	private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>(); // 轮胎规格集合

	/**
	 * -1 means no order is selected. Being static, it outlives this activity instance, which is
	 * why every exit path sets it back to -1.
	 */
	public static int currentCkdhIndex = -1;

	/**
	 * Used only for the order-type lookup in initView and closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics_jinkouruku);

		// initView must run first: initEvent attaches listeners and adapters to the views it
		// finds, and the listener below relies on logisticsRukuAdapter, which initEvent creates.
		initView();
		initEvent();
		fangdatishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping switches modes. Leaving date mode clears the order list; entering date
				// mode queries at once with the dates already in the fields. The label always
				// names the mode a further tap would switch to.
				if (ll_chaxun_data.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					rukuList.clear();
					logisticsRukuAdapter.notifyDataSetChanged();
					currentCkdhIndex = -1;
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
				} else {
					fangdatishi.setText("入库单查询");
					currentCkdhIndex = -1;
					factoryGuigeList.clear();
					factoryGuigeAdapter.notifyDataSetChanged();
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					String datastart = et_ruku_date_start.getText().toString()
							.trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					// 查询入库单
					new QueryRukudanAsyncTask().execute(datastart, dataend);

				}
			}
		});
	}

	private void initView() {
		ll_wlrk_sledinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_wlrk_sledinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		et_ruku_date_start = (EditText) findViewById(R.id.et_ruku_date_start);
		et_ruku_date_end = (EditText) findViewById(R.id.et_ruku_date_end);
		lv_rukudan = (ListView) findViewById(R.id.lv_rukudan);
		lv_ruku_guige = (ListView) findViewById(R.id.lv_ruku_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		et_wuliu_ruku_ckdh = (EditText) findViewById(R.id.et_wuliu_ruku_ckdh0);
		iv_back = (ImageView) findViewById(R.id.back);
		ckd_type = (Spinner) findViewById(R.id.rk_ckd_type);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		ll_chaxun_data = (LinearLayout) findViewById(R.id.wl_ll_chaxun_date);
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.wlrk_ll_chaxun_ckd);

		title_tv.setText(R.string.jinkouruku_wl);

		// The header values are set only when both are known; otherwise the layout's own text
		// stays.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		// Both ends default to today, so the first date query covers a single day.
		et_ruku_date_start.setText(Tools.getCurrentDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());
		ll_wlrk_sledinglayout.SetOnTouchActivitySlidingListener(this);

		map = db.queryCkd_type();

		// 数据
		List<String> data_list = new ArrayList<String>();
		data_list.add("全部");
		// The spinner lists "全部" first, then the database labels in the map's iteration order.
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Entry<String, String>) iter
					.next();
			data_list.add(entry.getKey());
		}
		// Added after the list is built so the "全部" label maps to an empty type code when
		// doInBackground looks it up.
		map.put("全部", "");

		/** 适配器 **/
		arryadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		arryadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ckd_type.setAdapter(arryadapter);
	}

	private void initEvent() {
		// TYPE_NULL keeps the soft keyboard away, so dates enter only through the picker; one
		// listener class serves both fields and tells them apart by view id.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnClickListener(new etReqDate());
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new etReqDate());
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the selection before closing so a later visit starts without one.
				currentCkdhIndex = -1;
				LogisticsJinkouRukuActivity.this.finish();
			}
		});


		logisticsRukuAdapter = new LogisticsRukuListAdapter(this, rukuList);
		lv_rukudan.setAdapter(logisticsRukuAdapter);
		lv_rukudan.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String currentckdh = rukuList.get(position).getDELIVERY();
				// Only a different row triggers a spec query. For example, with the index at -1,
				// tapping row 2 stores 2 and fetches that order's specs; tapping row 2 again just
				// refreshes the adapter.
				if (position != currentCkdhIndex) {
					currentCkdhIndex = position;
					Log.i("test", "当前选择入库单item：" + currentCkdhIndex);
					logisticsRukuAdapter.notifyDataSetChanged();
					// 根据入库单号，查询物流轮胎规格号
					new QueryGuigeAsyncTask().execute(currentckdh);
				}

				currentCkdhIndex = position;// 赋值
				logisticsRukuAdapter.notifyDataSetChanged();
			}
		});

		factoryGuigeAdapter = new FactoryGuigeListAdapter(
				LogisticsJinkouRukuActivity.this, factoryGuigeList);
		lv_ruku_guige.setAdapter(factoryGuigeAdapter);
		lv_ruku_guige.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String ckdh = factoryGuigeList.get(position).getDELIVERY();
				Log.i("test", "索引：" + currentCkdhIndex);
				// The order date comes from the order selected in rukuList, not from the tapped spec
				// row. This requires currentCkdhIndex to point at a row.
				String ckrq = rukuList.get(currentCkdhIndex).getDD();
				String wlgs = factoryGuigeList.get(position).getCUSTNAME();// 物流公司
				String guige = getGuigeStr(factoryGuigeList.get(position)
						.getDESCR());// 轮胎规格
				String xqsl = factoryGuigeList.get(position).getRQ();
				String sjsl = factoryGuigeList.get(position).getAQ();
				String kunnr = factoryGuigeList.get(position).getKUNNR();
				String ggcode = factoryGuigeList.get(position).getMATRN();
				// These keys form the contract with LogisticsJinkouRukuDetailActivity. Order
				// number, company, spec text, quantities, kunnr and ggcode come from the tapped spec row.
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);
				bundle.putString("ckrq", ckrq);
				bundle.putString("wlgs", wlgs);
				bundle.putString("guige", guige);
				bundle.putString("xqsl", xqsl);
				bundle.putString("sjsl", sjsl);
				bundle.putString("kunnr", kunnr);
				bundle.putString("ggcode", ggcode);
				startSubActivity(LogisticsJinkouRukuDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * The (View) signature fits a layout onClick handler. Only the start date moves, one step via
	 * Tools.BackDate; the F7 key does the same.
	 */
	public void btn_lasttime(View view) {
		et_ruku_date_start.setText(Tools.BackDate(et_ruku_date_start.getText()
				.toString().trim()));
	}

	/**
	 * Moves the start date forward through Tools.AddDate, like the F8 key; the end date is left
	 * unchanged.
	 */
	public void btn_nexttime(View view) {
		et_ruku_date_start.setText(Tools.AddDate(et_ruku_date_start.getText()
				.toString().trim()));
	}

	public void ClickQuery(View view) {
		// An empty order number is rejected only in order-number mode; the text is not trimmed, so
		// a field holding only spaces passes. Date mode always queries.
		if (ll_chaxun_ckd.getVisibility() == View.VISIBLE
				&& "".equals(et_wuliu_ruku_ckdh.getText().toString())) {
			showToast("请输入入库单号", Toast.LENGTH_LONG);
		} else {
			// Selection and spec rows are cleared before the new query, so specs of an order from
			// the previous result never stay on screen.
			currentCkdhIndex = -1;// index重置
			factoryGuigeList.clear();// 每次清空轮胎编码规格
			factoryGuigeAdapter.notifyDataSetChanged();
			String datastart = et_ruku_date_start.getText().toString().trim();
			String dataend = et_ruku_date_end.getText().toString().trim();
			new QueryRukudanAsyncTask().execute(datastart, dataend);
		}
	}

	/**
	 * 查询入库单信息
	 */
	class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Not cancelable, so the user waits for the order reply; the spec query's dialog can be
		 * dismissed.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsJinkouRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// Turns the selected spinner label into its code through map; "全部" yields the
				// empty string.
				String ckd_typecode = (String) map.get(ckd_type
						.getSelectedItem().toString());// 获取的是代码
				String factoryRukuUrl = Constants.URL_Logistics_JinkouRukudan;
				Log.i(TAG, factoryRukuUrl);
				StringBuffer factoryRukuParam = new StringBuffer();
				factoryRukuParam.append("type="
						+ URLEncoder.encode("221", "UTF-8"));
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
				// Exactly one filter carries a value. In order-number mode ckd_type is sent empty
				// and deli holds the typed number. In date mode deli is sent empty and ckd_type
				// holds the code. The dates are sent in both modes.
				if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
					// 按入库单号查询
					factoryRukuParam.append("&ckd_type=");
					factoryRukuParam.append("&deli="
							+ URLEncoder.encode(et_wuliu_ruku_ckdh.getText()
									.toString(), "UTF-8"));
				} else {
					// 按日期和入库单类型查询
					factoryRukuParam.append("&ckd_type="
							+ URLEncoder.encode(ckd_typecode, "UTF-8"));
					factoryRukuParam.append("&deli=");
				}

				System.out.println(factoryRukuParam);
				// Any exception leaves resultData null, which onPostExecute reports as a network
				// or server failure.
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
			pd.dismiss();// 取消进度框
			Log.i(TAG, String.valueOf(result));
			// Cleared before parsing, so each reply replaces the previous results. The adapter is
			// notified at the end on every branch.
			rukuList.clear();// 清空入库单数据
			if (result != null && !"".equals(result)) {
				factoryRuku(result);
			} else {
				// 查询入库单接口异常，数据为空
				String datastart = et_ruku_date_start.getText().toString()
						.trim();
				String dataend = et_ruku_date_end.getText().toString().trim();
				HankookLog.info(
						LogTag,
						"查询入库单，" + datastart + "-" + dataend + " "
								+ Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", 0);
			}
			logisticsRukuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 查询规格数据
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsJinkouRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Cancelable, unlike the order query's dialog.
			pd.setCancelable(true);
			pd.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String factoryGuigeUrl = Constants.URL_Logistics_JinkouGuige;
				Log.i(TAG, factoryGuigeUrl);
				StringBuffer factoryGuigeParam = new StringBuffer();
				factoryGuigeParam.append("ckdcode="
						+ URLEncoder.encode(params[0], "UTF-8"));// 入库单
				factoryGuigeParam.append("&type="
						+ URLEncoder.encode("222", "UTF-8"));// 固定值 222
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
			pd.dismiss();// 取消进度框
			Log.i("test", "查规格详情：" + result);

			if (currentCkdhIndex < 0 || currentCkdhIndex >= rukuList.size()) {
				return;
			}
			factoryGuigeList.clear();// 每次清空适配器
			// Reads the order at currentCkdhIndex for logging and parsing, so the index must still
			// point into rukuList when the reply arrives.
			String ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();// 入库单号
			if (result != null && !"".equals(result)) {
				factoryGuige(result, ckdh);
			} else {
				HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "---网络或服务器异常!");
				showToast("网络异常或者服务器异常", 0);
			}
			FactoryGuigeListAdapter.changeColor(factoryGuigeList);
			factoryGuigeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 设置入库单数据
	 * 
	 * @param result
	 */
	public void factoryRuku(String result) {
		// Expects an object whose "status" is "success" and whose "data" holds a JSON array that
		// Gson turns into Factory_Delivery rows. An empty string or "[]" means no orders. Any
		// other status shows data as the message. A missing key throws JSONException, which is
		// printed and reported with a toast, leaving the list empty.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");// 获取标识
			String data = allresult.getString("data");// 获取数据
			if ("success".equals(status)) {

				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					rukuList.addAll((List<Factory_Delivery>) gson.fromJson(
							data, new TypeToken<List<Factory_Delivery>>() {
							}.getType()));
					String datastart = et_ruku_date_start.getText().toString()
							.trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					HankookLog.info(LogTag,
							"查询入库单，" + datastart + ",出库单位： "
									+ Constants.DEPARTURE_CODE + " 共 "
									+ rukuList.size() + " 条入库单！");
				} else {
					showToast("无此时间段的入库单信息", 0);
					String datastart = et_ruku_date_start.getText().toString()
							.trim();
					String dataend = et_ruku_date_end.getText().toString()
							.trim();
					et_wuliu_ruku_ckdh.setText("");// 查询后再次重置
					HankookLog.info(LogTag,
							"查询入库单，" + datastart + ",出库单位："
									+ Constants.DEPARTURE_CODE + " 共 0  条入库单！");
				}
			} else {
				// 查询失败，显示服务器返回的信息
				showToast(data, 0);
			}
			// Runs after every parsed reply, whatever its status, so another order-number search
			// needs the number typed again.
			et_wuliu_ruku_ckdh.setText("");// 查询后再次重置
		} catch (JSONException e) {
			showToast("网络异常或者服务器异常", 0);
			e.printStackTrace();
		}
	}

	/**
	 * 处理json格式，设置轮胎规格数据
	 * 
	 */
	public void factoryGuige(String result, String ckdh) {
		// Same reply shape as factoryRuku but yields Factory_Delivery_Detail rows. Unlike
		// factoryRuku, a JSON failure is written to HankookLog and the order number field is left
		// alone. ckdh is used only in log text.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");// 判断标识status
			String data = allresult.getString("data");// 获取数据字段
			if ("success".equals(status)) {
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					factoryGuigeList
							.addAll((List<Factory_Delivery_Detail>) gson
									.fromJson(
											data,
											new TypeToken<List<Factory_Delivery_Detail>>() {
											}.getType()));
					HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + ",共 "
							+ factoryGuigeList.size() + " 条规格信息!");
				} else {
					showToast("无此入库单的轮胎规格信息", 0);
					HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh
							+ ",共  0  条规格信息!");
				}
			} else {
				showToast(data, 0);
				HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "," + data
						+ "---失败!");
			}
		} catch (JSONException e) {
			HankookLog.info(LogTag, "查询规格信息,入库单：" + ckdh + "---网络或服务器异常!");
			e.printStackTrace();
		}
	}

	private class etReqDate implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's id is captured now, because the callback runs later and must know
			// which field to fill.
			final int viewId = v.getId();

			// The picker always opens at the current time, not at the date already in the field.
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					LogisticsJinkouRukuActivity.this, System
							.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if (viewId == R.id.et_ruku_date_start) {
						et_ruku_date_start.setText(getStringDate(date));
					} else if (viewId == R.id.et_ruku_date_end) {
						et_ruku_date_end.setText(getStringDate(date));
					}
				}

			});
			dialog.show();
		}

	}

	/**
	 * Get the String of the Date in format: "yyyy-MM-dd"
	 * 
	 * @param date
	 *            The date long value.
	 * @return The String of the date. e.g. 2018-03-15;
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// A new formatter per call. The long is passed as a Number, which DateFormat treats as
		// epoch milliseconds in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the selection and still falls through to super, so normal back handling
			// closes the screen.
			currentCkdhIndex = -1;

		} else if (keyCode == KeyEvent.KEYCODE_F7) {
			et_ruku_date_start.setText(Tools.BackDate(et_ruku_date_start
					.getText().toString().trim()));
		} else if (keyCode == KeyEvent.KEYCODE_F8) {
			et_ruku_date_start.setText(Tools.AddDate(et_ruku_date_start
					.getText().toString().trim()));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新查询规格
		if (currentCkdhIndex != -1 && rukuList != null
				&& currentCkdhIndex < rukuList.size()
				&& rukuList.get(currentCkdhIndex) != null) {
			String currentckdh = rukuList.get(currentCkdhIndex).getDELIVERY();
			logisticsRukuAdapter.notifyDataSetChanged();
			new QueryGuigeAsyncTask().execute(currentckdh);
		}

	}

	@Override
	public void SlidingFinish() {
		// Used for the sliding-close gesture; it also clears the static selection like the back
		// paths.
		super.finish();
		currentCkdhIndex = -1;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database manager opened by the field initializer.
		if (db != null) {
			db.closeDatabase();
		}
	}
}
