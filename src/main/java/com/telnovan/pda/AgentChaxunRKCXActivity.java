/*
 * Screen that looks up stock-receipt records, either for a chosen month or for one receipt number,
 * by posting a type 360 request, then folds the returned rows into one summary row per receipt
 * number and shows them in a list. The list's header and each row hold their own horizontal scroll
 * views, which are kept in step through touch forwarding and scroll listeners. Tapping a summary
 * row posts a type 305 request for that receipt number and shows the returned actual quantities in
 * a dialog. queryListdata is the single list shared by the parser and the adapter, so every
 * rebuild must be followed by notifyDataSetChanged.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.pda.adapter.SuccessAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentChukuSuccess;
import com.telnovan.pda.entity.AgentTj_RKCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunRKCXActivity extends BaseActivity {

	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	/**
	 * Not used for queries in this class, but it is closed in onDestroy, so it holds an open
	 * database for the activity's whole life.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;
	private EditText et_agent_tj_rkd; // 入库单查询
	private EditText et_agent_tj_month; // 月份查询
	private static String LogTag = "代理商查询-入库查询";
	private TextView fangdatishi;
	/**
	 * Header row whose horizontalScrollView1 drives every row's scroll view; it must be found
	 * before the adapter builds any rows, because getView reads it.
	 */
	RelativeLayout mHead;
	MyAdapter myAdapter;
	/**
	 * The same list instance is handed to MyAdapter, so it must be cleared and refilled in place
	 * and never reassigned, or the adapter would keep showing the old list.
	 */
	List<AgentTj_RKCX> queryListdata = new ArrayList<AgentTj_RKCX>();
	/**
	 * Raw, not yet grouped rows from the latest response; replaced on each successful parse.
	 */
	List tempList = new ArrayList<AgentTj_RKCX>();
	ListView mListView1;
	LinearLayout main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_rk);
		initView();
		/* 获取layout 中的头view */
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_rkcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// Touches on the header and on the list are both forwarded to the header scroller, which
		// then scrolls the rows through its listeners.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);
		mListView1 = (ListView) findViewById(R.id.agent_tj_rkcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		myAdapter = new MyAdapter(this, R.layout.agent_tj_item_rkcx,
				queryListdata);
		mListView1.setAdapter(myAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The position indexes queryListdata directly, which works because getCount
				// reports that list's size.
				String positionrkdh = queryListdata.get(position).getRKDH();
				new UpdateSjnumTask().execute(positionrkdh);
			}
		});

		// 默认加载本月数据
		String month = et_agent_tj_month.getText().toString().trim()
				.replace("-", "");
		// Runs the month query on start-up, with the hyphen removed from the prefilled current
		// month, so the month view is already filled in when it opens.
		new QueryTongjiAsyncTask().execute(month, "");
	}

	/**
	 * 初始化相关控件view、button和相关数据信息
	 */
	public void initView() {
		this.title_tv = (TextView) this.findViewById(R.id.titleName);
		this.tv_departname = (TextView) this.findViewById(R.id.departName);
		this.tv_deviceid = (TextView) this.findViewById(R.id.deviceId);
		this.btn_agent_tj_chaxunmonth = (Button) this
				.findViewById(R.id.btn_agent_tj_chaxunmonth);
		this.btn_agent_tj_chaxunrkd = (Button) this
				.findViewById(R.id.btn_agent_tj_chaxunrkd);
		this.agent_tj_chaxun_rkd = (LinearLayout) this
				.findViewById(R.id.agent_tj_chaxun_rkd);
		this.agent_tj_chaxun_month = (LinearLayout) this
				.findViewById(R.id.agent_tj_chaxun_month);
		this.et_agent_tj_rkd = (EditText) this.findViewById(R.id.et_agent_tj_rkd);
		this.et_agent_tj_month = (EditText) this
				.findViewById(R.id.et_agent_tj_month);
		this.et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// TYPE_NULL keeps the soft keyboard from opening, so the month can only be set through the
		// picker opened by etReqDate.
		this.et_agent_tj_month.setInputType(InputType.TYPE_NULL);
		

		// 月份
		this.et_agent_tj_month.setOnClickListener(new etReqDate());

		this.title_tv.setText("入库查询");
		// The header labels are set only when both values are present; otherwise they keep their
		// layout defaults.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			this.tv_departname.setText(Constants.DESTINATION);
			this.tv_deviceid.setText(Constants.DEVICEID);
		}
		this.fangdatishi = (TextView) this.findViewById(R.id.fangdatishi);
		this.fangdatishi.setVisibility(View.VISIBLE);
		this.fangdatishi.setText("入库单查询");
		// Switches between the month panel and the receipt-number panel; the label shows the mode
		// that will come next, not the one currently shown.
		this.fangdatishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to receipt-number mode clears the list, because the rows shown were
				// found by month. Switching back to month mode queries again only if the month
				// field has text.
				if (agent_tj_chaxun_month.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("月份查询");
					agent_tj_chaxun_month.setVisibility(View.GONE);
					agent_tj_chaxun_rkd.setVisibility(View.VISIBLE);
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
				} else {
					fangdatishi.setText("入库单查询");
					agent_tj_chaxun_month.setVisibility(View.VISIBLE);
					agent_tj_chaxun_rkd.setVisibility(View.GONE);
					String month = et_agent_tj_month.getText().toString()
							.trim().replace("-", "");
					if (month == null || "".equals(month)) {
						queryListdata.clear();
						myAdapter.notifyDataSetChanged();
					} else {
						new QueryTongjiAsyncTask().execute(month, "");
					}
				}
			}
		});
	}

	/**
	 * 将时间格式化为年月（yyyy-MM）
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long d) {
		// The pattern yields a four-digit year, a hyphen and a two-digit month; ClickQuery later
		// strips the hyphen before sending it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String dateString = formatter.format(d);
		return dateString;
	}

	/**
	 * 查询入库信息
	 */
	public void ClickQuery(View view) {
		// Wired to the buttons from the layout. A month query sends an empty receipt number, and a
		// receipt query sends an empty month, so the server receives exactly one filter.
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			String month = et_agent_tj_month.getText().toString().trim();
			if (month == null || "".equals(month)) {
				showToast("请先选择月份！", 1);
			} else {
				month = month.replace("-", "");
				new QueryTongjiAsyncTask().execute(month, "");
			}
			break;
		case R.id.btn_agent_tj_chaxunrkd:
			String rkd = et_agent_tj_rkd.getText().toString().trim();
			if (rkd == null || "".equals(rkd)) {
				showToast("请先输入入库单！", 1);
			} else {
				new QueryTongjiAsyncTask().execute("", rkd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询返回结果集，按入库单号汇总入库量和订单量
	 */
	public void doQueryResult(String result) {
		try {
			// getString throws if "status" or "data" is missing; the outer catch empties the
			// list and reports the failure.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// The literal "[]" is checked because data is read as a string, so an empty JSON
				// array would otherwise pass as non-empty text.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					AgentTj_RKCX rkcx;
					tempList = new ArrayList<AgentTj_RKCX>();
					JSONArray ja = new JSONArray(data);
					ObjectMapper om = new ObjectMapper();
					queryListdata.clear();

					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// The JSON object is passed through Tools.transObject before Jackson maps
						// it onto AgentTj_RKCX.
						String lowcaseJo = Tools.transObject(jo).toString();
						rkcx = om.readValue(lowcaseJo, AgentTj_RKCX.class);
						tempList.add(rkcx);
					}
					// Running group state: the current receipt number and its summed receipt
					// quantity (rkl) and order quantity (ddl).
					String rkdh = null;
					Integer rkl = 0;
					Integer ddl = 0;
					AgentTj_RKCX prev = null;
					// Only consecutive rows with equal receipt numbers merge; the same number
					// appearing again later starts a new group. Example: rows (RKL 1, DDL 2) and
					// (RKL 3, DDL 4) for one number give RKL 4, DDL 6 and CYL 6 - 4 = 2.
					for (int i = 0; i < tempList.size(); i++) {
						AgentTj_RKCX rk = (AgentTj_RKCX) tempList.get(i);
						if(rkdh == null){
							rkdh = rk.getRKDH();
						}
						// Integer.valueOf throws NumberFormatException on a null or non-numeric
						// quantity, which aborts the whole parse inside the outer catch.
						if(rkdh.equals(rk.getRKDH())){
							rkl += Integer.valueOf(rk.getRKL());
							ddl += Integer.valueOf(rk.getDDL()) ;
						}else{
							String rkdh2 = rk.getRKDH();
							Integer rkltemp = Integer.valueOf(rk.getRKL());
							Integer ddltemp = Integer.valueOf(rk.getDDL());
							prev.setRKDH(rkdh);
							prev.setRKL(rkl + "");
							prev.setDDL(ddl + "");
							String cyltem=(Integer.valueOf(ddl)-rkl)+"";
							prev.setCYL(cyltem);
							queryListdata.add(prev);
							rkl = rkltemp;
							ddl = ddltemp;
							rkdh = rkdh2;
						}
						// After the last row, the running totals are written onto that row, the
						// row is added, and the sums are reset.
						if (i == tempList.size() - 1 ) {
							rkdh = rk.getRKDH();
							rk.setRKL(rkl + "");
							rk.setDDL(ddl + "");
							String cyl=(Integer.valueOf(ddl)-rkl)+"";
							rk.setCYL(cyl);
							queryListdata.add(rk);
							rkl = 0;
							ddl = 0;
						}
						prev = rk;
					}
					myAdapter.notifyDataSetChanged();
				} else {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", 0);
				}
			} else { // 查询失败
				// On a non-success status the server's data text is shown as the message.
				showToast(data, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			showToast("网络异常或者服务器异常", 0);
		}
	}

	/**
	 * 以对话框列表显示按入库单号查询到的实际数量
	 */
	private void loadSuccessDialog(String data) {
		try {
			// data must be a JSON array string; anything else throws inside the try, and no dialog
			// appears.
			Log.i("test", data);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.agent_chuku_success_list, null);
			ListView lv_agent_chuku_success_listvalue = (ListView) view
					.findViewById(R.id.agent_chuku_success_listvalue);
			List<AgentChukuSuccess> successList = new ArrayList<AgentChukuSuccess>();
			JSONArray ja = new JSONArray(data);
			ObjectMapper om = new ObjectMapper();

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String lowcaseJo = Tools.transObject(jo).toString();
				AgentChukuSuccess ckcx = om.readValue(lowcaseJo,
						AgentChukuSuccess.class);
				successList.add(ckcx);
			}
			// The dialog has only the inflated list as its content and no buttons, so it is
			// dismissed by the system's usual cancel actions.
			SuccessAdapter successAdapter = new SuccessAdapter(this, successList);
			lv_agent_chuku_success_listvalue.setAdapter(successAdapter);
			builder.setView(view);
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 自定义ListView适配器
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Rows are inflated from id_row_layout and filled from mHolderList, which is the
		 * activity's queryListdata.
		 */
		LayoutInflater mInflater;
		public List<AgentTj_RKCX> mHolderList = new ArrayList<AgentTj_RKCX>();
		int id_row_layout;

		public MyAdapter(Context context, int id_row_layout,
				List<AgentTj_RKCX> holderList) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			this.mHolderList = holderList;
		}

		public int getCount() {
			return mHolderList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parentView) {
			ViewHolder holder;
			// New views are built only when the list has none to recycle; recycled views reuse the
			// holder saved in their tag.
			if (convertView == null) {
				synchronized (AgentChaxunRKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.rkdh = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_rkdh);
					holder.ddl = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_ddl);
					holder.rkl = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_rkl);
					holder.cyl = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_cyl);
					holder.rkrq = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_rkrq);
					holder.dhrq = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_dhrq);
					holder.guige = (TextView) convertView
							.findViewById(R.id.agent_rkcx_item_guige);
					/* 记得把滚动事件响应到每一个item */
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each newly inflated row adds one more listener to the header scroller, so
					// the header moves every row built so far to its scroll position.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));
					convertView.setTag(holder);
					convertView.setBackgroundColor(Color
							.argb(250, 224, 243, 250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rkdh.setText(mHolderList.get(position).getRKDH());
			holder.ddl.setText(mHolderList.get(position).getDDL());
			holder.rkl.setText(mHolderList.get(position).getRKL());
			holder.cyl.setText(mHolderList.get(position).getCYL());
			holder.rkrq.setText(mHolderList.get(position).getRKRQ());
			holder.dhrq.setText(mHolderList.get(position).getDHRQ());
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position)
					.getGUIGE(), 1));
			holder.rkdh.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.ddl.setTextColor(getResources()
					.getColor(R.color.content_text));
			holder.rkl.setTextColor(getResources()
					.getColor(R.color.content_text));
			holder.cyl.setTextColor(getResources()
					.getColor(R.color.content_text));
			holder.rkrq.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.dhrq.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.guige.setTextColor(getResources().getColor(
					R.color.content_text));
			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView rkdh;
			TextView ddl;
			TextView rkl;
			TextView cyl;
			TextView rkrq;
			TextView dhrq;
			TextView guige;
		}

		/**
		 * Moves one row's scroll view to the header's new offset with smoothScrollTo.
		 */
		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * 表头和列表的Touch监听器：把触摸事件交给表头的横向滚动视图，
	 * 使表头与列表同步横向滚动。
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		/**
		 * Returning false leaves the event unconsumed, so the list still scrolls vertically and
		 * receives clicks.
		 */
		public boolean onTouch(View arg0, MotionEvent arg1) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}

	/**
	 * params[0] is the month and params[1] the receipt number; callers pass an empty string for
	 * the unused one.
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunRKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Non-cancelable, so the user waits for the response before another query can start.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_RKCX;
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&month=" + params[0]);
				tongjiParam.append("&rkdh=" + params[1]);
				System.out.println(tongjiParam);
				// TAG is not declared in this class.
				Log.i(TAG, "入库查询：" + tongjiParam);
				resultData = NetHelper.httpStringPost(tongjiUrl,
						tongjiParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// Returns null when the request throws, which onPostExecute reports as a network or
			// server error.
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i(TAG, "入库查询结果：" + result);
			// Null and empty responses share the same error path; anything else is parsed by
			// doQueryResult.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", 0);
			}
		}
	}

	/**
	 * 根据入库单号查询实际数量 接口 305
	 * */
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunRKCXActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_AGENT_QuerySjsl;
				Log.i(TAG, smsubmitUrl);
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=305");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&delivery=" + params[0]);
				resultData = NetHelper.httpStringPost(smsubmitUrl,
						tongjiParam.toString());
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
			if (result != null && !"".equals(result)) {
				Log.i("test", "更新实际数量=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					// A response whose status is not success is ignored: the progress dialog
					// closes and nothing is shown.
					if ("success".equals(status)) {
						loadSuccessDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("网络或服务器异常", 1);
			}
		}
	}

	/**
	 * 选择月份
	 */
	private class etReqDate implements View.OnClickListener {
		/**
		 * The picker opens at the current time in month mode. The field is updated only when the
		 * clicked view is the month field, because the id is captured before the dialog opens.
		 */
		public void onClick(View v) {
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunRKCXActivity.this, System.currentTimeMillis(),
					"MONTH");
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							if (viewId == R.id.et_agent_tj_month) {
								et_agent_tj_month
										.setText(getStringDate(date));
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Closes the database opened by dbManager; the null check protects against a field that was
	 * never set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.dbManager != null)
			this.dbManager.closeDatabase();
	}
}
