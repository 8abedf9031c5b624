/*
 * Shows a dated list of records from a server query, with a fixed header row whose horizontal
 * scrolling drives every list row. onCreate builds the views and immediately starts
 * QueryTongjiAsyncTask with the date field's value. The task posts the query off the UI thread,
 * and doQueryResult parses the JSON into queryListdata. The adapter holds that same list object,
 * so notifyDataSetChanged redraws the new contents. Picking a date only changes the text field; a
 * new query starts only from ClickQuery.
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
import com.telnovan.pda.entity.AgentTj_YCCKCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunYCCKCXActivity extends BaseActivity {
	// used for log marking
	private static String LogTag = "代理商查询-异常出库查询";

	// 页头
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;

	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;

	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;

	EditText et_agent_tj_date;
	private TextView fangdatishi;

	RelativeLayout mHead;
	ListView mListView1;

	YcckcxAdapter myAdapter;

	/**
	 * Backing list shared by reference with myAdapter; it must only be changed on the UI thread
	 * and followed by notifyDataSetChanged.
	 */
	List<AgentTj_YCCKCX> queryListdata = new ArrayList<AgentTj_YCCKCX>();

	LinearLayout main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_agent_tj_ycckcx);

		initView();

		// The header is made focusable and clickable so it receives the touch events that
		// ListViewAndHeadViewTouchLinstener forwards to its scroll view.
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_ycckcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);

		mListView1 = (ListView) findViewById(R.id.agent_tj_ycckcx_listvalue);
		// Touches on the list are also routed to the header's scroll view, so a horizontal drag
		// anywhere scrolls the header, and the header then moves the rows.
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		AgentTj_YCCKCX bean = new AgentTj_YCCKCX("234234", "333", "333", "333");
		for (int i = 0; i < 100; i++) {
			queryListdata.add(bean);
		}

		myAdapter = new YcckcxAdapter(this, R.layout.agent_tj_item_ycckcx,
				queryListdata);
		mListView1.setAdapter(myAdapter);

		// The field holds yyyy-MM-dd text, which is sent as yyyyMMdd once the dashes are stripped.
		String querydate = et_agent_tj_date.getText().toString().trim()
				.replace("-", "");
		new QueryTongjiAsyncTask().execute(querydate);

	}

	public void initView() {
		// 页面控件
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("异常出库查询");
		// 页头显示
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		et_agent_tj_date.setText(Tools.getCurrentDate());
		// TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
		// picker opened by etReqDate.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);
		et_agent_tj_date.setOnClickListener(new etReqDate());

	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Only the month button starts a query; clicks from any other view id fall through the switch
	 * and do nothing.
	 */
	public void ClickQuery(View view) {
		switch (view.getId()) {

		case R.id.btn_agent_tj_chaxunmonth: {
			String month = et_agent_tj_date.getText().toString().trim()
					.replace("-", "");

			new QueryTongjiAsyncTask().execute(month);
			break;
		}

		}
	}

	/**
	 * A response is used only when status is "success". A non-empty, non-"[]" data array replaces
	 * the list. An empty or "[]" one clears the table and shows a toast. Any other status shows
	 * data itself as the toast text. A missing key, malformed JSON or an element that cannot be
	 * mapped throws, and the catch empties the table and shows a toast.
	 */
	public void doQueryResult(String result) {
		Log.i("test", "result:" + result);
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");

			if ("success".equals(status)) {
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					JSONArray ja = new JSONArray(data);

					ObjectMapper om = new ObjectMapper();

					queryListdata.clear();

					for (int j = 0; j < ja.length(); j++) {
						JSONObject jo = ja.getJSONObject(j);
						// Each object is passed through Tools.transObject before Jackson maps it
						// onto AgentTj_YCCKCX, so the field names Jackson sees are those that
						// transObject returns.
						String lowcaseJo = Tools.transObject(jo).toString();
						AgentTj_YCCKCX ycckcx = om.readValue(lowcaseJo,
								AgentTj_YCCKCX.class);
						queryListdata.add(ycckcx);
					}

					myAdapter.notifyDataSetChanged();
				} else {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					this.showToast("查询不到信息", Toast.LENGTH_SHORT);
				}
			} else {
				this.showToast(data, Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			this.showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public class YcckcxAdapter extends BaseAdapter {

		public List<AgentTj_YCCKCX> mHolderList = new ArrayList<AgentTj_YCCKCX>();

		LayoutInflater mInflater;

		int id_row_layout;

		public YcckcxAdapter(Context context, int id_row_layout,
				List<AgentTj_YCCKCX> holderList) {
			super();
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			// The list is kept by reference, not copied, so changes made in doQueryResult reach
			// getCount and getView.
			mHolderList = holderList;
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

		public View getView(int position, View convertView, ViewGroup parentView) {
			final ViewHolder holder;
			// Setup runs only when a row view is first inflated. Recycled views reuse their tag's
			// holder and keep the scroll listener they registered on the header then.
			if (convertView == null) {
				synchronized (AgentChaxunYCCKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					// add the components to be synchronized
					holder.scrollView = scrollView1;

					holder.barcode = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_barcode);
					holder.guige = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_guige);
					holder.scsj = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_scsj);
					holder.ycqk = (TextView) convertView
							.findViewById(R.id.agent_ycckcx_item_ycqk);

					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each new row registers its own scroll view with the header, so header
					// scrolling is replayed on every inflated row. Rows themselves are never
					// listened to.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));
					convertView.setTag(holder);

					convertView.setBackgroundColor(Color.argb(250, 224,
							243, 250));

				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Texts and colours are set on every call because a recycled view still shows the
			// previous position's values.
			holder.barcode.setText(mHolderList.get(position).getBarcode());
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position)
					.getGuige(), 1));
			holder.scsj.setText(Tools.formatTime(mHolderList.get(position)
					.getScsj(), 1));
			holder.ycqk.setText(mHolderList.get(position).getYcqk());

			holder.barcode.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.guige.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.scsj.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.ycqk.setTextColor(getResources().getColor(
					R.color.content_text));

			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView barcode;
			TextView guige;
			TextView scsj;
			TextView ycqk;
		}

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			/**
			 * Moves the row to the header's new offsets; the old offsets are not needed.
			 */
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		/**
		 * The header's scroll view is looked up on each touch and fed the raw event. Returning
		 * false leaves the event unconsumed, so the list still scrolls vertically and handles row
		 * touches itself.
		 */
		public boolean onTouch(View view, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunYCCKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// The dialog cannot be dismissed by the user, so it blocks further clicks until
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building or posting the request throws; onPostExecute reports that as
			// a network or server error.
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_YCCKCX;
				// Form-encoded body: a fixed type code, device and department values from
				// Constants, and the query date without dashes from params[0].
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&querydate=" + params[0]);

				resultData = NetHelper.httpStringPost(tongjiUrl,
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
			Log.i(TAG, String.valueOf(result));
			// Null or empty text means the post failed or returned nothing. Only non-empty text
			// reaches doQueryResult, which handles server-side failures through the status field.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}

	// 改变查询日期
	private class etReqDate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The id is captured before the dialog opens so the callback writes the date only when
			// the click came from the date field.
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunYCCKCXActivity.this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if (viewId == R.id.et_agent_tj_date) {
						et_agent_tj_date.setText(getStringDate(date));
					}
				}
			});
			dialog.show();
		}

	}

}
