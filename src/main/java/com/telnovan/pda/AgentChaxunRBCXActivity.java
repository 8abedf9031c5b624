/*
 * Shows a daily query screen. It posts the chosen date, along with device and department values
 * from Constants, to a server, then parses the JSON reply into AgentTj_RBCX rows. The rows fill a
 * table whose header and rows scroll sideways together. onCreate binds the adapter to
 * queryListdata and runs a first query; the date field opens a picker, and the month button runs
 * the query again. QueryTongjiAsyncTask does the POST off the main thread and hands the reply to
 * doQueryResult, which refills the shared list in place and notifies the adapter. Touches on the
 * header or list go to the header's horizontal scroll view, which relays its scroll position to
 * every row.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.telnovan.pda.entity.AgentTj_RBCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * agent日别查询
 */
public class AgentChaxunRBCXActivity extends BaseActivity {
	/**
	 * Tag passed to HankookLog when the server gives no reply.
	 */
	private static String LogTag = "代理商查询-日别查询";
	private LinearLayout agent_tj_chaxun_rkd, agent_tj_chaxun_month;
	private EditText et_agent_tj_date;
	private TextView fangdatishi;

	private TextView title_tv = null;// 标题
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;// 设备号

	// 日别查询
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;



	/**
	 * Column header row; its horizontal scroll view is the one that the touch listener drives and
	 * that every row follows.
	 */
	RelativeLayout mHead;
	ListView mListView1;
	LinearLayout main;
	RbcxAdapter myAdapter;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_rbcx);
		initView();
		
		
		
		
		// 列表滑动部分
		mHead = (RelativeLayout) findViewById(R.id.agent_tj_rbcx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// set header background color
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// Touches on the header are passed to its horizontal scroll view, so the user can drag the
		// columns from the header.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);

		mListView1 = (ListView) findViewById(R.id.agent_tj_rbcx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The adapter keeps a reference to queryListdata, not a copy, so doQueryResult only has to
		// mutate that list and call notifyDataSetChanged. The field is declared below this method,
		// but instance initializers run before onCreate, so the list is never null here.
		myAdapter = new RbcxAdapter(AgentChaxunRBCXActivity.this,
				R.layout.agent_tj_item_rbcx, this.queryListdata);
		mListView1.setAdapter(myAdapter);

	

		// 默认查询
		String querydate = et_agent_tj_date.getText().toString().trim()
				.replace("-", "");
		// The first query runs at once with the field's initial text from Tools.getCurrentDate,
		// after removing every '-' (for example, a yyyy-MM-dd value becomes yyyyMMdd).
		QueryTongjiAsyncTask qtat = new QueryTongjiAsyncTask();
		qtat.execute(querydate, "");
	}

	public void initView() {

		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);



		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);


		et_agent_tj_date = (EditText) findViewById(R.id.et_agent_tj_date);
		et_agent_tj_date.setText(Tools.getCurrentDate());
		// With InputType.TYPE_NULL no soft keyboard opens, so the date can only change through the
		// picker opened by etReqDate.
		et_agent_tj_date.setInputType(InputType.TYPE_NULL);
		et_agent_tj_date.setOnClickListener(new etReqDate());

		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);

		title_tv.setText("日别查询");
		
		// Both labels are filled only when both values are set; otherwise the layout's default
		// text stays.
		if (Constants.DESTINATION!=null && Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}

	private class etReqDate implements View.OnClickListener {

		public void onClick(View v) {
			final int viewId = v.getId();
			// The picker always opens at the current time, not at the date already in the field.
			DateTimePickerDialog dialog = new DateTimePickerDialog(
					AgentChaxunRBCXActivity.this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				public void OnDateTimeSet(AlertDialog dialog, long date) {
					String selectDate = getStringDate(date);
					// The chosen date is written back only when the clicked view is the date field
					// itself.
					if (viewId == R.id.et_agent_tj_date) {
						et_agent_tj_date.setText(selectDate);
					} 
				}
			});

			dialog.show();
		}

	}

	/**
	 * Only the month button starts a query; any other view id falls to default and does nothing.
	 * The second execute argument is never read by doInBackground.
	 */
	public void ClickQuery(View view) {
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			String querydate = et_agent_tj_date.getText().toString().trim()
					.replace("-", "");
			QueryTongjiAsyncTask qtat = new QueryTongjiAsyncTask();
			qtat.execute(querydate, "");
			break;
		default:
			break;
		}
	}

	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(AgentChaxunRBCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// Not cancelable, so the user cannot act until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null if building the body or the POST throws, which onPostExecute reports as a
			// network or server error.
			String resultData = null;
			try {
				// 日别查询URL地址
				String tongjiUrl = Constants.URL_AGENT_TJ_RBCX;

				StringBuffer tongjiParam = new StringBuffer();
				// Form-encoded body with fixed type=360 plus device, MAC and department values
				// from Constants; params[0] is the dash-free date.
				tongjiParam.append("type=360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);

				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&querydate=" + params[0]);

				System.out.println(tongjiParam);

				Log.i(TAG, "入库查询：" + tongjiParam);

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

			// 查询结果
			Log.i(TAG, "入库查询结果：" + result);

			// An empty reply is treated the same as a failed request.
			if (result == null || "".equals(result)) {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else {
				doQueryResult(result);
			}

		}

	}

	// 列表显示数据
	List<AgentTj_RBCX> queryListdata = new ArrayList<AgentTj_RBCX>();

	public void doQueryResult(String result) {
		try {

			JSONObject allresult = new JSONObject(result);
			// getString throws if status or data is missing; the catch below clears the list and
			// tells the user.
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			
			if ("success".equals(status)) {
				// A successful but empty result clears the old rows so the table does not keep
				// showing the previous date's data.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				} else {
					JSONArray ja = new JSONArray(data);

					ObjectMapper om = new ObjectMapper();
					

					// Cleared just before the loop, so the list holds only rows from this reply.
					queryListdata.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Each object is passed through Tools.transObject before Jackson maps it
						// onto AgentTj_RBCX.
						String lowcaseJo = Tools.transObject(jo).toString();
						AgentTj_RBCX rbcx = om.readValue(lowcaseJo, AgentTj_RBCX.class);
						queryListdata.add(rbcx);
					}

					myAdapter.notifyDataSetChanged();

				}
			} else {
				// For a non-success status, the data field is shown to the user as the message.
				showToast(data, Toast.LENGTH_SHORT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	public class RbcxAdapter extends BaseAdapter {
		LayoutInflater mInflater;// 动态布局映射
		/**
		 * Points to the activity's queryListdata after construction, so getCount follows that list
		 * as it is refilled.
		 */
		public List<AgentTj_RBCX> mHolderList = new ArrayList<AgentTj_RBCX>();
		int id_row_layout;

		public RbcxAdapter(android.content.Context context, int layout_id,
				List<AgentTj_RBCX> listAll_l) {
			this.id_row_layout = layout_id;
			mInflater = LayoutInflater.from(context);
			mHolderList = listAll_l;
		}

		@Override
		public int getCount() {
			return mHolderList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads rows straight from
			// mHolderList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				// Setup runs only when a new row view is inflated; recycled views reuse their
				// ViewHolder from the tag.
				synchronized (AgentChaxunRBCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);

					holder = new ViewHolder();
					holder.scrollView = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);

					holder.tv_lsd = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_lsd);
					holder.tv_lsdcode = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_lsdcode);
					holder.tv_guige = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_guige);
					holder.tv_sl = (TextView) convertView
							.findViewById(R.id.agent_rbcx_item_sl);

					// 行的横向滚动跟随列头
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each newly inflated row adds its own scroll view as a listener on the
					// header's scroll view, so horizontal scrolling of the header is copied to
					// every row.
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									(MyHScrollView) holder.scrollView));

					convertView.setTag(holder);

					// Background is set once at inflation, so recycled rows keep it without
					// resetting.
					convertView.setBackgroundColor(Color.argb(250, 224, 243,
							250));

				}

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_lsd.setText(mHolderList.get(position).getLsd());
			holder.tv_lsdcode.setText(mHolderList.get(position).getLsdcode());
			
			holder.tv_guige.setText(Tools.formatGuige(mHolderList.get(position)
					.getGuige(), 1));
			
			holder.tv_sl.setText(mHolderList.get(position).getSl());

			
			// Text colours are set on every bind, so recycled rows always use content_text.
			holder.tv_lsd.setTextColor(AgentChaxunRBCXActivity.this
					.getResources().getColor(R.color.content_text));
			
			holder.tv_lsdcode.setTextColor(AgentChaxunRBCXActivity.this
					.getResources().getColor(R.color.content_text));
			
			holder.tv_guige.setTextColor(AgentChaxunRBCXActivity.this
					.getResources().getColor(R.color.content_text));
			
			holder.tv_sl.setTextColor(AgentChaxunRBCXActivity.this
					.getResources().getColor(R.color.content_text));

			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView tv_lsd;
			TextView tv_lsdcode;

			TextView tv_guige;
			TextView tv_sl;

		}

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Moves the row to the header's new scroll offset, keeping columns aligned with
				// the header.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			// 当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			// Forwarding the event to the header scroll view drives horizontal movement for both
			// header and rows. Returning false lets the touched view handle it too, so the list
			// still scrolls vertically.
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
