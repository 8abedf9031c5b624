/*
 * Shows the barcodes still stored locally as unsubmitted for one order number and spec code. The
 * user can tick rows, withdraw the ticked rows from the local database, or upload every
 * unsubmitted row in one batch request. The order number, spec and header values arrive as Intent
 * extras; initData fills listinfo from the database, and the adapter shares that same list while
 * keeping per-position tick state through its static getIsSelected(). Uploads run in plckTask off
 * the main thread, and the reply updates local statuses, the running counters and the list. Every
 * exit path returns result code 2 carrying the order number and spec code.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.pda.adapter.FactoryChukuWtjListAdatpter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_ck_barinfo;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <b>功能描述 </b>: 工厂出库未提交批量操作界面<br>
 * 显示工厂出库未提交条码列表<br>
 * 操作：操作返回按钮，点击列表条目多选，出库条码，撤销选中条码，全选，上传选中条码<br>
 */
public class FactoryChukuNotSubmitActivity extends BaseActivity
		implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it according to the "type"
	 * extra, and it is the tag for the HankookLog entries written on withdraw and upload.
	 */
	private static String LogTag = "工厂出库-未提交批量操作";

	private SlidingRelativeLayout sliding_notsubmit;// 滑屏层
	private TextView title; // 当前界面抬头
	private TextView tv_dhdesc;// 单号描述
	private TextView tv_datedesc;// 日期描述
	private ListView wtj_listinfo; // 未提交列表
	private TextView wtj_chukudanhao, // 出库单号,从条形码扫描界面数据传送
			wtj_chukuriqi, // 出库日期，从条形码扫描界面数据传送
			wtj_lundaiguige, // 轮胎规格，从条形码扫描界面数据传送
			wtj_wuliugongsi; // 物流公司，从条形码扫描界面数据传送
	private LinearLayout ll_ck_content3,ll_wtj_content2;
	private CheckBox allchoice; // 全选checkbox
	private Button wtj_btn_submit;// 全部出库
	private ImageView btn_back; // 返回按钮
	/**
	 * Rows returned by queryWtjData for the current ckdh and ggcode; rebuilt on every initData
	 * call.
	 */
	private List<Factory_ck_barinfo> barinfolist; // 未提交的条码缓存对象列表
	private FactoryChukuWtjListAdatpter wtjadapter; // 未提交列表数据适配器
	/**
	 * The same list object is handed to the adapter, so it is always cleared and refilled in
	 * place; assigning a new list would leave the adapter showing stale rows.
	 */
	private List<String> listinfo = new ArrayList<String>(); // 未提交列表显示数据
	/**
	 * Filled by initData; if a barcode occurs twice, the later row's create time overwrites the
	 * earlier one.
	 */
	private Map<String, String> timeMap; // 条码创建也日期存储的Map
	private int[] checkedposition;
	/**
	 * The four counters start at 0 and only grow, adding each upload reply's counts for as long as
	 * this activity lives; exit paths hand them back to the caller.
	 */
	private int okCount; // 成功量
	private int errCount; // 错误量
	private int repeatCount; // 重复量
	private int badCount; // 不良量
	private TextView tv_departname = null; // 顶部PDA绑定的终点
	private TextView tv_deviceid = null; // 顶部PDA装备串号
	private String ckdh = ""; // 单号
	private String ggcode = ""; // 规格代码
	private String ggdesc = ""; // 规格描述
	private String tar_code = "";
	
	/**
	 * One database manager per activity, used by initData, withdraw and upload handling, and
	 * closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	
	/**
	 * Read from the "crktype" extra; only "wlrk" and "gcck" change the labels and button text, and
	 * any other value leaves the layout's defaults.
	 */
	private String crktype = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_notsubmit);
		sliding_notsubmit=(SlidingRelativeLayout) findViewById(R.id.sliding_notsubmit);
		
		wtj_listinfo = (ListView) findViewById(R.id.gc_ck_wtj_listinfo);
		title = (TextView) findViewById(R.id.titleName);
		title.setText(R.string.weitijiao);
		wtj_listinfo = (ListView) findViewById(R.id.gc_ck_wtj_listinfo);
		wtj_chukudanhao = (TextView) findViewById(R.id.wtj_chukudanhao);
		wtj_chukuriqi = (TextView) findViewById(R.id.wtj_chukuriqi);
		wtj_lundaiguige = (TextView) findViewById(R.id.wtj_luntaiguige);
		wtj_wuliugongsi = (TextView) findViewById(R.id.wtj_wuliugongsi);
		tv_dhdesc = (TextView) findViewById(R.id.tv_dhdesc);
		tv_datedesc = (TextView) findViewById(R.id.tv_datedesc);
		allchoice = (CheckBox) findViewById(R.id.wtj_allchoicecb);
		btn_back = (ImageView) findViewById(R.id.back);
		wtj_btn_submit = (Button) findViewById(R.id.wtj_btn_submit);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		ll_ck_content3=(LinearLayout)findViewById(R.id.ll_ck_content3);
		ll_wtj_content2=(LinearLayout) findViewById(R.id.ll_wtj_content2);

		// 实现滑屏
		sliding_notsubmit.SetOnTouchActivitySlidingListener(this);
		
		// 顶部显示终点和装备串号
		if (null != Constants.DESTINATION && null != Constants.DEVICEID) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		} 
		// 获取上游界面传入数据
		Intent intent = getIntent();
		// These extras are read before the null check below; the header fields are filled only
		// when "ckdh" is present.
		ckdh = intent.getStringExtra("ckdh");
		ggcode = intent.getStringExtra("ggcode");
		ggdesc = intent.getStringExtra("guige");
		String xqsl = intent.getStringExtra("xqsl");
		String sjsl = intent.getStringExtra("sjsl");
		String ckrq = intent.getStringExtra("ckrq");
		String wlgs = intent.getStringExtra("wlgs");
		 crktype = intent.getStringExtra("crktype");

		if (null != intent && null != intent.getStringExtra("ckdh")) {

			// A missing "type" extra gives 0, which matches no case, so LogTag and the layout stay
			// as they are.
			int type = intent.getIntExtra("type", 0);
	 
			switch (type) {
			case 1:
				// 工厂出库
				LogTag = "工厂出库-未提交批量操作";
				break;
			
			case 2:
				// 物流入库
				LogTag = "物流入库-未提交批量操作";
				// Types 2, 4 and 5 hide the two content rows; types 4 and 5 also show today's date
				// instead of the passed "ckrq".
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;
			
			case 3:
				// 物流出库
				LogTag = "物流出库-未提交批量操作";
				break;
				
			case 4:
				// 经销商入库
				LogTag = "代理商入库-未提交批量操作";
				ckrq=Tools.getCurrentDate();
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;
				
			case 5:
				// 经销商出库
				LogTag = "代理商出库-未提交批量操作";
				ckrq=Tools.getCurrentDate();
				ll_ck_content3.setVisibility(View.GONE);
				ll_wtj_content2.setVisibility(View.GONE);
				break;
				
			}

			// The "kunnr" extra is kept in tar_code and is not read again in this activity.
			tar_code = intent.getStringExtra("kunnr");
			wtj_chukudanhao.setText(ckdh);
			wtj_chukuriqi.setText(ckrq);
			wtj_wuliugongsi.setText(wlgs);
			wtj_lundaiguige.setText(ggdesc);
		}
		
		if("wlrk".equals(crktype)){
			tv_dhdesc.setText("入库单号：");
			tv_datedesc.setText("入库日期：");
			wtj_btn_submit.setText("全部入库");
		}else if("gcck".equals(crktype)){
			tv_dhdesc.setText("出库单号：");
			tv_datedesc.setText("出库日期：");
			wtj_btn_submit.setText("全部出库");
		}
		// 初始化未提交列表
		initData();

		wtjadapter = new FactoryChukuWtjListAdatpter(this, listinfo);
		wtj_listinfo.setAdapter(wtjadapter);
		wtj_listinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View myview, int position, long arg3) {
				// The row view's tag holds the adapter's ViewHolder; toggling its checkbox and
				// storing the new state under the clicked position keeps the shared selection
				// state in step with what is shown.
				FactoryChukuWtjListAdatpter.NotsubmitViewHolder viewholder = (FactoryChukuWtjListAdatpter.NotsubmitViewHolder) myview.getTag(); // 取得ViewHolder对象
				viewholder.wtj_cb.toggle(); // 改变CheckBox的状态
				FactoryChukuWtjListAdatpter.getIsSelected().put(position, viewholder.wtj_cb.isChecked());// 将CheckBox的选中状况记录下来
			}
		});

		// Select-all touches at most the first 10 positions: with 25 rows, positions 0–9 change;
		// with 6 rows, 0–5. Rows past the tenth that were ticked by hand keep their state when
		// select-all is cleared.
		allchoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				/**
				 * 全选最多选中前10条
				 */
				int num = 10;
				if (listinfo.size() < 10) {
					num = listinfo.size();
				}
				if (isChecked) {
					for (int i = 0; i < num; i++) {
						FactoryChukuWtjListAdatpter.getIsSelected().put(i, true);
					}
				} else {
					for (int i = 0; i < num; i++) {
						FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
					}
				}
				wtjadapter.notifyDataSetChanged();
			}
		});

		// The back icon returns the order number, spec code and the four running counters under
		// result code 2, then closes the screen.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("ckdh", ckdh);
				it.putExtra("ggcode", ggcode);
				it.putExtra("oknum", okCount);
				it.putExtra("errnum", errCount);
				it.putExtra("repeatnum", repeatCount);
				it.putExtra("badnum", badCount);
				FactoryChukuNotSubmitActivity.this.setResult(2, it);
				FactoryChukuNotSubmitActivity.this.finish();
			}
		});
	}

	/**
	 * 得到单号规格下的待出库数据
	 */
	public void initData() {
		// Only appends to listinfo, so callers that reload the list clear it first, or every
		// barcode would appear twice.
		barinfolist = db.queryWtjData(ckdh, ggcode);
		timeMap = new HashMap<String, String>();
		for (int i = 0; i < barinfolist.size(); i++) {
			listinfo.add(barinfolist.get(i).getBarcode());
			timeMap.put(barinfolist.get(i).getBarcode(), barinfolist.get(i).getCreate_time());
		};
	}

	/**
	 * 多条码上传
	 * 
	 * @param view
	 */
	public void plck(View view) {
		// Sends every unsubmitted row that queryWtjDatas returns for this order number and spec,
		// not only the ticked rows; with nothing to send, no request is made.
		JSONArray wtjList = db.queryWtjDatas(ckdh, ggcode);
		if (null != wtjList && wtjList.length() > 0) {

			JSONObject rs = new JSONObject();
			try {

				// The rows go out wrapped as {"datalist": [...]}, and this string becomes the "bl"
				// form parameter in plckTask.
				rs.put("datalist", wtjList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonstring = rs.toString();
			plckTask task = new plckTask();
			task.execute(jsonstring);
		}
	}

	/**
	 * 多条码撤销
	 * 
	 * @param view
	 */
	public void cancleplck(View view) {
		// Counts ticked rows so an empty selection can stop with a prompt before the dialog opens.
		int flag = 0;
		final StringBuffer barcodes = new StringBuffer();
		for (int i = 0; i < listinfo.size(); i++) {
			if (FactoryChukuWtjListAdatpter.getIsSelected().get(i)) {
				// Each barcode is wrapped in single quotes with inner quotes doubled and followed
				// by a comma; ticking "A1" and "B'2" gives 'A1','B''2', and the substring below
				// drops the final comma.
				barcodes.append("'" + listinfo.get(i).replace("'", "''") + "',");
				flag++;
			}
		}
		if (flag == 0) {
			showToast("请选择要撤销的条码", 1);
			return;
		} else {
			new AlertDialog.Builder(FactoryChukuNotSubmitActivity.this).setTitle("提示").setMessage("是否确定撤销选择的条码？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// 更新数据库，撤销选中条码
							db.cancleWtj(Tools.getFormatTime("yyyyMMddHHmmss"),
									barcodes.toString().substring(0, barcodes.toString().length() - 1));
							// 关闭对话框
							dialog.dismiss();
							// 更新ListView
							listinfo.clear();
							// After the withdraw, the list is reloaded from the database so it
							// shows only the rows still unsubmitted; if none remain, the screen
							// returns to the caller at once.
							initData();
							wtjadapter.notifyDataSetChanged();
							if (listinfo.size() == 0) {
								Intent it = new Intent();
								it.putExtra("ckdh", ckdh);
								it.putExtra("ggcode", ggcode);
								it.putExtra("oknum", okCount);
								it.putExtra("errnum", errCount);
								it.putExtra("repeatnum", repeatCount);
								it.putExtra("badnum", badCount);
								FactoryChukuNotSubmitActivity.this.setResult(2, it);
								FactoryChukuNotSubmitActivity.this.finish();
							}
							allchoice.setChecked(false);
							// Clears every stored tick, because positions now refer to different
							// barcodes after the reload.
							for (int i = 0; i < FactoryChukuWtjListAdatpter.getIsSelected().size(); i++) {
								FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
							}
							HankookLog.info(LogTag,"PDA撤销条码:"+String.valueOf(barcodes));
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// 监听确认取消
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * 多条码出库，异步请求批量上传接口
	 * 
	 */
	class plckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// 网络服务对象
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_Service_PLSC;
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();

				// Form fields are the fixed type "900", device id, MAC and departure code from
				// Constants, plus the JSON payload built in plck.
				postParams.add(new BasicNameValuePair("type", "900"));
				postParams.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
				postParams.add(new BasicNameValuePair("mac", Constants.MAC));
				postParams.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
				postParams.add(new BasicNameValuePair("bl", params[0]));
				resultData = NetHelper.httpObjectDoPost(smsubmitUrl, postParams);

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// Any exception leaves this null, and onPostExecute treats null the same as an empty
			// reply: it shows the network or server error toast.
			return resultData;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				Log.i("test", "plckSUBMIT.result=" + result);

				try {
					// json解析返回结果
					JSONObject jsonobject = new JSONObject(String.valueOf(result));
					// Only status "success" is processed; any other status shows the reply's
					// "data" text. A missing key or non-numeric count throws, and the catch below
					// drops the whole reply without changing the database or the list.
					String status = jsonobject.getString("status");
					if ("success".equals(status)) {
						String data = jsonobject.getString("data");
						JSONObject jsondata = new JSONObject(data);
						String oks = jsondata.getString("oks");
						String errs = jsondata.getString("errs");
						String bads = jsondata.getString("bads");
						String repeats = jsondata.getString("repeats");
						String msg=jsondata.getString("msg");
						
						// Adds this reply's counts to the running totals; for example, okCount 3
						// plus a reply okCount of "2" gives 5.
						okCount = okCount+Integer.parseInt(jsondata.getString("okCount"));
						errCount = errCount+Integer.parseInt(jsondata.getString("errCount"));
						repeatCount = repeatCount+Integer.parseInt(jsondata.getString("repeatCount"));
						badCount = badCount+Integer.parseInt(jsondata.getString("badCount"));
						// Each barcode string from the server is passed unchanged to the matching
						// status update, and an empty string skips that update.
						if (!"".equals(oks))
							db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
						if (!"".equals(errs))
							db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
						if (!"".equals(repeats))
							db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
						if (!"".equals(bads))
							db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
						// 更新列表
						listinfo.clear();
						// Reloads from the database, so rows marked by the updates above drop out
						// of the list, and the ticks for the remaining positions are reset.
						initData();
						for (int i = 0; i < listinfo.size(); i++) {
							FactoryChukuWtjListAdatpter.getIsSelected().put(i, false);
						}
						allchoice.setChecked(false);
						wtjadapter.notifyDataSetChanged();
						showToast(msg, 1);

						// 退出
						if (listinfo.size() == 0) {
							Intent it = new Intent();
							it.putExtra("ckdh", ckdh);
							it.putExtra("ggcode", ggcode);
							it.putExtra("oknum", okCount);
							it.putExtra("errnum", errCount);
							it.putExtra("repeatnum", repeatCount);
							it.putExtra("badnum", badCount);
							FactoryChukuNotSubmitActivity.this.setResult(2, it);
							FactoryChukuNotSubmitActivity.this.finish();
						}

						// 日志
						StringBuffer logmsg = new StringBuffer();
						logmsg.append("后台自动上传,成功量：" + okCount + ",条码为： " + oks);
						logmsg.append(",重复量：" + repeatCount + ",条码为： " + repeats);
						logmsg.append(",错误量：" + errCount + ",条码为： " + errs);
						HankookLog.info(LogTag, logmsg.toString());

					} else {
						showToast(jsonobject.getString("data"), 1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showToast("网络异常或者服务器异常", 0);
			}

		}

	}

	@Override
	public void SlidingFinish() {
		Intent it = new Intent();
		it.putExtra("ckdh", ckdh);
		it.putExtra("ggcode", ggcode);
		it.putExtra("oknum", okCount);
		it.putExtra("errnum", errCount);
		it.putExtra("repeatnum", repeatCount);
		it.putExtra("badnum", badCount);
		FactoryChukuNotSubmitActivity.this.setResult(2, it);		
		FactoryChukuNotSubmitActivity.super.finish();
	}

	/**
	 * 物理键返回操作
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Sets the result and finishes on the back key, then still passes the key to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("ckdh", ckdh);
			it.putExtra("ggcode", ggcode);
			it.putExtra("oknum", okCount);
			it.putExtra("errnum", errCount);
			it.putExtra("repeatnum", repeatCount);
			it.putExtra("badnum", badCount);
			FactoryChukuNotSubmitActivity.this.setResult(2, it);
			FactoryChukuNotSubmitActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database after the base teardown; nothing here queries it after this point.
		db.closeDatabase();
	}
}
