/*
 * Drives the stock-out detail screen for one order line (one order code plus one spec code), whose
 * quantities arrive in the "ckd" parcel. Each scanned or hand-typed barcode passes through the
 * text watcher into saoma, which checks the demand limit, and then into dealBarcode, which stores
 * the code locally as not yet submitted and raises the counters on screen. The counters live only
 * as TextView text, and the quantity checks parse them back from there. The not-submitted screen
 * reports its results through onActivityResult, and the exit dialog writes the actual count back
 * before the screen closes. The player and vibrator are set up in onResume, so the scan and
 * back-key paths assume it has run.
 */
package com.telnovan.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseDialog;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.FacCKXQSLDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工厂出库、物流出库—出库详情
 */
public class FactoryLXCKXQActivity extends BaseActivity implements OnClickListener {
    /**
     * Set again in initView from the intent action, so every log line is tagged with the screen it
     * came from.
     */
    private String LogTag = "工厂出库详情";
    private String TAG = "FactoryLXCKXQActivity";

    private String intentAction = "";
    /**
     * Passed into every inserted detail row to mark which kind of stock-out the row belongs to.
     */
    private String BC_FG = Constants.BC_FG_GCCK;

    private HankooktiredbManager db = new HankooktiredbManager();

    private TextWatcher textWatcher;
    private String barcode = "";//条码内容
    /**
     * Holds only the last accepted barcode, used to drop an immediate repeat scan; it is seeded
     * with "_" in initData so the first real scan can never match it.
     */
    private List<String> judgebarList = new ArrayList<String>(10);
    /**
     * State shared by onTextChanged and afterTextChanged: only value 3 makes afterTextChanged
     * process the text; 1, 2, 4 and 0 only record which branch ran.
     */
    private int tmflag = 0;
    private TextView fac_ckxq_tv_xqsl, fac_ckxq_tv_cgsl, fac_ckxq_tv_cfsl, fac_ckxq_tv_wqbsl, fac_ckxq_tv_thsl;
    private TextView fac_ck_tv_wtj, fac_ckxq_tv_sjsl;

    /**
     * Count of rows waiting to be submitted; it is reloaded from the database in initData and
     * onActivityResult and raised by one in dealBarcode.
     */
    private int wtjnum = 0;
    /**
     * Both read from the same "ckd" extra; ckBean supplies the header fields, and ckxqBean carries
     * the running values handed to the not-submitted screen and used by the database calls.
     */
    private FactoryCKBean ckBean, ckxqBean;
    private EditText fac_ckxq_et_tmsr;
    private TextView fac_ckxq_tv_tm;

    private MediaPlayer mediaPlayer;//播放器
    private Vibrator mVibrator;//震动
    /**
     * Passed as the input-type column of every detail row, for manual entries as well as scans.
     */
    private String inputtype = "0";

    /**
     * Refilled from the database, so whatever the intent held is replaced.
     */
    private ArrayList<FactoryCKBean> wtjBarcodeList = new ArrayList<>();
    private ArrayList<Map<String, String>> popuptplist = new ArrayList<>();
    private boolean ckdInsertFlag = false;
    private Button fac_ckxq_btn_switch_test, fac_ckxq_btn_sm_test;
    private EditText fac_ckxq_et_tmsrtest;
    private RelativeLayout fac_ck_smtmtest, fac_ck_smtm;


