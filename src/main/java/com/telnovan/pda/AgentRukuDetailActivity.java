/*
 * Runs the agent receiving screen for one receiving order: it takes tire barcodes from a scanner
 * or from manual entry, checks each one against the order, and keeps running counts. Each edit to
 * the scan box passes through a TextWatcher that sets tmflag and the barcode and judgebarList
 * state. A new code then goes through saoma, which calls SMsubmitTask when online and otherwise
 * writes it to the local unsubmitted list through db. Server replies go to tmSubmit, which updates
 * the on-screen counters and records each barcode locally. The counters live only as TextView text
 * and are parsed back to ints whenever they are changed or uploaded. Leaving the screen saves the
 * actual count locally, then posts every counter with postDataTask, and the screen finishes only
 * when that upload is answered.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.adapter.SuccessAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentChukuSuccess;
import com.telnovan.pda.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all scan state for the single order named by currentCkdh; the inner AsyncTasks read and
 * write the same views and fields on the UI thread in their onPostExecute.
 */
public class AgentRukuDetailActivity extends BaseActivity {
	/**
	 * Tag for every HankookLog entry written from this screen.
	 */
	private static String LogTag = "代理商入库";
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView ck_chukudanhao = null;
	private TextView ck_chukuriqi = null;
	private TextView ck_xuqiushuliang = null;
	private TextView ck_shijishuliang = null;
	private TextView ck_luntaiguige = null;
	private EditText et_barcode = null;
	private TextView agent_rk_barcode_tmp = null;
	/**
	 * Counter views whose text is the only store of each count. tv_xqnum and tv_sjnum are bound to
	 * the same view ids as ck_xuqiushuliang and ck_shijishuliang.
	 */
	private TextView tv_wtj, tv_ycsl, tv_xqnum, tv_sjnum, tv_sucnum,tv_cgsl;
	private TextView tv_bbqrs,tv_cfnum;
	/**
	 * Order number taken from the "rkdh" extra; it keys every local query and every server
	 * request.
	 */
	private String currentCkdh = "";
	private String ckrq;
	private String xqsl;
	private String sjsl;

	/**
	 * Not reassigned anywhere in this class, so queries, records and requests carry it as an empty
	 * string.
	 */
	private String ggcode = "";
	private String ggdesc = "";
	private String wlgs;
	private String tar_code = "";
	/**
	 * 0 until the first server reply goes through tmSubmit; it is then set to 1, so the local
	 * order header check runs at most once per activity instance.
	 */
	private int flag = 0;
	private ImageView iv_back;
	/**
	 * sucnum and ycnum are incremented only by forceSubmitTask, and their values are then written
	 * into the success and error views.
	 */
	private int sucnum;
	/**
	 * Set in SMsubmitTask to the shown unsubmitted count plus one when a submission gets no reply;
	 * its value replaces the text of tv_wtj.
	 */
	private int wtjnum;
	private int ycnum;
	private TextView fangdatishi;
	private TextView tv_fangda;
	private CheckBox cb_autoprint;
	private EditText et_autoprint;
	private RelativeLayout rl_chuku_content;
    /**
     * Unsubmitted rows for this order; only its size is used, as the unsubmitted count.
     */
    private List< Factory_ck_barinfo> barinfolist;
	// 自动打印布局

	private Button btn_autoprint;

	// 强制提交弹出框
	private PopupWindow mPopupwindow;
// 修改需求数量弹出框
	private PopupWindow xqsPopupwindow;
// 大字体显示详情 弹出框
	private PopupWindow bigDetailPopupwindow;

	private Vibrator mVibrator;// 声明一个振动器对象
	private MediaPlayer mediaPlayer;

