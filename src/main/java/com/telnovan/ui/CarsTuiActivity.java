/*
 * Runs a return screen for race-car tyres: a barcode is scanned or typed, looked up on the server,
 * listed for selection, and the selected rows are submitted for return one request at a time. A
 * scan arrives as a broadcast in ScannerCarResultReceiver, goes through startBarode (repeat check,
 * sets tmflag), then eventualBarode (format check), then saoma (online, duplicate and limit
 * checks) and finally thTiaomaList, which fills thBarcodeInfoBeanList. The row listener and the
 * select-all box keep selectedBarcode in step with the ListView's checked rows. The return button
 * confirms, then calls tuihuoSubmit for each selected item, and each success removes that barcode
 * from both lists. The launching Intent action fixes TKHJ_CTYPE and which delivery number is sent.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.telnovan.utils.ScannerInterface;
import com.telnovan.utils.Tools;
import com.telnovan.view.InputNumberPopWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 【赛车胎退货】【工厂退货】
 */

public class CarsTuiActivity extends BaseActivity implements View.OnClickListener {
    //生成页面的TAG标识
    private String TAG = "ACTION_ACTIVITY_FactoryCarsTH";
    private String LogTag = "赛车胎退货";
    /**
     * Action of the launching Intent. It is read once in onCreate and checked again at submit time
     * to choose the delivery number.
     */
    private String intentAction = "";
    //判断页面类型企业出库/物流出库
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
    //判断条码扫描函数使用
    private int tmflag = 0;
    /**
     * Last accepted scan after cleanup. It is emptied on a repeat or blank scan, and
     * eventualBarode only sends a code on while it is non-empty.
     */
    private String barcode = "";
    //存放退货的条码信息
    private List<String> barcodeList = new ArrayList<>();
    /**
     * Index 0 holds the last accepted code. The receiver appends a "_" before each scan so index 0
     * exists even on the first scan. Accepting a new code resets the list to that single entry.
     */
    private List<String> judgebarList = new ArrayList<>();
    //CopyOnWriteArrayList在线程遍历集合删除add的操作不会抛出 java.util.ConcurrentModificationException
    private List<FactoryThBarcodeInfoBean> thBarcodeInfoBeanList = new CopyOnWriteArrayList<>();
    /**
     * The rows the user has ticked, always drawn from thBarcodeInfoBeanList. The return button
     * iterates it, and tuihuoSubmit removes entries while iterating, which the copy-on-write list
     * allows without throwing.
     */
    private List<FactoryThBarcodeInfoBean> selectedBarcode = new CopyOnWriteArrayList<>();
    /**
     * True only while the select-all handler replays item clicks. The row listener then skips its
     * own add/remove and does not untick select-all.
     */
    boolean lictview_item_performclick = false;

    /**
     * The switch button swaps the scan area and the test-entry area. The sm test button submits a
     * code typed into the test field.
     */
    private Button fac_th_btn_switch_test_cars, fac_th_btn_sm_test_cars;
    private RelativeLayout fac_th_rl_input_cars;
    private LinearLayout fac_th_rl_inputtest_cars;
    private TextWatcher textWatcher;
    /**
     * fac_th_tv_tm_cars shows the last 8-digit scan. fac_th_et_smtm_test_cars is filled through
     * the number popup in test mode.
     */
    private TextView fac_th_tv_tm_cars, fac_th_et_smtm_test_cars;
    private EditText fac_th_et_smtm_cars;
    private ListView fac_th_listview_thlb_cars;
    private CheckBox fac_th_chkb_all_cars;
    private TextView facth_tv_sltnum_cars;

    /**
     * Built on thBarcodeInfoBeanList itself, so rows added or removed there appear after
     * notifyDataSetChanged.
     */
    private FactoryTHlistAdapter factoryTHlistAdapter;

