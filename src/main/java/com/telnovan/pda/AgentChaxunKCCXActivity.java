/*
 * Shows one month's stock figures for this device's department as a table whose rows scroll
 * sideways in step with a fixed header row. On creation, and whenever the month button is pressed,
 * the month text is posted by QueryTongjiAsyncTask, and its reply goes to doQueryResult.
 * doQueryResult refills queryListdata, the same list object KccxAdapter reads, and then notifies
 * the adapter. Sideways sync has two halves: touches on the header or the list are sent to the
 * header's scroll view, and each inflated row listens to that header scroll view and copies its
 * offset. The month can only be changed through a picker dialog.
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
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentTj_KCCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentChaxunKCCXActivity extends BaseActivity {
	private static String LogTag = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u6559\u8be7\u62f7\u8be2-\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8be2";
	/**
	 * Holds the month as yyyy-MM; each query reads it and strips the dash.
	 */
	EditText et_agent_tj_month;//month
     private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private LinearLayout agent_tj_chaxun_rkd;
	private LinearLayout agent_tj_chaxun_month;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView fangdatishi;
	ListView mListView1;
	LinearLayout main;
	/**
	 * Header row whose scroll view is looked up by both touch listeners and by every newly
	 * inflated list row, so it must be assigned before any row is drawn or touched.
	 */
	RelativeLayout mHead;
	
	private HankooktiredbManager dbManager=new HankooktiredbManager();
	
	KccxAdapter myAdapter;
	
	//保存查询时返回的列表对象
	List<AgentTj_KCCX> queryListdata = new ArrayList<AgentTj_KCCX>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tj_kccx);
		// initView must run first because it binds et_agent_tj_month, which the first query below
		// reads.
		initView();
		
		//横向滚动代码
		mHead =  (RelativeLayout)findViewById(R.id.agent_tj_kccx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The header's own touches are also sent to its scroll view through the shared listener,
		// which returns false so normal handling still runs.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mHead.findViewById(R.id.view_line).setVisibility(View.GONE);
		
		mListView1 = (ListView)findViewById(R.id.agent_tj_kccx_listvalue);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The adapter keeps a reference to queryListdata itself, so the clear and add calls in
		// doQueryResult change what the list shows once notifyDataSetChanged is called.
		myAdapter= new KccxAdapter(this,R.layout.agent_tj_item_kccx,queryListdata);
		mListView1.setAdapter(myAdapter);
		// yyyy-MM becomes yyyyMM here, the form sent as the month parameter; the first load uses
		// the current month set in initView.
		String date=et_agent_tj_month.getText().toString().trim().replace("-", "");
		
		new QueryTongjiAsyncTask().execute(date,"");	
		
	}
	
	/**
	 * 初始化的界面元素
	 */
	public void initView() {
		// 标题
		title_tv = (TextView) findViewById(R.id.titleName);
		// 本机提示
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		
		btn_agent_tj_chaxunmonth = (Button) findViewById(R.id.btn_agent_tj_chaxunmonth);
		
		btn_agent_tj_chaxunrkd = (Button) findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout) findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout) findViewById(R.id.agent_tj_chaxun_month);
		
		title_tv.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8be2");
		// Both values must be present before either label is set; otherwise the labels keep their
		// layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		// 显示月份
		et_agent_tj_month = (EditText) findViewById(R.id.et_agent_tj_month);
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// With no input type the field can't be typed into, so its text comes only from
		// Tools.getCurrentYearMonth and the picker.
		et_agent_tj_month.setInputType(InputType.TYPE_NULL);
		// 月份点击事件
		et_agent_tj_month.setOnClickListener(new etReqDate());
	}
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// format is given a long, which SimpleDateFormat treats as epoch milliseconds, so the
		// picker's chosen time is shown as a four-digit year, a dash and a two-digit month.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String dateString = formatter.format(date);
		return dateString;
	}

	
	/**
	 * 查询按钮通用事件
	 *
	 * @param view
	 */
	public void ClickQuery(View view) {
		// Only the month button is handled. It runs the same query as onCreate, using whatever
		// month the picker last set.
		switch (view.getId()) {
		// 按月查询
		case R.id.btn_agent_tj_chaxunmonth:
			String date=et_agent_tj_month.getText().toString().trim().replace("-", "");
			new QueryTongjiAsyncTask().execute(date,"");
			
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Runs the request off the UI thread. The progress dialog shown in onPreExecute is always
	 * dismissed in onPostExecute, even when the reply is empty.
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunKCCXActivity.this);
			pd.setMessage("\u951f\u65a4\u62f7\u951f\u8282\u8be7\u62f7\u8be2\u951f\u53eb\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u7686\u7334\u62f7...");
			// The dialog can't be cancelled, which blocks the screen until the request finishes.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building the body or the POST throws, and onPostExecute then handles
			// it the same way as an empty reply.
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_KCCX;
				StringBuffer tongjiParam = new StringBuffer();
				// Form-encoded body built from the device, MAC and department constants plus
				// params[0] as the month. Values are appended without URL encoding.
				tongjiParam.append("type=360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code="+Constants.DEPARTURE_CODE);//机构号
            	tongjiParam.append("&depart_type="+Constants.DEPART_TYPE);//机构类型
				tongjiParam.append("&month=" + params[0]);
				System.out.println(tongjiParam);

				resultData = NetHelper.httpStringPost(tongjiUrl,tongjiParam.toString());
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

				// On a null or empty reply the old rows stay in the list unchanged and only a
				// message is shown.
				if (result == null || "".equals(result)) {
					HankookLog.info(LogTag,"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7\u951f\u7aed\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7");
					showToast("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7\u951f\u7aed\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u5c4a\u5e38", Toast.LENGTH_SHORT);
					return;
				}

				doQueryResult(result);
			}
		}
	
		/**
		 * Expects an object with string-readable status and data fields; a missing field throws,
		 * and the catch empties the table and shows a message. On success, data is read as text,
		 * so an empty array shows up as "[]" and clears the table.
		 */
		public void doQueryResult(String result) {
			Log.i("test", "result:" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");

				if ("success".equals(status)) {
					if (data == null || "".equals(data) || "[]".equals(data)) {
						queryListdata.clear();
		                myAdapter.notifyDataSetChanged(); 
						showToast("\u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f", Toast.LENGTH_SHORT);
						return;
					}

					// 解析json对象
					JSONArray ja = new JSONArray(data);
					ObjectMapper om = new ObjectMapper();
					// The old rows are dropped before parsing, so the table shows only this
					// reply's rows and never stale ones mixed in.
					queryListdata.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// 全小写json对象
						String lowcaseJo = Tools.transObject(jo).toString();
						// Each element is remapped by Tools.transObject before Jackson binds it,
						// so AgentTj_KCCX is filled from the remapped keys, not the server's own
						// spelling.
						AgentTj_KCCX kccx = om.readValue(lowcaseJo,AgentTj_KCCX.class);
						queryListdata.add(kccx);
					}
					 myAdapter.notifyDataSetChanged(); 
					
				} else {
					// When status is not success, the data text is shown to the user as the
					// message.
					showToast(data, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				queryListdata.clear();
				myAdapter.notifyDataSetChanged();
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}	
	}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// dbManager is set when the field is declared, so closeDatabase runs on every destroy.
			if(dbManager!=null){
				dbManager.closeDatabase();
			}
		}
		
		public  class KccxAdapter extends BaseAdapter {
			public List<AgentTj_KCCX> mHolderList = new ArrayList<AgentTj_KCCX>();
			LayoutInflater mInflater;
			int id_row_layout;
			class ViewHolder{
				TextView sykcl;//上月余库量
				TextView byrkl;//本月入库量
				TextView byckl;//本月出库量
				TextView bykcl;//本月库存量
				HorizontalScrollView scrollView;
				TextView guige;
			}

		public KccxAdapter(Context context, int id_row_layout,
				List<AgentTj_KCCX> holderList) {
			super();
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
			// The field's first empty list is replaced here by the caller's list, which is shared,
			// not copied.
			mHolderList =  holderList;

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
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder = null;
			// New rows are inflated only when there is no view to recycle, so each inflated row
			// adds one listener to the header scroll view; recycled rows keep theirs.
			if (convertView == null) {
				synchronized (AgentChaxunKCCXActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);	
					holder = new ViewHolder();
					//保存HorizontalScrollView
					MyHScrollView scrollView1 = (MyHScrollView)convertView.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.guige  = (TextView)convertView.findViewById(R.id.agent_kccx_item_guige);
					holder.sykcl = (TextView)convertView.findViewById(R.id.agent_kccx_item_sykcl);
					holder.byrkl = (TextView)convertView.findViewById(R.id.agent_kccx_item_byrkl);
					holder.byckl = (TextView)convertView.findViewById(R.id.agent_kccx_item_byckl);
					holder.bykcl = (TextView)convertView.findViewById(R.id.agent_kccx_item_bykcl);
					
					MyHScrollView headSrcrollView = (MyHScrollView)mHead.findViewById(R.id.horizontalScrollView1);
					// From now on, every sideways scroll of the header is copied to this row's
					// scroll view.
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
					
					convertView.setTag(holder);
					// The background is set only at inflation and stays with the view when it is
					// recycled. The text colours below are set on every bind.
					convertView.setBackgroundColor(Color.argb(250,224, 243, 250));
				}
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The row is filled from its position in the shared list, so position must be below
			// getCount, which reads the same list.
			holder.guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(),1));
			holder.sykcl.setText(mHolderList.get(position).getSykcl());
			holder.byrkl.setText(mHolderList.get(position).getByrkl());
			holder.byckl.setText(mHolderList.get(position).getByckl());
			holder.bykcl.setText(mHolderList.get(position).getBykcl());
			holder.guige.setTextColor(getResources().getColor(R.color.content_text));
			holder.sykcl.setTextColor(getResources().getColor(R.color.content_text));
			holder.byrkl.setTextColor(getResources().getColor(R.color.content_text));
			holder.byckl.setTextColor(getResources().getColor(R.color.content_text));
			holder.bykcl.setTextColor(getResources().getColor(R.color.content_text));															
			return convertView;
		}
		
		
		
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;
			
			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Copies the header's new offset to the row. For example, a header scrolled to
				// l=120 moves this row to x=120 as well.
				mScrollViewArg.smoothScrollTo(l, t);		
			}	
		}
		
	}
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			 HorizontalScrollView headSrcrollView = (HorizontalScrollView)mHead.findViewById(R.id.horizontalScrollView1);
			 // Whether the touch lands on the header or the list, the event goes to the header
			 // scroll view, which scrolls and in turn moves every row through its listeners.
			 headSrcrollView.onTouchEvent(arg1);
			// Returning false leaves the event unconsumed, so the list still scrolls vertically
			// and handles taps.
			return false;
		}
		
	}
	private class etReqDate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// The picker always starts at the current time in MONTH mode, not at the month already
			// in the field.
			DateTimePickerDialog dialog = new DateTimePickerDialog(AgentChaxunKCCXActivity.this,
					System.currentTimeMillis(),"MONTH");
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					if (viewId == R.id.et_agent_tj_month) {
						// Only the field is updated; the new month is used the next time the query
						// button is pressed.
						et_agent_tj_month.setText(getStringDate(date));
					}

				}
			});
			dialog.show();
		}

	}	
}
