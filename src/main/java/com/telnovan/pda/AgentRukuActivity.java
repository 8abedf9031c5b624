/*
 * Lets a user list incoming delivery documents, either by a date range or by one typed document
 * number, and open a detail screen for a chosen row. QueryRukudanAsyncTask posts the query in the
 * background. Its onPostExecute empties rukuList, and factoryRuku then parses the JSON reply into
 * that list before the list adapter is refreshed. The static currentCkdhIndex holds the tapped
 * row. Every way of leaving the screen resets it to -1, and onResume runs the query again while it
 * points at a valid row. Tapping fangdatishi switches between the date panel and the
 * document-number panel.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.adapter.AgentRukuListAdapter;
import com.telnovan.pda.adapter.FactoryGuigeListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_Delivery;
import com.telnovan.pda.entity.Factory_Delivery_Detail;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 代理商入库activity
 */
public class AgentRukuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener
{
	/** log标识 */
	private static String LogTag = "代理商入库";
	/** 标题 */
	private TextView title_tv = null;
	/** 出发地 */
	private TextView tv_departname = null;
	/** 设备号 */
	private TextView tv_deviceid = null;
	/** 入口单列表 */
	private ListView lv_rukudan;
	/** 规格详情 */
	private ListView lv_ruku_guige;
	/** 返回 **/
	private ImageView iv_back;
	/** 入库开始时间 **/
	private EditText et_ruku_date_start = null;
	/** 入库结束时间 **/
	private EditText et_ruku_date_end = null;

	/** 入库单ListView的Adapter */
	private AgentRukuListAdapter agentRukuAdapter;
	/** 入口单列表List */
	private List<Factory_Delivery> rukuList = new ArrayList<Factory_Delivery>();
	/** 规格详情列表List */
	private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<Factory_Delivery_Detail>();
	/** 规格详情列表Adapter */
	private FactoryGuigeListAdapter factoryGuigeAdapter;
	private LogisticsRukuListAdapter factoryAdapter;
	/** 当前入库单所选index */
	public static int currentCkdhIndex = -1;
	/***范围告诉控件***/
	private TextView fangdatishi;
	
	/***点击范围告诉控件，出现的入库查询和箱标查询***/
	private LinearLayout ll_chaxun_data,ll_chaxun_ckd;
	private EditText et_agent_ruku_ckdh;
	
