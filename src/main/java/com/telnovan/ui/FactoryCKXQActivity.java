/*
 * Runs the scan screen for one delivery-order line, in a factory or logistics mode chosen by the
 * intent action. It shows the line's counts, turns each scanned barcode into either a server
 * submission or a locally stored unsubmitted record, and lets the user inspect or adjust the
 * counts. onCreate must run initView before initData, and onResume must have built mediaPlayer and
 * mVibrator before any scan feedback or dialog uses them. A scan flows from the TextWatcher
 * through saoma's demand check to dealBarcode, then to submitBarcode and dealSubmitResult or to
 * the local store. The on-screen labels hold the working counts, mirrored into ckxqBean, which
 * FactoryWTJActivity receives and exitFacCkxq uploads on exit.
 */
package com.telnovan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryCkxqThslAdapter;
import com.telnovan.adapter.FactoryCkxqWqbslAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseDialog;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.FacCKTHSLDialog;
import com.telnovan.view.FacCKXQSLDialog;
import com.telnovan.view.InputNumberPopWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工厂出库单详情(物流出库单详情同样适用此Activity.)
 */
public class FactoryCKXQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for every log line; initView replaces it according to the intent action and again
     * when the device's department type is the logistics one.
     */
    private String LogTag = "工厂出库详情";//日志Tag
    private String TAG = "FactoryCKXQActivity";
    /**
     * Read once in onCreate. It picks the title in initView, the barcode upload URL in
     * submitBarcode and the ctype value sent by exitFacCkxq; any action other than the logistics
     * one is handled as factory.
     */
    private String intentAction = "";
    /**
     * Written with every barcode stored locally and every server-confirmed row. initView switches
     * it to the logistics value when Constants.DEPART_TYPE matches DEPART_TYPE_WL, whatever the
     * intent action was.
     */
    private String BC_FG = Constants.BC_FG_GCCK;//默认工厂出库
    /**
     * Opened when the activity is built and closed in onDestroy; onActivityResult recreates it if
     * it is null.
     */
    private HankooktiredbManager db = new HankooktiredbManager();
    /**
     * Holds the last accepted scan only until the field is cleared again. The watcher uses empty
     * versus non-empty here to tell a fresh scan from the clearing change that follows it.
     */
    private String barcode = "";//条码扫描后，暂时性保存条码
    /**
     * Only ever holds one element: the previous barcode accepted as new. initData seeds it with
     * "_" so get(0) in onTextChanged works on the very first scan.
     */
    private List<String> judgebarList = new ArrayList<String>(10);
    private Vibrator mVibrator;//震动
    private MediaPlayer mediaPlayer;//播放音乐
    /**
     * State passed from onTextChanged to afterTextChanged: 0 both empty, 1 blocked while a message
     * dialog is open, 2 field just cleared, 3 new barcode to process, 4 duplicate of the previous
     * scan. Only 1 and 3 trigger work in afterTextChanged.
     */
    private int tmflag = 0;// 0 ：清空条码

    private TextWatcher textWatcher;
    //监听条码扫描枪，赋值界面上相关数字
    private int wtjnum = 0;//本地暂存扫码未同时数量
    /**
     * Passed to every addDatatoBcmDetail call; nothing in this class reassigns it.
     */
    private String inputtype = "0";//保存是否是手动输入的mac已经barcode
    /**
     * Set after the first barcode result reaches dealSubmitResult, so the order-header check and
     * insert run at most once per activity instance.
     */
    private boolean ckdInsertFlag = false;//出库单首次扫码，需要存入本地数据库。
    /**
     * Rebuilt from the database in initData and onActivityResult, and appended to whenever a
     * barcode falls back to local storage.
     */
    private ArrayList<FactoryCKBean> wtjBarcodeList = new ArrayList<FactoryCKBean>();//本地未提交数据缓存集合

    /**
     * Rebuilt on each return-quantity query in getTHSL; every map holds a masked barcode under
     * "tmcode" and a formatted date under "time" for FactoryCkxqThslAdapter.
     */
    private ArrayList<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();//保存轮胎条码，时间
    private InputNumberPopWindow popupwindow;//弹出页面
    /**
     * Chooses the feedback in dealSubmitResult: 1 toast, 2 sound and dialog, 3 sound, vibration
     * and dialog, 4 sound and vibration. It is only reassigned when the server's msg is non-empty,
     * so otherwise the previous value applies again.
     */
    private int showMsg = 0;//弹窗提示
    /**
     * 1 while a Dalog message is on screen. onTextChanged then answers new scans with tmflag 1
     * instead of accepting them, until the dialog's OK button sets it back to 0.
     */
    private int flag = 0;//标记
    /**
     * Order identity used in requests, log lines and the first local insert; its counts are only
     * read once, in initView.
     */
    private FactoryCKBean ckBean;//获取工厂出库单传过来的参数。
    /**
     * Carries the running counts (demand, actual, success, repeat, no-info, returned,
     * unsubmitted). It is what FactoryWTJActivity receives and what exitFacCkxq uploads.
     */
    private FactoryCKBean ckxqBean;//备用出库单，保存出库单参数。

    //条码扫描框
    private RelativeLayout fac_ck_smtmtest;
    private RelativeLayout fac_ck_smtm;
    /**
     * Clicking it opens InputNumberPopWindow; the test scan button reads its text.
     */
    private TextView fac_ckxq_et_tmsrtest;//测试条码输入栏
    private EditText fac_ckxq_et_tmsr;//条码输入栏
    private TextView fac_ckxq_tv_tm;//条码显示
    private TextView fac_ckxq_tv_cgsl;//成功数量
    private TextView fac_ckxq_tv_cfsl;//重复数量
    private TextView fac_ckxq_tv_wqbsl;//无情报数量
    private TextView fac_ckxq_tv_thsl;//退货数量
    private TextView fac_ck_tv_wtj;//本地未提交数量
    private Button fac_ckxq_btn_switch_test;//输入方式切换按钮
    private Button fac_ckxq_btn_sm_test;//测试扫码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first, then the layout must be inflated before initView looks
        // views up by id.
        super.onCreate(savedInstanceState);
        wtjBarcodeList.clear();
        setContentView(R.layout.activity_factory_ck);

        Intent intent = getIntent();
        // May be null; the TextUtils.equals comparisons in initView, submitBarcode and exitFacCkxq
        // then fall through to the factory branch.
        intentAction = intent.getAction();
        //获取上个页面传递过来的数据用于下文显示。
        ckBean = intent.getParcelableExtra("ckd");
        // Both fields read the same "ckd" extra. initView validates ckBean, then fills ckxqBean's
        // counts, and every later count change goes to ckxqBean.
        ckxqBean = intent.getParcelableExtra("ckd");
        // initView must come first: it throws when the extra is missing, finds fac_ck_tv_wtj and
        // normalises ckxqBean, all of which initData uses.
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // setBottom and bottom_tv_tittle come from BaseActivity; the title text is chosen just
        // below.
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        // The logistics action gets the logistics title; the factory action and any other or null
        // action get the factory title, so only two labels are possible.
        if (TextUtils.equals(ACTION_ACTIVITY_LogisticsCKXQ, intentAction)) {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_wlck);
            LogTag = "物流出库详情";
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCKXQ)) {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_gcck);
            LogTag = "工厂出库详情";
        } else {
            bottom_tv_tittle.setText(R.string.facckxq_bottom_tv_gcck);
            LogTag = "工厂出库详情";
        }
        fac_ckxq_et_tmsrtest = (TextView) findViewById(R.id.fac_ckxq_et_tmsrtest);
        fac_ckxq_et_tmsrtest.setOnClickListener(this);
        //模拟点击事件按钮
        fac_ckxq_btn_switch_test = (Button) findViewById(R.id.fac_ckxq_btn_switch_test);
        fac_ckxq_btn_switch_test.setOnClickListener(this);
        fac_ckxq_btn_sm_test = (Button) findViewById(R.id.fac_ckxq_btn_sm_test);
        fac_ckxq_btn_sm_test.setOnClickListener(this);
        fac_ck_smtmtest = (RelativeLayout) findViewById(R.id.fac_ck_smtmtest);
        fac_ck_smtm = (RelativeLayout) findViewById(R.id.fac_ck_smtm);