	/**
	 * Created with the activity; closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	// 记录上一次条码的list，如果重复，做不处理

	private List<String> judgebarList = new ArrayList<String>();
/**
 * Static, so it is shared by every instance of this activity. onTextChanged sets it and
 * afterTextChanged reads it: 1 is an appended scan saved locally, 2 a cleared box, 3 a new code to
 * submit, 4 a repeat of the last code, and 0 no action.
 */
private  static int tmflag = 0;
	// 当前扫入、尚未清空的条码
	private String barcode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first, because everything below uses the views it binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_ruku_detail);
		initView();
		// 打开应用获取到Vibrator服务
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// 加载音频文件
		AssetFileDescriptor fileDescriptor = null;
		// If the asset cannot be opened, fileDescriptor stays null. The setDataSource call then
		// throws, the catch below swallows it, and the player is left unprepared.
		try {
			fileDescriptor = getResources().getAssets().openFd(
					"1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 准备提示音
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileDescriptor != null) {
			try {
				fileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 判重列表放入占位值
		judgebarList.add("_");
		// 传入参数：单号rkdh、日期ckrq、需求数xqsl、实际数sjsl、目的地kunnr
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (bd.getString("rkdh") != null) {
				// Extras expected: rkdh order number, ckrq date, xqsl required quantity, sjsl actual
				// quantity, kunnr destination code. With no rkdh, the counters keep their layout
				// text.
				currentCkdh = bd.getString("rkdh");
				xqsl = bd.getString("xqsl");
				sjsl = bd.getString("sjsl");
				tar_code = bd.getString("kunnr");
				ckrq = bd.getString("ckrq");
				ck_chukudanhao.setText(currentCkdh);
				ck_chukuriqi.setText(ckrq);
				ck_xuqiushuliang.setText(xqsl);
				ck_shijishuliang.setText(sjsl);
				// 整体数量
				tv_xqnum.setText(xqsl);
				tv_sjnum.setText(sjsl);
				// sucnum is still 0 here, so the success counter starts at "0".
				tv_sucnum.setText(""+sucnum);

			}
		}
        // Restores the unsubmitted count from the local database, so codes stored in an earlier
        // session are counted again.
        barinfolist = db.queryWtjData(currentCkdh,ggcode);
		tv_wtj.setText("" + barinfolist.size());
		// Switches between scanner mode and manual mode. The visibility of btn_autoprint set here
		// is what later marks each submission's inputtype as "1" (manual) or "0" (scanner).
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(et_barcode.getVisibility()==View.VISIBLE){
			// 切换到手动输入：显示手动输入框和提交按钮，隐藏扫码框
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					et_barcode.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
				}else{
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					et_barcode.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
				}
			}
		});

		et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Scanners can append CR/LF; both are removed before any comparison.
				String sss= s.toString().replaceAll("\n","").trim();
				sss= sss.toString().replaceAll("\r","").trim();
				// 根据当前条码和输入内容判断：连续扫码、清空、与上条重复或新条码
				if(barcode.length()>0&&sss.length()>0){
					String ss=sss.toString();
					if(ss.indexOf(barcode)>=0){
						ss=ss.substring(ss.indexOf(barcode)+barcode.length());
					}
					String inputtype="0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype="1";
					}
					db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, Constants.BC_FG_DLSRK, "0", "", "", "", inputtype);
					// Flag 1 leaves afterTextChanged with nothing to do, so the box is not cleared
					// here.
					tmflag=1;
					barinfolist= db.queryWtjData(currentCkdh,ggcode);
					HankookLog.info(LogTag,"条码扫描："+ss+",入库单号："+currentCkdh+",规格号："+ ggcode+"---连续扫码未提交!");
					tv_wtj.setText(""+barinfolist.size());
				}else if(barcode.length()>0&&sss.length()==0){
					//barcode不为空，sss.length为0
					tmflag=2;
					barcode="";
				}else if(barcode.length()==0&&sss.length()>0){
					// Same as the last accepted code: sound, vibration and a toast, then flag 4
					// makes afterTextChanged clear the box. The clear edit arrives with both
					// strings empty and drops into the final else.
					if(sss.toString().equals(judgebarList.get(0))){
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,200 }, -1); // 自定义震动效果
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						//上次条码重复，判重标志设为4，后续不做处理
						tmflag=4;
						HankookLog.info(LogTag, "条码扫描：" + sss.toString() + ",入库单号："+ currentCkdh + ",规格号：" +ggcode + "---和上条条码重复，不做处理!");
					}else{
						// New code: it is remembered as pending and replaces the only entry in
						// judgebarList, so a later rescan of it counts as a repeat.
						tmflag=3;
						//判重标志设为3，并把sss放到barcode
						barcode=sss.toString();
						judgebarList.clear();
						judgebarList.add(sss.toString());
					}
				}else{
					tmflag=0;
					System.out.println("12536435423145325423457654234568254");
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				//去除回车换行符和空格
				String ss= s.toString().replaceAll("\n","").trim();
				ss= ss.toString().replaceAll("\r","").trim();
				if(tmflag ==3){
					saoma(ss);
				}else if(tmflag ==4){
					et_barcode.setText("");
				}
			}
		});
	}

	/**
	 * Validates one cleaned code and submits it. Codes of 8 or more characters are accepted. When
	 * the actual count has reached the required count the code is refused. Otherwise it goes to
	 * the server when online, or is stored locally when offline. Both SMsubmitTask and
	 * btnautoprint arrive here.
	 */
	public void saoma(String s) {
		//校验数据---------------------------------------------------------------------------------------------------------------------------------------------------
		String ss= s.toString().replaceAll("\n","").trim();
		ss= ss.toString().replaceAll("\r","").trim();
		if (ss.length()>=8) {
			//如果wtj不为0，重新查询数据库中的未提交数
			if(!(("0").equals(tv_wtj.getText().toString()))){

				barinfolist= db.queryWtjData(currentCkdh,ggcode);
				tv_wtj.setText(""+barinfolist.size());
			}
			// 如果扫码成功，判断是否已超出需求数-----------------------------------------------------------------------------------------------------------
			if (Integer.parseInt(tv_sjnum.getText().toString()) >= Integer.parseInt(tv_xqnum.getText().toString())) {
				showToast("已超出需求数量，若继续扫码，请修改需求数量", Toast.LENGTH_LONG);
				et_barcode.setText("");
				et_autoprint.setText("");
			} else {
				if (isOnline()) {
					new SMsubmitTask().execute(ss);
				} else {
					showToast("网络异常，保存到未提交列表进行入库",Toast.LENGTH_LONG);
					// 向未提交列表插入一条数据---------------------------------------------------------------
					int tempnum=Integer.parseInt(tv_wtj.getText().toString().trim());
					tv_wtj.setText(""+(tempnum+1));
					String inputtype="0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype="1";
					}
					db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, Constants.BC_FG_DLSRK, "0", "", "", "",inputtype);
					HankookLog.info(LogTag,"条码扫描："+ss+",入库单号："+currentCkdh+",规格号："+ ggcode+"---网络异常未提交!");
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}
		}else{
			// A 1-character input resets quietly. Inputs of 2 to 7 characters clear the boxes and
			// show a format error. Empty input does nothing.
			if(ss.length()==1){
				// 如果扫1位条码，barcode清空，并清空输入框。
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode="";
			}
            if(!("".equals(ss.toString()))&&ss.length()!=1){
				//如果ss!=""&&ss!=1，显示条码格式不正确！
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode="";
				showToast(ss+"条码格式不正确",Toast.LENGTH_LONG);
			}

		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		ck_chukudanhao = (TextView) findViewById(R.id.agent_rk_chukudanhao);
		ck_chukuriqi = (TextView) findViewById(R.id.agent_rk_rukuriqi);
		// Same ids as tv_xqnum and tv_sjnum below, so setting text through either field changes
		// the same views.
		ck_xuqiushuliang = (TextView) findViewById(R.id.agentru_tv_xqnum);
		ck_shijishuliang = (TextView) findViewById(R.id.agentru_tv_sjnum);
		ck_luntaiguige = (TextView) findViewById(R.id.agent_rk_luntaiguige);
		et_barcode = (EditText) findViewById(R.id.agentrk_et_barcode);
		tv_wtj = (TextView) findViewById(R.id.agentru_tv_wtj);
		tv_ycsl = (TextView) findViewById(R.id.agentru_tv_ycsl);
		tv_xqnum = (TextView) findViewById(R.id.agentru_tv_xqnum);
		tv_sjnum = (TextView) findViewById(R.id.agentru_tv_sjnum);
		tv_sucnum = (TextView) findViewById(R.id.agentru_tv_sucnum);
		tv_cfnum=(TextView)findViewById(R.id.agentru_tv_cfsl);
		tv_bbqrs=(TextView)findViewById(R.id.ru_tv_bbqrsl);
		iv_back = (ImageView) findViewById(R.id.back);
		tv_fangda = (TextView) findViewById(R.id.fangdatishi);
		// 初始化自动打印界面
		cb_autoprint = (CheckBox) findViewById(R.id.checkbox_auto);
		et_autoprint = (EditText) findViewById(R.id.agentrk_et_barcode_autoprint);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		btn_autoprint = (Button) findViewById(R.id.btn_autoprint);
		// The manual/scan toggle is shown only when Constants.ISSDSR is not "0".
		if(!("0").equals(Constants.ISSDSR)){
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}
		// Colour 0 is fully transparent ARGB, so the layout background shows through the counters.
		tv_xqnum.setBackgroundColor(0);
		tv_sjnum.setBackgroundColor(0);
		tv_sucnum.setBackgroundColor(0);
		tv_ycsl.setBackgroundColor(0);
		tv_wtj.setBackgroundColor(0);
		title_tv.setText(R.string.ruku);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		// The underline marks these two counts as tappable; both get click handlers below.
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ck_shijishuliang.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		tv_wtj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}
		});
		ck_shijishuliang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// Asks the server for the per-item actual quantities and opens them in a list
					// dialog.
					new UpdateSjnumTask().execute();
                }
			}
		});
		// 返回按钮点击事件
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vibration runs while the exit dialog is open; cancel stops it. On the
				// confirm path, postDataTask stops it once a reply arrives.
				mVibrator.vibrate(3000);

				AlertDialog.Builder ab = new AlertDialog.Builder(
						AgentRukuDetailActivity.this);
				ab.setTitle("温馨提示").setMessage("确定要退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								//执行提交数据
								Log.i("test","dlsrkd详情退出更改数据库实际数量");
								// The actual count is saved locally before the upload, so it is
								// kept even if postDataTask fails. The activity finishes only
								// after postDataTask gets a reply.
								db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh,ggcode);
								new postDataTask().execute();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								mVibrator.cancel();
							}
						}).show();
			}
		});
	}
	/**
	 * Manual entry path. It accepts only exactly Constants.BarcodeLength characters and calls
	 * saoma directly, which bypasses the TextWatcher's repeat check against judgebarList.
	 */
	public void btnautoprint(View v) {
		String tm = et_autoprint.getText().toString().trim();
		if("".equals(tm)){
			showToast("请输入条码号！",Toast.LENGTH_LONG);
		}else if(tm.length()!=Constants.BarcodeLength){
			showToast("条码长度为10位！",Toast.LENGTH_LONG);
		}else{
			saoma(tm);
		}
	}
	private void loadWtjActivity() {
		// Opens the unsubmitted list only when the count is above zero. The extras describe this
		// order, and request code 1 returns to onActivityResult.
		if (Integer.parseInt(tv_wtj.getText().toString().trim())>0) {
			Intent intent = new Intent(this, FactoryChukuNotSubmitActivity.class);
			intent.putExtra("ckdh", ck_chukudanhao.getText().toString());
			intent.putExtra("ckrq", ck_chukuriqi.getText().toString());
			intent.putExtra("guige", ggdesc);
			intent.putExtra("xqsl", tv_xqnum.getText().toString());
			intent.putExtra("sjsl", tv_sjnum.getText().toString());
			intent.putExtra("kunnr", tar_code);
			intent.putExtra("ggcode", ggcode);
			intent.putExtra("crktype", "wlrk");
			intent.putExtra("type", 4);
			startActivityForResult(intent, 1);
		}else{
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理结果
		if (db == null) {
			db = new HankooktiredbManager();
		}
		//更新未提交数量
		int size= db.queryWtjData(data.getStringExtra("ckdh"),data.getStringExtra("ggcode")).size();
		tv_wtj.setText(""+size);
		Log.i("test","0x002onactivityResult!!");
		//汇总成功数
		int 	oknum=data.getIntExtra("oknum",0);//成功数量
		int errnum=data.getIntExtra("errnum",0);//无此条码数量
		int repeatnum=data.getIntExtra("repeatnum",0);//重复数量
		int tv_suc=Integer.parseInt(tv_sucnum.getText().toString())+oknum;
		int badnum=data.getIntExtra("badnum",0);//需本部确认数
		tv_sucnum.setText(""+tv_suc);
		int tv_cf=Integer.parseInt(tv_cfnum.getText().toString())+repeatnum;
		tv_cfnum.setText(""+tv_cf);
		int tv_yc=Integer.parseInt(tv_ycsl.getText().toString())+errnum;
		tv_ycsl.setText(""+tv_yc);
		int tv_xqr=Integer.parseInt(tv_bbqrs.getText().toString())+badnum;
		tv_bbqrs.setText(""+tv_xqr);
	}

	// 显示已成功扫描的数量列表-----------------------------------------------------------
	private void loadSuccessDialog(String data) {
		try {
			Log.i("test",data);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.agent_chuku_success_list, null);
			ListView lv_agent_chuku_success_listvalue = (ListView) view.findViewById(R.id.agent_chuku_success_listvalue);
			List<AgentChukuSuccess> successList = new ArrayList<AgentChukuSuccess>();
			JSONArray ja=new JSONArray(data);
			ObjectMapper om = new ObjectMapper();
			// 单品实际数量和单品需求数量
			int successnum = 0;
			int xqnum = 0;
			for (int i = 0; i<ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				String lowcaseJo = Tools.transObject(jo).toString();
				AgentChukuSuccess ckcx = om.readValue(lowcaseJo,AgentChukuSuccess.class);
				successnum = successnum + Integer.parseInt(ckcx.getAq());
				xqnum = xqnum + Integer.parseInt(ckcx.getRq());
				successList.add(ckcx);
			}
			// 整体数量
			tv_sjnum.setText(successnum + "");

			SuccessAdapter successAdapter = new SuccessAdapter(this, successList);
			lv_agent_chuku_success_listvalue.setAdapter(successAdapter);
			builder.setView(view);
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles one SMsubmitTask reply. On the first call it creates the local order header if none
	 * exists. Then it reads status and data, updates the counters, and stores a barcode record.
	 * The data object must provide aq, addnumber, barcode, msg and a numeric showMsg string; if
	 * any is missing the catch ends the method and the boxes keep their text.
	 */
	public void tmSubmit(String result) {
		try {
			if (flag == 0) {
				// 保存出库单主表
				int count = db.getCKDCount(currentCkdh,ggcode);
				if (count == 0) {
					ContentValues cv = new ContentValues();
					cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					cv.put("DELIVERY", currentCkdh);
					cv.put("MATRN", ggcode);
					cv.put("KUNNR", tar_code);
					cv.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
					cv.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("STAT_FLAG", "2");
					db.addCKD(cv);
				}
				flag = 1;
			}
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// An empty string and an empty array "[]" both count as no data, and no record is
				// written.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					// 服务器返回data为空
					showToast("data为空",Toast.LENGTH_SHORT);
				} else {
					JSONObject jsondata = new JSONObject(data);
					// 更新实际数量
					tv_sjnum.setText(jsondata.getString("aq"));
					String addnum = jsondata.getString("addnumber");
					String barcode = jsondata.getString("barcode");
					String msg = jsondata.getString("msg");
					int showMsg = Integer.parseInt(jsondata.getString("showMsg"));
					ContentValues cv = new ContentValues();

					// addnumber picks the counter to increment and the stored STATUS: cgsl is 1,
					// cfsl is 2, cwsl is 3, xqrsl is 4. An empty value stores STATUS 2 without a
					// counter; any other value stores no STATUS.
					if ("cgsl".equals(addnum)) {
						int tv_suc = Integer.parseInt(tv_sucnum.getText().toString());
						tv_suc += 1;
						tv_sucnum.setText(tv_suc + "");
						cv.put("STATUS", "1");
						HankookLog.info(LogTag,"条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ ggcode+","+msg+"---正常成功入库!");
					}else if ("cfsl".equals(addnum)) {
						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfs += 1;
						tv_cfnum.setText(tv_cfs + "");
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,"条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ ggcode+","+msg+"---重复入库!");
					} else if ("cwsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_ycsl.getText().toString());
						tv_cws += 1;
						tv_ycsl.setText(tv_cws + "");
						cv.put("STATUS", "3");
						HankookLog.info(LogTag,"条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ ggcode+","+msg+"---错误入库!");
					} 	else if ("xqrsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_bbqrs.getText().toString());
						tv_cws += 1;
						tv_bbqrs.setText(tv_cws + "");
						cv.put("STATUS", "4");
						HankookLog.info(LogTag,"条码扫描："+barcode+",出库单号："+currentCkdh+",规格号："+ ggcode+",目的地："+tar_code+","+msg+"---需本部确认!");
					}else if ("".equals(addnum)) {
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,"条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ ggcode+","+msg+"---数量未增加！!");
					}
					cv.put("BARCODE", barcode);
					cv.put("MATRN", ggcode);
					cv.put("DELIVERY", currentCkdh);
					cv.put("KUNNR", tar_code);
					cv.put("BC_FG", Constants.BC_FG_DLSRK);
					cv.put("MSG", msg);
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("SUBMIT_TYPE", "1");
					cv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					db.addBarcode(cv);
					// showMsg 1 shows the message, 2 also plays the sound, and 3 also vibrates.
					// Any other value gives no feedback. An empty msg never shows a toast.
					switch (showMsg) {
					case 1:
						if (!"".equals(msg)) {
							showToast(msg,Toast.LENGTH_SHORT);
						}
						break;
					case 2:
						mediaPlayer.start();
						if (!"".equals(msg)) {
							showToast(msg,Toast.LENGTH_SHORT);
						}
						break;
					case 3:
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,200 }, -1); // 自定义震动效果
						if (!"".equals(msg)) {
							showToast(msg,Toast.LENGTH_SHORT);
						}
						break;
					}
				}
				et_barcode.setText("");
				et_autoprint.setText("");
			} else if ("error".equals(status)) {
				// On "error" a non-empty data is shown as the message; the boxes are always cleared.
				if (!"".equals(data)) {
					showToast(data, Toast.LENGTH_LONG);
				}
				et_barcode.setText("");
				et_autoprint.setText("");
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
/**
 * If a popup already exists it is dismissed but the reference is kept, so a following
 * showAtLocation call shows the same instance again. If none exists a new one is built.
 */
public void getPopupInstance(JSONObject jsondata){
	if(mPopupwindow!=null){
		mPopupwindow.dismiss();
	}else{
		initPopupWindow(jsondata);
	}
}
public void getxqsPopupInstance(String num){
	if(xqsPopupwindow!=null){
		xqsPopupwindow.dismiss();
	}else{
		initxqsPopupWindow(num);
	}
}
	public void getBigDetailPopupInstance(){
		if(bigDetailPopupwindow!=null){
			bigDetailPopupwindow.dismiss();
		}else{
			initbigDetailPopupwindow();
		}
	}
	/*
	强制提交弹出框
	 */
public void initPopupWindow(JSONObject jsondata){
	// Builds the force-submit prompt from a reply object. err_msg is shown as the prompt, and
	// barcode, err_type and seq are sent with the user's description.
	View popupWindow=LayoutInflater.from(this).inflate(R.layout.popup_smresult, null);
	TextView tsinfo=(TextView)popupWindow.findViewById(R.id.pop_tsinfo);
	final EditText describ=(EditText)popupWindow.findViewById(R.id.pop_describ);
	Button btn_cancle=(Button)popupWindow.findViewById(R.id.pop_btn_cancle);
	Button btn_submit=(Button)popupWindow.findViewById(R.id.pop_btn_submit);
	try {
		String errmsg=jsondata.getString("err_msg");
		tsinfo.setText(errmsg+",请填写您强制提交的描述:");
	} catch (Exception ex) {
		ex.printStackTrace();
	}

	btn_cancle.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupwindow.dismiss();
			mPopupwindow=null;
		}
	});
	btn_submit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try {
				// A description is required. The argument order matters: forceSubmitTask reads
				// params[0] as the barcode, params[1] as the type, params[2] as seq and params[3]
				// as the description.
				if("".equals(describ.getText().toString().trim())){
					showToast("请填写描述信息",Toast.LENGTH_SHORT);
				}else{
				new forceSubmitTask().execute(jsondata.getString("barcode"),jsondata.getString("err_type"),jsondata.getString("seq"),describ.getText().toString().trim());
				Log.i("test", jsondata.getString("barcode")+","+jsondata.getString("err_type")+","+
						jsondata.getString("seq")+","+describ.getText().toString().trim());
				mPopupwindow.dismiss();mPopupwindow=null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	});
	// The width of 260 is in pixels, because the PopupWindow constructor takes pixel sizes.
	mPopupwindow=new PopupWindow(popupWindow,260,ViewGroup.LayoutParams.WRAP_CONTENT);
	mPopupwindow.setFocusable(true);
	mPopupwindow.setOutsideTouchable(true);
mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/*修改需求数数量
	 需求数字符框，默认字符为物料的需求量
	*/
	public void initxqsPopupWindow(String num){
		View popupWindow=LayoutInflater.from(this).inflate(R.layout.popup_changexqsl, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		final EditText et_xqsnum=(EditText)popupWindow.findViewById(R.id.et_changexq);
		Button add=(Button)popupWindow.findViewById(R.id.changexqs_add);
		Button back=(Button)popupWindow.findViewById(R.id.changexqs_back);
		Button ok=(Button)popupWindow.findViewById(R.id.changexqs_ok);
		// Starts from the current required quantity. The plus and minus buttons parse the field,
		// so they need it to hold an integer.
		et_xqsnum.setText(num);
		//点击增加数量
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int temp=Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText(""+(temp+1));
			}
		});
		//点击减数量
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			int temp=Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText(""+(temp-1));
			}
		});
		//点击确定完成修改需求数量
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					//记录修改前需求量
					String oldxqnum=tv_xqnum.getText().toString();
					String newxqnum=et_xqsnum.getText().toString().trim();
					tv_xqnum.setText(newxqnum);
					tv_xqnum.setText(et_xqsnum.getText().toString().trim());
					db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim()),Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
					HankookLog.info(LogTag,"修改需求数量：入库单号："+currentCkdh+",规格号："+
							 ggcode+",原需求量："
										+oldxqnum+"，新需求量："
										+newxqnum);
					// Nulling the reference makes the next request build a fresh popup filled with
					// the current required quantity.
					xqsPopupwindow.dismiss();xqsPopupwindow=null;
			}
		});

	xqsPopupwindow=new PopupWindow(popupWindow,300,ViewGroup.LayoutParams.WRAP_CONTENT);
	xqsPopupwindow.setFocusable(true);
		// PopupWindow needs a background drawable before outside touches and the back key dismiss
		// it.
		xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());
	xqsPopupwindow.setOutsideTouchable(true);
		xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	// 大字体详情弹出框
	public void initbigDetailPopupwindow(){
		View popupWindow=LayoutInflater.from(this).inflate(R.layout.popup_bigdetail, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		TextView popup_tv_xqnum=(TextView)popupWindow.findViewById(R.id.popup_bigditail_xqnum);
		TextView popup_tv_sjnum=(TextView)popupWindow.findViewById(R.id.popup_bigditail_sjnum);
		TextView popup_tv_ggdesc=(TextView)popupWindow.findViewById(R.id.popup_bigditail_ggdesc);
		TextView popup_tv_wlgs=(TextView)popupWindow.findViewById(R.id.popup_bigditail_wlgs);

		// The values are copied when the popup is built, so a popup shown again keeps the counts
		// from that moment.
		String xuqiunum=tv_xqnum.getText().toString().trim();
		String shijiunum=tv_sjnum.getText().toString().trim();
		popup_tv_ggdesc.setText(ggdesc);
		popup_tv_xqnum.setText(xuqiunum);
		popup_tv_sjnum.setText(shijiunum);
		popup_tv_wlgs.setText(wlgs);
		bigDetailPopupwindow=new PopupWindow(popupWindow,300,ViewGroup.LayoutParams.WRAP_CONTENT);
		bigDetailPopupwindow.setFocusable(true);
		bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		bigDetailPopupwindow.setOutsideTouchable(true);
		bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/*
	 * 物理键盘事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the scan box is visible, key-down events for digits, star, pound, call and delete
		// are consumed, so the hardware keypad cannot type into or edit the scanner field. Key-up
		// events still pass.
		if (et_barcode.getVisibility() == View.VISIBLE) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_5)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_6)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_7)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_8)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_9)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_4)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_3)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_2)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_1)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_0)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_STAR)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_POUND)
                    ||(event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_CALL)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 响应按键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back closes any open popup, then shows the same exit confirmation as the back icon: the
		// actual count is saved locally, then the counters are uploaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPopupwindow!=null){
				mPopupwindow.dismiss();
				mPopupwindow=null;
			}
			if(xqsPopupwindow!=null){
				xqsPopupwindow.dismiss();
				xqsPopupwindow=null;
			}
			if(bigDetailPopupwindow!=null){
				bigDetailPopupwindow.dismiss();
				bigDetailPopupwindow=null;
			}
			mVibrator.vibrate(3000);
			new AlertDialog.Builder(this).setTitle("温馨提示")
                    .setMessage("确定要退出？")
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh,ggcode);
                            new postDataTask().execute();
                        }
                    })
                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            mVibrator.cancel();
                        }
                    }).show();
			return b;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// DPAD_UP returns true while the scan box has focus. In every other case the method
			// ends by passing the event to the superclass.
			if (et_barcode.hasFocus()) {
				return b;
			}
		}else if(keyCode==138){
			// Key code 138 opens the large-text detail popup, 137 opens the requirement popup and
			// 158 opens the unsubmitted list. The popups are anchored on R.id.popup_tv_rkdh.
			getBigDetailPopupInstance();
			bigDetailPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER, 0, 0);
			bigDetailPopupwindow.setOutsideTouchable(true);
			bigDetailPopupwindow.setFocusable(true);

		}else if (keyCode==137){
			getxqsPopupInstance(tv_xqnum.getText().toString().trim());//修改需求数量弹出框！
			xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh), Gravity.CENTER, 0, 0);
			xqsPopupwindow.setOutsideTouchable(true);
			xqsPopupwindow.setFocusable(true);
		}else if(keyCode==158){
			loadWtjActivity();//显示未提交的条码
		}
		b = super.onKeyDown(keyCode, event);
		return b;
	}
	/*
	 * 页面关闭事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // The player is released and the database closed here, so neither may be used after the
		 // activity is destroyed.
		 mediaPlayer.stop();
		 mediaPlayer.release(); //关闭mediaplayer时要release()
		if (db != null) {
			db.closeDatabase();
		}
	}
	/*
	 * 程序退出时传入入库单号，上传出库单下各条码数量
	 */
	class postDataTask extends AsyncTask<String, Integer, String>{
		ProgressDialog pd;
 /**
  * Kept as a field so that onPostExecute can log the same values that were sent.
  */
 JSONObject map=new JSONObject();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// 入库单各数量
				map.put("rq",tv_xqnum.getText().toString());
				map.put("aq",tv_sjnum.getText().toString());
				map.put("cgsl",tv_sucnum.getText().toString());
				map.put("cfsl",tv_cfnum.getText().toString());
				map.put("cwsl",tv_ycsl.getText().toString());
				map.put("xqrsl",tv_bbqrs.getText().toString());
				map.put("wtjsl",tv_wtj.getText().toString());
				Map<String, Object> m2=new HashMap<String, Object>();
				m2.put("clist", map);
				final JSONObject clist=new JSONObject(m2);
				Log.i("test","json========"+clist.toString());
        String smsubmitUrl = Constants.URL_POSTDATA;
				Log.i(TAG, smsubmitUrl);
			    String smsubmitParam = "type="+URLEncoder.encode("905", "UTF-8")
					+ "&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8")
					+ "&mac="+Constants.MAC
				    + "&ckdcode="+URLEncoder.encode(currentCkdh, "UTF-8")
						+ "&ctype="+URLEncoder.encode(Constants.TK_CTYPE_DLSRK, "UTF-8")
					+ "&clist="+ URLEncoder.encode(clist.toString(),"UTF-8");
              resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no reply the counts are only logged locally before the screen closes; they were
			// already saved through updateDeliveryAq.
			if(result==null||"".equals(result)){//服务器异常，记录日志后退出
				try {
					mVibrator.cancel();
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
					HankookLog.info(LogTag,"退出页面，保存相关数量。服务器异常，后台提交失败。需求数量："+map.getString("rq")
										+",实际数量："
										+ map.getString("aq")
										+ ",成功数量："
										+ map.getString("cgsl")
										+ ",重复数量："
										+ map.getString("cfsl")
										+ ",无情报数量："
										+ map.getString("cwsl")
										+ ",需本部确认数量："
										+ map.getString("xqrsl")
										+ ",未提交数量："
										+ map.getString("wtjsl"));
					mVibrator.cancel();
					finish();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				try {
					Log.i("test","更新data="+result);
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
						if("success".equals(status)){
							HankookLog.info(LogTag,"退出页面，保存相关数量。需求数量："+map.getString("rq")
						+",实际数量："
						+ map.getString("aq")
						+ ",成功数量："
						+ map.getString("cgsl")
						+ ",重复数量："
						+ map.getString("cfsl")
						+ ",无情报数量："
						+ map.getString("cwsl")
						+ ",需本部确认数量："
						+ map.getString("xqrsl")
						+ ",未提交数量："
						+ map.getString("wtjsl"));
							mVibrator.cancel();
							finish();
						}else{
							mVibrator.cancel();
							showToast(jo.optString("data", "网络或服务器异常"), Toast.LENGTH_LONG);
							finish();
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/*
	 * 强制提交条码
	 */
	class forceSubmitTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				Log.i("test","params:"+params[0]+","+params[1]+","+params[2]+","+params[3]);
				String forcesubmitUrl = Constants.Service_URL+"/ck/dockdqzck";
				String forcesubmitParam = "mac="+URLEncoder.encode(Constants.MAC,"UTF-8")
						+ "&dcode="+URLEncoder.encode(Constants.DEVICEID,"UTF-8")
						+ "&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8")
						+ "&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE,"UTF-8")
						+ "&qztype="+URLEncoder.encode(params[1],"UTF-8")
						+ "&qzdesc="+URLEncoder.encode(params[3],"UTF-8")
						+ "&ckdcode="+URLEncoder.encode(currentCkdh,"UTF-8")
						+ "&ggcode="+URLEncoder.encode(ggcode,"UTF-8")
						+ "&tar_code="+URLEncoder.encode(tar_code,"UTF-8")
						+ "&barcode="+URLEncoder.encode(params[0],"UTF-8")
						+ "&seq="+URLEncoder.encode(params[2],"UTF-8")
						+ "&type="+URLEncoder.encode("/ck/dockdqzck","UTF-8")
						+"&ggdesc="+URLEncoder.encode(ggdesc,"UTF-8");
				resultData = NetHelper.httpStringPost(forcesubmitUrl, forcesubmitParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result!=null&&!("").equals(result)){
					Log.i("test", "forceSUBMIT.result="+result);
					JSONObject jsonobject=new JSONObject(result);
					String status=jsonobject.getString("status");
					String data=jsonobject.getString("data");
					if("success".equals(status)){
						JSONObject jsondata=new JSONObject(data);
						// On success the actual count is taken from the reply's rq. Then sucnum
						// and ycnum are incremented first and shown.
						tv_sjnum.setText(jsondata.getString("rq"));
						tv_sucnum.setText(""+ ++sucnum);
					tv_ycsl.setText(""+ ++ycnum);
						showToast("已强制出库",Toast.LENGTH_LONG);
					}else{
						showToast(data,Toast.LENGTH_LONG);
					}
				}else{
					showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 入库单条码提交，由服务器判断扫码结果
	class SMsubmitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			String inputtype="0";
			if(btn_autoprint.getVisibility()==View.VISIBLE){
				inputtype="1";
			}
			try {
				String smsubmitUrl = Constants.URL_AGENT_Barcode;

				Log.i(TAG, smsubmitUrl);
				String smsubmitParam = "type=" + URLEncoder.encode("313","UTF-8")
						+ "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8")
						+ "&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")
						+ "&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8")
						+ "&barcode=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8")
						+ "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8")
						+ "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8")
						+ "&tar_code=" + URLEncoder.encode(tar_code, "UTF-8")
						+ "&inputtype=" + URLEncoder.encode(inputtype, "UTF-8");
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// No reply: the held barcode (or the manual box when it is visible) is trimmed to its
			// last BarcodeLength characters. If BarcodeLength is 10, "AB1234567890" becomes
			// "1234567890". It is then stored as unsubmitted.
			if (result == null || "".equals(result)) {
				// 错误认为是未提交，向未提交列表插入一条数据
				String bar=barcode;
				if (et_autoprint.getVisibility() == View.VISIBLE) {
					//etautoprint可显示
					bar=et_autoprint.getText().toString().trim();}
				if(bar.length()> Constants.BarcodeLength){
					bar=bar.substring(bar.length()- Constants.BarcodeLength);
				}
				String inputtype="0";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype="1";
				}
				db.addDatatoBcmDetail(bar, ggcode, currentCkdh, tar_code, Constants.BC_FG_DLSRK, "0", "", "", "",inputtype);
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				HankookLog.info(LogTag,"条码扫描："+bar+",入库单号："+currentCkdh
									+"---未提交!");
				wtjnum = Integer.parseInt(tv_wtj.getText().toString().trim()) + 1;
				tv_wtj.setText(""+wtjnum);
				et_barcode.setText("");
				et_autoprint.setText("");
			} else {
				Log.i("test", "123smSUBMIT.result=" + result);
				tmSubmit(result);
			}
		}
	}
	/*
		* 更新实际数量，进度条
		*/
	class UpdateSjnumTask extends AsyncTask<String, Integer, String>{
		/**
		 * Shows a non-cancelable progress dialog while it asks the server (type 305) for this
		 * order's actual quantities. On success it passes data to loadSuccessDialog; on no reply
		 * it shows a toast.
		 */
		ProgressDialog pd;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(AgentRukuDetailActivity.this);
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
				StringBuffer 	 tongjiParam = new StringBuffer();
				tongjiParam.append("type="+"305");
				tongjiParam.append("&dcode="+Constants.DEVICEID);
				tongjiParam.append("&mac="+Constants.MAC);
				tongjiParam.append("&depart_code="+Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type="+Constants.DEPART_TYPE);
				tongjiParam.append("&delivery="+currentCkdh);
				resultData = NetHelper.httpStringPost(smsubmitUrl, tongjiParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every path.
			pd.dismiss();
			if(result!=null&&!("").equals(result)){
				Log.i("test", "更新实际数量="+result);
				try {
					JSONObject jsonobject=new JSONObject(result);
					String status=jsonobject.getString("status");
					String data=jsonobject.getString("data");

					if("success".equals(status)){
						loadSuccessDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showToast("网络或服务器异常", Toast.LENGTH_LONG);}
		}
	}

	/**
	 * 条码列表适配器
	 */
	public class BarcodeChukuListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList dataList;
		private LayoutInflater inflater;

		public BarcodeChukuListAdapter(Context context, ArrayList barcodeList) {
			this.context = context;
			this.dataList = barcodeList;
			inflater = LayoutInflater.from(context);
		}

		public ArrayList getDataList() {
			return this.dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return dataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			Map map = (HashMap) dataList.get(index);
			if (view == null) {
				view = inflater.inflate(R.layout.item_ck_barcode, null);
			}
			view.setBackgroundColor(Color.WHITE);
			TextView tv_barcode = (TextView) view.findViewById(R.id.tv_barcode);

			tv_barcode.setTextColor(Color.BLACK);
			tv_barcode.setText(map.get("barcode").toString());

			// Alternating rows: odd indexes get near-opaque white, even ones a light blue, both
			// with alpha 250.
			if ((index % 2) != 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}
			return view;
		}
	}
}