    //声音与震动初始化
    private MediaPlayer mediaPlayer;
    /**
     * Obtained in onResume and cancelled in onPause.
     */
    private Vibrator mVibrator;
    //PDA扫描设置初始化
    private IntentFilter intentFilter;
    /**
     * Created in initData, and its output mode is set again on every resume in initScanner.
     */
    private ScannerInterface scanner;

    /**
     * Rebuilt each time the test field is tapped.
     */
    private InputNumberPopWindow popupwindow;

    /**
     * Registered on every onResume and unregistered on every onPause.
     */
    private BroadcastReceiver scanReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_tui);
        //根据Intent判断：工厂退货、物流退货、工厂赛车胎退货
        intentAction = getIntent().getAction();
        // intentAction must be read before initView, which branches on it. initView must run
        // before initData, which attaches listeners to views that initView looks up.
        initView();
        initData();
    }

    /**
     * Maps the action to a stock-out type, then binds the views. The adapter is created only after
     * TKHJ_CTYPE is set because it receives that type.
     */
    private void initView() {
        setBottom();
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryTH)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsTH)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCarsTH)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
        } else {
            // Any other action, including a missing one, throws here, so the screen only opens for
            // the three known actions.
            throw new NullPointerException("Intent 参数错误！！");
        }
        //生产测试按钮切换
        fac_th_btn_switch_test_cars = (Button) this.findViewById(R.id.fac_th_btn_switch_test_cars);
        fac_th_btn_switch_test_cars.setOnClickListener(this);
        fac_th_rl_input_cars = (RelativeLayout) this.findViewById(R.id.fac_th_rl_input_cars);
        fac_th_rl_inputtest_cars = (LinearLayout) this.findViewById(R.id.fac_th_rl_inputtest_cars);
        //生产和测试切换的
        if (UserConfig.ISSDSR()) {
            // This code only ever makes the switch button visible; it never hides it.
            fac_th_btn_switch_test_cars.setVisibility(View.VISIBLE);
        }

        // This field is inherited from BaseActivity. Both bottom-bar views are null-checked before
        // use.
        bottom_tv_tittle = (TextView) this.findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText(R.string.facth_bottom_tv_th);
        }
        ImageView bottom_iv_back = (ImageView) this.findViewById(R.id.bottom_iv_back);
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }

        Button facth_btn_tuihuo_cars = (Button) this.findViewById(R.id.facth_btn_tuihuo_cars);
        facth_btn_tuihuo_cars.setOnClickListener(this);

        fac_th_tv_tm_cars = (TextView) this.findViewById(R.id.fac_th_tv_tm_cars);
        fac_th_et_smtm_cars = (EditText) this.findViewById(R.id.fac_th_et_smtm_cars);
        fac_th_listview_thlb_cars = (ListView) this.findViewById(R.id.fac_th_listview_thlb_cars);
        fac_th_chkb_all_cars = (CheckBox) this.findViewById(R.id.fac_th_chkb_all_cars);
        facth_tv_sltnum_cars = (TextView) this.findViewById(R.id.facth_tv_sltnum_cars);

        // The adapter is given the type so it can render rows for factory or logistics returns.
        factoryTHlistAdapter = new FactoryTHlistAdapter(CarsTuiActivity.this, thBarcodeInfoBeanList, TKHJ_CTYPE);
        fac_th_listview_thlb_cars.setAdapter(factoryTHlistAdapter);

        fac_th_btn_sm_test_cars = (Button) this.findViewById(R.id.fac_th_btn_sm_test_cars);
        fac_th_btn_sm_test_cars.setOnClickListener(this);

        fac_th_et_smtm_test_cars = (TextView) this.findViewById(R.id.fac_th_et_smtm_test_cars);
        fac_th_et_smtm_test_cars.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // On a user tap the loop body runs once for the tapped position (the break ends it),
        // adding or removing that row by its checked state. During a select-all replay the flag
        // skips the body, since that handler fills selectedBarcode itself.
        fac_th_listview_thlb_cars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < thBarcodeInfoBeanList.size(); i++) {
                    if (!lictview_item_performclick) {
                        if (!fac_th_listview_thlb_cars.isItemChecked(position)) {
                            selectedBarcode.remove(thBarcodeInfoBeanList.get(position));
                        } else {
                            selectedBarcode.add(thBarcodeInfoBeanList.get(position));
                        }
                        if (!lictview_item_performclick) {
                            break;
                        }
                    }
                }
                // Select-all follows the selection: with 3 rows and 3 selected it is ticked.
                // Otherwise it is unticked, except during a replay.
                if (selectedBarcode.size() == thBarcodeInfoBeanList.size()) {
                    if (!fac_th_chkb_all_cars.isChecked()) {
                        fac_th_chkb_all_cars.setChecked(true);
                    }
                } else {
                    if (!lictview_item_performclick) {
                        fac_th_chkb_all_cars.setChecked(false);
                    }
                }
                // The label always shows the current size of selectedBarcode, for example
                // "(已选2条)".
                facth_tv_sltnum_cars.setText(String.format("(已选%s条)", selectedBarcode.size()));
            }
        });
        // When the box is ticked, the selection is rebuilt from scratch with every row; when it is
        // unticked, the selection is emptied. Each row then gets a replayed item click with the
        // flag set, and its checked state is forced to match the box. For example, ticking with 4
        // rows gives 4 selected and "(已选4条)".
        fac_th_chkb_all_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fac_th_chkb_all_cars.isChecked()) {
                    selectedBarcode.clear();
                }
                for (int i = 0; i < thBarcodeInfoBeanList.size(); i++) {

                    if (fac_th_chkb_all_cars.isChecked()) {
                        selectedBarcode.add(thBarcodeInfoBeanList.get(i));
                    } else {
                        selectedBarcode.clear();
                    }
                    lictview_item_performclick = true;
                    // getView with null arguments builds a throwaway row view only to satisfy
                    // performItemClick. The listener does not use it.
                    fac_th_listview_thlb_cars.performItemClick(
                            fac_th_listview_thlb_cars.getAdapter().getView(i, null, null),
                            i,
                            fac_th_listview_thlb_cars.getAdapter().getItemId(i));
                    fac_th_listview_thlb_cars.setItemChecked(i, fac_th_chkb_all_cars.isChecked());
                }
                // Cleared after the loop so later user taps update the selection normally.
                lictview_item_performclick = false;
                factoryTHlistAdapter.notifyDataSetChanged();
                // When the box is unticked or the list is empty, the selection is empty and this
                // toast appears instead of a count.
                if (selectedBarcode.size() < 1) {
                    Toast.makeText(CarsTuiActivity.this, "没有需要退货的条码！！", Toast.LENGTH_SHORT).show();
                } else {
                    facth_tv_sltnum_cars.setText(String.format("(已选%s条)", selectedBarcode.size()));
                }
            }
        });

        // Created once. Its broadcast receiver is set up in initScanner from onResume.
        scanner = new ScannerInterface(this);
    }

    /**
     * 扫描相关
     */

    private void initScanner() {
        // 设置扫描输出模式
        scanner.setOutputMode(1);
        // The scanner reports results on this action, with the code in the "value" extra.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        scanReceiver = new ScannerCarResultReceiver();
        registerReceiver(scanReceiver, intentFilter);
    }

    //判断条码是否相同
    private void startBarode(String barcodeStr) {
        // Newline, carriage return and tab are removed anywhere in the scan, then the result is
        // trimmed, so "90000001\r\n" becomes "90000001".
        String barcodetrim = barcodeStr.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
        //连续扫描
        if (barcode.length() > 0 && barcodetrim.length() > 0) {
            // judgebarList.get(0) is the last accepted code, or the "_" placeholder on the first
            // scan, so a first scan is never a repeat. Example: after "90000001" is accepted,
            // scanning it again gives tmflag 4 and empties barcode.
            if (barcodetrim.equals(judgebarList.get(0))) {//和上一条重复
                tmflag = 4;
                barcode = "";
                // Plays the prepared alert sound unless it is already playing. The vibration
                // pattern starts with a 500 ms delay and alternates off and on periods; a repeat
                // index of -1 plays it once.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                Toast.makeText(CarsTuiActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + barcodetrim + "---和上条条码重复，不做处理!");
                fac_th_et_smtm_cars.getText().clear();
            } else {
                tmflag = 3;
                barcode = barcodetrim;
                // Reset to one entry so index 0 is the new code and the placeholders the receiver
                // added are dropped.
                judgebarList.clear();
                judgebarList.add(barcodetrim);
            }
        } else if (barcode.length() > 0 && barcodetrim.length() == 0) {
            // A blank scan after an accepted one clears barcode, so the next scan is judged by the
            // branch below.
            tmflag = 2;
            barcode = "";
        } else if (barcode.length() == 0 && barcodetrim.length() > 0) {
            // Same repeat check as above. Clearing barcode therefore does not let the same code
            // through twice in a row.
            if (barcodetrim.equals(judgebarList.get(0))) {//和上一条重复
                tmflag = 4;
                barcode = "";
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                Toast.makeText(CarsTuiActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + barcodetrim + "---和上条条码重复，不做处理!");
                fac_th_et_smtm_cars.getText().clear();
            } else {
                tmflag = 3;
                barcode = barcodetrim;
                judgebarList.clear();
                judgebarList.add(barcodetrim);
            }
        } else {//都为0
            // Nothing held and nothing scanned, so only the scan field's focus is restored.
            tmflag = 0;
            barcode = "";
            fac_th_et_smtm_cars.setFocusable(true);
            fac_th_et_smtm_cars.requestFocus();
        }
    }

    /**
     * @param barcodeStr 判断条码是否正确，目前位数为8
     */
    private void eventualBarode(String barcodeStr) {
        // Same cleanup as startBarode. Nothing happens unless startBarode has just set tmflag 3,
        // so repeats and blanks never reach a lookup.
        String receiveCode = barcodeStr.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();//若是换行键可被当成一个字符读进来
        if (tmflag == 3) {
            // The code must be exactly 8 digits, and it is only sent if it starts with 9. Example:
            // "90000001" goes to saoma, "10000001" gets the race-tyre prompt, and the 7-digit
            // "9000001" gets the wrong-barcode toast.
            if (receiveCode.length() == 8 && TextUtils.isDigitsOnly(receiveCode)) {
                fac_th_tv_tm_cars.setText(receiveCode);
                if (!android.text.TextUtils.isEmpty(barcode.trim()) && receiveCode.length() == 8 && receiveCode.substring(0, 1).equals("9")) {
                    // Two spaces are appended. The test path appends the same, so barcodeList
                    // entries compare equal whichever path added them.
                    saoma(receiveCode + ("  "));
                } else {
                    Toast.makeText(this, "请扫描赛车胎条码!!!", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + receiveCode + "---条码错误!");
            }
            // After any tmflag 3 scan, valid or not, the scan field is emptied and refocused.
            fac_th_et_smtm_cars.getText().clear();
            fac_th_et_smtm_cars.setFocusable(true);
            fac_th_et_smtm_cars.requestFocus();
        }

    }

    //判断条码是否重复，调用接口
    private void saoma(String etBarcode) {
        // Checks in order that the device is online, the code is not already listed, and the list
        // is below the limit. Only then does it query the server. barcodeList grows only when a
        // lookup returns data, so a code with no server data can be scanned again.
        if (Tools.isOnline()) {
            if (barcodeList.contains(etBarcode)) {
                Toast.makeText(this, etBarcode + "已经在退货列表中！！", Toast.LENGTH_SHORT).show();
            } else {
                // The limit is stored as a string, and parseInt throws NumberFormatException if it
                // is not numeric. Example: with a limit of 50 and 50 codes listed, the 51st is
                // refused.
                int maxtuihuosize = Integer.parseInt(UserConfig.getMAX_TH_NUM());
                if (barcodeList.size() < maxtuihuosize) {
                    thTiaomaList(etBarcode);
                } else {
                    Toast.makeText(this, "已经超过数量限制，请先提交退货！！", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(CarsTuiActivity.this, "网络错误！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param BCODE 条码查询校验
     */

    private void thTiaomaList(String BCODE) {
        // The query sends a fixed type code, the device and department identity, and the padded
        // barcode.
        HttpParams params = new HttpParams();
        params.put("type", "903");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", Constants.MAC);
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("barcode", BCODE);

        // The request is tagged with this activity so onDestroy can cancel it. DialogCallback is
        // given the activity before the handlers below run.
        OkGo.get(URL.URL_TK_BARCODE_SEL)
                .tag(CarsTuiActivity.this)
                .params(params)
                .execute(new DialogCallback(this) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        if (!TextUtils.isEmpty(s)) {
                            try {

                                JSONObject json = new JSONObject(s);
                                String status = json.optString("status");
                                String data = json.optString("data");
                                // Rows are added only for a success status whose data is neither
                                // empty nor "[]". The code is put into barcodeList before the
                                // array is parsed.
                                if ("success".equals(status)) {
                                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                                        barcodeList.add(BCODE);
                                        JSONArray mJSONArray = new JSONArray(data);
                                        int len = mJSONArray.length();
                                        // Each array element becomes one row, so one scanned code
                                        // can add several rows. Any missing field becomes an empty
                                        // string.
                                        for (int i = 0; i < len; i++) {
                                            JSONObject obj = mJSONArray.optJSONObject(i);
                                            FactoryThBarcodeInfoBean factoryThBarcodeInfoBean = new FactoryThBarcodeInfoBean();
                                            factoryThBarcodeInfoBean.setBARCODE(obj.optString("BARCODE", ""));
                                            factoryThBarcodeInfoBean.setPO_DELIVERY(obj.optString("PO_DELIVERY", ""));
                                            factoryThBarcodeInfoBean.setPO_DT(obj.optString("PO_DT", ""));
                                            factoryThBarcodeInfoBean.setWO_DT(obj.optString("WO_DT", ""));
                                            factoryThBarcodeInfoBean.setMATRN(obj.optString("MATRN", ""));
                                            factoryThBarcodeInfoBean.setBC_FG(obj.optString("BC_FG", ""));
                                            factoryThBarcodeInfoBean.setDESCR(obj.optString("DESCR", ""));
                                            factoryThBarcodeInfoBean.setSEQ(obj.optString("SEQ", ""));
                                            factoryThBarcodeInfoBean.setWO_DELIVERY(obj.optString("WO_DELIVERY", ""));
                                            thBarcodeInfoBeanList.add(factoryThBarcodeInfoBean);
                                        }
                                        HankookLog.info(LogTag, "查询条码，" + BCODE + ", 共 " + thBarcodeInfoBeanList.size() + " 条条码信息！");
                                    } else {
                                        Toast.makeText(BaseApplication.appContext, BCODE + ",没有信息！！", Toast.LENGTH_SHORT).show();
                                        HankookLog.info(LogTag, "查询条码，" + BCODE + ", 条码信息不存在！");
                                    }
                                } else {
                                    // On a non-success status, the data field is shown as the
                                    // message.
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
                        // Runs after every successful response, whatever it contained, so rows
                        // just added are drawn.
                        factoryTHlistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The base handler runs first, then a generic toast. The log message uses
                        // the exception if present, otherwise the response, otherwise a fixed
                        // text.
                        super.onError(call, response, e);
                        Toast.makeText(CarsTuiActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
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

    /**
     * One handler serves the back image, the mode switch, test submit, the test field and the
     * return button, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back:
                finish();
                break;
            case R.id.fac_th_btn_switch_test_cars:
                // isShown is true only when the scan area and all its ancestors are visible. The
                // two areas are always swapped so that one shows after each click.
                if (fac_th_rl_input_cars.isShown()) {
                    fac_th_rl_input_cars.setVisibility(View.GONE);
                    fac_th_rl_inputtest_cars.setVisibility(View.VISIBLE);
                } else {
                    fac_th_rl_inputtest_cars.setVisibility(View.GONE);
                    fac_th_rl_input_cars.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fac_th_btn_sm_test_cars:
                String BARCODE = fac_th_et_smtm_test_cars.getText().toString().trim();
                // A typed code must be 8 characters starting with 9, but it gets no digit-only
                // check and no repeat check. It then receives the same two-space padding as a
                // scan.
                if (!android.text.TextUtils.isEmpty(BARCODE.trim()) && BARCODE.length() == 8 && BARCODE.substring(0, 1).equals("9")) {

                    saoma(BARCODE + ("  "));
                } else {
                    Toast.makeText(this, "请输入正确赛车胎条码!!!", Toast.LENGTH_SHORT).show();
                }
                // The test field is emptied whether or not the code was accepted.
                fac_th_et_smtm_test_cars.setText("");
                break;
            case R.id.fac_th_et_smtm_test_cars:
                // A new popup on each tap, bound to the test field so the typed number lands
                // there.
                popupwindow = new InputNumberPopWindow(CarsTuiActivity.this, fac_th_et_smtm_test_cars, "请输入条码");
                popupwindow.showAtLocation((View) findViewById(R.id.activity_factory_carsth), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.facth_btn_tuihuo_cars:
                // The confirmation appears only when something is selected, and it cannot be
                // cancelled by tapping outside it.
                if (selectedBarcode.size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(CarsTuiActivity.this)
                            .setCancelable(false)//false:不可取消  true:可取消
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
                                    // For each item the delivery number follows the launching
                                    // action: the PO number for both factory actions and the WO
                                    // number for logistics.
                                    String ckdcod = "";
                                    for (int i = 0; i < selectedBarcode.size(); i++) {
                                        String barcod = selectedBarcode.get(i).getBARCODE();
                                        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryTH)) {
                                            ckdcod = selectedBarcode.get(i).getPO_DELIVERY();
                                        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsTH)) {
                                            ckdcod = selectedBarcode.get(i).getWO_DELIVERY();
                                        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCarsTH)) {
                                            ckdcod = selectedBarcode.get(i).getPO_DELIVERY();
                                        }
                                        String ggcod = selectedBarcode.get(i).getMATRN();
                                        // One request per selected item, all started in this loop
                                        // without waiting. Each response updates the lists on its
                                        // own.
                                        tuihuoSubmit(barcod, ckdcod, ggcod, TKHJ_CTYPE);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    Toast.makeText(BaseApplication.appContext, "请选择需要退货的条码！！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param barcod  条码
     * @param ckdcode 出货单号发送接口时送货单号
     * @param ggcode  规格
     */
    private void tuihuoSubmit(String barcod, String ckdcode, String ggcode, String ctype) {
        // Adds the delivery number, spec code and stock-out type to the same identity fields the
        // lookup sends.
        HttpParams params = new HttpParams();
        params.put("type", "904");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", Constants.MAC);
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("barcode", barcod);
        params.put("ckdcode", ckdcode);
        params.put("ggcode", ggcode);
        params.put("ctype", ctype);
        OkGo.get(URL.URL_TK_SAVE)
                .tag(CarsTuiActivity.this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The raw response is logged before parsing.
                        Log.e("sss", s);
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject json = new JSONObject(s);
                                String status = json.optString("status");
                                // On success every row and selection with this barcode is removed.
                                // Iterating a copy-on-write list walks a snapshot, so removing
                                // inside the loop does not throw.
                                if ("success".equals(status)) {
                                    for (FactoryThBarcodeInfoBean infoBean : thBarcodeInfoBeanList) {
                                        if (TextUtils.equals(infoBean.getBARCODE(), barcod)) {
                                            thBarcodeInfoBeanList.remove(infoBean);
                                        }

                                    }
                                    barcodeList.remove(barcod + "  ");
                                    for (FactoryThBarcodeInfoBean infoBean : selectedBarcode) {
                                        if (TextUtils.equals(infoBean.getBARCODE(), barcod)) {
                                            selectedBarcode.remove(infoBean);
                                        }

                                    }
                                    factoryTHlistAdapter.notifyDataSetChanged();
                                    // Clears the ListView's checked states, then re-checks the
                                    // rows that are still selected.
                                    fac_th_listview_thlb_cars.clearChoices();
                                    for (int i = 0; i < thBarcodeInfoBeanList.size(); i++) {
                                        fac_th_listview_thlb_cars.setItemChecked(i, selectedBarcode.contains(thBarcodeInfoBeanList.get(i)));
                                    }
                                    facth_tv_sltnum_cars.setText(String.format("(已选%s条)", selectedBarcode.size()));
                                    Toast.makeText(BaseApplication.appContext, "成功！", Toast.LENGTH_SHORT).show();
                                    HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，退库成功！");
                                } else {
                                    // On failure the data field carries the server's message.
                                    String data = json.optString("data");
                                    Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                                    HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，" + data);
                                }
                                factoryTHlistAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，退货失败！" + e.getMessage());
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器空数据异常！！", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，网络异常或者服务器异常，退货失败！");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(CarsTuiActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "退库操作，条码：" + barcod + "单号：" + ckdcode + "规格：" + ggcode + "，错误！");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanner, focus, vibrator and sound are set up on every resume, because onPause stops the
        // sound and vibration.
        initScanner();
        fac_th_et_smtm_cars.setText("");
        fac_th_et_smtm_cars.setFocusable(true);
        fac_th_et_smtm_cars.requestFocus();
        try {
            mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
            // openFd works only for an asset stored uncompressed in the package. Any failure here
            // is only printed.
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("1262.mp3");
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            // The offset and length make the player read just this asset from the packed file.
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
        unregisterReceiver(scanReceiver);
        // The player is stopped if it is playing or looping, and is always released. onResume
        // creates a new one either way.
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        // Stops any vibration still running from a repeat scan.
        mVibrator.cancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only KEYCODE_BUTTON_A and BACK reach normal handling. Every other key event is consumed
        // here and has no effect on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {
            //表示拦截
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fac_th_et_smtm_cars.removeTextChangedListener(textWatcher);
        // Cancels any lookup or submit still tagged with this activity, so their callbacks do not
        // run against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        // Drops the last accepted code so no repeat state outlives the screen.
        judgebarList.clear();
        boolean isReceiverRegistered = isReceiverRegistered(scanReceiver, this);
        if (isReceiverRegistered) {
            unregisterReceiver(scanReceiver);
        }
    }

    private boolean isReceiverRegistered(BroadcastReceiver receiver, Context context) {
        Intent intent = new Intent("com.example.MY_ACTION");
        return context.registerReceiver(null, new IntentFilter(intent.getAction())) != null;
    }

    /**
     * Handles the scanner's result broadcast. Each non-empty value goes to startBarode and then
     * eventualBarode, in that order, because eventualBarode acts on the tmflag that startBarode
     * sets.
     */
    private class ScannerCarResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCANRESULT")) {
                String barstr = intent.getStringExtra("value");
                if (barstr.length() > 0) {
                    Log.d("test", "receive: " + "intent.getAction()-->" + barstr);
                    // Guarantees startBarode's repeat check has an index 0. On the first scan that
                    // entry is the "_" placeholder.
                    judgebarList.add("_");
                    startBarode(barstr);
                    eventualBarode(barstr);
                } else {
                    // An empty value means the scanner could not decode, so no state changes.
                    Toast.makeText(getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