    /**
     * Loads the layout and reads the intent, then runs initView before initData, because initData
     * needs the views and ckxqBean that initView fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ck);
        wtjBarcodeList.clear();

        intentAction = getIntent().getAction();
        ckBean = getIntent().getParcelableExtra("ckd");//出库单
        ckxqBean = getIntent().getParcelableExtra("ckd");


        initView();
        initData();
    }

    /**
     * Sets the title from the intent action, with any unknown action treated as factory stock-out,
     * then binds the views and copies each quantity from the bean to both the screen and ckxqBean,
     * with missing values shown as "0". A null bean throws here, so the screen cannot open without
     * the "ckd" extra.
     */
    private void initView() {
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (TextUtils.equals(ACTION_ACTIVITY_LogisticsCKXQ, intentAction)) {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_wlck);//物流出库
            LogTag = "物流出库详情";
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCKXQ)) {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_gcck);//工厂出库
            LogTag = "工厂出库详情";
        } else {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_gcck);//工厂出库
            LogTag = "工厂出库详情";
        }

        //初始化手动输入条码控件
        fac_ckxq_et_tmsrtest = (EditText) findViewById(R.id.fac_ckxq_et_tmsrtest);
        fac_ckxq_btn_switch_test = (Button) findViewById(R.id.fac_ckxq_btn_switch_test);
        fac_ckxq_btn_switch_test.setOnClickListener(this);
        fac_ckxq_btn_sm_test = (Button) findViewById(R.id.fac_ckxq_btn_sm_test);
        fac_ckxq_btn_sm_test.setOnClickListener(this);

        fac_ck_smtmtest = (RelativeLayout) findViewById(R.id.fac_ck_smtmtest);
        fac_ck_smtm = (RelativeLayout) findViewById(R.id.fac_ck_smtm);

        // The switch between scan entry and manual entry is shown only when this setting is on.
        if (UserConfig.ISSDSR()) {
            fac_ckxq_btn_switch_test.setVisibility(View.VISIBLE);
        }

        fac_ckxq_et_tmsr = (EditText) findViewById(R.id.fac_ckxq_et_tmsr);
        fac_ckxq_tv_tm = (TextView) findViewById(R.id.fac_ckxq_tv_tm);

        TextView fac_ckxq_tv_ckdh = (TextView) findViewById(R.id.fac_ckxq_tv_ckdh);
        TextView fac_ckxq_tv_ggdm = (TextView) findViewById(R.id.fac_ckxq_tv_ggdm);
        TextView fac_ckxq_tv_ggms = (TextView) findViewById(R.id.fac_ckxq_tv_ggms);
        TextView fac_ckxq_tv_ckdx = (TextView) findViewById(R.id.fac_ckxq_tv_ckdx);

        fac_ckxq_tv_xqsl = (TextView) findViewById(R.id.fac_ckxq_tv_xqsl);//需求数量
        fac_ckxq_tv_xqsl.setOnClickListener(this);

        fac_ckxq_tv_sjsl = (TextView) findViewById(R.id.fac_ckxq_tv_sjsl);//实际数量
        fac_ckxq_tv_sjsl.setOnClickListener(this);

        fac_ckxq_tv_cgsl = (TextView) findViewById(R.id.fac_ckxq_tv_cgsl);//成功数量
        fac_ckxq_tv_cfsl = (TextView) findViewById(R.id.fac_ckxq_tv_cfsl);//重复数量

        fac_ckxq_tv_wqbsl = (TextView) findViewById(R.id.fac_ckxq_tv_wqbsl);
        fac_ckxq_tv_wqbsl.setOnClickListener(this);

        fac_ckxq_tv_thsl = (TextView) findViewById(R.id.fac_ckxq_tv_thsl);
        fac_ckxq_tv_thsl.setOnClickListener(this);

        fac_ck_tv_wtj = (TextView) findViewById(R.id.fac_ck_tv_wtj);//未提交数量
        fac_ck_tv_wtj.setOnClickListener(this);

        if (ckBean != null) {
            fac_ckxq_tv_ckdh.setText(ckBean.getCkdcode());
            fac_ckxq_tv_ggdm.setText(ckBean.getGgcode());
            fac_ckxq_tv_ggms.setText(ckBean.getGgms());
            fac_ckxq_tv_ckdx.setText(ckBean.getKunnrName());

            // The counter TextViews must hold plain integers, because saoma, the demand dialog and
            // onActivityResult all parse them with Integer.parseInt.
            fac_ckxq_tv_xqsl.setText(Tools.defaultString(ckBean.getXqsl(), "0"));//需求数量
            fac_ckxq_tv_xqsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            ckxqBean.setXqsl(Tools.defaultString(ckBean.getXqsl(), "0"));

            fac_ckxq_tv_sjsl.setText(Tools.defaultString(ckBean.getSjsl(), "0"));//实际数量
            fac_ckxq_tv_sjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            ckxqBean.setSjsl(Tools.defaultString(ckBean.getSjsl(), "0"));
            fac_ckxq_tv_cgsl.setText(Tools.defaultString(ckBean.getCgsl(), "0")); //成功数量
            ckxqBean.setCgsl(Tools.defaultString(ckBean.getCgsl(), "0"));

            fac_ckxq_tv_cfsl.setText(Tools.defaultString(ckBean.getCfsl(), "0"));//重复数量
            ckxqBean.setCfsl(Tools.defaultString(ckBean.getCfsl(), "0"));

            fac_ckxq_tv_wqbsl.setText(Tools.defaultString(ckBean.getWqbsl(), "0"));
            fac_ckxq_tv_wqbsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            ckxqBean.setWqbsl(Tools.defaultString(ckBean.getWqbsl(), "0"));

            fac_ckxq_tv_thsl.setText(Tools.defaultString(ckBean.getThsl(), "0"));
            fac_ckxq_tv_thsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            ckxqBean.setThsl(Tools.defaultString(ckBean.getThsl(), "0"));

        } else {
            throw new NullPointerException("Intent 参数为空！！");
        }
    }


    /**
     * Reloads the not-submitted rows for this order code and spec code so the count survives
     * leaving and reopening the screen, then attaches the barcode watcher to the scan field.
     */
    private void initData() {
        ImageView img_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (img_back != null) {
            img_back.setOnClickListener(this);
        }

        wtjBarcodeList = db.queryWtjData(ckxqBean.getCkdcode(), ckxqBean.getGgcode());
        wtjnum = wtjBarcodeList.size();
        fac_ck_tv_wtj.setText(String.valueOf(wtjnum));
        fac_ck_tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setWtjsl(String.valueOf(wtjnum));

        judgebarList.add("_");

        // A scan arrives as text in fac_ckxq_et_tmsr; the watcher processes it once, clears the
        // field, and uses barcode and tmflag to tell the scanner's input apart from the changes
        // its own clear() causes.
        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                KeyBoardUtil.closeKeybord(fac_ckxq_et_tmsr);//屏蔽软键盘
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips line breaks and tabs that a scanner may append, so "ABC\n" and "ABC"
                // compare as the same code.
                String barTmp = s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();


                if (barcode.length() > 0 && barTmp.length() > 0) {//已扫描，等待删除条码内容，直到清空
                    tmflag = 1;

                } else if (barcode.length() > 0 && barTmp.length() == 0) {//删除第一个条码，开始下一次扫描
                    tmflag = 2;
                    barcode = "";

                } else if (barcode.length() == 0 && barTmp.length() > 0) {//准备下一次扫描，与上一条码相同时视为重复
                    if (barTmp.equals(judgebarList.get(0))) {
                        tmflag = 4;
                        barcode = "";
                        // mediaPlayer and mVibrator are assigned in onResume; the vibrate pattern
                        // alternates 500 ms on and 200 ms off three times, and -1 means it does
                        // not repeat.
                        mediaPlayer.start();
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        Toast.makeText(FactoryLXCKXQActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();//核实有重复
                        HankookLog.info(LogTag, "条码扫描：" + barTmp + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---和上条条码重复，不做处理!");
                        // Clearing here runs the watcher again with empty text, which leaves
                        // tmflag at 0, so the afterTextChanged for this duplicate skips
                        // processing.
                        fac_ckxq_et_tmsr.getText().clear();//清空输入框
                    } else {
                        tmflag = 3;
                        barcode = barTmp;
                        judgebarList.clear();
                        judgebarList.add(barTmp);

                    }
                } else {//已扫描，删除此条码内容
                    tmflag = 0;
                    barcode = "";
                    fac_ckxq_et_tmsr.setFocusable(true);
                    fac_ckxq_et_tmsr.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                String barTmp = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();

                // Only a fresh, non-duplicate code reaches saoma; clearing the field afterwards
                // re-enters onTextChanged, which resets barcode through branch 2.
                if (tmflag == 3) {//准备下一次扫描

                    fac_ckxq_tv_tm.setText(barTmp);
                    saoma(s);
                    fac_ckxq_et_tmsr.getText().clear();//清空输入框
                    fac_ckxq_et_tmsr.setFocusable(true);
                    fac_ckxq_et_tmsr.requestFocus();
                }

            }
        };

        fac_ckxq_et_tmsr.addTextChangedListener(textWatcher);
    }

    /**
     * Checks the demand limit, except for "OE" orders, which have none. The limit uses the actual
     * count on screen, which every scan here raises together with the not-submitted count: with
     * demand 10 and actual 7, three more scans are accepted and the next is rejected. Non-numeric
     * counter text would throw NumberFormatException here.
     */
    private void saoma(Editable s) {
        String barTmp = s.toString().replaceAll("\n", "").replaceAll("\r", "").trim();//屏蔽换行符
        if (!TextUtils.equals("OE", ckBean.getCkdType())) {//非OE类型需校验需求数量
            int sjsl = Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString());//实际数量
            if (sjsl >= Integer.parseInt(fac_ckxq_tv_xqsl.getText().toString())) {
                // 已达到需求数量，不再处理条码
                Toast.makeText(BaseApplication.appContext, "已超出需求数量，若继续扫码，请修改需求数量", Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + barTmp + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---已超出需求数量，需要修改需求数量!");
            } else {
                dealBarcode(barTmp);
            }
        } else {
            dealBarcode(barTmp);
        }
    }

    /**
     * Writes the new actual count and a detail row to the local database, then raises the
     * not-submitted count and the two counters on screen; nothing is sent anywhere, so the row
     * stays pending until the not-submitted screen handles it.
     */
    private void dealBarcode(String barTmp) {
        int sjsl;
        sjsl = Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString()) + 1;//实际数量 + 1
        db.updataSJSL(ckxqBean.getCkdcode(), ckxqBean.getGgcode(), sjsl + "");//更新实际数量
        db.addDatatoBcmDetail(barTmp, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "9", "", "", "", inputtype);
        wtjnum++;
        ckxqBean.setWtjsl(String.format("%s", (wtjnum)));
        ckxqBean.setBarcode(barTmp);
        // Adds the shared ckxqBean itself, after setting this barcode on it, not a separate bean
        // for each scan.
        wtjBarcodeList.add(ckxqBean);
        fac_ck_tv_wtj.setText(String.format("%s", wtjnum));//页面显示未提交数量
        fac_ckxq_tv_sjsl.setText(String.format("%s", sjsl));//页面显示实扫数量
        HankookLog.info(LogTag, "条码扫描：" + barTmp + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + "---没有网络、未提交!");
    }

    /**
     * The back arrow fakes a BACK key-up so that it takes the same path through the exit dialog as
     * the hardware key; clicks on registered views with no case here, such as the actual count,
     * fall into default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back: {//返回
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case R.id.fac_ck_tv_wtj: {// 出库未提交
                Intent intent = new Intent(this, FactoryWTJActivity.class);
                intent.putExtra("ckd", ckxqBean);
                // The request code lets onActivityResult tell this screen's result apart and merge
                // its counts.
                startActivityForResult(intent, REQUESTCODE_FACCKXQ);
                break;
            }
            case R.id.fac_ckxq_btn_sm_test: {//手动输入
                KeyBoardUtil.closeKeybord(fac_ckxq_et_tmsrtest);//屏蔽软键盘
                String barTmp = fac_ckxq_et_tmsrtest.getText().toString().trim();
                // Manual input enters at saoma, so it skips the watcher and its repeat check; the
                // same code can be entered twice in a row.
                if (!TextUtils.isEmpty(barTmp)) {
                    saoma(Editable.Factory.getInstance().newEditable(barTmp));
                }
                break;
            }
            case R.id.fac_ckxq_btn_switch_test: {//扫描输入切换
                // isShown is true only while the scan area and all its parents are visible, so one
                // tap swaps scan entry for manual entry and the next tap swaps it back.
                if (fac_ck_smtm.isShown()) {
                    fac_ck_smtm.setVisibility(View.GONE);
                    fac_ck_smtmtest.setVisibility(View.VISIBLE);
                } else {
                    fac_ck_smtmtest.setVisibility(View.GONE);
                    fac_ck_smtm.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.fac_ckxq_tv_xqsl: {//需求数量
                modifyXQSL();
                break;
            }
            default: {
                break;

            }

        }

    }

    /**
     * 修改需求数量弹框
     * 工厂出库、物流出库
     */
    private void modifyXQSL() {
        // The dialog is shown before its views are looked up, so findViewById can find the
        // inflated input and buttons.
        final Dialog dialog = new FacCKXQSLDialog(this, R.style.DialogStyle);
        dialog.show();
        final EditText xqsl_et_input = (EditText) dialog.findViewById(R.id.xqsl_et_input);
        xqsl_et_input.setImeOptions(EditorInfo.IME_ACTION_DONE);//回车键显示为完成
        xqsl_et_input.setText(fac_ckxq_tv_xqsl.getText().toString());
        //加法运算操作
        dialog.findViewById(R.id.xqsl_tv_plus).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String etData = xqsl_et_input.getText().toString().trim();
                // isDigitsOnly rejects signs and decimals, so negative or fractional text never
                // reaches parseInt; very long digit strings can still overflow and throw.
                if (!TextUtils.isEmpty(etData) && TextUtils.isDigitsOnly(etData)) {
                    int etData2 = Integer.parseInt(etData) + 1;
                    xqsl_et_input.setText(String.format("%s", etData2));
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入数字！！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //减法运算
        dialog.findViewById(R.id.xqsl_tv_minus).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String etData = xqsl_et_input.getText().toString().trim();
                if (!TextUtils.isEmpty(etData) && TextUtils.isDigitsOnly(etData)) {
                    int etData2 = Integer.parseInt(etData) - 1;
                    // Stops at zero, so 0 minus 1 shows a warning and leaves the field at 0.
                    if (etData2 < 0) {
                        Toast.makeText(BaseApplication.appContext, "请输入正确的需求数量！！", Toast.LENGTH_SHORT).show();
                    } else {
                        xqsl_et_input.setText(String.format("%s", etData2));
                    }
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入数字！！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //确认按钮
        dialog.findViewById(R.id.xqsl_tv_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = fac_ckxq_tv_xqsl.getText().toString();
                String newText = xqsl_et_input.getText().toString().trim();

                if (!TextUtils.isEmpty(newText) && TextUtils.isDigitsOnly(newText)) {
                    // The new demand must be at least the actual count shown plus the bean's
                    // not-submitted count: with actual 10 and 3 pending, only 13 or more is
                    // accepted.
                    if ((Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString()) + Integer.parseInt(ckxqBean.getWtjsl())) <= Integer.parseInt(newText)) {
                        fac_ckxq_tv_xqsl.setText(newText);
                        ckxqBean.setXqsl(newText);

                        // The new demand is saved to the database with a timestamp, so it still
                        // holds when the screen is reopened from the stored order.
                        db.updateDeliveryRq(Integer.parseInt(newText), Tools.getFormatTime("yyyyMMddHHmmss"), ckxqBean.getCkdcode(), ckxqBean.getGgcode());
                        HankookLog.info(LogTag, "修改需求数量：出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",原需求量：" + text + "，新需求量：" + newText);
                    } else {
                        Toast.makeText(BaseApplication.appContext, "新需求数量必须大于等于实际数量与未提交数量之和！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入正确的数字！！", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not the value was accepted; a rejected value means
                // opening the dialog again.
                dialog.dismiss();
            }
        });
    }

    /**
     * A new player is built and prepared from the bundled sound on every resume, and the vibrator
     * is fetched here; any failure is only printed, so the player may be left unprepared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            AssetManager amanger = getAssets();
            AssetFileDescriptor afd = amanger.openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());//设置音乐流
            afd.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the pending rows from the order code and spec code that the not-submitted screen
     * sends back, then adds its returned counts to the counters on screen: a success count showing
     * 5 plus oknum 3 becomes 8. Missing int extras count as 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            //未提交页面返回
            if (requestCode == REQUESTCODE_FACCKXQ) {
                //更新：wtjnum、wtjBarcodeList、fac_ck_tv_wtj、fac_ckxq_tv_cgsl、fac_ckxq_tv_cfsl等
                if (db == null) {
                    db = new HankooktiredbManager();//数据库操作
                }
                wtjBarcodeList = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode"));
                wtjnum = wtjBarcodeList.size();
                fac_ck_tv_wtj.setText(String.format("%s", wtjnum));//未提交数量

                int oknum = data.getIntExtra("oknum", 0);
                int errnum = data.getIntExtra("errnum", 0);
                int repeatnum = data.getIntExtra("repeatnum", 0);
                int badnum = data.getIntExtra("badnum", 0);
                int newokNum = Integer.parseInt(fac_ckxq_tv_cgsl.getText().toString()) + oknum;
                fac_ckxq_tv_cgsl.setText(String.format("%s", newokNum));

                int newRepeatnum = Integer.parseInt(fac_ckxq_tv_cfsl.getText().toString()) + repeatnum;
                fac_ckxq_tv_cfsl.setText(String.format("%s", newRepeatnum));

                int newErrnum = Integer.parseInt(fac_ckxq_tv_wqbsl.getText().toString()) + errnum;
                fac_ckxq_tv_wqbsl.setText(String.format("%s", newErrnum));

                int newBadnum = Integer.parseInt(fac_ckxq_tv_thsl.getText().toString()) + badnum;
                fac_ckxq_tv_thsl.setText(String.format("%s", newBadnum));
            }
        }
    }

    /**
     * The player is stopped if it is playing or looping and is always released, while the vibrator
     * is always cancelled.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
     * BACK is handled here for both key-down and key-up and marked as consumed; only BUTTON_A and
     * F9 to F11 go on to normal dispatch, and every other key event is swallowed before it reaches
     * any view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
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
        } else {
            return true;
        }
    }


    /**
     * Only the BACK key-up opens the exit dialog, so one press does not open it twice; the 3000 ms
     * vibration runs until a dialog button cancels it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mVibrator.vibrate(3000);
            KeyBoardUtil.closeKeybord(getCurrentFocus());
            exitCKXQActivity();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving. Cancel only stops the vibration, while confirm saves the actual count
     * shown on screen with a timestamp and returns RESULT_OK to the caller.
     */
    protected void exitCKXQActivity() {
        final Dialog dialog = new BaseDialog(this, R.style.DialogStyle);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.main_lay_tv_tittle)).setText(R.string.hankook_global_exittips);//退出提示
        dialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
        dialog.findViewById(R.id.main_lay_tv_msg).setVisibility(View.VISIBLE);

        //取消
        dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                mVibrator.cancel();
                dialog.dismiss();//关闭提示框
            }
        });
        //确定
        dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                HankookLog.info(LogTag, "用户退出扫描详情界面");
                db.updateDeliveryAq(Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString()), Tools.getFormatTime("yyyyMMddHHmmss"), ckxqBean.getCkdcode(), ckxqBean.getGgcode());
                mVibrator.cancel();
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stops and releases the player if it is still held, removes the watcher so it no longer refers
     * to the screen, and closes the database this screen opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        fac_ckxq_et_tmsr.removeTextChangedListener(textWatcher);
        if (db != null) {
            db.closeDatabase();
        }
    }


}