//模拟点击事件按钮
        if (UserConfig.ISSDSR()) {
            fac_ckxq_btn_switch_test.setVisibility(View.VISIBLE);
        }
        fac_ckxq_et_tmsr = (EditText) findViewById(R.id.fac_ckxq_et_tmsr);
        fac_ckxq_tv_tm = (TextView) findViewById(R.id.fac_ckxq_tv_tm);

        TextView fac_ckxq_tv_ckdh = (TextView) findViewById(R.id.fac_ckxq_tv_ckdh);
        TextView fac_ckxq_tv_ggdm = (TextView) findViewById(R.id.fac_ckxq_tv_ggdm);
        TextView fac_ckxq_tv_ggms = (TextView) findViewById(R.id.fac_ckxq_tv_ggms);
        TextView fac_ckxq_tv_ckdx = (TextView) findViewById(R.id.fac_ckxq_tv_ckdx);

        fac_ckxq_tv_xqsl = (TextView) findViewById(R.id.fac_ckxq_tv_xqsl);
        fac_ckxq_tv_xqsl.setOnClickListener(this);
        fac_ckxq_tv_sjsl = (TextView) findViewById(R.id.fac_ckxq_tv_sjsl);
        fac_ckxq_tv_sjsl.setOnClickListener(this);
        fac_ckxq_tv_cgsl = (TextView) findViewById(R.id.fac_ckxq_tv_cgsl);
        fac_ckxq_tv_cfsl = (TextView) findViewById(R.id.fac_ckxq_tv_cfsl);
        fac_ckxq_tv_wqbsl = (TextView) findViewById(R.id.fac_ckxq_tv_wqbsl);
        fac_ckxq_tv_wqbsl.setOnClickListener(this);
        fac_ckxq_tv_thsl = (TextView) findViewById(R.id.fac_ckxq_tv_thsl);
        fac_ckxq_tv_thsl.setOnClickListener(this);
        fac_ck_tv_wtj = (TextView) findViewById(R.id.fac_ck_tv_wtj);
        fac_ck_tv_wtj.setOnClickListener(this);

        // Checked only after the views are found; without the order extra none of the labels or
        // requests can be filled, so creation stops with this exception.
        if (null == ckBean) {
            throw new NullPointerException("Intent 参数为空！！");
        }
        //刷新界面内容
        fac_ckxq_tv_ckdh.setText(ckBean.getCkdcode());
        fac_ckxq_tv_ggdm.setText(ckBean.getGgcode());
        fac_ckxq_tv_ggms.setText(ckBean.getGgms());
        fac_ckxq_tv_ckdx.setText(ckBean.getKunnrName());

        // Each count is shown with "0" passed as the fallback and the same text is copied into
        // ckxqBean. Later code calls Integer.parseInt on these labels and bean fields, so they
        // need numeric text from the start.
        fac_ckxq_tv_xqsl.setText(String.format("%s", Tools.defaultString(ckBean.getXqsl(), "0")));
        // Underlining marks the counts that have click handlers: demand, actual, no-info, returned
        // and unsubmitted. Success and repeat counts have neither.
        fac_ckxq_tv_xqsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setXqsl(String.format("%s", Tools.defaultString(ckBean.getXqsl(), "0")));
        fac_ckxq_tv_sjsl.setText(String.format("%s", Tools.defaultString(ckBean.getSjsl(), "0")));
        fac_ckxq_tv_sjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setSjsl(String.format("%s", Tools.defaultString(ckBean.getSjsl(), "0")));
        fac_ckxq_tv_cgsl.setText(String.format("%s", Tools.defaultString(ckBean.getCgsl(), "0")));
        ckxqBean.setCgsl(String.format("%s", Tools.defaultString(ckBean.getCgsl(), "0")));
        fac_ckxq_tv_cfsl.setText(String.format("%s", Tools.defaultString(ckBean.getCfsl(), "0")));
        ckxqBean.setCfsl(String.format("%s", Tools.defaultString(ckBean.getCfsl(), "0")));
        fac_ckxq_tv_wqbsl.setText(String.format("%s", Tools.defaultString(ckBean.getWqbsl(), "0")));
        fac_ckxq_tv_wqbsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setWqbsl(String.format("%s", Tools.defaultString(ckBean.getWqbsl(), "0")));

        fac_ckxq_tv_thsl.setText(String.format("%s", Tools.defaultString(ckBean.getThsl(), "0")));
        fac_ckxq_tv_thsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setThsl(String.format("%s", Tools.defaultString(ckBean.getThsl(), "0")));

        // The device's department type overrides the action for the stored flag and log prefix.
        // The title set above still follows the action, so a factory action on a logistics device
        // shows the factory title but stores the logistics flag.
        if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
            BC_FG = Constants.BC_FG_WLCK;
            LogTag = "物流出库";
        }
    }

    private void initData() {
        // The back icon may be absent from the layout, hence the null check before wiring it to
        // onClick.
        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }
        //1.查询出已经扫描进库的本地未提交数据，显示在界面
        wtjBarcodeList = db.queryWtjData(ckxqBean.getCkdcode(), ckxqBean.getGgcode());
        wtjnum = wtjBarcodeList.size();
        fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
        fac_ck_tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ckxqBean.setWtjsl(String.format("%s", wtjnum));
        //条码扫描监听
        judgebarList.add("_");
        //手动输入,扫码枪
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change so the soft keyboard stays closed while the field takes
                // scanner input.
                KeyBoardUtil.closeKeybord(fac_ckxq_et_tmsr);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Scanners may append line breaks or tabs; removing them and trimming leaves only
                // the code for comparison.
                String str = s.toString().replaceAll("\n", "")
                        .replaceAll("\r", "").replaceAll("\t", "")
                        .trim();
                // Example: the field is empty and a new code arrives, so barcode is "" and str is
                // non-empty and it becomes tmflag 3 with barcode set. When the field is then
                // cleared, barcode is non-empty and str is empty, giving tmflag 2 and resetting
                // barcode for the next scan.
                if (barcode.length() > 0 && str.length() > 0) {
                    tmflag = 1;
                } else if (barcode.length() > 0 && str.length() == 0) {
                    tmflag = 2;
                    barcode = "";
                } else if (barcode.length() == 0 && str.length() > 0) {
                    // The same code as the last accepted scan is refused with sound, vibration and
                    // a toast. barcode is reset so that a different code arriving next is still
                    // taken as new.
                    if (str.equals(judgebarList.get(0))) {
                        tmflag = 4;
                        //以防不同的条码，被丢弃
                        barcode = "";
                        mediaPlayer.start();
                        mVibrator
                                .vibrate(new long[]{500, 200, 500, 200, 500,
                                        200}, -1);
                        Toast.makeText(FactoryCKXQActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + str + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---和上条条码重复，不做处理!");
                        // Clearing here starts another round of watcher callbacks with empty text,
                        // which ends in the both-empty branch below.
                        fac_ckxq_et_tmsr.getText().clear();
                    } else {
                        // While a Dalog is open, new text is blocked without touching
                        // judgebarList, so the same code may be scanned again once the dialog is
                        // closed.
                        if (flag == 1) {
                            tmflag = 1;
                        } else {
                            tmflag = 3;
                            barcode = str;
                            // Replacing the single entry means only the immediately preceding
                            // accepted code counts as a duplicate: scanning A, B, A accepts the
                            // second A. The entry is replaced even if afterTextChanged then
                            // rejects the code for its length.
                            judgebarList.clear();
                            judgebarList.add(str);
                        }
                    }
                } else {
                    // Both the stored barcode and the field are empty; the state is reset and
                    // focus returned so the next scan lands in this field.
                    tmflag = 0;
                    barcode = "";
                    fac_ckxq_et_tmsr.setFocusable(true);
                    fac_ckxq_et_tmsr.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().replaceAll("\n", "")
                        .replaceAll("\t", "").replaceAll("\r", "")
                        .trim();
                // Only tmflag 3 leads to a submission. BARCODE_LENGTH comes from the base class,
                // and the code must consist of digits only.
                if (tmflag == 3) {
                    if (str.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(str)) {
                        fac_ckxq_tv_tm.setText(String.format("%s", str));
                        // The Editable is passed on and saoma re-reads and trims its text; the
                        // field is cleared only after saoma returns.
                        saoma(s);
                    } else {
                        Toast.makeText(FactoryCKXQActivity.this, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + str + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---条码错误!");
                    }
                } else if (tmflag == 1) {
                    // Text arrived while a scan was still pending or a dialog was open; the user
                    // is told to confirm first.
                    Toast.makeText(FactoryCKXQActivity.this, "请点击确定在扫码!!!", Toast.LENGTH_SHORT).show();
                    mVibrator
                            .vibrate(new long[]{500, 200, 500, 200, 500,
                                    200}, -1);
                }
                // The field is cleared after every handled change, which triggers the clearing
                // round described above.
                fac_ckxq_et_tmsr.getText().clear();
                fac_ckxq_et_tmsr.setFocusable(true);
                fac_ckxq_et_tmsr.requestFocus();
            }
        };
        fac_ckxq_et_tmsr.addTextChangedListener(textWatcher);
    }

    /**
     * 扫码操作
     *
     * @param s
     */
    private void saoma(Editable s) {
        // Strips line breaks again because the test button also calls this method with text typed
        // by hand.
        String barcodeCode = s.toString().replaceAll("\n", "").replaceAll("\r", "").trim();
        // The label only ever receives numbers written by this class, so it parses; it equals
        // wtjnum.
        int wtjCode = Integer.parseInt(fac_ck_tv_wtj.getText().toString().trim());
        //OE类型，不检查需求数量
        if (!TextUtils.equals("OE", ckBean.getCkdType())) {
            int reqCode = Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString());
            // The cap counts the server's actual quantity plus local unsubmitted scans. Example:
            // demand 100, actual 95, unsubmitted 5 gives 100 >= 100, so the scan is refused until
            // the demand is raised; with 4 unsubmitted, 99 < 100 and the barcode is processed.
            if ((wtjCode + reqCode >= Integer.parseInt(fac_ckxq_tv_xqsl.getText().toString()))) {//扫描本地扫描数量+请求实际数量>=需求数量
                Toast.makeText(BaseApplication.appContext, "已超出需求数量，若继续扫码，请修改需求数量", Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格代码：" + ckBean.getGgcode() + "---已超出需求数量，需要修改需求数量!");
            } else {
                dealBarcode(barcodeCode);
            }
        } else {
            dealBarcode(barcodeCode);
        }
    }

    /**
     * Decides between a live submission and direct local storage; the demand check has already
     * been done by saoma.
     */
    private void dealBarcode(String barcodeCode) {
        // Only this device-side connectivity check is made; a request that fails after it still
        // ends in the local fallback inside submitBarcode.
        if (Tools.isOnline()) {
            submitBarcode(barcodeCode);
            // Runs before the asynchronous reply arrives. The list size equals wtjnum because both
            // grow together, and any fallback in the callbacks sets the label again.
            fac_ck_tv_wtj.setText(String.format("%s", wtjBarcodeList.size()));
        } else {
            //存在本地数据库
            db.addDatatoBcmDetail(barcodeCode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
            wtjnum += 1;
            ckxqBean.setWtjsl(String.format("%s", wtjnum));
            ckxqBean.setBarcode(barcodeCode);
            // The list, wtjnum, ckxqBean's wtjsl and the label are all kept in step so the
            // unsubmitted screen and the exit upload see the same count.
            wtjBarcodeList.add(ckxqBean);
            fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
            HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + "---没有网络、未提交!");
        }
    }

    /**
     * 提交条码操作
     *
     * @param mBarcode 待提交条码
     */
    private void submitBarcode(final String mBarcode) {
        HttpParams httpParams = new HttpParams();
        // The request parameters identify the device, department, barcode, order, spec code and
        // destination. This request sends Tools.getImie as "mac", while the other requests in this
        // class send Constants.MAC.
        httpParams.put("type", "103", new boolean[0]);
        httpParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        httpParams.put("mac", Tools.getImie(this), new boolean[0]);
        httpParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        httpParams.put("barcode", mBarcode, new boolean[0]);
        httpParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);

        httpParams.put("ckdcode", ckBean.getCkdcode(), new boolean[0]);
        httpParams.put("ggcode", ckBean.getGgcode(), new boolean[0]);
        httpParams.put("tar_code", ckBean.getKunnr(), new boolean[0]);
        // Sent as the literal "0" rather than the inputtype field, though both hold "0".
        httpParams.put("inputtype", "0", new boolean[0]);

        // The logistics action posts to the logistics URL; the factory action and any other action
        // post to the factory URL.
        String URL_BARCODE_TEST = TextUtils.equals(ACTION_ACTIVITY_LogisticsCKXQ, intentAction) ? URL.URL_WL_BARCODE : TextUtils.equals(ACTION_ACTIVITY_FactoryCKXQ, intentAction) ? URL.URL_FACTORY_BARCODE : URL.URL_FACTORY_BARCODE;
        // Tagging with this activity lets onDestroy cancel the request through cancelTag.
        OkGo.<String>get(URL_BARCODE_TEST)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        HankookLog.info(LogTag, "正常扫描入库--" + mBarcode);
                        if (!TextUtils.isEmpty(json)) {
                            // A non-empty body is handed to dealSubmitResult; an empty body is
                            // treated like a failed submission and stored locally.
                            dealSubmitResult(json, mBarcode);
                        } else {
                            //存本地，未提交
                            db.addDatatoBcmDetail(mBarcode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
                            Toast.makeText(BaseApplication.appContext, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT).show();
                            wtjnum += 1;
                            ckxqBean.setWtjsl(String.format("%s", wtjnum));
                            ckxqBean.setBarcode(mBarcode);
                            wtjBarcodeList.add(ckxqBean);
                            fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
                            HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---服务器返回空数据，未提交!");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Every request error leaves the barcode in the local unsubmitted table.
                        // The log line then takes the exception message if there is one, otherwise
                        // the response, otherwise no detail.
                        super.onError(call, response, e);
                        //无网络或者请求错误。
                        db.addDatatoBcmDetail(mBarcode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
                        wtjnum += 1;
                        ckxqBean.setWtjsl(String.format("%s", wtjnum));
                        ckxqBean.setBarcode(mBarcode);
                        wtjBarcodeList.add(ckxqBean);
                        fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
                        Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + "---网络请求错误，未提交!");
                        }
                    }
                });
    }

    //条码提交结果处理。
    private void dealSubmitResult(String json, String mBarcode) {
        // On the first handled response, a header row for this order and spec code is added
        // locally if none exists yet; its demand and actual quantities are taken from the labels
        // at that moment.
        if (!ckdInsertFlag) {
            int data_count = db.getCKDCount(ckBean.getCkdcode(), ckBean.getGgcode());
            if (data_count == 0) {
                ContentValues vc = new ContentValues();
                vc.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
                vc.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
                vc.put("DELIVERY", ckBean.getCkdcode());
                vc.put("MATRN", ckBean.getGgcode());
                vc.put("KUNNR", ckBean.getKunnr());
                vc.put("REQUEST_QUANTITY", fac_ckxq_tv_xqsl.getText().toString().trim());
                vc.put("ACTUAL_QUANTITY", fac_ckxq_tv_sjsl.getText().toString().trim());
                // The same 14-digit year-month-day-hour-minute-second pattern is used for every
                // timestamp this class stores or sends.
                vc.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                vc.put("STAT_FLAG", "1");
                db.addCKD(vc);
            }
            ckdInsertFlag = true;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" for a missing key, so a body without status falls through to the
            // final else and is only logged.
            String status = jsonObject.optString("status");
            String data = jsonObject.optString("data");
            if ("success".equals(status)) {
                // "[]" and an empty string both count as no data; anything else must parse as a
                // JSON object or the catch block stores the barcode locally.
                if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                    JSONObject dataJSONArray = new JSONObject(data);
                    // The server's "aq" and "tq" replace the actual and returned counts outright
                    // instead of being added to them.
                    fac_ckxq_tv_sjsl.setText(String.format("%s", dataJSONArray.optString("aq")));
                    ckxqBean.setSjsl(String.format("%s", dataJSONArray.optString("aq")));
                    fac_ckxq_tv_thsl.setText(String.format("%s", dataJSONArray.optString("tq")));
                    ckxqBean.setThsl(String.format("%s", dataJSONArray.optString("tq")));
                    String addNumber = dataJSONArray.optString("addnumber");
                    String barcodeCode = dataJSONArray.optString("barcode");
                    String msg = dataJSONArray.optString("msg");
                    // showMsg is read only when msg is non-empty; otherwise the previous value is
                    // used for the feedback switch below.
                    if (!TextUtils.isEmpty(dataJSONArray.optString("msg"))) {
                        showMsg = Integer.parseInt(dataJSONArray.optString("showMsg"));
                    }
                    ContentValues vc = new ContentValues();
                    // "addnumber" picks which counter grows and the STATUS stored: cgsl gives 1,
                    // cfsl gives 2, cwsl gives 3 and adds to the no-info count, an empty value
                    // gives 2 without counting, and any other value counts nothing and stores no
                    // STATUS. Example: success label 7 with cgsl becomes 8.
                    if (TextUtils.equals("cgsl", addNumber)) {
                        int cgsl = Integer.parseInt(fac_ckxq_tv_cgsl.getText().toString());
                        cgsl += 1;
                        fac_ckxq_tv_cgsl.setText(String.format("%s", cgsl));
                        ckxqBean.setCgsl(String.format("%s", cgsl));
                        vc.put("STATUS", "1");
                        HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---正常成功出库!");
                    } else if (TextUtils.equals("cfsl", addNumber)) {
                        int cfsl = Integer.parseInt(fac_ckxq_tv_cfsl.getText().toString());
                        cfsl += 1;
                        fac_ckxq_tv_cfsl.setText(String.format("%s", cfsl));
                        ckxqBean.setCfsl(String.format("%s", cfsl));
                        vc.put("STATUS", "2");
                        HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---重复出库!");
                    } else if (TextUtils.equals("cwsl", addNumber)) {
                        int cwsl = Integer.parseInt(fac_ckxq_tv_wqbsl.getText().toString());
                        cwsl += 1;
                        fac_ckxq_tv_wqbsl.setText(String.format("%s", cwsl));
                        ckxqBean.setWqbsl(String.format("%s", cwsl));
                        vc.put("STATUS", "3");
                        HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---错误(无情报)出库!");
                    } else if (TextUtils.equals("", addNumber)) {
                        vc.put("STATUS", "2");
                        HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + "," + msg + "---数量未增加!");
                    } else {
                        HankookLog.info(LogTag, "条码扫描：" + barcodeCode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + ",data = " + data);
                    }
                    // Every parsed success is recorded through addBarcode as submitted, with
                    // creation and submit time both set to now.
                    vc.put("BARCODE", barcodeCode);
                    vc.put("DELIVERY", ckBean.getCkdcode());
                    vc.put("MATRN", ckBean.getGgcode());
                    vc.put("KUNNR", ckBean.getKunnr());
                    vc.put("BC_FG", BC_FG);
                    vc.put("MSG", msg);
                    vc.put("INPUTTYPE", "0");
                    vc.put("SUBMIT_TYPE", "1");
                    vc.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                    vc.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
                    db.addBarcode(vc);
                    // Options 2 and 3 open Dalog, which blocks further scans until OK is pressed;
                    // options 1 and 4 leave scanning open.
                    switch (showMsg) {
                        case 1:
                            Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            mediaPlayer.start();
                            Dalog(msg);
                            break;
                        case 3:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500,
                                    200}, -1);
                            Dalog(msg);
                            break;
                        case 4:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500,
                                    200}, -1);
                            break;
                        default:
                            break;
                    }
                } else {
                    //success 但是data为空，本地库存入。
                    db.addDatatoBcmDetail(mBarcode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
                    wtjnum += 1;
                    ckxqBean.setWtjsl(String.format("%s", wtjnum));
                    ckxqBean.setBarcode(mBarcode);
                    wtjBarcodeList.add(ckxqBean);
                    fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
                    Toast.makeText(BaseApplication.appContext, "服务器异常返回空数据，已经提交至未提交", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",目的地：" + ckxqBean.getKunnr() + ",服务端返回success，data为空---未提交!");
                }
            } else if ("error".equals(status)) {
                // On an "error" status the server's data text is shown to the user as is, then the
                // barcode is stored locally.
                Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                //存本地，未提交
                db.addDatatoBcmDetail(mBarcode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
                wtjnum += 1;
                ckxqBean.setWtjsl(String.format("%s", wtjnum));
                ckxqBean.setBarcode(mBarcode);
                wtjBarcodeList.add(ckxqBean);
                fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
                HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + ",服务端返回error---未提交！");
            } else {
                // Any other status is only logged; the barcode is neither counted nor stored,
                // locally or as submitted.
                HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + ",服务端返回数据错乱！---未提交！");
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or whose data is not an object, ends here and the
            // barcode is stored locally like any other failure.
            e.printStackTrace();
            //存本地，未提交
            db.addDatatoBcmDetail(mBarcode, ckxqBean.getGgcode(), ckxqBean.getCkdcode(), ckxqBean.getKunnr(), BC_FG, "0", "", "", "", inputtype);
            wtjnum += 1;
            ckxqBean.setWtjsl(String.format("%s", wtjnum));
            ckxqBean.setBarcode(mBarcode);
            wtjBarcodeList.add(ckxqBean);
            fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
            Toast.makeText(BaseApplication.appContext, "数据解析错误！", Toast.LENGTH_SHORT).show();
            HankookLog.info(LogTag, "条码扫描：" + mBarcode + ",出库单号：" + ckBean.getCkdcode() + ",规格号：" + ckBean.getGgcode() + ",目的地：" + ckBean.getKunnr() + ",数据解析错误，未提交！");
        }
    }

    //弹窗
    public void Dalog(String msg) {
        // Set before the dialog is shown so scans arriving while it is open are blocked. The
        // dialog cannot be cancelled, so only OK stops the sound and vibration and clears flag.
        flag = 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("星河提示");
        builder.setMessage("" + msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.seekTo(0);
                        mVibrator.cancel();
                        flag = 0;
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every view wired in initView and initData to its action.
        switch (v.getId()) {
            case R.id.fac_ckxq_tv_xqsl:
                modifyXQSL();
                break;
            case R.id.fac_ckxq_btn_switch_test:
                // Swaps the live scan panel and the test input panel; only one is visible after
                // each click.
                if (fac_ck_smtm.isShown()) {
                    fac_ck_smtm.setVisibility(View.GONE);
                    fac_ck_smtmtest.setVisibility(View.VISIBLE);
                } else {
                    fac_ck_smtmtest.setVisibility(View.GONE);
                    fac_ck_smtm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fac_ckxq_btn_sm_test:
                // The test button feeds the text straight into saoma, so the watcher's length,
                // digit and duplicate checks do not apply to it; saoma's demand cap still does.
                String barcode = fac_ckxq_et_tmsrtest.getText().toString().trim();
                if (!TextUtils.isEmpty(barcode)) {
                    Editable editable = Editable.Factory.getInstance().newEditable(barcode);
                    saoma(editable);
                }
                break;
            case R.id.fac_ckxq_tv_sjsl:
                updateSJSL();
                break;
            case R.id.fac_ckxq_tv_wqbsl:
                getWQBSL();
                break;
            case R.id.fac_ck_tv_wtj:
                //跳转到待提交页面
                Intent intentwtj = new Intent(FactoryCKXQActivity.this, FactoryWTJActivity.class);
                intentwtj.putExtra("ckd", ckxqBean);
                startActivityForResult(intentwtj, BaseActivity.REQUESTCODE_FACCKXQ);
                break;
            case R.id.fac_ckxq_tv_thsl:
                getTHSL();
                break;
            case R.id.fac_ckxq_et_tmsrtest:
                // The number pad popup is given the test TextView as its target and is shown at
                // the bottom centre of the root layout.
                popupwindow = new InputNumberPopWindow(this, fac_ckxq_et_tmsrtest, "请输入条码");
                popupwindow.showAtLocation((View) findViewById(R.id.activity_factory_ck), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.bottom_iv_back:
                // Sends the back icon through the same ACTION_UP path as the hardware back key, so
                // both open the exit dialog.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Declared here but assigned in initView like the other labels.
     */
    private TextView fac_ckxq_tv_xqsl;//需求数量
    private TextView fac_ckxq_tv_sjsl;//实际数量

    /**
     * The plus and minus buttons only edit the dialog's input; nothing is saved until OK passes
     * the check below.
     */
    private void modifyXQSL() {
        final Dialog dialog = new FacCKXQSLDialog(this, R.style.DialogStyle);
        dialog.show();
        final EditText xqsl_et_input = (EditText) dialog.findViewById(R.id.xqsl_et_input);
        xqsl_et_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        xqsl_et_input.setText(String.format("%s", fac_ckxq_tv_xqsl.getText().toString()));
        View xqsl_tv_plus = dialog.findViewById(R.id.xqsl_tv_plus);
        xqsl_tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sl = xqsl_et_input.getText().toString().trim();
                // Empty or non-numeric input is refused and the field keeps its text.
                if (TextUtils.isEmpty(sl) || !TextUtils.isDigitsOnly(sl)) {
                    Toast.makeText(BaseApplication.appContext, "请输入数字！！", Toast.LENGTH_SHORT).show();
                } else {
                    int newSl = Integer.parseInt(sl);
                    newSl += 1;
                    xqsl_et_input.setText(String.format("%s", newSl));
                }
            }
        });
        View xqsl_tv_minus = dialog.findViewById(R.id.xqsl_tv_minus);
        xqsl_tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sl = xqsl_et_input.getText().toString().trim();
                if (TextUtils.isEmpty(sl) || !TextUtils.isDigitsOnly(sl)) {
                    Toast.makeText(BaseApplication.appContext, "请输入数字！！", Toast.LENGTH_SHORT).show();
                } else {
                    int newSl = Integer.parseInt(sl);
                    newSl -= 1;
                    // The minus button stops at 0: from 0 the result -1 is refused and the input
                    // stays at 0.
                    if (newSl < 0) {
                        Toast.makeText(BaseApplication.appContext, "请输入正确的需求数量！！", Toast.LENGTH_SHORT).show();
                    } else {
                        xqsl_et_input.setText(String.format("%s", newSl));
                    }
                }
            }
        });
        View xqsl_tv_ok = dialog.findViewById(R.id.xqsl_tv_ok);
        xqsl_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldSl = fac_ckxq_tv_xqsl.getText().toString();
                String newsl = xqsl_et_input.getText().toString().trim();
                if (TextUtils.isEmpty(newsl) || !TextUtils.isDigitsOnly(newsl)) {
                    Toast.makeText(BaseApplication.appContext, "请输入正确的数字！！", Toast.LENGTH_SHORT).show();
                } else {
                    // The new demand must be at least the actual quantity shown plus ckxqBean's
                    // unsubmitted count. Example: actual 100 with 3 unsubmitted accepts 103 and
                    // refuses 102.
                    if (Integer.parseInt(fac_ckxq_tv_sjsl.getText().toString()) + Integer.parseInt(ckxqBean.getWtjsl()) <= Integer.parseInt(newsl)) {
                        fac_ckxq_tv_xqsl.setText(newsl);
                        ckxqBean.setXqsl(newsl);
                        // Stores the new demand for this order and spec code, together with the
                        // change time.
                        db.updateDeliveryRq(Integer.parseInt(newsl), Tools.getFormatTime("yyyyMMddHHmmss"), ckxqBean.getCkdcode(), ckxqBean.getGgcode());
                        HankookLog.info(LogTag, "修改需求数量：出库单号：" + ckxqBean.getCkdcode() + ",规格代码：" + ckxqBean.getGgcode() + ",原需求量：" + oldSl + "，新需求量：" + newsl);
                    } else {
                        Toast.makeText(BaseApplication.appContext, "新需求数量必须大于等于实际数量与未提交数量之和！", Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog closes whether or not the value was accepted.
                dialog.dismiss();
            }
        });
    }

    //更新实际数量
    private void updateSJSL() {
        // Asks the server for the current actual and returned quantities of this order and spec
        // code.
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "901", new boolean[0]);
        httpParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        httpParams.put("mac", Constants.MAC, new boolean[0]);

        httpParams.put("ckdcode", ckxqBean.getCkdcode(), new boolean[0]);
        httpParams.put("ggcode", ckxqBean.getGgcode(), new boolean[0]);
        httpParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        httpParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        OkGo.<String>get(URL.URL_UPDATE_SJSL)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.optString("status");
                                String data = jsonObject.optString("data");
                                if ("success".equals(status)) {
                                    // Here data is a JSON array whose first element carries
                                    // upper-case "AQ" and "TQ"; an empty array makes
                                    // getJSONObject(0) throw, which ends in the "数据异常" toast.
                                    JSONArray jsonArray = new JSONArray(data);
                                    JSONObject dataJsonObject = jsonArray.getJSONObject(0);
                                    String tq = dataJsonObject.optString("TQ");
                                    String aq = dataJsonObject.optString("AQ");
                                    // Both values replace the labels and the bean's counts
                                    // outright.
                                    fac_ckxq_tv_sjsl.setText(String.format("%s", aq));
                                    ckxqBean.setSjsl(String.format("%s", aq));
                                    fac_ckxq_tv_thsl.setText(String.format("%s", tq));
                                    ckxqBean.setThsl(String.format("%s", tq));
                                    HankookLog.info(LogTag, "更新扫描数量--实际数量=" + aq + ";退货数量=" + tq);
                                } else {
                                    Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "数据异常", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(FactoryCKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "更新扫描数量出错---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "更新扫描数量出错---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "更新扫描数量出错---");
                        }
                    }
                });
    }

    //获取无情报数量
    private void getWQBSL() {
        // Fetches the list of no-info barcodes for this order and spec code.
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "105", new boolean[0]);
        httpParams.put("mac", Constants.MAC, new boolean[0]);
        httpParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        httpParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        httpParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        httpParams.put("ggcode", ckxqBean.getGgcode(), new boolean[0]);
        httpParams.put("delivery", ckxqBean.getCkdcode(), new boolean[0]);
        OkGo.<String>get(URL.URL_FACTORY_WQBSL)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.optString("status");
                                String data = jsonObject.optString("data");
                                // On any status other than success nothing is shown and nothing is
                                // logged.
                                if ("success".equals(status)) {
                                    loadWqbslDialog(data);
                                    HankookLog.info(LogTag, "查询无情报数据---" + data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "数据解析异常", Toast.LENGTH_SHORT).show();
                                HankookLog.info(LogTag, "查询无情报数据---数据解析异常；" + e.getMessage());
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器空数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(FactoryCKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "查询无情报数量出错---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "查询无情报数量出错---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "查询无情报数量出错---");
                        }
                    }
                });
    }

    /**
     * Builds a list dialog from the server's JSON array of no-info rows; each row carries a time,
     * barcode and message.
     */
    private void loadWqbslDialog(String json) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_wqbsj_list_facckxq, null);
            ListView listView = (ListView) v.findViewById(R.id.factory_chuku_wqbsj_listvalue);
            TextView wqb_tv_close = (TextView) v.findViewById(R.id.wqb_tv_close);
            List<FactoryCKBean> listRaw = new ArrayList<FactoryCKBean>();
            JSONArray jsonArray = new JSONArray(json);
            listRaw.clear();
            // Every array element must be an object; a bad element throws before any label
            // changes, so the count stays as it was.
            int arraryLength = jsonArray.length();
            for (int i = 0; i < arraryLength; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FactoryCKBean ckxq = new FactoryCKBean();
                ckxq.setDateTime(jsonObject.optString("UPDATIME"));
                ckxq.setBarcode(jsonObject.optString("BARCODE"));
                ckxq.setMsg(jsonObject.optString("MSG"));
                listRaw.add(ckxq);
            }
            // The no-info count is reset to the number of rows returned, replacing whatever total
            // the scans had built up.
            int newwqb_count = listRaw.size();
            fac_ckxq_tv_wqbsl.setText(String.format("%s", newwqb_count));
            ckxqBean.setWqbsl(String.format("%s", newwqb_count));
            listView.setAdapter(new FactoryCkxqWqbslAdapter(this, listRaw));
            builder.setView(v);
            // builder.show() creates and shows the dialog; its close text view dismisses it.
            final android.app.Dialog dialog = builder.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = -20; // 新位置Y坐标
                dialogWindow.setGravity(Gravity.CENTER);
            }
            wqb_tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any parse failure ends here with a toast and a log line, and no dialog is shown.
            e.printStackTrace();
            Toast.makeText(FactoryCKXQActivity.this, "数据解析错误！！", Toast.LENGTH_SHORT).show();
            HankookLog.info(LogTag, "解析无情报数量数据错误---" + e.getMessage());
        }
    }

    private void getTHSL() {
        //获取退货数量
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "104", new boolean[0]);
        httpParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        httpParams.put("mac", Constants.MAC, new boolean[0]);
        httpParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        httpParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        httpParams.put("ckdcode", ckxqBean.getCkdcode(), new boolean[0]);
        httpParams.put("ggcode", ckxqBean.getGgcode(), new boolean[0]);
        OkGo.<String>get(URL.URL_queruth)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.optString("status");
                                String data = jsonObject.optString("data");
                                if ("success".equals(status)) {
                                    // The server answers with the string "0" when there are no
                                    // returns; otherwise data must be a JSON array.
                                    if ("0".equals(data)) {
                                        Toast.makeText(BaseApplication.appContext, "无退货信息！", Toast.LENGTH_SHORT).show();
                                        HankookLog.info(LogTag, "查询退货数量---无退货信息:" + data);
                                    } else {
                                        JSONArray jsonArray = new JSONArray(data);
                                        popuptplist.clear();
                                        String barcode;
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject object = jsonArray.optJSONObject(j);
                                            Map<String, String> map = new HashMap<String, String>();
                                            barcode = object.optString("BARCODE");
                                            String time = object.optString("UPDATIME");
                                            // Characters 2 to 5 of each barcode are masked:
                                            // "1234567890" becomes "12****7890". A barcode shorter
                                            // than 6 characters, or a time shorter than 8, throws
                                            // and ends in the parse-error toast.
                                            barcode = barcode.substring(0, 2) + "****" + barcode.substring(6);
                                            // The first eight characters of the update time are
                                            // turned into a dashed year-month-day date, dropping
                                            // the time of day.
                                            time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
                                            map.put("tmcode", barcode);
                                            map.put("time", time);
                                            popuptplist.add(map);
                                        }
                                        Dialog ERPSL_Dialog = new FacCKTHSLDialog(FactoryCKXQActivity.this, R.style.DialogStyle);
                                        ERPSL_Dialog.show();
                                        ListView erpsl_listView = (ListView) ERPSL_Dialog
                                                .findViewById(R.id.facckxq_tqlist);
                                        erpsl_listView
                                                .setAdapter(new FactoryCkxqThslAdapter(
                                                        FactoryCKXQActivity.this,
                                                        popuptplist));
                                        // ckxqBean's returned count becomes the list size, while
                                        // the returned label is left unchanged.
                                        ckxqBean.setThsl(String.format("%s", popuptplist.size()));
                                        HankookLog.info(LogTag, String.format("查询退货数量---%s", popuptplist.size()));
                                    }
                                } else {
                                    Toast.makeText(BaseApplication.appContext, "数据ERROR", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "服务器数据解析异常", Toast.LENGTH_SHORT).show();
                                HankookLog.info(LogTag, String.format("查询退货数量---数据解析异常:%s", e.getMessage()));
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器空数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(FactoryCKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "查询退货数量---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "查询退货数量---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "查询退货数量---Exception");
                        }
                    }
                });
    }

    //媒体播放
    @Override
    protected void onResume() {
        // The vibrator and player are built on every resume; the scan feedback, Dalog and the exit
        // dialog all use them afterwards.
        super.onResume();
        try {
            mVibrator = (Vibrator) getApplication().getSystemService(
                    Service.VIBRATOR_SERVICE);
            // The sound comes from an asset file, read by offset and length through the
            // descriptor.
            AssetFileDescriptor afd = getAssets().openFd("1262.mp3");
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare runs synchronously, so the player can be started as soon as onResume
            // returns; any failure here is printed and otherwise ignored.
            mediaPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from FactoryWTJActivity is handled; other results leave the
        // screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == BaseActivity.REQUESTCODE_FACCKXQ) {
            if (null == db) {
                db = new HankooktiredbManager();
            }
            // The unsubmitted list is reloaded using the order and spec code that the unsubmitted
            // screen returns, since it may have submitted some rows.
            wtjBarcodeList = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode"));
            wtjnum = wtjBarcodeList.size();
            fac_ck_tv_wtj.setText(String.format("%s", wtjnum));
            ckxqBean.setWtjsl(String.format("%s", wtjnum));
            // The returned counts are added to the labels: oknum to success, repeatnum to repeat,
            // errnum to no-info, badnum to returned. Example: success 10 plus oknum 3 shows 13.
            int oknum = data.getIntExtra("oknum", 0);
            int errnum = data.getIntExtra("errnum", 0);
            int repeatnum = data.getIntExtra("repeatnum", 0);
            int badnum = data.getIntExtra("badnum", 0);
            // The labels and ckxqBean's counts are updated together.
            int oldgoodnum = Integer.parseInt(fac_ckxq_tv_cgsl.getText().toString());
            oldgoodnum += oknum;
            fac_ckxq_tv_cgsl.setText(String.format("%s", oldgoodnum));
            ckxqBean.setCgsl(String.format("%s", oldgoodnum));
            int oldchongfunum = Integer.parseInt(fac_ckxq_tv_cfsl.getText().toString());
            oldchongfunum += repeatnum;
            fac_ckxq_tv_cfsl.setText(String.format("%s", oldchongfunum));
            ckxqBean.setCfsl(String.format("%s", oldchongfunum));
            int oldwbpnum = Integer.parseInt(fac_ckxq_tv_wqbsl.getText().toString());
            oldwbpnum += errnum;
            fac_ckxq_tv_wqbsl.setText(String.format("%s", oldwbpnum));
            ckxqBean.setWqbsl(String.format("%s", oldwbpnum));
            int oldbadnum = Integer.parseInt(fac_ckxq_tv_thsl.getText().toString());
            oldbadnum += badnum;
            fac_ckxq_tv_thsl.setText(String.format("%s", oldbadnum));
            ckxqBean.setThsl(String.format("%s", oldbadnum));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is stopped and released only when it is playing or looping; vibration is
        // always cancelled.
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mVibrator.cancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 这里屏蔽物理键盘back按键和pad键盘上的back按键的分发,使这两个键事件不被响应
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both the down and up events of back arrive here; onKeyDown only acts on ACTION_UP,
            // so one press opens one exit dialog.
            onKeyDown(KeyEvent.KEYCODE_BACK, event);
            return true;
        }
        // 以下按键继续分发，其余按键不分发。
        else if (event.getKeyCode() == 96) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == 139) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == 140) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == 141) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {  // 按下的虚拟物理键BACK（屏蔽键盘down）
            // Vibrates for three seconds while the exit dialog is shown; either dialog button
            // cancels it.
            mVibrator.vibrate(3 * 1000);
            KeyBoardUtil.closeKeybord(getCurrentFocus());
            exitCKXQActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the user to confirm leaving; cancel closes the dialog and leaves the screen as it is.
     */
    protected void exitCKXQActivity() {
        final Dialog dialog = new BaseDialog(this, R.style.DialogStyle);
        dialog.show();
        TextView tv_tittle = (TextView) dialog.findViewById(R.id.main_lay_tv_tittle);
        tv_tittle.setText(R.string.hankook_global_exittips);
        // The shared dialog layout has an input field that this confirmation hides, showing the
        // message text instead.
        dialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
        dialog.findViewById(R.id.main_lay_tv_msg).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                        mVibrator.cancel();
                        dialog.dismiss();
                    }
                });
        // 确定按钮
        dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                        HankookLog.info(LogTag, "用户退出扫描详情界面");
                        // Saves the actual count from ckxqBean locally before the upload; it must
                        // be numeric or parseInt throws.
                        db.updateDeliveryAq(Integer.parseInt(ckxqBean.getSjsl()), Tools.getFormatTime("yyyyMMddHHmmss"), ckxqBean.getCkdcode(), ckxqBean.getGgcode());
                        // The upload is started before setResult and finish, which run without
                        // waiting for its reply.
                        exitFacCkxq();
                        mVibrator.cancel();
                        dialog.dismiss();
                        // RESULT_OK tells the calling screen that this order line was left through
                        // the confirmation.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * 退出后保存当前的数量
     */
    private void exitFacCkxq() {
        // Bean counts are sent under the server's keys: rq for demand, aq for actual, cwsl for
        // no-info and xqrsl for returned, while cgsl, cfsl and wtjsl keep their names.
        JSONObject obj = new JSONObject();
        try {
            obj.put("rq", ckxqBean.getXqsl());
            obj.put("aq", ckxqBean.getSjsl());
            obj.put("cgsl", ckxqBean.getCgsl());
            obj.put("cfsl", ckxqBean.getCfsl());
            obj.put("cwsl", ckxqBean.getWqbsl());
            obj.put("xqrsl", ckxqBean.getThsl());
            obj.put("wtjsl", ckxqBean.getWtjsl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The counts are nested as {"clist": {...}} and sent as one string parameter.
        map.put("clist", obj);
        JSONObject tNewObject = new JSONObject(map);

        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "905", new boolean[0]);
        httpParams.put("clist", tNewObject.toString(), new boolean[0]);
        httpParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        httpParams.put("mac", Constants.MAC, new boolean[0]);

        httpParams.put("ckdcode", ckxqBean.getCkdcode(), new boolean[0]);
        httpParams.put("ggcode", ckxqBean.getGgcode(), new boolean[0]);
        // ctype follows the same action rule as the title: "wlck" only for the logistics action,
        // "gcck" otherwise.
        if (TextUtils.equals(ACTION_ACTIVITY_LogisticsCKXQ, intentAction)) {
            httpParams.put("ctype", "wlck", new boolean[0]);
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCKXQ)) {
            httpParams.put("ctype", "gcck", new boolean[0]);
        } else {
            httpParams.put("ctype", "gcck", new boolean[0]);
        }
        // Sent after the screen has finished: the tag is not this activity, so onDestroy does not
        // cancel it, and no progress dialog is tied to the finished screen.
        OkGo.<String>get(URL.URL_POSTDATA)
                .tag(FactoryCKXQActivity.class)
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.optString("status");
                                if ("success".equals(status)) {
                                    // Apart from the log line, a success reply only clears the
                                    // shared FiveSubmitFlag.
                                    Constants.FiveSubmitFlag = false;
                                    HankookLog.info(LogTag, "退出页面，保存相关数量。需求数量：" + ckxqBean.getXqsl() +
                                            ",实际数量：" + ckxqBean.getSjsl() + ",成功数量：" + ckxqBean.getCgsl() + ",重复数量：" + ckxqBean.getCfsl()
                                            + ",无情报数量：" + ckxqBean.getWqbsl() + ",退货数量：" + ckxqBean.getThsl() + ",未提交数量：" + ckxqBean.getWtjsl());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                HankookLog.info(LogTag, "退出页面，保存相关数量--数据解析错误。需求数量：" + ckxqBean.getXqsl() +
                                        ",实际数量：" + ckxqBean.getSjsl() + ",成功数量：" + ckxqBean.getCgsl() + ",重复数量：" + ckxqBean.getCfsl()
                                        + ",无情报数量：" + ckxqBean.getWqbsl() + ",退货数量：" + ckxqBean.getThsl() + ",未提交数量：" + ckxqBean.getWtjsl());
                            }
                        } else {
                            // An empty reply only produces a toast and a log line; the counts are
                            // not kept for a later retry.
                            Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。需求数量：" + ckxqBean.getXqsl() +
                                    ",实际数量：" + ckxqBean.getSjsl() + ",成功数量：" + ckxqBean.getCgsl() + ",重复数量：" + ckxqBean.getCfsl()
                                    + ",无情报数量：" + ckxqBean.getWqbsl() + ",退货数量：" + ckxqBean.getThsl() + ",未提交数量：" + ckxqBean.getWtjsl());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "退出出库详情界面---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "退出出库详情界面---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "退出出库详情界面---Exception");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released unless onPause already released it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The watcher is removed so a late text change cannot reach the released player or the
        // closed database.
        fac_ckxq_et_tmsr.removeTextChangedListener(textWatcher);
        if (null != db) {
            db.closeDatabase();
        }
        // Cancels every request tagged with this activity, which includes any barcode upload
        // still in flight.
        OkGo.getInstance().cancelTag(this);
    }
}
