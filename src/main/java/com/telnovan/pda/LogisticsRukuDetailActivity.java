/*
 * Drives a receiving screen for one delivery: each scanned or typed tire barcode is either posted
 * to the server at once, queued in the local database and sent in batches, or queued locally when
 * there is no network. A TextWatcher on the scan field sorts every text change into the static
 * tmflag state and then calls saoma, which picks one of those three paths. Server replies go
 * through tmSubmit or plckTask, which write rows to the local database and add to the success,
 * repeat, error and needs-confirmation counters. Those counters live only as text in TextViews and
 * are parsed back to int whenever they change. On exit, the actual quantity is written to the
 * local database and all counters are posted by postDataTask, which then finishes the activity.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsRukuDetailActivity extends BaseActivity{
	/**
	 * Tag passed to every HankookLog.info business-log entry written by this screen.
	 */
	private static String LogTag = "物流入库";
    private Vibrator mVibrator; 
    private MediaPlayer mediaPlayer;
    private ImageView iv_back;
    /**
     * Each popup field is null until its init method builds it; the cancel, submit and back-key
     * paths set it back to null so the next request builds a fresh window.
     */
    private PopupWindow mPopupwindow,xqsPopupwindow,bigDetailPopupwindow;
    private TextView tv_departname, tv_deviceid, ck_shijishuliang,ck_xuqiushuliang,
           									ck_luntaiguige,title_tv,tv_cfnum,tv_wtj,tv_ycsl,tv_xqnum,tv_sjnum,tv_sucnum,
           									ck_wuliugongsi_view,ck_wuliugongsi,ck_chukuriqi,ck_chukudanhao,fangdatishi,tv_fangda,tv_bbqrsl,tv_cgsl;
    private RelativeLayout rl_chuku_content;
    /**
     * Int counters kept apart from the displayed text: sucnum and ycnum are raised only after a
     * forced submit succeeds.
     */
    private int ycnum,sucnum;
    private EditText et_autoprint;
    private CheckBox checkbox_autosubmit;
    private Button btn_autoprint;
    /**
     * currentCkdh and tar_code come from the launching Intent ("ckdh" and "kunnr"); ggcode and
     * ggdesc go with every request and local query for this delivery.
     */
    private String xqsl,sjsl,wlgs,ckrq,tar_code="",currentCkdh="",ggcode="",ggdesc="";
    private EditText et_barcode;
    private TextView agent_rk_barcode_tmp;
    /**
     * 0 until the first tmSubmit call, which makes sure the delivery row exists in the local
     * database and then sets it to 1, so that check runs once per activity instance.
     */
    private int flag = 0;
    private HankooktiredbManager db = new HankooktiredbManager();
    /**
     * Number of barcodes queued in batch mode since the last batch send; when it equals
     * Constants.MaxSubmitNum it triggers plck and goes back to 0.
     */
    private int noSubmitNum = 0;
    /**
     * Text of the scan now being handled; empty means the next non-empty text in the scan field
     * counts as a new scan.
     */
    private String barcode="";
    /**
     * Always holds exactly one element, the last accepted scan, which the next scan is compared
     * with to spot repeats.
     */
    private List<String> judgebarList = new ArrayList<String>();
    /**
     * Unsubmitted rows for this delivery; only its size is shown, in tv_wtj.
     */
    private List<Factory_ck_barinfo> barinfolist;
    /**
     * Static, so every instance of this activity shares the value and it lasts from one instance
     * to the next. afterTextChanged reads it, right after onTextChanged has set it for the same
     * edit.
     */
    private static int tmflag =0; //1为正常提交标记,2为扫到空条码标记，3为扫到新条码,4为与上条条码重复
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_ruku_detail);
		initView();
		// Used for the repeat-scan and error alert patterns and for the long buzz while an exit
		// dialog is open.
		mVibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);   
		AssetFileDescriptor afd = null;
		try {
			// Alert sound asset. It is prepared once here so later start() calls can play it at
			// once; onDestroy stops and releases the player.
			afd = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if(mediaPlayer.isPlaying()){  
	          mediaPlayer.reset();  
		}
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placeholder first element, so the first scan has something to be compared with and is
		// not treated as a repeat.
		judgebarList.add("_");
        Bundle bundle = this.getIntent().getExtras();
        // Setup only runs when the Intent carries "ckdh"; xqsl, sjsl and kunnr are read alongside
        // it.
        if (bundle != null && bundle.getString("ckdh") != null) {
        	currentCkdh = bundle.getString("ckdh");
        	xqsl = bundle.getString("xqsl");
        	sjsl = bundle.getString("sjsl");
        	tar_code = bundle.getString("kunnr");
        	ck_chukudanhao.setText(currentCkdh);
        	ck_xuqiushuliang.setText(xqsl);
        	ck_shijishuliang.setText(sjsl);
        	tv_xqnum.setText(xqsl);
        	tv_sjnum.setText(sjsl);
        	tv_sucnum.setText(sucnum + "");
    	}
        // Starts the unsubmitted count from rows left in the local database by earlier sessions
        // for this delivery.
        barinfolist = db.queryWtjData(currentCkdh, ggcode);
        tv_wtj.setText(barinfolist.size() + "");
        // onTextChanged sorts the edit into tmflag and records the scan; afterTextChanged then
        // acts on that state. Any setText("") from the actions calls back into this watcher with
        // empty text, and that is how barcode gets reset.
        et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Scanners may add CR or LF; both are removed before the text is compared or
				// submitted.
				String ss = s.toString().replaceAll("\n", "").trim();
				ss = ss.toString().replaceAll("\r", "").trim();
				// State 3 is a new, non-repeated scan, so it is sent through saoma.
				if(tmflag == 3) {
					saoma(ss);
				} else if(tmflag == 4){
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String sss = s.toString().replaceAll("\n", "").trim();
				sss = sss.toString().replaceAll("\r", "").trim();
				// Text arrives while an earlier scan is still in the field, which happens when the
				// earlier submit has not yet cleared it. The new text is stored locally as
				// unsubmitted instead of being posted.
				if(barcode.length() > 0  && sss.length() > 0) {//正常扫码
					String ss = sss.toString();
					// Only the trimming is conditional. With barcode "1234567890" and text
					// "12345678900987654321", the text contains barcode, so ss becomes the text
					// after it, "0987654321". Without a match the whole text is stored.
					if(ss.indexOf(barcode) >= 0) ss = ss.substring(ss.indexOf(barcode) + barcode.length());
						String inputtype = "0";//手动扫码
						if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
						// Queues the code in the local unsubmitted table, where plck or the
						// unsubmitted-list screen can send it later.
						db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, Constants.BC_FG_WLRK, "0", "", "", "", inputtype);
						tmflag = 1;
						barinfolist = db.queryWtjData(currentCkdh, ggcode);
						HankookLog.info(LogTag,"条码扫描："+ ss + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + "---连续扫码未提交!");
						tv_wtj.setText(barinfolist.size() + "");
				} else if(barcode.length() > 0 && sss.length() == 0) {//回车前扫码
					tmflag = 2;
					barcode = "";
				} else if(barcode.length() == 0 && sss.length() > 0) {//回车后扫码
					// Compared with the last accepted scan, so the same code twice in a row is
					// rejected with sound, vibration and a toast. The same code after a different
					// one is accepted.
					if(sss.toString().equals((judgebarList.get(0)))) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1); 
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						tmflag = 4;
						HankookLog.info(LogTag,"条码扫描："+ sss.toString() + ",出库单号："+ currentCkdh + 
								",规格号："+ ggcode + "---和上条条码重复，不做处理!");
					} else {
						// Accepts the scan: it becomes the current barcode and replaces the single
						// entry used for the next repeat check.
						tmflag = 3;
						barcode = sss.toString();
						judgebarList.clear();
						judgebarList.add(sss.toString());
					}
				} else {// 回车后未扫码
					tmflag = 0;
					System.out.println("12536435423145325423457654234568254");
				}
			}
        }); 
	}
	
	/**
	 * 扫码提交
	 * @param s
	 */
	 public void saoma(String s) {//以方便批量提交
		// Strips CR and LF again because btnautoprint calls this method directly as well as the
		// watcher.
		String ss = s.replaceAll("\n", "").trim();
   	    ss = ss.replaceAll("\r", "").trim();
   	    // Codes shorter than 8 characters are rejected below; an empty string is dropped without a
   	    // toast.
   	    if (ss.length() >= 8){
   	   	   // Recounts from the database so the batch and offline paths below add to an up-to-date
   	   	   // number. A displayed "0" is trusted as is.
   	   	   if (!"0".equals(tv_wtj.getText().toString())){
   	   		   barinfolist = db.queryWtjData(currentCkdh, ggcode);
   	   		   tv_wtj.setText(barinfolist.size() + "");
   	   	   }
   	   	   	if(isOnline()) {//网络正常
   	   	   		// The auto-submit checkbox sets FiveSubmitFlag: false posts each code at once
   	   	   		// through SMsubmitTask, true queues it locally.
   	   	   		if(!Constants.FiveSubmitFlag) {//立即提交
   	   	   			new SMsubmitTask().execute(ss);
   	   	   		} else {//批量提交
   	   	   			// Display and queue count are raised before storing, so tv_wtj already shows
   	   	   			// the new row.
   	   	   			noSubmitNum++;
   	   	   			int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
   	   	   			tv_wtj.setText((tempnum + 1) + "");
   	   	   			String inputtype = "0";//手动扫码
   	   	   			if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
   	   	   			db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, Constants.BC_FG_WLRK, "0", "", "", "", inputtype);
   	   	   			// Exact equality: if MaxSubmitNum were 5, the fifth queued code sends every
   	   	   			// unsubmitted row for this delivery through plck and the count starts again
   	   	   			// from 0.
   	   	   			if(noSubmitNum == Constants.MaxSubmitNum) {//达到最大批量提交量,批量提交，并清空这些条码！
   	   	   				plck();
   	   	   				showToast("批量提交", Toast.LENGTH_LONG);
						et_barcode.setText("");
						et_autoprint.setText("");
   	   	   				noSubmitNum = 0;
   	   	   			} else {
   	   	   				et_barcode.setText("");
   	   	   				et_autoprint.setText("");
   	   	   				HankookLog.info(LogTag,"条码扫描："+ ss + ",入库单号："+ currentCkdh + 
   	   	   						",规格号："+ ggcode + "---未提交!");
   	   	   			}
   	   	   		}
   	   	   	} else {//网络异常
   	   	   		// With no network the code is always queued locally and the fields are cleared,
   	   	   		// whatever the checkbox says; the user must send it later from the unsubmitted
   	   	   		// list.
   	   	   		showToast("抱歉，网络异常，请到未提交列表进行入库", Toast.LENGTH_LONG);
   	   	   		int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
   	   	   		tv_wtj.setText(++tempnum + "");
   	   	   		String inputtype = "0";//手动扫码
   	   	   		if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
   	   	   		db.addDatatoBcmDetail(ss, ggcode,currentCkdh, tar_code, Constants.BC_FG_WLRK, "0", "", "", "", inputtype);
   	   	   		HankookLog.info(LogTag,"条码扫描："+ ss + ",入库单号："+ currentCkdh + 
						",规格号："+ ggcode + "---网络异常未提交!");
   	   	   		et_barcode.setText("");
   	   	   		et_autoprint.setText("");
   	   	   	}
   	      } else {//不符合条码格式的
   	    	 // Clearing the field and barcode readies the watcher for the next scan after a
   	    	 // malformed code.
   	    	 if(!"".equals(ss.toString())){
   	    		et_barcode.setText("");
   	    		et_autoprint.setText("");
   	    		barcode = "";
   	    		showToast(ss + "条码格式不正确，请重新扫描！" , Toast.LENGTH_LONG);
   	    	 }
   	      }
	}
	
	/**
	 * Binds the views, sets up the scan and manual mode toggle and the batch checkbox, and wires
	 * the back, unsubmitted-count and actual-quantity click handlers.
	 */
	private void initView(){
		 title_tv = (TextView)findViewById(R.id.titleName);
         ck_chukudanhao = (TextView)findViewById(R.id.rk_chukudanhao);
         ck_chukuriqi = (TextView)findViewById(R.id.rk_chukuriqi);
         ck_wuliugongsi = (TextView)findViewById(R.id.rk_wuliugongsi);
         ck_wuliugongsi_view=(TextView)findViewById(R.id.rk_wuliugongsi_view);
         // ck_xuqiushuliang and tv_xqnum share one view id, as do ck_shijishuliang and tv_sjnum,
         // so writing through either name changes the same view.
         ck_xuqiushuliang = (TextView)findViewById(R.id.ru_tv_xqnum);
         ck_shijishuliang = (TextView)findViewById(R.id.ru_tv_sjnum);
         ck_luntaiguige = (TextView)findViewById(R.id.rk_luntaiguige);
         et_barcode = (EditText)findViewById(R.id.rk_et_barcode);
         tv_wtj = (TextView)findViewById(R.id.ru_tv_wtj);
         tv_ycsl = (TextView)findViewById(R.id.ru_tv_ycsl);
         tv_xqnum = (TextView)findViewById(R.id.ru_tv_xqnum);
         tv_sjnum = (TextView)findViewById(R.id.ru_tv_sjnum);
         tv_sucnum = (TextView)findViewById(R.id.ru_tv_sucnum);
         tv_cfnum = (TextView)findViewById(R.id.ru_tv_cfsl);
         checkbox_autosubmit = (CheckBox)findViewById(R.id.checkbox_autosubmit);
         iv_back = (ImageView)findViewById(R.id.back);
         // tv_fangda and fangdatishi are bound to the same view.
         tv_fangda = (TextView)findViewById(R.id.fangdatishi);
         tv_bbqrsl = (TextView)findViewById(R.id.ru_tv_bbqrsl);
         // 0x0000 has alpha 0, so these count views get a transparent background.
         tv_xqnum.setBackgroundColor(0x0000);
         tv_sjnum.setBackgroundColor(0x0000);
         tv_sucnum.setBackgroundColor(0x0000);
         tv_ycsl.setBackgroundColor(0x0000);
         tv_wtj.setBackgroundColor(0x0000);
         et_autoprint = (EditText)findViewById(R.id.et_barcode_autoprint);
         fangdatishi = (TextView)findViewById(R.id.fangdatishi);
         btn_autoprint = (Button)findViewById(R.id.btn_autoprint);
         // The scan and manual toggle label only appears when Constants.ISSDSR is not "0".
         if(!"0".equals(Constants.ISSDSR)){//显示手动提交切换
        	 fangdatishi.setVisibility(View.VISIBLE);
        	 fangdatishi.setText("手动提交");
         }
 		 // Switches between scan mode (scan field and batch checkbox) and manual mode (typed field
 		 // and its submit button). The visibility of btn_autoprint is later read everywhere as the
 		 // inputtype flag: "1" when it is visible, otherwise "0".
 		 fangdatishi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_barcode.getVisibility() == View.VISIBLE) {//扫码改手动
						fangdatishi.setText("扫码提交");
						et_autoprint.setVisibility(View.VISIBLE);
						et_barcode.setVisibility(View.GONE);
						checkbox_autosubmit.setVisibility(View.GONE);
						btn_autoprint.setVisibility(View.VISIBLE);
					} else {//手动改扫码
						fangdatishi.setText("手动提交");
						et_autoprint.setVisibility(View.GONE);
						et_barcode.setVisibility(View.VISIBLE);
						checkbox_autosubmit.setVisibility(View.VISIBLE);
						btn_autoprint.setVisibility(View.GONE);
					}
				}
 			 });
         title_tv.setText(R.string.ruku);
         // When DEPART_TYPE is "WL", the company label uses the logistics-company string.
         if("WL".equals(Constants.DEPART_TYPE)) ck_wuliugongsi_view.setText(R.string.logistics_company);
         tv_departname = (TextView) findViewById(R.id.departName);
         tv_deviceid = (TextView) findViewById(R.id.deviceId);
         
         // Underlines the two counts that react to taps: unsubmitted opens the list, actual
         // quantity refreshes from the server.
         tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
         tv_sjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
         if(Constants.DESTINATION != null && Constants.DEVICEID != null){
        	 tv_departname.setText(Constants.DESTINATION);
        	 tv_deviceid.setText(Constants.DEVICEID);
         }
         // Batch mode starts off on every entry to the screen; the listener copies each change
         // into the global Constants.FiveSubmitFlag that saoma reads.
         checkbox_autosubmit.setChecked(false);
         checkbox_autosubmit.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Sets the state it already holds, so CompoundButton does not fire the
					// listener again.
					checkbox_autosubmit.setChecked(isChecked);
					Constants.FiveSubmitFlag=isChecked;
				}});
		 tv_wtj.setOnClickListener(new OnClickListener() {//未提交按钮
				@Override
				public void onClick(View v) {
					loadWtjActivity();
				}
			});
		 tv_xqnum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		 // Exit confirmation: the device buzzes for 3 seconds while the dialog is shown. Confirm
		 // saves the actual quantity and starts postDataTask, which finishes the activity; cancel
		 // stops the buzz.
		 iv_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mVibrator.vibrate(3*1000);
					new AlertDialog.Builder(LogisticsRukuDetailActivity.this)
					.setTitle("温馨提示")
					.setMessage("确定要退出？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("test","rkd详情退出更改数据库实际数量");
							// tv_sjnum must hold an integer here, or parseInt throws before the
							// counters are posted.
							db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
							new postDataTask().execute();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {		
							mVibrator.cancel(); 
						}
					}).show();
				}
		});
		 
		// Asks the server for the current actual quantity of this delivery and shows it in
		// tv_sjnum.
		tv_sjnum.setOnClickListener(new OnClickListener() {//更新实际数量按钮

				@Override
				public void onClick(View v) {
					new UpdateSjnumTask().execute();
				}
		});
			
	}
	
	/**
	 * Submit handler for manual mode. It calls saoma only for a non-empty code exactly
	 * BarcodeLength long, which is stricter than the 8-character minimum saoma checks itself.
	 */
	public void btnautoprint(View view) {
		String tm = et_autoprint.getText().toString().trim();
		if("".equals(tm)) {
			showToast("请输入条码号！", Toast.LENGTH_LONG);
		} else if(tm.length() != Constants.BarcodeLength) {
			showToast("条码长度为10位！", Toast.LENGTH_LONG);
		} else {
			saoma(tm);
		}
	}
	
	  /**
	   * Opens the unsubmitted-list screen only when the displayed count is above 0; its result
	   * comes back to onActivityResult.
	   */
	  private void loadWtjActivity() {
      	if (Integer.parseInt(tv_wtj.getText().toString().trim()) > 0){
      		// 有未提交的数据才进入待提交页面
      		Intent intent = new Intent(this, FactoryChukuNotSubmitActivity.class);
      		intent.putExtra("ckdh", ck_chukudanhao.getText().toString());
      		intent.putExtra("ckrq", ck_chukuriqi.getText().toString());
      		intent.putExtra("wlgs", ck_wuliugongsi.getText().toString());
      		intent.putExtra("guige", ggdesc);
      		intent.putExtra("xqsl", tv_xqnum.getText().toString());
      		intent.putExtra("sjsl", tv_sjnum.getText().toString());
      		intent.putExtra("kunnr", tar_code);
      		intent.putExtra("ggcode", ggcode);
      		// "wlrk" and type 2 tell the shared unsubmitted screen which kind of stock movement
      		// its rows belong to.
      		intent.putExtra("crktype", "wlrk");
      		intent.putExtra("type", 2);
      		startActivityForResult(intent, 1);
		} else {
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}
    }
	 /**
	  * Expects a result Intent carrying ckdh and ggcode to recount unsubmitted rows, plus optional
	  * outcome counts that default to 0.
	  */
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	 super.onActivityResult(requestCode, resultCode, data);
    	 if(db==null)
     		db = new HankooktiredbManager();
    	 // Recounts from the database because the list screen may have submitted or removed rows.
    	 int size = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode")).size();
		 tv_wtj.setText(size + "");
    	 Log.i("test", "0x002onactivityResult!!");
         int oknum = data.getIntExtra("oknum",0);
         int errnum = data.getIntExtra("errnum", 0);
         int repeatnum =data.getIntExtra("repeatnum", 0);
         int badnum = data.getIntExtra("badnum", 0);
         // Adds each returned count to the matching counter: with tv_sucnum at "3" and oknum 2 it
         // becomes "5". errnum goes to tv_ycsl, repeatnum to tv_cfnum and badnum to tv_bbqrsl.
         int tv_suc = Integer.parseInt(tv_sucnum.getText().toString()) + oknum; 
         tv_sucnum.setText(tv_suc+"");
         int tv_cf = Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum; 
         tv_cfnum.setText(tv_cf+"");
         int tv_yc = Integer.parseInt(tv_ycsl.getText().toString()) + errnum; 
         tv_ycsl.setText(tv_yc+"");
         int tv_xqr = Integer.parseInt(tv_bbqrsl.getText().toString()) + badnum; 
         tv_bbqrsl.setText(tv_xqr+"");
         
    }
	 /**
	  * 更新单个条码
	  * @param result
	  */
	 public void tmSubmit(String result) {
		// Handles one server reply to a single submit: adds to one counter, saves the barcode row
		// with its result status and gives sound or vibration feedback. Any parse error lands in
		// the catch and leaves the fields uncleared.
		try {
			if(flag == 0){//第一次提交更新delivery表
	    		// Creates the local delivery row, marked STAT_FLAG "2", only when none exists for
	    		// this delivery and spec code.
	    		if((db.getCKDCount(currentCkdh, ggcode)) == 0){//数据库中还没有该delivery记录
	    			ContentValues cv = new ContentValues();
	    			cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
	    			cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
	    			cv.put("DELIVERY", currentCkdh);
	    			cv.put("MATRN", ggcode);
	    			cv.put("KUNNR", tar_code);
	    			cv.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
	    			cv.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
	    			cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
	    			cv.put("STAT_FLAG", "2");//已开始提交
	    			db.addCKD(cv);
	    		}
	    		flag = 1;
	    	} 
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			// getString also returns a nested object as JSON text, which is why data is parsed
			// again below.
			String data = allresult.getString("data");
			if("success".equals(status)) {
				if(data != null && !"".equals(data) && !"[]".equals(data)){
					JSONObject jsondata = new JSONObject(data);
					// The server's actual quantity replaces the local one after every accepted
					// scan.
					tv_sjnum.setText(jsondata.getString("aq"));
					String addnum = jsondata.getString("addnumber");
					String barcode = jsondata.getString("barcode");
					String msg = jsondata.getString("msg");
					int showMsg = Integer.parseInt(jsondata.getString("showMsg"));
					ContentValues cv = new ContentValues();
					// addnumber picks the counter and stored STATUS: cgsl success 1, cfsl repeat
					// 2, cwsl error 3, xqrsl needs head-office confirmation 4. An empty value
					// stores 2 with no count; any other value stores no STATUS at all.
					if("cgsl".equals(addnum)) {
						int tv_suc = Integer.parseInt(tv_sucnum.getText().toString()); 
						tv_suc = tv_suc+1;
						tv_sucnum.setText(tv_suc+"");
						cv.put("STATUS", "1");
						HankookLog.info(LogTag,"条码扫描："+ barcode + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + "," + msg + "---正常成功入库!");
					} else if("cfsl".equals(addnum)) {
						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString()); 
						tv_cfs = tv_cfs+1;
						tv_cfnum.setText(tv_cfs+"");
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,"条码扫描："+ barcode + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + "," + msg + "---重复入库!");
					} else if("cwsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_ycsl.getText().toString()); 
						tv_cws = tv_cws+1;
						tv_ycsl.setText(tv_cws+"");
						cv.put("STATUS", "3");
						HankookLog.info(LogTag,"条码扫描："+ barcode + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + "," + msg + "---错误入库!");
					} else if("xqrsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_bbqrsl.getText().toString()); 
						tv_cws = tv_cws+1;
						tv_bbqrsl.setText(tv_cws+"");
						cv.put("STATUS", "4");
						HankookLog.info(LogTag,"条码扫描："+ barcode + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + ",目的地：" + tar_code + "," + msg + "---需本部确认!");
					} else if("".equals(addnum)){
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,"条码扫描："+ barcode + ",入库单号："+ currentCkdh + 
								",规格号："+ ggcode + "," + msg + "---数量未增加！!");
					}
					String inputtype = "0";//手动扫码
					if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
				    // This barcode is a local taken from the reply and hides the field of the same
				    // name, so the watcher's scan state is not changed here.
				    cv.put("BARCODE", barcode);
				    cv.put("MATRN", ggcode);
				    cv.put("DELIVERY", currentCkdh);
				    cv.put("MATRN", ggcode);
				    cv.put("KUNNR", tar_code);
				    cv.put("BC_FG",Constants.BC_FG_WLRK);	
				    cv.put("MSG", msg);
				    cv.put("INPUTTYPE", inputtype);
				    cv.put("CREATE_TIME",Tools.getFormatTime("yyyyMMddHHmmss"));	
				    // SUBMIT_TYPE "1" marks the row as already sent, unlike the rows queued by
				    // addDatatoBcmDetail.
				    cv.put("SUBMIT_TYPE", "1");//已扫码
				    cv.put("SUBMIT_TIME",Tools.getFormatTime("yyyyMMddHHmmss"));//提交时间
				    db.addBarcode(cv);
				    // showMsg 1 shows only the toast, 2 adds the sound, 3 adds sound and
				    // vibration. Any other value gives no feedback; an empty msg gives no toast.
				    switch (showMsg) {
					case 1://无声音/震动
						if(!"".equals(msg)){
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 2://有声音
						mediaPlayer.start();
						if(!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 3://有声音/震动
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1); 
						if(!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
				    }
				} else {
					showToast("data为空", Toast.LENGTH_SHORT);
				}
				// Clearing the scan field makes the watcher reset barcode, so the next scan is
				// taken as new.
				et_barcode.setText("");
				et_autoprint.setText("");
			}
			else if("error".equals(status)) {
				showToast(data, Toast.LENGTH_LONG);
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	/**
	 * Posts the final counters when the user leaves the screen, then finishes the activity whether
	 * or not the server could be reached.
	 */
	class postDataTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		JSONObject  map = new JSONObject();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// All seven counts are read from the displayed text, so they match what the user
				// saw at exit.
				map.put("rq", tv_xqnum.getText().toString());
				map.put("aq", tv_sjnum.getText().toString());
				map.put("cgsl", tv_sucnum.getText().toString());
				map.put("cfsl", tv_cfnum.getText().toString());
				map.put("cwsl", tv_ycsl.getText().toString());
				map.put("xqrsl", tv_bbqrsl.getText().toString());
				map.put("wtjsl", tv_wtj.getText().toString());
				// The server expects the counters as a JSON object nested under the key "clist".
				Map<String, Object> wrapper = new HashMap<String, Object>();  
				wrapper.put("clist", map);
                JSONObject clist = new JSONObject(wrapper);
                Log.i("test", "json========"+clist.toString());		 
				String smsubmitUrl = Constants.URL_POSTDATA;
				Log.i(TAG, smsubmitUrl);
				// Form-encoded body with request type "905"; the whole clist JSON is URL-encoded
				// as one value.
				String smsubmitParam = "type="+ URLEncoder.encode("905", "UTF-8");
				smsubmitParam = smsubmitParam + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8");
				smsubmitParam = smsubmitParam + "&mac="+Constants.MAC;
				smsubmitParam = smsubmitParam + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8");
				smsubmitParam = smsubmitParam + "&ctype=" +  URLEncoder.encode(Constants.TK_CTYPE_WLRK, "UTF-8"); 
				smsubmitParam = smsubmitParam + "&clist=" + URLEncoder.encode(clist.toString(), "UTF-8");
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)){
				Log.i("test","wlrk更新data="+ result);
				try{
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					// getString throws when "data" is missing, so such a reply goes to the catch
					// and the screen stays open.
					String data = jsonobject.getString("data");
					// Only a "success" status resets batch mode; any other status shows the
					// server's message. Either way the screen closes.
					if("success".equals(status)){
						HankookLog
								.info(LogTag,
										"退出页面，保存相关数量。需求数量："
												+ map.getString("rq")
												+ ",实际数量："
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
						// Resets the global batch flag so the next screen starts in
						// immediate-submit mode.
						Constants.FiveSubmitFlag = false;
						mVibrator.cancel(); 
						finish();
					}else{
						showToast(data, Toast.LENGTH_LONG);
						HankookLog.info(LogTag,"退出页面，保存相关数量。后台提交失败："+data);
						mVibrator.cancel();
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				// With no reply, the counters go only to the local log and the screen still
				// closes.
				try {
                     mVibrator.cancel();
                     showToast("网络或服务器异常", Toast.LENGTH_LONG);
                    HankookLog
								.info(LogTag,
										"退出页面，保存相关数量。服务器异常，后台提交失败。需求数量："
												+ map.getString("rq")
												+ ",实际数量："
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 /**
	  * Sends a batch of queued barcodes, then applies the server's per-barcode outcomes to the
	  * local rows and to the counters.
	  */
	 class plckTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String resultData = null;
				try {
					String smsubmitUrl = Constants.URL_Service_PLSC;
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("type", "900"));
					postParams.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
					postParams.add(new BasicNameValuePair("mac", Constants.MAC));
					postParams.add(new BasicNameValuePair("depart_code",Constants.DEPARTURE_CODE));
					// params[0] is the {"datalist": [...]} JSON built in plck.
					postParams.add(new BasicNameValuePair("bl", params[0]));
					resultData = NetHelper.httpObjectDoPost(smsubmitUrl,postParams);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null && !"".equals(result)) {
					Log.i("test","plckSUBMIT.result="+result);
					try {
						JSONObject jsonobject = new JSONObject(result);
						String status = jsonobject.getString("status");
						// oks, errs, repeats and bads are passed as they are to the database
						// update methods; an empty string means nothing to update for that
						// outcome.
						if ("success".equals(status)) {
							String data = jsonobject.getString("data");
							JSONObject jsondata = new JSONObject(data);
							String oks = jsondata.getString("oks");
							String errs = jsondata.getString("errs");
							String bads = jsondata.getString("bads");
							String repeats = jsondata.getString("repeats");
							jsondata.getString("msg");
							int okCount = Integer.parseInt(jsondata.getString("okCount"));
							int errCount = Integer.parseInt(jsondata.getString("errCount"));
							int repeatCount = Integer.parseInt(jsondata.getString("repeatCount"));
							int badCount = Integer.parseInt(jsondata.getString("badCount"));
							if(!"".equals(oks)){//更新成功
								db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
							}
							if(!"".equals(errs)){//更新错误
								db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
							}
							if(!"".equals(repeats)) {//更新重复
								db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
							}
							if(!"".equals(bads)){//更新需本部确认
								db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
							}
							// Adds the returned counts and recounts unsubmitted rows, so codes the
							// server accepted leave the unsubmitted count.
							updatePageCount(okCount, errCount, repeatCount, badCount);//更改界面显示
							StringBuffer logmsg = new StringBuffer();
                            logmsg.append("批量自动提交,成功量："+ okCount + ",条码为： " + oks);
                            logmsg.append("，重复量："+ repeatCount + ",条码为： " + repeats);
                            logmsg.append("，无情报量："+ errCount + ",条码为： " + errs);
                            logmsg.append("，需本部确认量："+ badCount + ",条码为： " + bads);
                            HankookLog.info(LogTag, logmsg.toString());
							barinfolist = db.queryWtjData(currentCkdh, ggcode);
							tv_wtj.setText(barinfolist.size() + "");
						}
						else {
							showToast(jsonobject.getString("data"), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On failure the rows stay unsubmitted and the batch count is not restored, so
					// the next batch fires only after another MaxSubmitNum scans.
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}
			}
	 }
	 /**
	  * Refreshes the actual quantity from the server, showing a cancellable progress dialog
	  * meanwhile.
	  */
	 class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
			ProgressDialog pd;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(LogisticsRukuDetailActivity.this);
				pd.setMessage("正在查询当前实际数量...");
				pd.setCancelable(true);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String resultData = null;
				try {
					String smsubmitUrl = Constants.URL_UPDATE_SJSL;
					Log.i(TAG, smsubmitUrl);
					String smsubmitParam = "type=" + URLEncoder.encode("901","UTF-8");
					smsubmitParam += "&dcode="+ URLEncoder.encode(Constants.DEVICEID,"UTF-8");
					smsubmitParam += "&mac="+ URLEncoder.encode(Constants.MAC, "UTF-8");
					smsubmitParam += "&ckdcode="+ URLEncoder.encode(currentCkdh, "UTF-8");
					smsubmitParam += "&ggcode="+ URLEncoder.encode(ggcode, "UTF-8");
					resultData = NetHelper.httpStringPost(smsubmitUrl,smsubmitParam);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed before parsing, so it goes away even when the reply cannot
				// be parsed.
				pd.dismiss();
				if (result != null && !"".equals(result)) {
					Log.i("test", "入库更新实际数量=" + result);
					try {
						JSONObject jsonobject = new JSONObject(result);
						String status = jsonobject.getString("status");
						String data = jsonobject.getString("data");
						if ("success".equals(status)) {
							// data must be a JSON array; only the first element's "AQ" is used,
							// and an empty array throws into the catch.
							JSONObject jsonobj = (JSONObject) new JSONArray(data).get(0);
							tv_sjnum.setText(jsonobj.getString("AQ"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
				}
			}
	 }
	/**
	 * 强制提交
	 * 
	 */
		class forceSubmitTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String resultData = null;
				try {
					// Expects four params in this order: barcode, error type, sequence,
					// description, matching the call in initPopupWindow.
					Log.i("test", "params:" + params[0] + "," + params[1] + "," + params[2] + "," + params[3]);
					String forcesubmitUrl = Constants.Service_URL+ "/ck/dockdqzck";
					String forcesubmitParam = "mac=" + URLEncoder.encode(Constants.MAC, "UTF-8");
					forcesubmitParam += "&dcode=" + URLEncoder.encode(Constants.DEVICEID,"UTF-8");
					forcesubmitParam += "&depart_type="+ URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8");
					forcesubmitParam += "&depart_code="+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8");
					forcesubmitParam += "&qztype="+ URLEncoder.encode(params[1], "UTF-8");
					forcesubmitParam += "&qzdesc="+ URLEncoder.encode(params[3], "UTF-8");
					forcesubmitParam += "&ckdcode="+ URLEncoder.encode(currentCkdh, "UTF-8");
					forcesubmitParam += "&ggcode="+ URLEncoder.encode(ggcode, "UTF-8");
					forcesubmitParam += "&tar_code="+ URLEncoder.encode(tar_code, "UTF-8");
					forcesubmitParam += "&barcode="+ URLEncoder.encode(params[0], "UTF-8");
					forcesubmitParam += "&seq="+ URLEncoder.encode(params[2], "UTF-8");
					// The request type sent is the endpoint path itself, not a numeric code.
					forcesubmitParam += "&type="+ URLEncoder.encode("/ck/dockdqzck","UTF-8");
					forcesubmitParam += "&ggdesc="+ URLEncoder.encode(ggdesc, "UTF-8");
					resultData = NetHelper.httpStringPost(forcesubmitUrl,forcesubmitParam);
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
					if (result != null && !"".equals(result)) {
						Log.i("test", "forceSUBMIT.result=" + result);
						JSONObject jsonobject = new JSONObject(result);
						String status = jsonobject.getString("status");
						String data = jsonobject.getString("data");
						if("success".equals(status)){
							JSONObject jsondata = new JSONObject(data);
							// The displayed actual quantity is taken from the reply's "rq" field.
							tv_sjnum.setText(jsondata.getString("rq"));
							// The success and error counts shown here come from the sucnum and
							// ycnum fields, not from the displayed text, so any earlier text-based
							// increments are replaced.
							tv_sucnum.setText(++sucnum + "");
							tv_ycsl.setText(++ycnum + ""); 
							showToast("已强制入库", Toast.LENGTH_LONG);
						} else {
							showToast(data, Toast.LENGTH_LONG);
						}
					} else {
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	 /**
	  * 单件提交网络数据
	  *
	  */
		class SMsubmitTask extends AsyncTask<String, Integer, String> {
			private String tm;// 提交的条码

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String resultData = null;
				tm = params[0];
				try {
					// Posts one barcode (params[0]) with request type "213"; tmSubmit handles the
					// reply, and a missing reply queues the code locally.
					String smsubmitUrl = Constants.URL_Logistics_Barcode;
					String inputtype = "0";//手动扫码
		   	   		if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
					Log.i(TAG, smsubmitUrl);
					String smsubmitParam = "type=" + URLEncoder.encode("213","UTF-8");
					smsubmitParam += "&dcode="+ URLEncoder.encode(Constants.DEVICEID,"UTF-8");
					smsubmitParam += "&mac="+ URLEncoder.encode(Constants.MAC, "UTF-8");
					smsubmitParam += "&depart_type="+ URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8");
					smsubmitParam += "&barcode="+ URLEncoder.encode(params[0], "UTF-8");
					smsubmitParam += "&depart_code="+ URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8");
					smsubmitParam += "&ckdcode="+ URLEncoder.encode(currentCkdh, "UTF-8");
					smsubmitParam += "&ggcode="+ URLEncoder.encode(ggcode, "UTF-8");
					smsubmitParam += "&tar_code="+ URLEncoder.encode(tar_code, "UTF-8");
					// inputtype is "0" or "1" and is appended without encoding.
					smsubmitParam += "&inputtype=" + inputtype;
					resultData = NetHelper.httpStringPost(smsubmitUrl,smsubmitParam);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null && !"".equals(result)) {
					Log.i("test", "123smSUBMIT.result=" + result);
					// Any non-empty reply goes to tmSubmit, which tells success from error by its
					// status field.
					tmSubmit(result);
				}
				else {
					// No reply: the submitted code is queued locally, cut to its last
					// BarcodeLength characters.
					String bar = tm;
					if(bar.length() > Constants.BarcodeLength) bar = bar.substring(bar.length() - Constants.BarcodeLength);
					String inputtype = "0";//手动扫码
		   	   		if(btn_autoprint.getVisibility() == View.VISIBLE) inputtype = "1";//自动打印
					db.addDatatoBcmDetail(bar, ggcode, currentCkdh, tar_code, Constants.BC_FG_WLRK, "0", "", "", "", inputtype);
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag,"条码扫描："+ bar + ",入库单号："+ currentCkdh + 
							",规格号："+ ggcode + "---未提交!");
					tv_wtj.setText(db.queryWtjData(currentCkdh, ggcode).size()+"");
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}
		}	 
	
	 /**
	 * 自定义listview适配器
	 * 
	 */
	public class BarcodeChukuListAdapter extends BaseAdapter {

		@SuppressWarnings("unused")
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Raw list whose items must be HashMaps with a "barcode" key; getView casts each item and
		 * calls toString on that value.
		 */
		private ArrayList dataList;

		public BarcodeChukuListAdapter(Context context, ArrayList barcodeList) {
			this.context = context;
			this.dataList = barcodeList;
			this.inflater = LayoutInflater.from(context);
		}

		// 显示数据
		public ArrayList getDataList() {
			return dataList;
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
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			Map itemData = (HashMap) dataList.get(index);
			// Reuses the recycled row view when the list passes one in, inflating only when it is
			// null.
			if (view == null) {
				view =  inflater.inflate(R.layout.item_ck_barcode, null);
			}
			view.setBackgroundColor(Color.WHITE);
			TextView tv_barcode = (TextView) view.findViewById(R.id.tv_barcode);
			tv_barcode.setTextColor(Color.BLACK);
			
			tv_barcode.setText(itemData.get("barcode").toString());
			// Alternates row colours: odd positions near-opaque white, even positions light blue
			// (224, 243, 250).
			if (index % 2 != 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}
			return view;
		}
	}
	 /**
	  * When the window exists this only dismisses it and keeps the field set, so it is rebuilt
	  * only after the field is set back to null.
	  */
	 public void getPopupInstance(JSONObject jsondata) {
		 if (mPopupwindow != null){
			 mPopupwindow.dismiss();
		 }
		 else{
			initPopupWindow(jsondata);
		 }   
	 }
	 /**
	  * Same pattern for the request-quantity editor; the key-137 handler then shows whatever
	  * instance this leaves in the field.
	  */
	 public void getxqsPopupInstance(String num) {
		 if (xqsPopupwindow != null){
			 xqsPopupwindow.dismiss();
		 }
		 else{
			initxqsPopupWindow(num);
		 }   
	}
	 
	 /**
	  * Same pattern for the enlarged detail popup.
	  */
	 public void getBigDetailPopupInstance() {
		 if (bigDetailPopupwindow != null){
			 bigDetailPopupwindow.dismiss();
		 }
		 else{
			 initbigDetailPopupwindow();
		 }   
	}
	 
	 /**
	  * 弹出框
	  * @param jsondata
	  */
	 public void initPopupWindow(final JSONObject jsondata) {
			// Builds the forced-submit prompt from a reply carrying err_msg, barcode, err_type and
			// seq; it is created here but not shown.
			View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_smresult, null);
			
			TextView tsinfo = (TextView) popupWindow.findViewById(R.id.pop_tsinfo);
			final EditText describ = (EditText)popupWindow.findViewById(R.id.pop_describ);
			Button btn_cancle = (Button) popupWindow.findViewById(R.id.pop_btn_cancle);
			Button btn_submit = (Button) popupWindow.findViewById(R.id.pop_btn_submit);
			try {
				// A missing err_msg is only logged; the prompt then keeps its layout text.
				String errmsg = jsondata.getString("err_msg");
				tsinfo.setText(errmsg + ",请填写您强制提交的描述:");
			} catch (Exception e) {
				e.printStackTrace();
			}
				btn_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupwindow.dismiss();
						mPopupwindow = null;
					}
				});
				btn_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A description is required; without one the popup stays open.
						if("".equals(describ.getText().toString().trim())){
			  				showToast("请填写描述信息", Toast.LENGTH_SHORT);
			  			} else {
			  				// Parameter order must match forceSubmitTask: barcode, err_type as
			  				// qztype, seq, description.
			  				new forceSubmitTask().execute(jsondata.getString("barcode"),jsondata.getString("err_type"),jsondata.getString("seq"),describ.getText().toString().trim());
			  				Log.i("test",jsondata.getString("barcode")+","+jsondata.getString("err_type")+","+jsondata.getString("seq")+","+describ.getText().toString().trim());
			  				mPopupwindow.dismiss();
			  				mPopupwindow = null;
			  			}
					} catch (Exception e) {
						e.printStackTrace();
					}
				  }
			    });
			// Fixed width of 260 pixels, height fitted to content.
			mPopupwindow = new PopupWindow(popupWindow, 260, LayoutParams.WRAP_CONTENT);
			mPopupwindow.setFocusable(true);
			mPopupwindow.setOutsideTouchable(true);
			mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	 }
	 
	 /**
	  * Builds the request-quantity editor, starting from num; confirm writes the new value to the
	  * screen, the local delivery row and the log.
	  */
	 public void initxqsPopupWindow(final String num) {
			View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_changexqsl, null);
			popupWindow.setFocusable(true);
			popupWindow.setFocusableInTouchMode(true);
			final EditText et_xqsnum = (EditText) popupWindow.findViewById(R.id.et_changexq);
			Button add = (Button)popupWindow.findViewById(R.id.changexqs_add);
			Button back = (Button)popupWindow.findViewById(R.id.changexqs_back);
			Button ok = (Button)popupWindow.findViewById(R.id.changexqs_ok);
			et_xqsnum.setText(num);
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The plus and minus buttons parse the field, so it must hold an integer;
					// there is no upper or lower bound.
					int temp = Integer.parseInt(et_xqsnum.getText().toString().trim());
					et_xqsnum.setText((temp + 1) + "");
				}
			});
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int temp = Integer.parseInt(et_xqsnum.getText().toString().trim());
					et_xqsnum.setText((temp - 1) + "");
				}
			});
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String oldxqnum = tv_xqnum.getText().toString();
					String newxqnum = et_xqsnum.getText().toString().trim();
					tv_xqnum.setText(newxqnum);
					tv_xqnum.setText(et_xqsnum.getText().toString().trim());
					// Saves the new request quantity against this delivery and spec code, with a
					// timestamp in yyyyMMddHHmmss form.
					db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
					HankookLog.info(LogTag,"修改需求数量：入库单号："+ currentCkdh + 
							",规格号："+ ggcode + ",原需求量："+ oldxqnum + "，新需求量：" + newxqnum);
					xqsPopupwindow.dismiss();
					xqsPopupwindow = null;
				}
			});
		xqsPopupwindow = new PopupWindow(popupWindow, 300, LayoutParams.WRAP_CONTENT);
		xqsPopupwindow.setFocusable(true);
		xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		xqsPopupwindow.setOutsideTouchable(true);
		xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	 }
	 
	 /**
	  * Builds a read-only popup repeating the spec description, request and actual quantities and
	  * the company from the current values.
	  */
	 public void initbigDetailPopupwindow(){
		 	View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_bigdetail, null);
			popupWindow.setFocusable(true);
			popupWindow.setFocusableInTouchMode(true);
			TextView popup_tv_xqnum = (TextView) popupWindow.findViewById(R.id.popup_bigditail_xqnum);
			TextView popup_tv_sjnum = (TextView) popupWindow.findViewById(R.id.popup_bigditail_sjnum);
			TextView popup_tv_ggdesc = (TextView)popupWindow.findViewById(R.id.popup_bigditail_ggdesc);
			TextView popup_tv_wlgs = (TextView)popupWindow.findViewById(R.id.popup_bigditail_wlgs);
			String xuqiunum = tv_xqnum.getText().toString().trim();
			String shijiunum = tv_sjnum.getText().toString().trim();
			popup_tv_ggdesc.setText(ggdesc);
			popup_tv_xqnum.setText(xuqiunum);
			popup_tv_sjnum.setText(shijiunum);
			popup_tv_wlgs.setText(wlgs);
			bigDetailPopupwindow = new PopupWindow(popupWindow, 300, LayoutParams.WRAP_CONTENT);
			bigDetailPopupwindow.setFocusable(true);
			bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
			bigDetailPopupwindow.setOutsideTouchable(true);
			bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	 }
	 
	/**
	 * The back key closes any popup and asks to exit just like the back icon; the other handled
	 * keys open the quantity editor or the unsubmitted list. Every key except BACK and the focused
	 * DPAD_UP then also goes to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   	 // This local flag hides the field of the same name and only carries the return value.
	   	 boolean flag = true;
		 if(keyCode==KeyEvent.KEYCODE_BACK){//返回
			 Log.i("test","fanhui!");
			 if (mPopupwindow != null){
				 mPopupwindow.dismiss();
				 mPopupwindow = null;
			 }
			 if (xqsPopupwindow != null){
				 xqsPopupwindow.dismiss();
				 xqsPopupwindow = null;
			 }
			 if (bigDetailPopupwindow != null){
				 bigDetailPopupwindow.dismiss();
				 bigDetailPopupwindow = null;
			 }
				// Buzzes for 3 seconds while the exit dialog is open; cancel stops it.
				mVibrator.vibrate(3*1000);
				new AlertDialog.Builder(LogisticsRukuDetailActivity.this)
				.setTitle("温馨提示")
				.setMessage("确定要退出？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
						new postDataTask().execute();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						mVibrator.cancel(); 
					}
				}).show();
				return flag;
		 }  
 		 else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {// 上
		   // Returns true without calling super, so the up key is consumed while the scan field
		   // has focus.
		   if (et_barcode.hasFocus()) return flag;
		 }else if(keyCode==138){
			 
		  }
		 else if(keyCode==137){//修改需求数量
			 // Key 137 opens the request-quantity editor centred over the popup_tv_rkdh view.
			 getxqsPopupInstance(tv_xqnum.getText().toString().trim());
			 xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh),Gravity.CENTER,0,0);
			 xqsPopupwindow.setOutsideTouchable(true);
			 xqsPopupwindow.setFocusable(true);
		  }
		 else if(keyCode==158){//未提交
			 // Key 158 does the same as tapping the unsubmitted count.
			 loadWtjActivity();
		  } 
		 flag = super.onKeyDown(keyCode, event);
		 return flag;
	   }
	 
	 /**
	  * Sends every unsubmitted row for this delivery and spec code as one batch. Nothing is sent
	  * when the query returns null or no rows.
	  */
	 public void plck() {
			JSONArray wtjList = db.queryWtjDatas(currentCkdh, ggcode);
			JSONObject rs = null;
			if (wtjList != null && wtjList.length() > 0) {
				rs = new JSONObject();
				try {
					rs.put("datalist", wtjList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonstring = rs.toString();
				new plckTask().execute(jsonstring);
			} 
        }
	 
	 /**
	  * Adds batch outcomes to the four displayed counters, then recounts unsubmitted rows from the
	  * database.
	  */
	 public void updatePageCount(int okCount ,int errCount, int repeatCount, int badCount){
			tv_sucnum.setText((Integer.parseInt(tv_sucnum.getText().toString())+okCount) + "");
			tv_cfnum.setText((Integer.parseInt(tv_cfnum.getText().toString())+repeatCount) + "");
			tv_ycsl.setText((Integer.parseInt(tv_ycsl.getText().toString())+errCount) + "");
			tv_bbqrsl.setText((Integer.parseInt(tv_bbqrsl.getText().toString())+badCount)  + "");
			barinfolist = db.queryWtjData(currentCkdh, ggcode);
			tv_wtj.setText(barinfolist.size() + "");
	}
		
	    /**
	     * Stops and releases the alert sound, turns off the global batch flag so it cannot carry
	     * over to another screen, and closes the local database.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        mediaPlayer.stop();
	        mediaPlayer.release();
	        Constants.FiveSubmitFlag=false;
	        if(db!=null){
	    		db.closeDatabase();
	    	}
	    }
	    
}
