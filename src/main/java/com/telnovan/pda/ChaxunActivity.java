/*
 * Looks up the tyre spec lines of an outbound or inbound order by its order number. The crk_type
 * extra picks the title and log prefix: "1" means outbound and anything else inbound. It is also
 * sent to the server as ckdtype. Query starts a QueryAsyncTask that posts type 906 with the
 * trimmed number. When the reply arrives, the task clears the shared list, passes the reply to
 * factoryGuige to parse the data array into it, and then refreshes the adapter. The list object is
 * owned by the activity and shared with ChaxunListAdapter, so it is only ever changed in place.
 */
package com.telnovan.pda;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.adapter.ChaxunListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_Delivery_Detail;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名称：ChaxunActivity
 * 类描述：出库单或入库单明细查询
 *
 */
public class ChaxunActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private TextView tv_departname = null;// 部门标志
	private TextView tv_deviceid = null;
	/**
	 * Stays null when no extras are passed. The screen then takes the inbound branch, and encoding
	 * ckdtype throws in the request, so the query ends with the network error toast.
	 */
	private String crk_type; // 1 表示出库，2表示入库
	private SlidingRelativeLayout activity_chaxun_id;
	private TextView titleName;
	private EditText chaxun_et_dh;// 单号的输入框
	private ListView chaxun_lv;// 显示列表
	private ChaxunListAdapter factoryGuigeAdapter;
	/**
	 * The adapter holds this same instance; reassigning the field instead of using clear and
	 * addAll would leave the list view showing stale rows.
	 */
	private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();
	private String LogTag=""; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaxun);
		// Keeps the soft keyboard hidden at start and pans the window instead of resizing it when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initview();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			crk_type = bundle.getString("crk_type");
		}
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		if ("1".equals(crk_type)) {
			LogTag="主界面查询出库单-";
			titleName.setText("出库查询");
		} else {
			LogTag="主界面查询入库单-";
			titleName.setText("入库查询");
		}
		// Puts the cursor in the order number field so a scan or typed number goes straight in.
		chaxun_et_dh.requestFocus();
	}

	public void initview() {
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		activity_chaxun_id = (SlidingRelativeLayout) findViewById(R.id.activity_chaxun_id);
		activity_chaxun_id.SetOnTouchActivitySlidingListener(this);
		chaxun_et_dh = (EditText) findViewById(R.id.chaxun_dh);
		chaxun_lv = (ListView) findViewById(R.id.chaxun_lv);
		titleName = (TextView) findViewById(R.id.titleName);
		factoryGuigeAdapter = new ChaxunListAdapter(this, factoryGuigeList);
		chaxun_lv.setAdapter(factoryGuigeAdapter);
	}
	
	/**
	 * The number is trimmed; a blank value only shows a long toast and sends no request.
	 */
	public void Query(View view) {
		String dh=chaxun_et_dh.getText().toString().trim();
		if("".equals(dh)){
		   showToast("请输入要查询的单号！", 1);
		}else{
			new QueryAsyncTask().execute(dh);
		}
	}
	/**
	 * Expects a JSON object with "status" and "data" keys. When status is "success", the data text
	 * is parsed by Gson and appended to the list, which the caller clears first. A missing key or
	 * invalid JSON throws JSONException, which is logged and shown as the network error toast, so
	 * the list stays empty.
	 */
	public void factoryGuige(String result,String ckdh){
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// A null or empty data value and the text "[]" count as an order with no spec lines.
				if (data != null && !allresult.isNull("data") && !"".equals(data) && !"[]".equals(data)) {
					factoryGuigeList.addAll((List<Factory_Delivery_Detail>) gson.fromJson(data,
							new TypeToken<List<Factory_Delivery_Detail>>() {
							}.getType()));
					//记日志
					HankookLog.info(LogTag, "查询规格信息,出库单："+ckdh+",共 "+factoryGuigeList.size()+" 条规格信息!");
				} else {
					showToast("无此出库单的轮胎规格信息",Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "单号："+ckdh+",共  0  条规格信息!");
				}
			} else {
				// On any status other than success, the server's data text is shown to the user as
				// the error message.
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, " 单号："+ckdh+","+data+"---失败!");
			}
		} catch (JSONException e) {
			HankookLog.info(LogTag, " 单号："+ckdh+"---网络或服务器异常!");
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}   
	}
	@Override
	public void SlidingFinish() {
		super.finish();
	}
	/**
	 * 查规格异步任务
	 *
	 */
	class QueryAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Unlike AgentTongjiActivity, Back can close this dialog; doing so only dismisses it, and
		 * onPostExecute still updates the list when the reply arrives.
		 */
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChaxunActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String factoryGuigeUrl = Constants.URL_QUERY_BYDH;
				Log.i(TAG, factoryGuigeUrl);
				StringBuffer factoryGuigeParam = new StringBuffer();
				// The order number is sent as ckdcode, with crk_type as ckdtype; every value is
				// URL-encoded as UTF-8.
				factoryGuigeParam.append("ckdcode=" + URLEncoder.encode(params[0], "UTF-8"));
				factoryGuigeParam.append("&type=" + URLEncoder.encode("906", "UTF-8"));
				factoryGuigeParam.append("&dcode=" +URLEncoder.encode(Constants.DEVICEID, "UTF-8") );
				factoryGuigeParam.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
				factoryGuigeParam.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
				factoryGuigeParam.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
				factoryGuigeParam.append("&ckdtype=" + URLEncoder.encode(crk_type,"UTF-8"));
				Log.i("test", "factoryGuigeParam" + factoryGuigeParam);
				System.out.println(factoryGuigeParam);
				resultData = NetHelper.httpStringPost(factoryGuigeUrl,
						factoryGuigeParam.toString());
			} catch (Exception e) {
				// Any failure leaves resultData null, and onPostExecute then shows the network
				// error toast.
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test", "查规格详情：" + result);
			// The list is cleared before every reply, so a failed query also empties the rows left
			// from the previous one.
			factoryGuigeList.clear();
			if (result == null || "".equals(result)) {
				// The order number is read from the field again here, so if it was edited during
				// the request, the logged number may differ from the one queried.
				HankookLog.info(LogTag, "单号："+chaxun_et_dh.getText().toString().trim()+"---网络或服务器异常!");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			} else {
				factoryGuige(result, chaxun_et_dh.getText().toString().trim());
			}
			ChaxunListAdapter.changeColor(factoryGuigeList);
			// Runs after both branches, so the list view always reflects the cleared or refilled
			// list.
			factoryGuigeAdapter.notifyDataSetChanged();
		}
	}
}
