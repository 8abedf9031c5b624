/*
 * Shows a scrollable table of abnormal inbound records for one day and lets the user pick that
 * day. initView fills the date field with today's date, and onCreate then runs
 * QueryTongjiAsyncTask with that date with its dashes removed. The task posts device and depot
 * parameters, shows a blocking progress dialog, and passes the reply to doQueryResult.
 * doQueryResult refills queryListdata, the same list object YcrkcxAdapter reads, and then notifies
 * the adapter. Each row's horizontal scroll view is tied to the header's scroll view, so the
 * columns stay aligned when the header scrolls.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentTj_YCRKCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunYCRKCXActivity extends BaseActivity {
	private static String LogTag = "代理商查询-异常入库查询";
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private Button btn_agent_tj_chaxunmonth, btn_agent_tj_chaxunrkd;
	private LinearLayout agent_tj_chaxun_rkd, agent_tj_chaxun_month;

	private EditText et_agent_tj_date;
	private TextView fangdatishi;
	
	RelativeLayout mHead;
	LinearLayout main;
	ListView mListView1;
	YcrkcxAdapter myAdapter;
	/**
	 * Shared with myAdapter by reference, so it must be cleared and refilled in place, never
	 * reassigned, or the list view stops seeing updates.
	 */
	List<AgentTj_YCRKCX> queryListdata = new ArrayList<AgentTj_YCRKCX>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_ycrkcx);// 设置布局文件
		// initView has to run first, because the date field read below is only found and filled
		// there.
		initView();
		
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_ycrkcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// Any touch on the header or the list is passed to the header's scroll view; rows follow
		// it through the listeners added in getView.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		((View)mHead.findViewById(R.id.view_line)).setVisibility(View.GONE);

		mListView1 = (ListView) findViewById(R.id.agent_tj_ycrkcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		
		myAdapter = new YcrkcxAdapter(this, R.layout.agent_tj_item_ycrkcx,
				queryListdata);
		mListView1.setAdapter(myAdapter);
		
		// The picker writes yyyy-MM-dd, and removing the dashes sends the eight-digit yyyyMMdd
		// form as querydate.
		String querydate = et_agent_tj_date.getText().toString().trim().replace("-", "");
		new QueryTongjiAsyncTask().execute(querydate);
	}

	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);

		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);

		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);

		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("异常入库查询");
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);// 网点名称
			tv_deviceid.setText(Constants.DEVICEID);// 设备编码
		}

		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		et_agent_tj_date.setText(Tools.getCurrentDate());
		// With TYPE_NULL no soft keyboard opens, so the date can only be changed through the
		// picker opened by etReqDate.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);

		et_agent_tj_date.setOnClickListener(new etReqDate());
	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateString = formatter.format(date);

		return dateString;
	}

	/**
	 * Dispatches on the clicked view's id; only the month button starts a query, and other ids are
	 * ignored.
	 */
	public void ClickQuery(View view) {
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			String month = et_agent_tj_date.getText().toString().trim().replace("-", "");

			new QueryTongjiAsyncTask().execute(month);
			break;
		default:
			break;
		}
	}

	// 查询返回结果
	public void doQueryResult(String result) {
		Log.i("test", "result:" + result);

		try {
			// A missing "status" or "data" key makes getString throw; the catch below empties the
			// table and shows a toast.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// An empty string or "[]" counts as no result: the table is emptied and a toast is
				// shown.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					JSONArray ja = new JSONArray(data);
					ObjectMapper om = new ObjectMapper();
					// The list is cleared only after a non-empty array arrived, so a reply with
					// rows replaces the old rows entirely.
					queryListdata.clear();

					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Each object goes through Tools.transObject before Jackson maps it onto
						// AgentTj_YCRKCX.
						String lowcaseJo = Tools.transObject(jo).toString();

						AgentTj_YCRKCX ycrkcx = om.readValue(lowcaseJo, AgentTj_YCRKCX.class);
						queryListdata.add(ycrkcx);
					}
					
					myAdapter.notifyDataSetChanged();
				
				} else {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}
			} else {
				// On a non-success status, the "data" text itself is shown to the user as the
				// error message.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			HankookLog.info(LogTag, "网络异常或者服务器异常！");
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class YcrkcxAdapter extends BaseAdapter {
		// LayoutInflater层布局管理，得到View
		LayoutInflater mInflater;
		int id_row_layout;
		/**
		 * The constructor replaces this initial list with the caller's list, so the adapter reads
		 * the activity's queryListdata directly.
		 */
		public List<AgentTj_YCRKCX> mHolderList = new ArrayList<AgentTj_YCRKCX>();

		public YcrkcxAdapter(Context ctx, int id_row_layout,
				List<AgentTj_YCRKCX> holderList) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(ctx);
			this.mHolderList = holderList;
		}

		@Override
		public int getCount() {
			return mHolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Only newly inflated rows go through this block; recycled rows keep their holder
				// and their existing scroll listener.
				synchronized (AgentChaxunYCRKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					// 循环滚动
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.barcode = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_barcode);
					holder.guige = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_guige);
					holder.scsj = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_scsj);
					holder.ycqk = (TextView) convertView
							.findViewById(R.id.agent_ycrkcx_item_ycqk);

					// 循环滚动
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each new row adds a listener to the header's scroll view, so a header scroll
					// is replayed on every row built so far.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));
					convertView.setTag(holder);
					convertView.setBackgroundColor(Color.argb(250, 224, 243,
							250));
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is reset on every call because a recycled row still shows the values of the
			// record it last displayed.
			holder.barcode.setText(mHolderList.get(position).getBarcode());
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(), 1));
			holder.scsj.setText(Tools.formatTime(mHolderList.get(position).getScsj(), 1));
			holder.ycqk.setText(mHolderList.get(position).getYcqk());
			
			holder.barcode.setTextColor(getResources().getColor(R.color.content_text));
			holder.guige.setTextColor(getResources().getColor(R.color.content_text));
			holder.scsj.setTextColor(getResources().getColor(R.color.content_text));
			holder.ycqk.setTextColor(getResources().getColor(R.color.content_text));
			
			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView barcode, guige, scsj, ycqk;
		}

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Smooth-scrolls this row to the header's new offset, so a header scroll to x=120
				// brings every registered row to x=120.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			// The event is sent to the header's scroll view, which moves the rows through their
			// listeners.
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the list view still scrolls
			// vertically and handles taps.
			return false;
		};
	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunYCRKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the user cannot start another query until onPostExecute dismisses
			// it.
			pd.setCancelable(false);
			pd.show();
		}

		ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {

			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_YCRKCX;

				StringBuffer tongjiParam = new StringBuffer();
				// 条件类型
				tongjiParam.append("type=360");
				// 设备编码
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				// mac
				tongjiParam.append("&mac=" + Constants.MAC);
				// 出发地
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				
				tongjiParam.append("&querydate=" + params[0]);

				// 查询Http的url
				resultData = NetHelper.httpStringPost(tongjiUrl,
						tongjiParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// On any failure this stays null, and onPostExecute treats it as a network or server
			// error.
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pd.dismiss();

			Log.i(TAG, String.valueOf(result));
			// Null and empty replies take the same path: a log entry plus a toast, with the table
			// left as it was.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				// log异常信息
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}

	private class etReqDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunYCRKCXActivity.this, System.currentTimeMillis());

			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {

					String selectDate = getStringDate(date);
					// Guards on the clicked view's id, so only the date field is written to.
					if (viewId == R.id.et_agent_tj_date) {
						et_agent_tj_date.setText(selectDate);
					} 
				}
			});

			dialog.show();
		}

	}
}