	private SlidingRelativeLayout base_layout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_ruku);
		// Pans the window instead of resizing it, and keeps the soft keyboard hidden when the
		// screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		initEvent();
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching from date mode to document-number mode empties the list, so results
				// from the old date range are not shown beside an empty number field.
				if (ll_chaxun_data.getVisibility()==View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
					
				}else {
					// Switching back to date mode runs the query at once with the dates currently
					// shown. The document-number field is emptied first, so the request carries
					// only the dates.
					fangdatishi.setText("入库单查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					et_agent_ruku_ckdh.setText("");
					String datastart = et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					new QueryRukudanAsyncTask().execute(datastart, dataend);
				}
			}
		});
	}

	/***
	 * 初始化view事件
	 */
	private void initView()
	{
		base_layout = (SlidingRelativeLayout)findViewById(R.id.activity_agent_ruku_id);
		title_tv = (TextView) findViewById(R.id.titleName);
		et_ruku_date_start = (EditText) findViewById(R.id.et_agent_date_start);
		et_ruku_date_end = (EditText) findViewById(R.id.et_agent_date_end);
		lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
		lv_ruku_guige = (ListView) findViewById(R.id.lv_agentruku_guige);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		iv_back = (ImageView) findViewById(R.id.back);
		
		fangdatishi = (TextView)findViewById(R.id.fangdatishi);
		fangdatishi.setVisibility(View.VISIBLE);
		
		ll_chaxun_data = (LinearLayout)findViewById(R.id.agent_ll_chaxun_data);
		ll_chaxun_ckd = (LinearLayout)findViewById(R.id.agent_ll_chaxun_ckd);
		
		et_agent_ruku_ckdh = (EditText)findViewById(R.id.et_agent_ruku_ckdh);
		
		title_tv.setText(R.string.ruku);
		// The labels are filled only when both values are set. Otherwise they keep their layout
		// text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null)
		{
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		// The default range runs from Tools.getLastDate() to Tools.getCurrentDate(), so a query
		// can run without the picker being opened.
		et_ruku_date_start.setText(Tools.getLastDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());
		
		//添加滑动事件
		base_layout.SetOnTouchActivitySlidingListener(this);
	}

	/***
	 * 添加触屏事件
	 */
	private void initEvent()
	{
		// TYPE_NULL stops the soft keyboard from opening for these fields. Dates are entered only
		// through the picker that the touch listener shows.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnTouchListener(new etReqDate());
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnTouchListener(new etReqDate());

		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The index is reset before finishing, so a later instance does not start out with
				// a stale selection.
				currentCkdhIndex = -1;
				finish();
			}
		});

		// 按出库日期查询
		agentRukuAdapter = new AgentRukuListAdapter(this, rukuList);
		lv_rukudan.setAdapter(agentRukuAdapter);
		// Records the tapped row as the selection and redraws the list. It then passes that row's
		// KUNNR, DELIVERY, DD, RQ and AQ to the detail screen. currentCkdhIndex equals position here,
		// so every value comes from the same row.
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String currentrkdh = rukuList.get(position).getDELIVERY();
				AgentRukuActivity.currentCkdhIndex = position;
				agentRukuAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("kunnr", rukuList.get(position).getKUNNR());
				bundle.putString("rkdh", currentrkdh);
				bundle.putString("ckrq", rukuList.get(position).getDD());
				bundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
				bundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
				startSubActivity(AgentRukuDetailActivity.class, bundle);
			}
		});
		
