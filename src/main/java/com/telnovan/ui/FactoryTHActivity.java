/*
 * Drives a barcode return screen: scanned text typed into fac_th_et_smtm is cleaned, checked for
 * an immediate repeat, length and digits, then looked up on the server (request type 903), and
 * each returned record is appended as a row. The user ticks rows one by one or with the select-all
 * box, confirms, and each ticked row is submitted separately (request type 904) and removed from
 * the list on success. The launching intent action fixes the ctype and which delivery field is
 * sent. thBarcodeInfoBeanList backs the adapter, selectedBarcode holds the ticked rows, and
 * lictview_item_performclick tells the item listener when clicks come from the select-all loop.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryTHlistAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryThBarcodeInfoBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.InputNumberPopWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intent action must be one of ACTION_ACTIVITY_FactoryTH or ACTION_ACTIVITY_LogisticsTH,
 * otherwise initView throws during onCreate.
 */
public class FactoryTHActivity extends BaseActivity implements View.OnClickListener {

    private Button fac_th_btn_switch_test;
    private RelativeLayout fac_th_rl_input;
    private TextView fac_th_tv_tm;
    private EditText fac_th_et_smtm;
    private ListView fac_th_listview_thlb;
    private CheckBox fac_th_chkb_all;
    private TextView facth_tv_sltnum;
    private FactoryTHlistAdapter factoryTHlistAdapter;

    private LinearLayout fac_th_rl_inputtest;
    private Button fac_th_btn_sm_test;
    private TextView fac_th_et_smtm_test;
    private InputNumberPopWindow popupwindow;
    private TextWatcher textWatcher;

