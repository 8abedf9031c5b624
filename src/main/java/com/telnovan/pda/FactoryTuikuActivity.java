/*
 * Runs the return-to-stock scan screen: a scanned barcode is looked up on the server, the matching
 * records fill a list, and the user picks one row and confirms to submit it as a return. A text
 * watcher on the barcode field drives the flow, using the shared flag tmflag, the last accepted
 * text in barcode and the previous scan in judgebarList to spot new scans, deletions and repeats.
 * QueryBarcodeAsyncTask fills barcodesList, and a row click sets currentBarcodeIndex. onClickTK
 * and openOkDialog read the selected row and hand its fields to TKSaveAsyncTask. clearData resets
 * the list, the selection and the input field after a cancel, a successful return or a failed
 * lookup.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_tk_barinfo;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车间/物流退库 主界面
 *
 */
public class FactoryTuikuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private static String LogTag = "退货";
	//工厂退库布局滑动等
	private ImageView iv_back;
	private SlidingRelativeLayout  ll_gctk_sledinglayout;
	private TextView title_tv=null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	//退库条码输入
	private EditText tk_et_barcode= null;
	private Button btn_factory_tuiku= null;

	private ListView lv_tuiku_barcode = null;

	/**
	 * The adapter keeps a reference to barcodesList, so the list is only ever changed in place
	 * with clear and addAll, then notifyDataSetChanged is called; assigning a new list would leave
	 * the ListView showing the old one.
	 */
	private BarcodesListAdapter barcodesListAdapter;	
	private List<Factory_tk_barinfo> barcodesList = new ArrayList<Factory_tk_barinfo>();

	/**
	 * Index of the selected row in barcodesList, or -1 when nothing is selected; submit refuses to
	 * continue while it is -1, and getView paints the row at this index gray.
	 */
	private int currentBarcodeIndex = -1;
	/**
	 * Outcome of the last onTextChanged, read by afterTextChanged: 1 text grew while a scan was
	 * held, 2 field emptied, 3 new scan accepted, 4 repeat of the previous scan, 0 otherwise; it
	 * is static, so every instance of this screen shares it.
	 */
	private static int tmflag = 0;//0,1,2,3,4
	// 记录退库类型：工厂、物流、代理商
	private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
	/**
	 * Cleaned field text accepted by the last new scan; empty means the next non-empty text is
	 * treated as a fresh scan, and it is reset only when the field becomes empty.
	 */
	private String barcode ="";
	//上一条扫描的条码，用于过滤重复条码
	private List<String> judgebarList=new ArrayList<String>();
	//	声音
	private MediaPlayer mediaPlayer;
	private Vibrator mVibrator;
	private List<Map<String, String>> popuptplist=new ArrayList<Map<String,String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_tuiku);	
		// Starts with the soft keyboard hidden and pans the window instead of resizing it, since
		// input normally comes from the scanner rather than typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		initView();

		// 设置声音和震动
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		AssetFileDescriptor fileDescriptor = null;
		try {
			// Loads the alert sound from the app assets; if opening fails the descriptor stays
			// null, and the following try block catches any exception from setDataSource.
			fileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (fileDescriptor != null) {
			try {
				fileDescriptor.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		// Seeds the one-element history with "_" so judgebarList.get(0) never fails on the first
		// scan; the list always holds exactly one entry, the previous scan.
		judgebarList.add("_");
		/**查询逻辑start*/
		tk_et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strips newline and carriage return characters a scanner may add, so a barcode
				// with or without a trailing Enter compares equal.
				String sss=s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
				// While a scan is held in barcode, further growth of the field only sets flag 1
				// and triggers nothing, so a second scan appended to an uncleared field is ignored
				// until the field is emptied.
				if (barcode.length() > 0 && sss.length() > 0) {
					String ss = sss;
					if(ss.contains(barcode) && ss.length()>Constants.BarcodeLength){
						ss.substring(ss.length()-Constants.BarcodeLength);
					}else if(ss.contains(barcode)){
					}
					tmflag = 1;
					//scanning
				} else if (barcode.length() > 0 && sss.length() == 0) {
					// The field became empty, for example through clearData or the repeat branch
					// below, so barcode is reset and the next non-empty text counts as a new scan.
					tmflag = 2;
					//handle delete
					barcode = "";
				} else if (barcode.length() == 0 && sss.length() > 0) {
					//过滤重复条码
					if (sss.equals(judgebarList.get(0))) {
						// The same text as the previous accepted scan triggers a sound, a
						// vibration and a warning; barcode stays empty and afterTextChanged clears
						// the field, so the repeat is never queried.
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
						showToast("与上条条码重复",Toast.LENGTH_SHORT);
						tmflag = 4;
					}else {
						//start scanning
						tmflag = 3;
						// Remembers the accepted text both as the current scan and as the new
						// history entry for the next repeat check.
						barcode = sss;
						judgebarList.clear();
						judgebarList.add(sss);
					}
				}else{
					// Reached when both barcode and the field are empty, for example right after
					// the field is cleared for a repeat.
					tmflag = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charsequence, int i, int j,int k) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only a new scan (flag 3) starts a lookup, and only a repeat (flag 4) clears the
				// field; the other flags leave the text unchanged.
				if (tmflag == 3) {
					//scanning complete
					saoma(editable);
				}  else if(tmflag==4){
					// Setting the text here fires onTextChanged again with an empty field and
					// empty barcode, which sets flag 0, so this does not loop.
					tk_et_barcode.setText("");
				}
			}
			// Runs only on a new scan and cleans the text the same way as onTextChanged before
			// deciding whether to query.
			private void saoma(Editable editable){
				String ss=editable.toString().replaceAll("\n", "").trim();
				ss=ss.toString().replaceAll("\r", "").trim();
				// Text shorter than 8 characters is ignored; a scanner that types one character at
				// a time reaches flag 3 with a single character and then flag 1, so only a change
				// that inserts at least 8 characters at once starts a query.
				if(ss.length()>=8){
					// Longer input keeps only its last Constants.BarcodeLength characters; with a
					// length of 10, "XX1234567890" becomes "1234567890".
					if(ss.length()>Constants.BarcodeLength){
						ss=ss.substring(ss.length()-Constants.BarcodeLength);
					}
					// Without a network the scan is dropped and clearData empties the field, which
					// also resets barcode through the watcher.
					if (isOnline()) {
						new QueryBarcodeAsyncTask().execute(ss);
					} else {
						showToast("网络异常，请稍后再试！", Toast.LENGTH_LONG);
						judgebarList.set(0, "_");
						clearData();
					}
				}
			}

		});
		/**查询逻辑end*/
	}

	/**
	 * 初始化界面的值
	 */
	private void initView() {
		ll_gctk_sledinglayout=(SlidingRelativeLayout)findViewById(R.id.ll_gctk_sledinglayout);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname=(TextView)findViewById(R.id.departName);
		tv_deviceid=(TextView)findViewById(R.id.deviceId);
		iv_back=(ImageView)findViewById(R.id.back);
		tk_et_barcode=(EditText)findViewById(R.id.tk_et_barcode);
		btn_factory_tuiku=(Button)findViewById(R.id.btn_factory_tuiku);
		lv_tuiku_barcode=(ListView)findViewById(R.id.lv_tuiku_barcode);

		title_tv.setText(R.string.tuiku_gc);
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		// The return type sent on submit defaults to the factory value and is replaced by the
		// logistics or dealer value when Constants.DEPART_TYPE matches either one.
		if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
			//物流退库
			TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
		}
		if(Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)){
			TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
		}

		ll_gctk_sledinglayout.SetOnTouchActivitySlidingListener(this);
		// The list cannot take focus, so focus and key handling stay with the barcode field while
		// rows are still selected by touch.
		lv_tuiku_barcode.setFocusable(false);
		lv_tuiku_barcode.setFocusableInTouchMode(false);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		barcodesListAdapter = new BarcodesListAdapter(this, barcodesList);
		lv_tuiku_barcode.setAdapter(barcodesListAdapter);
		lv_tuiku_barcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Selecting a row only stores its index and redraws the list so getView can
				// highlight it; nothing is submitted until the submit button is pressed.
				currentBarcodeIndex = index;
				barcodesListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 取消,提交,确定
	 * @param view
	 */
	public void onClickTK(View view){

		switch (view.getId()) {
		//取消
			case R.id.btn_factory_tuiku_cacel:
				clearData();
				break;
			//提交
			case R.id.btn_factory_tuiku:
				// With no row selected, the message depends on whether any rows exist, and no
				// dialog opens.
				if(currentBarcodeIndex == -1){
					if(barcodesList!= null && barcodesList.size()>0){
						showToast("请选择要退货的数据！",Toast.LENGTH_SHORT);
					}else{
						showToast("没有要退货的数据！",Toast.LENGTH_SHORT);
					}
					return;
				}
				openOkDialog();
				break;
			default:
				break;
		}

	}
	private void openOkDialog() {
		// The order number shown is the purchase delivery number, except for logistics
		// departments, which use the work delivery number; the confirm handler below picks it the
		// same way.
		String tkBarcode = barcodesList.get(currentBarcodeIndex).getBARCODE();
		String tkDelivery = barcodesList.get(currentBarcodeIndex).getPO_DELIVERY();
		if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
			tkDelivery = barcodesList.get(currentBarcodeIndex).getWO_DELIVERY();
		}
		new AlertDialog.Builder(this).setTitle("   确认退货").setMessage(
				"条码：" + tkBarcode + "\n单号：" + tkDelivery+"\n\n确认该条码要退货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The row fields are read again when the user confirms, using currentBarcodeIndex
				// at that moment.
				String tkBarcode = barcodesList.get(currentBarcodeIndex).getBARCODE();
				String tkMatrn = barcodesList.get(currentBarcodeIndex).getMATRN();
				String tkDelivery = barcodesList.get(currentBarcodeIndex).getPO_DELIVERY();
				if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
					tkDelivery = barcodesList.get(currentBarcodeIndex).getWO_DELIVERY();
				}

				// The argument order matters: TKSaveAsyncTask sends them as barcode, ckdcode,
				// ggcode and ctype, in that order.
				new TKSaveAsyncTask().execute(tkBarcode,tkDelivery,tkMatrn,TKHJ_CTYPE);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 清空列表数据和当前操作索引
	 */
	public void clearData(){
		// Empties the list, clears the selection and the field, and gives the field focus again so
		// the next scan goes straight into it; setting the text to empty also resets barcode
		// through the watcher.
		barcodesList.clear();
		barcodesListAdapter.notifyDataSetChanged();
		currentBarcodeIndex =-1;
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();
	}

	/**
	 * 拦截监听键盘事件start
	 * 屏蔽删除键、数字键、*、#、拨号键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the key-down events of delete, the digits 0 to 9, star, pound and call wherever
		// focus is, so they never reach any view; the matching key-up events still pass to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_5) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_6) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_7) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_8) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_9) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_4) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_3) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_2) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_1) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_0) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_STAR) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
			return true;
		} else {
			// Every other key goes through normal dispatch and may reach onKeyDown below.
			return super.dispatchKeyEvent(event);
		}

	}
	/**
	 * 监听键盘事件以后传递到view
	 * 条码输入框有焦点时屏蔽上下键和配置的按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes 19 and 20 are the platform's D-pad up and down codes; they are swallowed only
		// while the barcode field has focus, so they cannot move focus away from it.
		if((keyCode == 19 || keyCode == 20)){
			if(tk_et_barcode.hasFocus()){
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}else if(Constants.listkeyboard.contains(String.valueOf(keyCode))){
			if (tk_et_barcode.hasFocus()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
	};
	/**
	 * 拦截监听键盘事件end
	 * 
	 */

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void SlidingFinish() {
		// Called by the sliding layout when the user swipes the screen away, closing the screen
		// like the back icon does.
		super.finish();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	/**
	 * Looks up a barcode on the server with a blocking, non-cancelable progress dialog and
	 * replaces the list contents with the records returned.
	 */
	class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		private String barcode = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryTuikuActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String factoryRukuUrl = Constants.URL_TK_BARCODE_SEL;
				StringBuilder factoryRukuParam = new StringBuilder();
				factoryRukuParam.append("type=903");
				factoryRukuParam.append("&dcode=").append(Constants.DEVICEID);
				factoryRukuParam.append("&mac=").append(Constants.MAC);
				factoryRukuParam.append("&barcode=").append(params[0]);
				factoryRukuParam.append("&depart_code=").append(Constants.DEPARTURE_CODE);
				factoryRukuParam.append("&depart_type=").append(Constants.DEPART_TYPE);
				resultData = NetHelper.httpStringPost(factoryRukuUrl, factoryRukuParam.toString());
				// Set only after the post returns; this field shadows the activity's barcode and
				// is used only in the messages and log lines of onPostExecute.
				barcode = params[0];
			} catch (Exception ex) {
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
			}
			return resultData;

		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// The previous results and selection are dropped before parsing, so every failure path
			// below leaves an empty list with no selection.
			barcodesList.clear();
			currentBarcodeIndex = -1;
			if (result != null && !"".equals(result)) {
				try {
					JSONObject allresult = new JSONObject(result);
					String responseStatus = allresult.getString("status");
					if ("success".equals(responseStatus)) {
						String responseData = allresult.getString("data");
						// Empty data or an empty JSON array counts as not found, which shows a
						// message and clears the screen so a new scan can follow.
						if (responseData != null && !"".equals(responseData) && !("[]").equals(responseData)) {
							// Gson turns the data array into Factory_tk_barinfo objects, using an
							// anonymous TypeToken subclass to keep the generic list type; they are
							// added to the existing list so the adapter sees them.
							barcodesList.addAll(gson.fromJson(responseData, new TypeToken<List<Factory_tk_barinfo>>() {
							}.getType()));
							HankookLog.info(LogTag,"查询条码，"+barcode+", 共 "+barcodesList.size()+" 条条码信息！");
						} else {
							showToast("条码:" + barcode + ",信息不存在！", Toast.LENGTH_SHORT);
							clearData();
							HankookLog.info(LogTag,"查询条码，"+barcode+", 条码信息不存在！");
						}
					} else {
						// 错误提示信息
						String responseData = allresult.getString("data");
						// For a non-success status the server's data field is shown as the error
						// text; a JSONException only prints a stack trace and leaves the list
						// empty.
						showToast(responseData, Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				judgebarList.set(0, "_");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
			// Redraws the list on every path, so a cleared list is shown even when parsing failed.
			barcodesListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 工厂退库提交退货操作
	 */
	class TKSaveAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds barcode, order number and spec code, built before the request so every outcome in
		 * onPostExecute can log which return it was for.
		 */
		private String msg = null;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryTuikuActivity.this);
			pd.setMessage("正在退货中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String factoryTuikuUrl = Constants.URL_TK_SAVE;
				StringBuilder factoryRukuParam = new StringBuilder();
				factoryRukuParam.append("type=904");
				factoryRukuParam.append("&dcode=").append(Constants.DEVICEID);
				factoryRukuParam.append("&mac=").append(Constants.MAC);
				factoryRukuParam.append("&depart_code=").append(Constants.DEPARTURE_CODE);
				factoryRukuParam.append("&depart_type=").append(Constants.DEPART_TYPE);
				factoryRukuParam.append("&barcode=").append(params[0]);
				factoryRukuParam.append("&ckdcode=").append(params[1]);
				factoryRukuParam.append("&ggcode=").append(params[2]);
				factoryRukuParam.append("&ctype=").append(params[3]);

				msg = "条码："+params[0]+"单号："+params[1]+"规格："+params[2];
				resultData = NetHelper.httpStringPost(factoryTuikuUrl, factoryRukuParam.toString());
			} catch (Exception ex) {
				Log.e(TAG, String.valueOf(ex.getMessage()));
				ex.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null && !"".equals(result)) {
				try {
					JSONObject allresult = new JSONObject(result);
					String responseStatus = allresult.getString("status");
					if ("success".equals(responseStatus)) {
						showToast("退库成功！", Toast.LENGTH_SHORT);
						HankookLog.info(LogTag, "退库操作，"+msg+"，退库成功！");
						// Only a successful return clears the screen; on any failure the list and
						// selection are kept so the user can retry the same row.
						clearData();
					} else {
						// 错误提示信息
						String responseData = allresult.getString("data");
						// The server's data text is logged and shown as the failure reason; a
						// missing field or bad JSON is caught below and only logged.
						HankookLog.info(LogTag, "退库操作，"+msg+"，"+responseData);
						showToast( responseData, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					HankookLog.info(LogTag, "退库操作，"+msg+"，退货失败！"+e.getMessage());
				}
			} else {
				HankookLog.info(LogTag, "退库操作，"+msg+"，网络异常或者服务器异常，退货失败！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Binds barcodesList to the rows and reads the activity's currentBarcodeIndex to highlight the
	 * selected row, so the activity must call notifyDataSetChanged after changing either.
	 */
	public class BarcodesListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Factory_tk_barinfo> dataList;

		public BarcodesListAdapter(Context context, List<Factory_tk_barinfo> dataList) {
			super();
			this.context = context;
			this.dataList = dataList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the records have no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tk_barcode, null);
				holder = new ViewHolder();
				holder.tv_tk_delivery = (TextView) convertView.findViewById(R.id.tv_tk_delivery);
				holder.tv_tk_matrn = (TextView) convertView.findViewById(R.id.tv_tk_matrn);
				holder.tv_tk_date = (TextView) convertView.findViewById(R.id.tv_tk_date);
				holder.tv_tk_seq = (TextView) convertView.findViewById(R.id.tv_tk_seq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//默认颜色设置
			convertView.setBackgroundColor(Color.WHITE);
			holder.tv_tk_delivery.setTextColor(Color.BLACK);
			holder.tv_tk_matrn.setTextColor(Color.BLACK);
			holder.tv_tk_date.setTextColor(Color.BLACK);
			holder.tv_tk_seq.setTextColor(Color.BLACK);


			// Factory departments show purchase order number and date, logistics departments show
			// work order number and date; material and sequence are the same for both.
			if(Constants.DEPART_TYPE_GC.equals(Constants.DEPART_TYPE)){
				holder.tv_tk_delivery.setText(dataList.get(position).getPO_DELIVERY());
				holder.tv_tk_matrn.setText(dataList.get(position).getMATRN());
				holder.tv_tk_date.setText(dataList.get(position).getPO_DT());
				holder.tv_tk_seq.setText(dataList.get(position).getSEQ());
			}else if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
				holder.tv_tk_delivery.setText(dataList.get(position).getWO_DELIVERY());
				holder.tv_tk_matrn.setText(dataList.get(position).getMATRN());
				holder.tv_tk_date.setText(dataList.get(position).getWO_DT());
				holder.tv_tk_seq.setText(dataList.get(position).getSEQ());
			}

			// Rows alternate backgrounds: odd positions are near-white and even positions light
			// blue, so positions 0, 2, 4 are blue.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}

			// The selected row turns gray over the alternating color; when currentBarcodeIndex is
			// 2, the third row is gray.
			if (position == currentBarcodeIndex) {
				convertView.setBackgroundColor(Color.GRAY);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_tk_delivery;
			TextView tv_tk_matrn;
			TextView tv_tk_date;
			TextView tv_tk_seq;
		}
	}

}
