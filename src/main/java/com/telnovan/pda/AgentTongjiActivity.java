/*
 * Shows agent statistics by sending a form POST and reporting whether a reply came back. The
 * screen queries once when it is created, and again each time one of its two buttons is tapped.
 * Each query runs in a QueryTongjiAsyncTask that posts type 211 with a stat_flag of "1" or "2". It
 * also sends today's date as date_start, an empty date_end, and device and department values read
 * from Constants. A progress dialog that cannot be cancelled stays up until the reply arrives, and
 * swiping the sliding layout finishes the activity.
 */
package com.telnovan.pda;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.net.URLEncoder;

/**
 * 
 * 类名称：AgentTongjiActivity
 * 类描述：代理商查询统计页面
 *
 */
public class AgentTongjiActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private static String LogTag = "代理商查询";
	private SlidingRelativeLayout base_layout;
	private TextView title_tv = null;// 标题
	private TextView tv_departname = null;// 部门标志
	private TextView tv_deviceid = null;
	private Button btn_agent_tongji_chuku;
	private Button btn_agent_tongji_ruku;
	/**
	 * Created with the activity and held for its whole life; onDestroy closes its database.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tongji);
		initView();
		// Runs the same query as the chuku button, so the screen opens with stat_flag "1" and
		// today's date; the empty third argument becomes an empty date_end.
		new QueryTongjiAsyncTask().execute("1",Tools.getCurrentDate(), "");
	}

	public void initView() {
		base_layout = (SlidingRelativeLayout) findViewById(R.id.activity_agent_tongji_id);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		btn_agent_tongji_chuku = (Button) findViewById(R.id.btn_agent_tongji_chuku);
		btn_agent_tongji_ruku = (Button) findViewById(R.id.btn_agent_tongji_ruku);
		title_tv.setText(R.string.tongji_dls);
		// Both values must be set before the header is filled; otherwise the labels keep their
		// layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		// Registers this activity so the layout calls SlidingFinish when the user swipes.
		base_layout.SetOnTouchActivitySlidingListener(this);

	}

	/**
	 * Highlights the tapped button, resets the other and starts a new task. Arguments go in the
	 * order stat_flag, date_start, date_end, as doInBackground reads them. Other view ids fall
	 * through and do nothing.
	 */
	public void onClickQuery(View view) {
		switch (view.getId()) {
		case R.id.btn_agent_tongji_chuku:
			btn_agent_tongji_chuku.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_selected));
			btn_agent_tongji_ruku.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_xmlbg));
			new QueryTongjiAsyncTask().execute("1",Tools.getCurrentDate(), "");
			break;
		case R.id.btn_agent_tongji_ruku:
			btn_agent_tongji_ruku.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_selected));
			btn_agent_tongji_chuku.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_xmlbg));
			new QueryTongjiAsyncTask().execute("2",Tools.getCurrentDate(), "");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

	@Override
	public void SlidingFinish() {
		super.finish();
	}

	/**
	 * Takes params[0] as stat_flag, params[1] as date_start and params[2] as date_end, and returns
	 * the raw reply or null.
	 */
	class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentTongjiActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// The user cannot dismiss the dialog while the request runs; only onPostExecute closes
			// it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_Logistics_Rukudan;
				StringBuffer tongjiParam = new StringBuffer();
				// Each value is URL-encoded as UTF-8 and joined with & into a form body. A null
				// Constants value makes encode throw, and the catch below then leaves the result
				// null.
				tongjiParam.append("type=" + URLEncoder.encode("211","UTF-8"));
				tongjiParam.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
				tongjiParam.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				tongjiParam.append("&date_start=" + URLEncoder.encode(params[1],
						"UTF-8"));
				tongjiParam.append("&date_end=" + URLEncoder.encode(params[2],
						"UTF-8"));
				tongjiParam.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				tongjiParam.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				tongjiParam.append("&stat_flag=" + URLEncoder.encode(params[0],
						"UTF-8"));
				System.out.println(tongjiParam);
				resultData = NetHelper.httpStringPost(tongjiUrl,
						tongjiParam.toString());
			} catch (Exception e) {
				// Any failure, including a network error, leaves resultData null, which
				// onPostExecute treats as a server or network fault.
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the reply is checked, so it closes on failure as
			// well.
			pd.dismiss();
			Log.i(TAG, String.valueOf(result));
			// Only a null or empty reply is acted on here: it is logged under LogTag and shown as
			// a short toast.
			if (result == null || "".equals(result)) {
				HankookLog.info(LogTag, "网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}
}
