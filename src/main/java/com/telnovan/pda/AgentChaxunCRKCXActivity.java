/*
 * Shows, for a month chosen in a picker, a scrollable table of records with four columns (guige,
 * rkl, ckl, cyl) fetched from a server. onCreate calls initView, which fills the month field, then
 * runs a query at once; the month button's ClickQuery runs the same query again.
 * QueryTongjiAsyncTask posts the month and device settings in the background, and doQueryResult
 * parses the JSON reply on the UI thread. It refills queryListdata, the list the adapter also
 * holds, and then refreshes the table. Horizontal scrolling stays in step: touches on the header
 * or the list are passed to the header's scroll view, and every inflated row follows the header's
 * offset through a listener.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentTj_CRKCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunCRKCXActivity extends BaseActivity {

	/**
	 * Used only with HankookLog when the reply is empty; the Log calls use TAG rather than this
	 * field.
	 */
	private static String LogTag = "代理商查询-出入库查询";
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	/**
	 * Closed in onDestroy when non-null.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	EditText et_agent_tj_month;
	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;
	private Button btn_agent_tj_chaxunmonth, btn_agent_tj_chaxunrkd;
	/**
	 * The same instance is handed to CrkcxAdapter, so doQueryResult must clear and refill it in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	List<AgentTj_CRKCX> queryListdata = new ArrayList<AgentTj_CRKCX>();
	ListView mListView1;
	RelativeLayout mHead;
	CrkcxAdapter myAdapter;
	LinearLayout main;
	private TextView fangdatishi; // 缩放提示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_crkcx);
		initView();
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_crkcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The header's horizontalScrollView1 leads all horizontal scrolling; the rows follow it.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(
				android.view.View.GONE);
		mListView1 = (ListView) findViewById(R.id.agent_tj_crkcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		myAdapter = new CrkcxAdapter(this, R.layout.agent_tj_item_crkcx,
				queryListdata);
		mListView1.setAdapter(myAdapter);

		// The query runs only after initView has filled the field. Removing the hyphen turns
		// picker text in yyyy-MM form into six digits yyyyMM. The second argument is ignored
		// because doInBackground reads only params[0].
		String month = et_agent_tj_month.getText().toString().trim()
				.replace("-", "");
		new QueryTongjiAsyncTask().execute(month, "");

	}

	// 初始化界面元素
	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("出入库查询");
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		et_agent_tj_month = (EditText) findViewById(R.id.et_agent_tj_month);
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// 默认日期无法弹出键盘
		et_agent_tj_month.setInputType(0);

		et_agent_tj_month.setOnClickListener(new etReqDate());

	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// A long passed to format is boxed to Long, which DateFormat takes as epoch milliseconds
		// in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String dateString = formatter.format(date);
		return dateString;
	}

	// 日期按钮点击事件
	private class etReqDate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The id is captured as final so that the callback can check it and update only the
			// month field.
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunCRKCXActivity.this,
					System.currentTimeMillis(), "MONTH");
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if (viewId == R.id.et_agent_tj_month) {
						// 显示所选年月
						et_agent_tj_month.setText(getStringDate(date));
					}
				}
			});
			dialog.show();
		}

	}

	public void ClickQuery(View view) {
		// Only the month button starts a query; any other id, including btn_agent_tj_chaxunrkd,
		// falls through and does nothing.
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			String month = et_agent_tj_month.getText().toString().trim()
					.replace("-", "");
			new QueryTongjiAsyncTask().execute(month, "");
			break;

		}
	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunCRKCXActivity.this);

			pd.setMessage("正在查询中，请稍候...");
			// 设置是否可以通过点击Back键取消
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// If an exception is thrown, this stays null, and onPostExecute reports a network
			// error.
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_CRKCX;
				StringBuffer tongjiParam = new StringBuffer();
				// Builds a form body of key=value pairs joined by &, reading the Constants values
				// at the moment of the call.
				tongjiParam.append("type=360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code="
						+ Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type="
						+ Constants.DEPART_TYPE);
				tongjiParam.append("&month=" + params[0]);
				System.out.println(tongjiParam);
				resultData = NetHelper.httpStringPost(tongjiUrl,
						tongjiParam.toString());

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return resultData;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the branch, so it closes on both success and failure.
			pd.dismiss();

			Log.i(TAG, String.valueOf(result));
			// A null reply and an empty reply are both treated as a network or server failure.
			if (result != null && !"".equals(result)) {
				doQueryResult(result);
			} else {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", 0);
			}
		}
	}

	public void doQueryResult(String result) {
		Log.i("test", "result:" + result);
		try {
			// The reply must have both "status" and "data" keys. getString throws if either is
			// missing, and the catch below empties the table and shows a toast.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// An empty array string counts as no data. The else branch still clears the list,
				// so rows from the previous month disappear.
				if (data != null && !"".equals(data) && !"[]".equals(data)) {
					JSONArray ja = new JSONArray(data);
					ObjectMapper om = new ObjectMapper();
					queryListdata.clear();
					for (int i1 = 0; i1 < ja.length(); i1++) {
						JSONObject jo = ja.getJSONObject(i1);
						// Each element goes through Tools.transObject before Jackson binds its
						// keys to AgentTj_CRKCX fields.
						String lowcaseJo = Tools.transObject(jo).toString();
						AgentTj_CRKCX crkcx = om.readValue(lowcaseJo,
								AgentTj_CRKCX.class);
						queryListdata.add(crkcx);
					}
					myAdapter.notifyDataSetChanged();
				} else {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", 0);
				}
			} else {
				// On any status other than success, the server's data text becomes the toast
				// message.
				showToast(data, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			showToast("网络异常或者服务器异常", 0);
		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false lets the touched view still handle the event as usual, such as the
			// list's vertical scroll, while the header also receives it.
			return false;
		}
	}

	public class CrkcxAdapter extends BaseAdapter {
		int id_row_layout;
		LayoutInflater mInflater;
		public List<AgentTj_CRKCX> mHolderList = new ArrayList<AgentTj_CRKCX>();

		public CrkcxAdapter(Context context, int id_row_layout,
				List<AgentTj_CRKCX> holderList) {
			super();
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.mHolderList = holderList;
		}

		public int getCount() {
			// Rows are read straight from the shared list by position in getView, so the count
			// always matches its current size.
			return mHolderList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			// Only new row views are inflated and wired; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				synchronized (AgentChaxunCRKCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.guige = (TextView) convertView
							.findViewById(R.id.agent_crkcx_item_guige);
					holder.rkl = (TextView) convertView
							.findViewById(R.id.agent_crkcx_item_rkl);
					holder.ckl = (TextView) convertView
							.findViewById(R.id.agent_crkcx_item_ckl);
					holder.cyl = (TextView) convertView
							.findViewById(R.id.agent_crkcx_item_cyl);

					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each newly inflated row adds its own listener to the header, so a scroll on
					// the header moves every row created so far.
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
			// The spec text goes through Tools.formatGuige with mode 1; the other three columns
			// are shown exactly as received.
			holder.guige
					.setText(Tools.formatGuige(mHolderList.get(position)
							.getGuige(), 1));
			holder.ckl.setText(mHolderList.get(position).getCkl());
			holder.rkl.setText(mHolderList.get(position).getRkl());
			holder.cyl.setText(mHolderList.get(position).getCyl());

			// Colours are set again on every bind, so recycled views never keep an earlier colour.
			holder.guige.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.ckl.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.rkl.setTextColor(getResources().getColor(
					R.color.content_text));
			holder.cyl.setTextColor(getResources().getColor(
					R.color.content_text));

			return convertView;
		}

		class ViewHolder {
			TextView guige, ckl, rkl, cyl;
			HorizontalScrollView scrollView;
		}

		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {

			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Mirrors the header's offset. For example, if the header scrolls to x=120, this
				// row animates to x=120 as well.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}

	}
}
