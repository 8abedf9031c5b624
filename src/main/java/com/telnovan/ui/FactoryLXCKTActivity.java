/*
 * Offline warehouse-out screen: the operator enters an order number and a tyre spec, starts
 * scanning, and every 10-character code entered into the barcode field is saved at once through
 * HankookDB and appended to the on-screen list. The barcode field's TextWatcher does the saving
 * and reads the current order number, spec and out/return mode (str_falg) at that moment. The
 * start/stop toggle locks the two header fields while scanning; only then are codes saved, and a
 * code entered while stopped is dropped. The mode button switches between
 * out and return and empties the displayed list. Key dispatch swallows most hardware keys, and
 * Back asks for confirmation before the activity finishes.
 */
package com.telnovan.ui;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryCKSJAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseDialog;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.HankookLog;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankookDB;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FactoryLXCKTActivity extends BaseActivity implements View.OnClickListener {

    //ログのタイトル
    private  String LogTag = "离线出库";
    private String TAG = "FactoryLXCKActivity";
    //画面初期化
    private RelativeLayout rl_ckcx_input_riqi;
    private TextView tv_facckcx_input_riqi;
    private RelativeLayout rl_ckcx_input_ckdh;
    private ListView fac_ck_listview_ltgg;
    private TextView fac_ckxq_tv_tm;
    private ListView fac_ck_lietview_ckdh;
    private EditText et_facckcx_input_ckdh;//出库单号
    private EditText et_facckcx_input_cktm;//出库条码
    private EditText et_facckcx_input_matrn;//轮胎规格
    private Button bt_ck;
    /**
     * Action of the launching Intent; initView compares it with ACTION_ACTIVITY_FactoryLXCK to
     * pick the title.
     */
    private String intentAction = "";

    //数据库
    private HankooktiredbManager db;
    private Map<String, String> spinnerDataMap;//出库单编号和显示项目Map
    private ArrayAdapter<String> spinnerAdapter;//出库单Adapter
    private FactoryCKSJAdapter factoryCkdhAdapter;//已扫描条码列表Adapter
    /**
     * Rows saved during the current mode; the adapter holds this same list, so changes need
     * notifyDataSetChanged to show.
     */
    private List<FactoryCKBean> ckdhList = new ArrayList<>();//画面显示集合
    private List<FactoryCKBean> ltggList = new ArrayList<>();//画面显示集合
    private FactoryCKBean ckBean;//出库单画面の結果を受け取る
    private FactoryCKBean ckxqBean;//出库单画面の結果を受け取る
    private int currentckdhIdx = -1;//現在する出庫单
    private int spinnerSeletedItem = 0;//Spinner选中的Item位置
    private Spinner facckcx_spinner_cktype;

    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;

    /**
     * Gates the first two branches of the barcode watcher; in this class it is only ever reset to
     * empty, never filled.
     */
    private String barcode = "";
    /**
     * Copied into each saved record's ckdType and flipped by the bt_ck button.
     */
    private String str_falg = "0";//0 出库 1 退货
    private List<String> judgebarList = new ArrayList<>(10);
    private int tmflag = 0;//0：默认状态；1：条码框已有内容；2：条码框已清空；3：已保存条码
    /**
     * True means idle with the button reading start; false means scanning with the header fields
     * locked.
     */
    private Boolean bl_flag = true;//扫描状态flag


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_lxbc);
        intentAction = getIntent().getAction();
        db = new HankooktiredbManager(this);
        ckBean = getIntent().getParcelableExtra("ckd");
        ckxqBean = getIntent().getParcelableExtra("ckd");
        // Must run after db and the Intent extras are read, because the listeners it installs use
        // that state.
        initView();

    }


    /**
     * 画面初期化
     */
    private void initView() {
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        // The title is set only for this exact action; any other action keeps the layout's default
        // text.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCKT)) {
            bottom_tv_tittle.setText(R.string.activitylabel_factorylxck);
            LogTag = "离线出库";
        }

        ImageView backIv = (ImageView) findViewById(R.id.bottom_iv_back);
        if (backIv != null) {
            backIv.setOnClickListener(this);
        }
        setBottom();

        fac_ckxq_tv_tm = (TextView) findViewById(R.id.fac_ckxq_tv_tm);
        fac_ckxq_tv_tm.setOnClickListener(this);// 开始扫描事件


        et_facckcx_input_ckdh = (EditText) findViewById(R.id.et_facckcx_input_ckdh);
        et_facckcx_input_cktm = (EditText) findViewById(R.id.et_facckcx_input_cktm);
        et_facckcx_input_matrn = (EditText) findViewById(R.id.et_facckcx_input_matrn);

        fac_ck_lietview_ckdh = (ListView) findViewById(R.id.fac_ck_lietview_ckdh);
        bt_ck = (Button) findViewById(R.id.bt_ck);
        bt_ck.setOnClickListener(this);
        //已扫描条码列表初始化
        factoryCkdhAdapter = new FactoryCKSJAdapter(this, ckdhList);
        fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);


        TextWatcher afterTextListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every branch compares the text after stripping newline, carriage return and tab,
                // plus trimming, so a scanner's trailing line break does not change the length.
                if (barcode.length() > 0 && s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim().length() > 0) {
                    tmflag = 1;
                } else if (barcode.length() > 0 && s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim().length() == 0) {
                    tmflag = 2;
                    barcode = "";
                } else if (bl_flag && barcode.length() == 0 && s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim().length() == 10) {
                    // Not scanning, so the header fields are not locked: the code is not saved, and
                    // the field is emptied so that it does not hold up the next scan.
                    et_facckcx_input_cktm.getText().clear();
                } else if (barcode.length() == 0 && s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim().length() == 10) {
                    //自动保存扫码出库的条码号记录
                    FactoryCKBean bean = new FactoryCKBean();
                    // The scanned code goes into ckdcode, while the order-number field goes into
                    // barcode and the spec field into ggcode.
                    bean.setCkdcode(s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim());
                    bean.setDateTime(Tools.getTime14());
                    bean.setBarcode(et_facckcx_input_ckdh.getText().toString().trim());
                    bean.setGgcode(et_facckcx_input_matrn.getText().toString().trim());
                    bean.setCkdType(str_falg);
                    //保存到数据库里
                    if (!HankookDB.hankookDB.qureyBarcode(bean.getCkdcode()) && HankookDB.hankookDB.saveBarcode(bean) == true) {
                        //出库条码已经入库显示在list中
                        ckdhList.add(bean);
                        factoryCkdhAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(FactoryLXCKTActivity.this, "已出库", Toast.LENGTH_SHORT).show();
                    }
                    // Clearing re-enters this watcher with empty text, which runs the last branch
                    // and sets tmflag to 0. Setting tmflag to 3 afterwards leaves 3 as the final
                    // value.
                    et_facckcx_input_cktm.getText().clear();
                    tmflag = 3;
                } else {
                    tmflag = 0;
                    barcode = "";
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cleaned string is not assigned back, so the Editable's content stays
                // unchanged.
                s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
            }
        };
        et_facckcx_input_cktm.addTextChangedListener(afterTextListener);      //监听软件盘出库条码

    }


    /**
     * 点击事件
     *
     * @param v 点击的组件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back://返回
                finish();
                break;
            case R.id.fac_ckxq_tv_tm: // 开始扫描事件
                // Scanning can start only when both the order number and the spec are non-blank.
                // The checks run in that order, so a missing order number is reported first.
                if (et_facckcx_input_ckdh.getText().toString().trim().equals("")) {
                    Toast.makeText(FactoryLXCKTActivity.this, "未输入单号", Toast.LENGTH_SHORT).show();
                } else if (et_facckcx_input_matrn.getText().toString().trim().equals("")) {
                    Toast.makeText(FactoryLXCKTActivity.this, "未输入规格", Toast.LENGTH_SHORT).show();
                }  else if (bl_flag) {
                    // Locking these fields keeps every record saved during one scan run under the
                    // same order number and spec.
                    et_facckcx_input_ckdh.setEnabled(false);
                    et_facckcx_input_ckdh.setFocusable(false);
                    et_facckcx_input_matrn.setFocusable(false);
                    et_facckcx_input_matrn.setEnabled(false);
                    //获取出库条码
                    et_facckcx_input_cktm.setFocusable(true);
                    et_facckcx_input_cktm.setFocusableInTouchMode(true);
                    // 按钮变为停止扫描
                    fac_ckxq_tv_tm.setText("停止扫描");
                    bl_flag = false;
                } else {
                    // Stopping unlocks the header fields, but it leaves the barcode field's focus
                    // settings as they were.
                    et_facckcx_input_ckdh.setEnabled(true);
                    et_facckcx_input_matrn.setEnabled(true);
                    et_facckcx_input_ckdh.setFocusable(true);
                    et_facckcx_input_matrn.setFocusable(true);
                    et_facckcx_input_ckdh.setFocusableInTouchMode(true);
                    et_facckcx_input_matrn.setFocusableInTouchMode(true);
                    fac_ckxq_tv_tm.setText("开始扫描");
                    bl_flag = true;
                }
                break;
            case R.id.bt_ck:
                // Any value other than "0" switches back to out mode, so the flag only ever
                // alternates between "0" and "1".
                if (str_falg.equals("0")) {
                    str_falg = "1";
                    bt_ck.setText("退货");
                } else {
                    str_falg = "0";
                    bt_ck.setText("出库");

                }
                // Only the on-screen list is cleared; records already passed to saveBarcode are
                // not touched.
                ckdhList.clear();
                factoryCkdhAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取剔除提示音
        try {
            // A new MediaPlayer is created on every resume. On a fresh player isPlaying is false,
            // so the reset branch does not run at that point.
            mVibrator = (Vibrator) this.getApplication().getSystemService(VIBRATOR_SERVICE);
            AssetFileDescriptor assetFileDescriptor0 = getAssets().openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying())
                mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor0.getFileDescriptor(), assetFileDescriptor0.getStartOffset(), assetFileDescriptor0.getLength());
            assetFileDescriptor0.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is stopped while it is playing or looping, and then always released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mVibrator.cancel();
    }

    /**
     * 拦截物理键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed here and routed to onKeyDown for both its down and up events. onKeyDown
        // acts only on the up event, so the exit dialog opens once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//拦截back键
            onKeyDown(KeyEvent.KEYCODE_BACK, event);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F9) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F10) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F11) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {//删除键
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    /***************************************************************
     Up 及Back键退出
     ****************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//BACK键
            // Vibrates for 3000 ms as an exit warning; the dialog's cancel button stops it early.
            mVibrator.vibrate(3000  );
            KeyBoardUtil.closeKeybord(getCurrentFocus());
            exitCKXQActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***************************************************************
     退出当前界面
     ****************************************************************/
    protected void exitCKXQActivity() {
        // The shared dialog layout is reused for a confirmation: its input field is hidden and the
        // message view is shown. Show must come before findViewById so the dialog's content views
        // exist.
        final Dialog dialog = new BaseDialog(FactoryLXCKTActivity.this, R.style.DialogStyle);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.main_lay_tv_tittle);
        textView.setText(R.string.hankook_global_exittips);
        dialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
        dialog.findViewById(R.id.main_lay_tv_msg).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                mVibrator.cancel();
                dialog.dismiss();
            }
        });
        // Confirming logs the exit under LogTag and then finishes the activity; the vibration is
        // not cancelled on this path.
        dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                HankookLog.info(LogTag, "用户退出扫描详情界面");
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player created in the latest onResume if it is still held, then
        // closes the database opened in onCreate.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (db != null) {
            db.closeDatabase();
        }
    }


}