/**入库详细单adapter**/
		factoryGuigeAdapter = new FactoryGuigeListAdapter(this,AgentGuigeList);
		lv_ruku_guige.setAdapter(factoryGuigeAdapter);
		// The bundle mixes values from the tapped detail row (DELIVERY, KUNNR, MATRN, and DESCR
		// passed through BaseActivity.getGuigeStr) with DD, RQ and AQ from the delivery row at
		// currentCkdhIndex.
		lv_ruku_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String ckdh = AgentGuigeList.get(position).getDELIVERY();//入库单号
				String ckrq = rukuList.get(currentCkdhIndex).getDD();//入库日期
				AgentGuigeList.get(position).getCUSTNAME();
				String gg = BaseActivity.getGuigeStr(AgentGuigeList.get(position).getDESCR());
				AgentGuigeList.get(position).getRQ();
				AgentGuigeList.get(position).getAQ();
				String wl_name = AgentGuigeList.get(position).getKUNNR();
				String wl_code = AgentGuigeList.get(position).getMATRN();
				
				Bundle bundle = new Bundle();
				bundle.putString("ckdh", ckdh);
				bundle.putString("ckrq", ckrq);
				bundle.putString("guige", gg);
				bundle.putString("xqsl", rukuList.get(currentCkdhIndex).getRQ());
				bundle.putString("sjsl", rukuList.get(currentCkdhIndex).getAQ());
				bundle.putString("kunnr", wl_name);
				bundle.putString("ggcode", wl_code);
				startSubActivity(AgentRukuDetailActivity.class, bundle);
			}
		});
	}
	
	
	/**
	 * 点击查询按钮
	 */
	public void AgentClickQuery(View view)
	{
			
			// A query is blocked only in document-number mode with a literally empty field. The
			// text is not trimmed here, so a field holding only spaces still queries. Date mode
			// always queries.
			if (ll_chaxun_ckd.getVisibility() ==View.VISIBLE && "".equals(et_agent_ruku_ckdh.getText().toString())) {
				
				showToast("请输入入库单号", Toast.LENGTH_LONG);
			}else {
				// The selection and the detail list are cleared before the new query, so detail
				// rows from an earlier document never sit beside a fresh result list.
				currentCkdhIndex = -1;
				AgentGuigeList.clear();
				factoryGuigeAdapter.notifyDataSetChanged();
				String datastart = et_ruku_date_start.getText().toString().trim();
				String dataend = et_ruku_date_end.getText().toString().trim();
				new QueryRukudanAsyncTask().execute(datastart, dataend);
			}
		
	}

	/**
	 * 获取入库单
	 * 
	 * @param result
	 */
	public void factoryRuku(String result)
	{
		try
		{
			// Expects an object with string fields "status" and "data". If either is missing,
			// getString throws, and the catch prints the trace and shows a toast, leaving
			// rukuList as the caller emptied it.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status))
			{
				// An empty string and the literal "[]" both count as no results. Any other text is
				// parsed by Gson as a list of Factory_Delivery.
				if (data != null && !"".equals(data) && !"[]".equals(data))
				{
					// addAll appends, so this method relies on QueryRukudanAsyncTask.onPostExecute
					// having cleared rukuList first.
					rukuList.addAll(gson.fromJson(data, new TypeToken<List<Factory_Delivery>>() {}.getType()));

					String datastart = et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					HankookLog.info(LogTag, "查询入库单，" + datastart + "-" + dataend + " " + Constants.DEPARTURE_CODE + " 共 " + rukuList.size() + " 条入库单！");
				}
				else
				{
					showToast("无此时间段的入库单信息", 0);
					String datastart = et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					HankookLog.info(LogTag, "查询入库单，" + datastart + "-" + dataend + " " + Constants.DEPARTURE_CODE + " 共 " + "0" + "  条入库单！");
					et_agent_ruku_ckdh.setText("");
				}
			}
			else
			{
				// When status is not "success", "data" holds the message shown to the user.
				showToast(data, 0);
			}
			// In date mode the document number is cleared after each reply that does not throw, so
			// it is not resent by the next date query. In document-number mode it is kept for the
			// reload on resume.
			if (ll_chaxun_ckd.getVisibility() != View.VISIBLE)
			{
				et_agent_ruku_ckdh.setText("");
			}
		}
		catch (JSONException e)
		{
			showToast("网络异常或者服务器异常", 0);
			e.printStackTrace();
		}
	}

	/**
	 * 获取规格信息_出库单
	 * 
	 * @param result
	 */
	public void factoryGuige(String result, String ckdh)
	{
		try
		{
			// Follows the same reply format as factoryRuku. Rows are appended to AgentGuigeList,
			// which QueryGuigeAsyncTask.onPostExecute clears before calling this. ckdh is used
			// only in log lines.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status))
			{
				if (data != null && !"".equals(data) && !"[]".equals(data))
				{
					AgentGuigeList.addAll(gson.fromJson(data, new TypeToken<List<Factory_Delivery_Detail>>() {}.getType()));
					HankookLog.info(LogTag, "查询规格信息," + "入库单：" + ckdh + "," + "共 " + AgentGuigeList.size() + " 条规格信息!");
				}
				else
				{
					showToast("无此入库单的轮胎规格信息", 0);
					HankookLog.info(LogTag, "查询规格信息," + "入库单：" + ckdh + "," + "共  0  条规格信息!");
				}
			}
			else
			{
				showToast(data, 0);
				HankookLog.info(LogTag, "查询规格信息," + "入库单：" + ckdh + "," + data + "---" + "失败!");
			}
		}
		catch (JSONException e)
		{
			HankookLog.info(LogTag, "查询规格信息," + "入库单：" + ckdh + "---" + "网络或服务器异常!");
			e.printStackTrace();
		}
	}
	

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date)
	{
		// The long is boxed and passed to DateFormat.format(Object), which treats a Number as
		// epoch milliseconds. The date is rendered in the default time zone as year-month-day,
		// without time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);

		return dateString;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The hardware back key clears the selection, just as the back icon does. The event still
		// goes on to the superclass, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			currentCkdhIndex = -1;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Coming back from the detail screen with a row selected reloads the list, so changed
		// quantities show up. The bounds check skips the reload if the list has shrunk or been
		// cleared since the row was tapped. The index is not reset, so the same position stays
		// selected after the reload.
		if (currentCkdhIndex != -1)
		{
			if (rukuList != null && currentCkdhIndex < rukuList.size() && rukuList.get(currentCkdhIndex) != null)
			{
				String datastart = et_ruku_date_start.getText().toString().trim();
				String dataend = et_ruku_date_end.getText().toString().trim();
				new QueryRukudanAsyncTask().execute(datastart, dataend);
			}
		}
	}

	/**
	 * Each touch-down opens a new picker set to the current time. The id of the touched field
	 * decides which EditText receives the result. Returning false leaves the touch unconsumed so
	 * the EditText still handles it.
	 */
	private class etReqDate implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			final int viewId = v.getId();
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(AgentRukuActivity.this, System.currentTimeMillis());
				dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
				{
					@Override
					public void OnDateTimeSet(AlertDialog dialog, long date)
					{
						if (viewId == R.id.et_agent_date_start)
						{
							et_ruku_date_start.setText(getStringDate(date));
						}
						else if (viewId == R.id.et_agent_date_end)
						{
							et_ruku_date_end.setText(getStringDate(date));
						}
					}
				});
				dateTimePicKDialog.show();
			}
			return false;
		}
	}
	
	/**
	 * 入库单list的adapter
	 */
	public class LogisticsRukuListAdapter extends BaseAdapter
	{
		// 填充数据的list
		private ArrayList dataList;
		// 相关的类
		private Context context;
		/**
		 * Built once in the constructor and reused for every row that has to be inflated.
		 */
		private LayoutInflater inflater;

		// 构造函数
		public LogisticsRukuListAdapter(Context context, ArrayList dataList)
		{
			// Keeps a reference to the caller's list rather than a copy, so changes to that list
			// show up after notifyDataSetChanged.
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return dataList.size();// 返回数组的长度
		}

		@Override
		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent)
		{
			// 获取下标的那条数据
			Map itemData = (HashMap) dataList.get(index);
			// A recycled row is reused as is, and every field is overwritten below, so no stale
			// text or colour carries over.
			if (view == null)
			{
				view = inflater.inflate(R.layout.item_ck_chukudan, null);
			}
			view.setBackgroundColor(Color.WHITE);

			TextView tv_ckdh = (TextView) view.findViewById(R.id.tv_ckdh);
			TextView tv_ckrq = (TextView) view.findViewById(R.id.tv_ckrq);
			tv_ckdh.setTextColor(Color.BLACK);
			tv_ckrq.setTextColor(Color.BLACK);
			// Each item must be a Map with non-null "ckdh" and "ckrq" entries. A missing key makes
			// toString() throw.
			tv_ckdh.setText(itemData.get("ckdh").toString());
			tv_ckrq.setText(itemData.get("ckrq").toString());
			
			// 偶数行和奇数行背景颜色
			if (index % 2 != 0)
			{
				// Rows alternate by index: 0, 2, 4 get the pale blue, and 1, 3, 5 get near-opaque
				// white.
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			}
			else
			{
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}
			return view;
		}
	}

	/**
	 * 获取规格信息
	 */
	class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String>
	{
		// 等待Progress对话框
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// This dialog can be cancelled by the user, unlike the one for the delivery query.
			// Cancelling only dismisses the dialog; the task keeps running.
			pd = new ProgressDialog(AgentRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String resultData = null;
			try
			{
				String factoryGuigeUrl = Constants.URL_Logistics_Guige;
				Log.i(TAG, factoryGuigeUrl);
				StringBuffer factoryGuigeParam = new StringBuffer();
				// 入库单号
				factoryGuigeParam.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));
				// The form body is built from the document number in params[0], a fixed type code,
				// and the device, MAC and department values, each URL-encoded as UTF-8.
				factoryGuigeParam.append("&type=" + URLEncoder.encode("212", "UTF-8"));
				factoryGuigeParam.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryGuigeParam.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryGuigeParam.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				factoryGuigeParam.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				System.out.println(factoryGuigeParam);
				// If building or sending the request throws, resultData stays null, and
				// onPostExecute treats that as a network or server failure.
				resultData = NetHelper.httpStringPost(factoryGuigeUrl, factoryGuigeParam.toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			Log.i(TAG, result);
			Log.i("test", "查规格详情：" + result);
			// The detail list is emptied before parsing, so it shows only this reply's rows, or
			// nothing on failure.
			AgentGuigeList.clear();
			String ckdh = rukuList.get(currentCkdhIndex).getDELIVERY();
			if (result != null && !"".equals(result))
			{
				AgentRukuActivity.this.factoryGuige(result, ckdh);
			}
			else
			{
				AgentRukuActivity.this.showToast("网络异常或者服务器异常", 0);
				HankookLog.info(LogTag, "查询规格信息," + "入库单：" + ckdh + "---" + "网络或服务器异常!");
			}
			factoryGuigeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取入库单
	 */
	class QueryRukudanAsyncTask extends AsyncTask<String, Integer, String>
	{
		// 等待Progress对话框
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// This dialog cannot be cancelled, so the screen stays blocked until the delivery
			// query returns.
			pd = new ProgressDialog(AgentRukuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String resultData = null;
			try
			{
				String factoryRukuUrl = Constants.URL_AGENT_Rukudan;
				Log.i(TAG, factoryRukuUrl);
				StringBuffer factoryRukuParam = new StringBuffer();
				// Both dates and the "deli" document number are always sent together, whichever
				// panel is visible. The number is read from its field at send time.
				factoryRukuParam.append("type=" + URLEncoder.encode("211", "UTF-8"));
				factoryRukuParam.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				factoryRukuParam.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryRukuParam.append("&date_start=" + URLEncoder.encode(params[0], "UTF-8"));
				factoryRukuParam.append("&date_end=" + URLEncoder.encode(params[1], "UTF-8"));
				factoryRukuParam.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				factoryRukuParam.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				factoryRukuParam.append("&deli=" + URLEncoder.encode(et_agent_ruku_ckdh.getText().toString(), "UTF-8"));
				System.out.println(factoryRukuParam);
				resultData = NetHelper.httpStringPost(factoryRukuUrl, factoryRukuParam.toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			// Clearing first means that a failed or empty reply leaves an empty list, not the
			// previous results.
			rukuList.clear();
			if (result != null && !"".equals(result))
			{
				Log.i("test", "入库result=" + result);
				AgentRukuActivity.this.factoryRuku(result);
			}
			else
			{
				String datastart = et_ruku_date_start.getText().toString().trim();
				String dataend = et_ruku_date_end.getText().toString().trim();
				// On failure, the date range and department code are logged so the failed query
				// can be matched to its inputs.
				HankookLog.info(LogTag, "查询入库单，" + datastart + " 至  " + dataend + " ," + "入库单位：" + Constants.DEPARTURE_CODE + " " + "网络异常或者服务器异常！");
				AgentRukuActivity.this.showToast("网络异常或者服务器异常", 0);
			}
			// 刷新适配器
			agentRukuAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void SlidingFinish() {
		// Called by base_layout when its sliding gesture finishes. It closes the screen and clears
		// the selection, like the other exit paths.
		super.finish();
		currentCkdhIndex = -1;
	}
}