    private String TAG = "FactoryTHActivity";
    private String LogTag = "工厂退货";
    /**
     * Read in initView to choose the ctype, and read again in the confirm dialog to choose between
     * PO_DELIVERY and WO_DELIVERY.
     */
    private String intentAction = "";
    /**
     * Overwritten in initView before the adapter is built, so both the adapter and every submit
     * see the value chosen by the intent action.
     */
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
    /**
     * Set by onTextChanged and read by afterTextChanged in the same edit: 0 means the box and
     * barcode are both empty, 1 means both hold text, 2 means the box was cleared, 3 means a new
     * scan and 4 means an immediate repeat; only 3 leads to a lookup.
     */
    private int tmflag = 0;
    /**
     * Text accepted by the last onTextChanged; non-empty means the box held a scan at the previous
     * change, which is how the clearing edit is told apart from a new scan.
     */
    private String barcode = "";
    /**
     * Barcodes whose lookup returned data; saoma uses it both to reject barcodes already listed
     * and to enforce the MAX_TH_NUM limit.
     */
    private List<String> barcodeList = new ArrayList<>();
    /**
     * Always holds exactly one element, the last new scan, so index 0 can be read without a size
     * check.
     */
    private List<String> judgebarList = new ArrayList<>();
    /**
     * Copy-on-write, so the for-each in tuihuoSubmit can remove rows while iterating, because its
     * iterator walks a snapshot.
     */
    private List<FactoryThBarcodeInfoBean> thBarcodeInfoBeanList = new CopyOnWriteArrayList<>();
    /**
     * Holds the same bean instances that are in thBarcodeInfoBeanList, so remove() in the item
     * listener drops the instance taken from that list.
     */
    private List<FactoryThBarcodeInfoBean> selectedBarcode = new ArrayList<FactoryThBarcodeInfoBean>();
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    /**
     * True only while the select-all handler fires performItemClick, so the item listener skips
     * its own add/remove and does not untick the select-all box partway through.
     */
    boolean lictview_item_performclick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_th);
        // The action must be read before initView, which branches on it.
        intentAction = getIntent().getAction();
        initView();
        initData();
    }

    private void initView() {
        setBottom();
        // Any other action, null included, throws here, so the screen cannot open without one of
        // the two known actions.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryTH)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsTH)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        } else {
            throw new NullPointerException("Intent 参数错误！！");
        }
        fac_th_btn_switch_test = (Button) findViewById(R.id.fac_th_btn_switch_test);
        fac_th_btn_switch_test.setOnClickListener(this);
        fac_th_rl_input = (RelativeLayout) findViewById(R.id.fac_th_rl_input);
        fac_th_rl_inputtest = (LinearLayout) findViewById(R.id.fac_th_rl_inputtest);
        // The switch between scanner input and test input is made visible only when
        // UserConfig.ISSDSR() is true; otherwise its visibility stays as the layout sets it.
        if (UserConfig.ISSDSR()) {
            fac_th_btn_switch_test.setVisibility(View.VISIBLE);
        }

        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText(R.string.facth_bottom_tv_th);
        }
        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }

        Button facth_btn_tuihuo = (Button) findViewById(R.id.facth_btn_tuihuo);
        facth_btn_tuihuo.setOnClickListener(this);

        fac_th_tv_tm = (TextView) findViewById(R.id.fac_th_tv_tm);
        fac_th_et_smtm = (EditText) findViewById(R.id.fac_th_et_smtm);
        fac_th_listview_thlb = (ListView) findViewById(R.id.fac_th_listview_thlb);
        fac_th_chkb_all = (CheckBox) findViewById(R.id.fac_th_chkb_all);
        facth_tv_sltnum = (TextView) findViewById(R.id.facth_tv_sltnum);

        // The adapter gets the same list instance, so rows added or removed later appear once
        // notifyDataSetChanged is called.
        factoryTHlistAdapter = new FactoryTHlistAdapter(this, thBarcodeInfoBeanList, TKHJ_CTYPE);
        fac_th_listview_thlb.setAdapter(factoryTHlistAdapter);

        // 测试用界面按钮初始化
        fac_th_btn_sm_test = (Button) findViewById(R.id.fac_th_btn_sm_test);
        // The test panel sends typed text straight to saoma, skipping the watcher's repeat, length
        // and digit checks.
        fac_th_btn_sm_test.setOnClickListener(this);
        fac_th_et_smtm_test = (TextView) findViewById(R.id.fac_th_et_smtm_test);
        fac_th_et_smtm_test.setOnClickListener(this);
    }

    private void initData() {
        fac_th_listview_thlb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loop body always breaks on its first pass, so it acts at most once and only
                // when the list is non-empty. It uses the ListView check state at position, which
                // the ListView updates before calling this listener when a choice mode is set, to
                // add or remove that row.
                for (int j = 0; j < thBarcodeInfoBeanList.size(); j++) {
                    if (lictview_item_performclick) {
                        break;
                    } else {
                        if (!fac_th_listview_thlb.isItemChecked(position)) {
                            selectedBarcode.remove(thBarcodeInfoBeanList.get(position));
                        } else {
                            selectedBarcode.add(thBarcodeInfoBeanList.get(position));
                        }
                        break;
                    }
                }

                // Keeps the select-all box in step with the selection. Example: with 3 rows,
                // ticking the third row by hand makes the size 3, so the box is ticked. During the
                // select-all loop, after row 0 the size is 1, not 3, but the flag stops the box
                // from being unticked.
                if (selectedBarcode.size() == thBarcodeInfoBeanList.size()) {
                    if (!fac_th_chkb_all.isChecked()) {
                        fac_th_chkb_all.setChecked(true);
                    }
                } else {
                    if (!lictview_item_performclick) {
                        fac_th_chkb_all.setChecked(false);
                    }
                }
                // The count label is refreshed on every click, programmatic ones included.
                facth_tv_sltnum.setText(String.format("(已选%s条)", selectedBarcode.size()));
            }
        });


        // By the time onClick runs, isChecked already reflects the new state of the box.
        fac_th_chkb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking rebuilds the selection from scratch, so rows that were already ticked by
                // hand are not added twice.
                if (fac_th_chkb_all.isChecked()) {
                    selectedBarcode.clear();
                }
                for (int i = 0; i < thBarcodeInfoBeanList.size(); i++) {
                    if (fac_th_chkb_all.isChecked()) {
                        selectedBarcode.add(thBarcodeInfoBeanList.get(i));
                    } else {
                        // Unticking empties the selection on every pass, so the result is empty
                        // whatever was ticked before.
                        selectedBarcode.clear();
                    }
                    lictview_item_performclick = true;
                    // getView(i, null, null) builds a fresh row view only to pass to the click.
                    // With the flag set, the listener just syncs the box and the label, and
                    // setItemChecked then forces each row's check to match the box.
                    fac_th_listview_thlb.performItemClick(fac_th_listview_thlb.getAdapter().getView(i,null,null), i,
                            fac_th_listview_thlb.getAdapter().getItemId(i));
                    fac_th_listview_thlb.setItemChecked(i, fac_th_chkb_all.isChecked());
                }
                // Cleared after the loop so that later taps by the user update the selection
                // again.
                lictview_item_performclick = false;
                factoryTHlistAdapter.notifyDataSetChanged();
                // An empty list, or unticking the box, leaves the selection empty, so this toast
                // appears and the count label keeps its previous text.
                if (selectedBarcode.size() < 1) {
                    Toast.makeText(FactoryTHActivity.this, "没有需要退货的条码！！", Toast.LENGTH_SHORT).show();
                } else {
                    facth_tv_sltnum.setText(String.format("(已选%s条)", selectedBarcode.size()));
                }
            }
        });

        // 初始化判断扫描重复的条码的集合
        judgebarList.add("_");

        // Scans arrive as edits to the input box. onTextChanged classifies each edit into tmflag
        // and afterTextChanged acts only on new scans; both strip CR, LF and tab before deciding.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // 输入前关闭软键盘
                KeyBoardUtil.closeKeybord(fac_th_et_smtm);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String m = s.toString().replaceAll("\n", "");
                m = m.replaceAll("\r", "");
                m = m.replaceAll("\t", "");
                m = m.trim();

                // Example: the box and barcode are empty and a scan of X arrives. X differs from
                // judgebarList[0], so tmflag becomes 3 and barcode becomes X. afterTextChanged
                // then clears the box, which re-enters here with empty text, so tmflag becomes 2
                // and barcode is reset, ready for the next scan.
                if (barcode.length() > 0 && m.length() > 0) {
                    tmflag = 1;    // 上条编码与输入框均有字符
                } else if (barcode.length() > 0 && m.length() == 0) {
                    tmflag = 2;    // 输入框已清空
                    barcode = "";
                } else if (barcode.length() == 0 && m.length() > 0) {
                    if (m.equals(judgebarList.get(0))) {
                        tmflag = 4;
                        barcode = "";
                        // The player and vibrator are created in onResume; the vibration pattern
                        // runs once because the repeat index is -1.
                        mediaPlayer.start();
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        Toast.makeText(FactoryTHActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + m + "---和上条条码重复，不做处理!");
                        // Clearing the box here re-enters the watcher with empty text while
                        // barcode is already empty, which falls into the last branch.
                        fac_th_et_smtm.getText().clear();
                    } else {
                        tmflag = 3;    // 新的条码，记录下来用于判断重复
                        barcode = m;
                        judgebarList.clear();
                        judgebarList.add(m);
                    }
                } else {
                    // Nothing was scanned and nothing is pending, so the state is reset and focus
                    // returned to the box so the next scan lands there.
                    tmflag = 0;    // 输入框与上条编码均无字符
                    barcode = "";      // 上条编码置空
                    fac_th_et_smtm.setFocusable(true);
                    fac_th_et_smtm.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String m = s.toString().replaceAll("\n", ""); // 去掉换行结束符
                m = m.replaceAll("\t", ""); // 去掉特殊结束符
                m = m.replaceAll("\r", ""); //结束符
                m = m.trim();

                // Only a new scan is processed. It must be exactly BARCODE_LENGTH characters, all
                // digits; the length check also keeps an empty string out, since isDigitsOnly
                // accepts it.
                if (tmflag == 3) {
                    if (m.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(m)) {
                        fac_th_tv_tm.setText(m);            // 显示条码
                        saoma(m);
                    } else {
                        Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + m + "---条码错误!");
                    }
                    // The box is cleared whether or not the scan was valid, which runs the watcher
                    // again and resets barcode through tmflag 2.
                    fac_th_et_smtm.getText().clear();
                    fac_th_et_smtm.setFocusable(true);
                    fac_th_et_smtm.requestFocus();
                }
            }
        };

        fac_th_et_smtm.addTextChangedListener(textWatcher);

    }

    /**
     * Three gates run in order: the device must be online, the barcode must not already be listed,
     * and the listed count must be below MAX_TH_NUM. Example: with a limit of 50 and 50 barcodes
     * listed, no request is sent. UserConfig.getMAX_TH_NUM() must return an integer string, or
     * parseInt throws.
     */
    private void saoma(String barcode) {
        String tiaoma = barcode.trim();
        if (Tools.isOnline()) {
            if (barcodeList.contains(tiaoma)) {
                Toast.makeText(FactoryTHActivity.this, tiaoma + "已经在退货列表中！！", Toast.LENGTH_SHORT).show();
            } else {
                int max_num = Integer.parseInt(UserConfig.getMAX_TH_NUM());
                if (barcodeList.size() < max_num) {
                    thTiaomaList(tiaoma);
                } else {
                    Toast.makeText(FactoryTHActivity.this, "已经超过数量限制，请先提交退货！！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(FactoryTHActivity.this, "网络错误！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a GET of type 903 with the device identifiers and the barcode. The tag(this) lets
     * onDestroy cancel the request if it is still pending.
     */
    private void thTiaomaList(final String barcode) {
        HttpParams params = new HttpParams();
        params.put("type", "903");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", Constants.MAC);
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("barcode", barcode);

        OkGo
                .<String>get(URL.URL_TK_BARCODE_SEL)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The expected reply is an object with status and data. On success, data
                        // is a JSON array text; on failure, data is the message to show.
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject_root = new JSONObject(s);
                                String status = jsonObject_root.optString("status");
                                String data = jsonObject_root.optString("data");

                                if ("success".equals(status)) {
                                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                                        // The barcode is recorded before its rows are parsed. One
                                        // barcode can add several rows, one per array element.
                                        barcodeList.add(barcode);
                                        JSONArray jsonArray = new JSONArray(data);
                                        int jsonArraylength = jsonArray.length();

                                        for (int i = 0; i < jsonArraylength; i++) {
                                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                                            FactoryThBarcodeInfoBean bean = new FactoryThBarcodeInfoBean();
                                            bean.setBARCODE(jsonObject.optString("BARCODE", ""));
                                            bean.setPO_DELIVERY(jsonObject.optString("PO_DELIVERY", ""));
                                            bean.setPO_DT(jsonObject.optString("PO_DT", ""));
                                            bean.setWO_DT(jsonObject.optString("WO_DT", ""));
                                            bean.setMATRN(jsonObject.optString("MATRN", ""));
                                            bean.setBC_FG(jsonObject.optString("BC_FG", ""));
                                            bean.setDESCR(jsonObject.optString("DESCR", ""));
                                            bean.setSEQ(jsonObject.optString("SEQ", ""));
                                            bean.setWO_DELIVERY(jsonObject.optString("WO_DELIVERY", ""));
                                            thBarcodeInfoBeanList.add(bean);
                                        }
                                        // The logged count is the size of the whole list after
                                        // appending, not the number of rows this barcode added.
                                        HankookLog.info(LogTag, "查询条码，" + barcode + ", 共 " + thBarcodeInfoBeanList.size() + " 条条码信息！");
                                    } else {
                                        Toast.makeText(BaseApplication.appContext, barcode + ",没有信息！！", Toast.LENGTH_SHORT).show();
                                        HankookLog.info(LogTag, "查询条码，" + barcode + ", 条码信息不存在！");
                                    }
                                } else {
                                    // The server's data text is shown as the error message.
                                    Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "数据错误！！", Toast.LENGTH_SHORT).show();
                                HankookLog.info(LogTag, "查询条码，" + e.getMessage());
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器返回空数据！！", Toast.LENGTH_SHORT).show();
                        }
                        // Called on every success path, including empty or failed lookups, where
                        // it simply redraws the unchanged list.
                        factoryTHlistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(FactoryTHActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "查询条码，" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "查询条码，" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "查询条码，错误！");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back:
                finish();
                break;
            // Submitting requires at least one ticked row. The dialog cannot be cancelled, so the
            // user must press OK or Cancel.
            case R.id.facth_btn_tuihuo:
                if (selectedBarcode.size() > 0) {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage("确定这些条码退货？")
                            .setTitle("提示！！")
                            .setNegativeButton(getString(R.string.hankook_global_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.hankook_global_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String ckdcode = "";
                                    // Sends one request per ticked row. ckdcode comes from
                                    // PO_DELIVERY for the factory action or WO_DELIVERY for the
                                    // logistics action; initView guarantees one of the two. ggcode
                                    // is the row's MATRN.
                                    for (int i = 0; i < selectedBarcode.size(); i++) {
                                        String barcode = selectedBarcode.get(i).getBARCODE();
                                        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryTH)) {
                                            ckdcode = selectedBarcode.get(i).getPO_DELIVERY();
                                        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsTH)) {
                                            ckdcode = selectedBarcode.get(i).getWO_DELIVERY();
                                        }
                                        String ggcode = selectedBarcode.get(i).getMATRN();
                                        tuihuoSubmit(barcode, ckdcode, ggcode, TKHJ_CTYPE);
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    Toast.makeText(BaseApplication.appContext, "请选择需要退货的条码！！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fac_th_et_smtm_test:
                // Opens a numeric input popup that writes into the test text view, anchored at the
                // bottom centre of the screen's root layout.
                popupwindow = new InputNumberPopWindow(FactoryTHActivity.this, fac_th_et_smtm_test, "请输入条码");
                popupwindow.showAtLocation((View) findViewById(R.id.activity_factory_th),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.fac_th_btn_sm_test:
                String tmtext = fac_th_et_smtm_test.getText().toString().trim();
                // Goes straight to saoma without the watcher's repeat, length and digit checks;
                // the field is cleared afterwards whatever the outcome.
                saoma(tmtext);
                fac_th_et_smtm_test.setText("");
                break;
            case R.id.fac_th_btn_switch_test:
                // Shows exactly one of the scanner input row or the test input row at a time.
                if (fac_th_rl_input.isShown()) {
                    fac_th_rl_input.setVisibility(View.GONE);
                    fac_th_rl_inputtest.setVisibility(View.VISIBLE);

                } else {
                    fac_th_rl_inputtest.setVisibility(View.GONE);
                    fac_th_rl_input.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * describe：工厂退货提交
     */
    private void tuihuoSubmit(final String barcode, final String ckdcode, final String ggcode, final String ctype) {
        HttpParams params = new HttpParams();
        params.put("type", "904");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", Constants.MAC);
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("barcode", barcode);
        params.put("ckdcode", ckdcode);
        params.put("ggcode", ggcode);
        params.put("ctype", ctype);

        OkGo
                .<String>get(URL.URL_TK_SAVE)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("sss",s);
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject_root = new JSONObject(s);

                                String status = jsonObject_root.optString("status");
                                if ("success".equals(status)) {
                                    // Removes every row with this barcode, so a barcode that
                                    // produced several rows loses all of them even if only one was
                                    // ticked. This is allowed during the for-each because the list
                                    // is copy-on-write.
                                    for (FactoryThBarcodeInfoBean bean : thBarcodeInfoBeanList) {
                                        if (TextUtils.equals(bean.getBARCODE(), barcode)) {
                                            thBarcodeInfoBeanList.remove(bean);
                                        }
                                    }
                                    barcodeList.remove(barcode);
                                    // selectedBarcode is a plain ArrayList, so removal goes
                                    // through the iterator to avoid
                                    // ConcurrentModificationException.
                                    Iterator<FactoryThBarcodeInfoBean> iterator = selectedBarcode.iterator();
                                    while (iterator.hasNext()) {
                                        if (TextUtils.equals(iterator.next().getBARCODE(), barcode)) {
                                            iterator.remove();
                                        }
                                    }
                                    factoryTHlistAdapter.notifyDataSetChanged();
                                    // Removing rows shifts positions, so every check is cleared and
                                    // reset from the selection rather than left on a row that has
                                    // moved into that position or on a position past the end.
                                    fac_th_listview_thlb.clearChoices();
                                    for (int i = 0; i < thBarcodeInfoBeanList.size(); i++) {
                                        fac_th_listview_thlb.setItemChecked(i, selectedBarcode.contains(thBarcodeInfoBeanList.get(i)));
                                    }
                                    facth_tv_sltnum.setText(String.format("(已选%s条)", selectedBarcode.size()));
                                    Toast.makeText(BaseApplication.appContext, "成功！", Toast.LENGTH_SHORT).show();
                                    HankookLog.info(LogTag, "退库操作，条码：" + barcode + "单号："
                                            + ckdcode + "规格：" + ggcode + "，退库成功！");
                                } else {
                                    // On failure the server's data field is shown as the message
                                    // and the row stays in the list.
                                    String message = jsonObject_root.optString("data");
                                    Toast.makeText(BaseApplication.appContext, message, Toast.LENGTH_SHORT).show();
                                    HankookLog.info(LogTag, "退库操作，条码：" + barcode + "单号："
                                            + ckdcode + "规格：" + ggcode + "，" + message);
                                }
                                factoryTHlistAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                HankookLog.info(LogTag, "退库操作，条码：" + barcode + "单号："
                                        + ckdcode + "规格：" + ggcode + "，退货失败！" + e.getMessage());
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器空数据异常！！", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag,"退库操作，条码：" + barcode + "单号："
                                    + ckdcode + "规格：" + ggcode + "，网络异常或者服务器异常，退货失败！");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(FactoryTHActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "退库操作，条码：" + barcode + "单号："
                                    + ckdcode + "规格：" + ggcode + "，" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag,"退库操作，条码：" + barcode + "单号："
                                    + ckdcode + "规格：" + ggcode + "，" + response.toString());
                        } else {
                            HankookLog.info(LogTag,"退库操作，条码：" + barcode + "单号："
                                    + ckdcode + "规格：" + ggcode + "，错误！");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box runs the watcher with empty text, which resets barcode and tmflag
        // before the next scan.
        fac_th_et_smtm.setText("");
        fac_th_et_smtm.setFocusable(true);
        fac_th_et_smtm.requestFocus();
        try {
            // A new MediaPlayer is built from the asset on every resume and prepared
            // synchronously, so the repeat warning in the watcher can start() without waiting. Any
            // failure here is only printed.
            mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor fileDescriptor = assetManager.openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The vibrator is cancelled on pause, so a repeat-scan vibration pattern does not keep
        // running after the screen leaves the foreground.
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mVibrator.cancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the A button and Back are passed on; every other key event is consumed here and
        // never reaches the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling requests tagged with this activity stops pending lookups and submits from
        // running their callbacks after the activity is destroyed.
        fac_th_et_smtm.removeTextChangedListener(textWatcher);
        OkGo.getInstance().cancelTag(this);
    }
}
