/*
 * Lists outbound orders for this device's departure point, shows the tire specification lines of a
 * chosen order, and opens a detail screen for a chosen line. The intent action given at launch
 * sets the title, the log tag, the server endpoints and the type codes sent, so the factory, RFID
 * factory and logistics outbound flows all share one screen. A query by date and order type, or by
 * a typed order number, refills ckdhList through facCKCKDList and factoryChuku. Tapping an order
 * refills ltggList through facCKLTGGList and factoryGuige. currentckdhIdx ties the two lists
 * together and is read by the detail launch and by onActivityResult.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryCKSJAdapter;
import com.telnovan.adapter.FactoryCKluntaiGGAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:工厂出库查询，物流出库也走这个View
 */

public class FactoryCKActivity extends BaseActivity implements View.OnClickListener {

    private ListView fac_ck_listview_ltgg, fac_ck_lietview_ckdh;
    /**
     * Index 0 is the added "全部" entry, meaning no order type filter; the other entries are the
     * keys of spinnerDataMap.
     */
    private Spinner facckcx_spinner_cktype; //出库单类型选择

    private ArrayAdapter<String> spinnerAdapter; //ckd类型选择
    /**
     * Loaded from the local database in initData; a "全部" key with an empty value is added after
     * the spinner labels are built.
     */
    private Map<String, String> spinnerDataMap; //ckd类型数据

    /**
     * Request code for every detail screen started from the spec list; onActivityResult compares
     * against it before reloading specs.
     */
    private int TZGCCKXQ_REQCODE = 23;// 工厂出库详情返回码
    private TextView tv_facckcx_input_riqi;

    /**
     * Prefix for every HankookLog line; initView overwrites it to match the launch action, so
     * RFID, factory and logistics logs stay apart.
     */
    private String LogTag = "工厂出库";
    private String TAG = FactoryCKActivity.class.getSimpleName();
    /**
     * The launching intent's action. Every branch on screen mode compares against it, so an action
     * matching none of the three constants leaves the default title and tag, and sends requests to
     * an empty URL.
     */
    private String intentAction = "";

    /**
     * Cleared at the start of each order query's success callback and refilled by factoryChuku;
     * the row positions must match currentckdhIdx.
     */
    private List<FactoryCKBean> ckdhList = new ArrayList<>(); // 出库单列表数据源---受控制器FactoryCkdhAdapter管理
    /**
     * Cleared when a new spec query succeeds, when a search by order number starts, and when an
     * order query returns.
     */
    private List<FactoryCKBean> ltggList = new ArrayList<>(); // 规格列表数据源--受控制器FactoryCKluntaiGGAdapter管理
    private FactoryCKSJAdapter factoryCkdhAdapter;//接收出库单的队列
    private FactoryCKluntaiGGAdapter factoryCKluntaiGGAdapter;//接收规格的队列

    private LinearLayout rl_ckcx_input_ckdh, rl_ckcx_input_riqi;
    private EditText et_facckcx_input_ckdh; //用户手动输入的出库单编号

    /**
     * -1 means no order is selected. It is set by an order row tap, read when a spec row is tapped
     * and after a detail screen returns, and reset by the back key and by each order query reply.
     */
    private int currentckdhIdx = -1; // 当前选定的出库单在ListView中的position

    /**
     * Built as a field initializer with the activity as its context, before onCreate runs; it is
     * only queried in initData.
     */
    private HankooktiredbManager db = new HankooktiredbManager(this);
    /**
     * Updated by the spinner listener and read by every date driven query to pick between an empty
     * ckd_type and the selected label.
     */
    private int spinnerSeletedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ckcx);
        // Read before initView and initData, because both branch on it to pick labels, endpoints
        // and type codes.
        intentAction = getIntent().getAction();

        // Views must be bound first: initData attaches adapters to the list views and reads the
        // date text set here.
        initView();
        initData();
    }

    private void initView() {

        bottom_tv_tittle = findViewById(R.id.bottom_tv_tittle);
        // The three supported actions map to a title string and a log tag; any other action keeps
        // the default "工厂出库" tag and whatever title the layout holds.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryRFIDCK)) {
            bottom_tv_tittle.setText(getString(R.string.facck_bottom_tv_rfidck));
            LogTag = "RFID出库";
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCK)) {
            bottom_tv_tittle.setText(R.string.facck_bottom_tv_gcck);
            LogTag = "工厂出库";
        }  else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsCK)) {
            bottom_tv_tittle.setText(R.string.facck_bottom_tv_wlck);
            LogTag = "物流出库";
        }
        ImageView iv_back = findViewById(R.id.bottom_iv_back);
        // Null check keeps the screen working when the layout has no back icon.
        if (iv_back != null) iv_back.setOnClickListener(this);
        // setBottom comes from BaseActivity; it is called after the title text and back listener
        // are in place.
        setBottom();

        tv_facckcx_input_riqi = findViewById(R.id.tv_facckcx_input_riqi);
        // Starts on Tools.getCurrentDate so the first query in initData has a date without user
        // input.
        tv_facckcx_input_riqi.setText(Tools.getCurrentDate());
        tv_facckcx_input_riqi.setOnClickListener(this);
        facckcx_spinner_cktype = findViewById(R.id.facckcx_spinner_cktype);
        fac_ck_listview_ltgg = findViewById(R.id.fac_ck_listview_ltgg);
        fac_ck_lietview_ckdh = findViewById(R.id.fac_ck_lietview_ckdh);

        rl_ckcx_input_ckdh = findViewById(R.id.rl_ckcx_input_ckdh);
        rl_ckcx_input_riqi = findViewById(R.id.rl_ckcx_input_riqi);

        findViewById(R.id.ib_facckcx_switch_dh).setOnClickListener(this);
        findViewById(R.id.ib_facckcx_switch_rq).setOnClickListener(this);
        findViewById(R.id.btn_facckcx_input_ckdh).setOnClickListener(this);
        findViewById(R.id.facck_btn_riqileft).setOnClickListener(this);
        findViewById(R.id.facck_btn_riqiright).setOnClickListener(this);
        et_facckcx_input_ckdh = findViewById(R.id.et_facckcx_input_ckdh);
    }

    /**
     * Fills the type spinner from the database, wires the order and spec lists to their adapters
     * and click handlers, then runs the first order query for the shown date.
     */
    private void initData() {
        //获取ckd类型集合
        spinnerDataMap=db.queryCkd_type();
        List<String> list=new ArrayList<String>();
        // Added before the database keys, so position 0 is always the "all types" choice that the
        // query code checks for.
        list.add("全部");
        for ( Map.Entry<String,String> item : spinnerDataMap.entrySet()){
            list.add(item.getKey());
        }
        // Put after the labels are built, so "全部" is not listed twice; the empty value matches the
        // empty ckd_type the queries send for position 0.
        spinnerDataMap.put("全部","");
        //将可选内容与ArrayAdapter连接起来
        //适配器
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        //设置下拉列表的风格
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        facckcx_spinner_cktype.setAdapter(spinnerAdapter);
        //选择监听
        facckcx_spinner_cktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only records the position; changing the type does not start a query. The next
                // date change or date pick uses it.
                spinnerSeletedItem=i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        //==================-----------出库单列表------===========================================================
        factoryCkdhAdapter = new FactoryCKSJAdapter(this, ckdhList);
        fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);
        fac_ck_lietview_ckdh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the spec query so its success callback and a later spec tap read
                // the row that was just tapped.
                currentckdhIdx = position;
                // Marks the tapped row as checked in the list view, so the chosen order stays
                // visible while its specs load.
                fac_ck_lietview_ckdh.setItemChecked(position, true);
                FactoryCKBean ckdBean = ckdhList.get(position);
                if (ckdBean != null)
                    facCKLTGGList(ckdBean.getCkdcode());
            }
        });
        //================================================================================

        //==============-----------规格列表-------===========================================================
        factoryCKluntaiGGAdapter = new FactoryCKluntaiGGAdapter(this, ltggList);
        fac_ck_listview_ltgg.setAdapter(factoryCKluntaiGGAdapter);
        fac_ck_listview_ltgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps while either list is empty or no order is selected.
                if (ltggList.size() != 0 && ckdhList.size() != 0 && currentckdhIdx > -1) {
                    // Builds the bean handed to the detail screen: order code, names, quantities
                    // and spec code come from the tapped spec row, and the date from the selected
                    // order row, because factoryGuige does not map a date into the spec beans'
                    // date position. Each argument's meaning is in its inline note.
                    FactoryCKBean ltggBean = new FactoryCKBean(ltggList.get(position).getCkdcode(), //出库单编码
                            ckdhList.get(currentckdhIdx).getDateTime(), //日期
                            ltggList.get(position).getKunnrName(),      //经销商名称
                            ltggList.get(position).getGgms(),             //规格描述
                            ltggList.get(position).getXqsl(),              //申请数量
                            ltggList.get(position).getSjsl(),              //实际数量
                            ltggList.get(position).getKunnr(),
                            ltggList.get(position).getGgcode(),           //规格编码
                            ltggList.get(position).getCkdType(),           //出库单类型
                            ltggList.get(position).getThsl());

                   // The detail screen follows the launch action: RFID opens
                   // FactoryRFIDCKXQActivity explicitly, while factory and logistics start by
                   // implicit action with the default category. Every branch uses the same request
                   // code, so one onActivityResult path reloads the specs.
                   if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryRFIDCK)) {
                        Intent intent = new Intent(FactoryCKActivity.this, FactoryRFIDCKXQActivity.class);
                        intent.putExtra("ckd", ltggBean);
                        startActivityForResult(intent, TZGCCKXQ_REQCODE);
                    } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCK)) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_ACTIVITY_FactoryCKXQ);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("ckd", ltggBean);
                        startActivityForResult(intent, TZGCCKXQ_REQCODE);
                    } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsCK)) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_ACTIVITY_LogisticsCKXQ);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("ckd", ltggBean);
                        startActivityForResult(intent, TZGCCKXQ_REQCODE);
                    }
                }
            }
        });
        //================================================================================
        String startDate = tv_facckcx_input_riqi.getText().toString().trim();
        if(spinnerSeletedItem==0){
            facCKCKDList(null, "", startDate, "");
        }else  {
            // The spinner label itself is sent as ckd_type, not its mapped value from
            // spinnerDataMap.
            facCKCKDList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), startDate, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Specs are reloaded only when the detail screen returns RESULT_OK; a cancelled detail
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == TZGCCKXQ_REQCODE) {
            // After the back key has reset the index to -1 there is no order to reload, so the
            // request is skipped.
            if (currentckdhIdx > -1)
                facCKLTGGList(ckdhList.get(currentckdhIdx).getCkdcode());
        }
    }

    /**
     * 点击事件监听
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two switch buttons toggle between the order number panel and the date panel;
            // each closes the keyboard first so it does not stay over the hidden field.
            case R.id.ib_facckcx_switch_dh:
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                rl_ckcx_input_ckdh.setVisibility(View.GONE);
                rl_ckcx_input_riqi.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_facckcx_switch_rq:
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                rl_ckcx_input_ckdh.setVisibility(View.VISIBLE);
                rl_ckcx_input_riqi.setVisibility(View.GONE);
                break;
            case R.id.btn_facckcx_input_ckdh:
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                // The spec list is cleared before the number search, so specs of an earlier order
                // do not stay on screen beside new results.
                ltggList.clear();
                factoryCKluntaiGGAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(et_facckcx_input_ckdh.getText().toString().trim())) {
                    // A search by number passes empty dates and type, so facCKCKDList sends only
                    // deli plus the device fields.
                    facCKCKDList(et_facckcx_input_ckdh.getText().toString().trim(), "", "", "");
                } else {
                    // A blank or whitespace-only entry sends no request; the order and spec lists
                    // keep their contents.
                    Toast.makeText(BaseApplication.appContext, "请输入正确的单号！！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_facckcx_input_riqi:
                facckXZRIQI(tv_facckcx_input_riqi.getText().toString().trim());
                break;
            case R.id.facck_btn_riqileft:
                // The date shown is passed to Tools.BackDate and its result is displayed and
                // queried at once, with the spinner's current type.
                String riqi_left =   Tools.BackDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(riqi_left);
                if(spinnerSeletedItem==0){
                    facCKCKDList(null, "", riqi_left, "");
                }else{
                    facCKCKDList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), riqi_left, "");
                }

                break;
            case R.id.facck_btn_riqiright:
                // Same flow as the left button, using Tools.AddDate on the shown date.
                String riqi_right =   Tools.AddDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(riqi_right);
                if(spinnerSeletedItem==0){
                    facCKCKDList(null, "", riqi_right, "");
                }else{
                    facCKCKDList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), riqi_right, "");
                }
                break;
            case R.id.bottom_iv_back:
                // The back icon only finishes; unlike the back key it does not reset
                // currentckdhIdx.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts an order list query. commonParamsKey1 is an order number: when it is empty the request
     * carries ckd_type from commonParamsKey2 and an empty deli, otherwise only deli is set and no
     * ckd_type is sent. The dates and the device constants are always sent. The success callback
     * clears ckdhList, lets factoryChuku refill it and then refreshes the order adapter.
     */
    private void facCKCKDList(String commonParamsKey1, String commonParamsKey2, String startDate, String endDate) {
        HttpParams mParams = new HttpParams();
        mParams.put("date_end", endDate, new boolean[0]);
        mParams.put("date_start", startDate, new boolean[0]);
        mParams.put("mac", Constants.MAC, new boolean[0]);
        mParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        mParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        mParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);

        String url = "";
        // RFID and plain factory modes send identical requests; only logistics uses its own URL
        // and type code.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryRFIDCK)) {
            url = URL.URL_FACTORY_CHUKUDAN; //发送请求的URL
            mParams.put("type", "101", new boolean[0]);
            if (TextUtils.isEmpty(commonParamsKey1)) {
                mParams.put("ckd_type", commonParamsKey2, new boolean[0]);
                mParams.put("deli", "", new boolean[0]);
            } else {
                mParams.put("deli", commonParamsKey1, new boolean[0]);
            }
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCK)) {
            url = URL.URL_FACTORY_CHUKUDAN; //发送请求的URL
            mParams.put("type", "101", new boolean[0]);
            if (TextUtils.isEmpty(commonParamsKey1)) {
                mParams.put("ckd_type", commonParamsKey2, new boolean[0]);
                mParams.put("deli", "", new boolean[0]);
            } else {
                mParams.put("deli", commonParamsKey1, new boolean[0]);
            }
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsCK)) {
            url = URL.URL_WL_CHUKUDAN; //发送请求的URL
            mParams.put("type", "201", new boolean[0]);
            if (TextUtils.isEmpty(commonParamsKey1)) {
                mParams.put("ckd_type", commonParamsKey2, new boolean[0]);
                mParams.put("deli", "", new boolean[0]);
            } else {
                mParams.put("deli", commonParamsKey1, new boolean[0]);
            }
        } else {
            url = "";
            mParams.put("commonParamsKey1", commonParamsKey1, new boolean[0]);
        }

        OkGo.<String>post(url)
                .tag(this)
                .params(mParams)
                .execute(new DialogCallback(FactoryCKActivity.this) {
                    @Override
                    public void onSuccess(String resultJson, Call call, Response response) {
                        // Cleared before parsing so a failed or empty reply leaves no stale
                        // orders; the adapter refresh at the end runs in every branch, so the list
                        // view always shows the cleared or refilled list.
                        ckdhList.clear();
                        currentckdhIdx = -1;
                        // The specs belonged to the order that was selected, so they go with it.
                        ltggList.clear();
                        factoryCKluntaiGGAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(resultJson)) {
                            factoryChuku(resultJson, commonParamsKey1); //处理请求后的服务器返回数据
                            // The log names the order number for a number search and the start
                            // date otherwise; for example, typing an order number that matches two
                            // rows logs that number with a count of 2.
                            if (!TextUtils.isEmpty(commonParamsKey1)) {
                                HankookLog.info(LogTag,"查询出库单，" + commonParamsKey1 + " ,共 " + ckdhList.size() + " 条出库单！");
                            } else {
                                HankookLog.info(LogTag,"查询出库单，" + startDate + " ,共 " + ckdhList.size() + " 条出库单！");
                            }
                        } else {
                            HankookLog.info(LogTag,"查询出库单，" + startDate + " ,出库单位：" + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
                            Toast.makeText(BaseApplication.appContext, "服务器返回空数据！！", Toast.LENGTH_SHORT).show();
                        }
                        factoryCkdhAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A toast appears only when a response object exists and reports success;
                        // other failures are only logged, with the exception message, the response
                        // text, or neither.
                        if (response != null && response.isSuccessful()) {
                            Toast.makeText(FactoryCKActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        }

                        if (e != null) {
                            HankookLog.info(LogTag,"查询出库单，" + startDate + " ,出库单位：" + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！"
                                    + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag,"查询出库单，" + startDate + " ,出库单位：" + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！"
                                    + response.toString());
                        } else {
                            HankookLog.info(LogTag,"查询出库单，" + startDate + " ,出库单位：" + Constants.DEPARTURE_CODE+ " 异常！");
                        }
                    }
                });
    }

    /**
     * Parses an order list reply into ckdhList, which the caller has already cleared. Only a
     * status of "success" is read further; "data" is read as a string first so an empty value or
     * "[]" counts as no orders. Each array element becomes a bean from seven fields in the order
     * KUNNR, DEPARTURE_CODE, CUSTNAME, AQ, RQ, DD, CKDCODE. Any other status shows the "data"
     * string as the toast message; a JSON parse error shows "数据错误".
     */
    public void factoryChuku(String json, String CKDCODE) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            String status = jsonObj.optString("status");
            String info = jsonObj.optString("data");
            // The comparison is case-sensitive; for example "SUCCESS" falls to the failure toast.
            if ("success".equals(status)) {
                if (!TextUtils.isEmpty(info) && !"[]".equals(info)) {
                    JSONArray array = jsonObj.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // optString returns an empty string for a missing key, so a row missing a
                        // field still becomes a bean with that field empty.
                        JSONObject object = array.optJSONObject(i);
                        FactoryCKBean user = new FactoryCKBean(object.optString("KUNNR"),
                                object.optString("DEPARTURE_CODE"),
                                object.optString("CUSTNAME"),
                                object.optString("AQ"),             //申请数量
                                object.optString("RQ"),             //日期
                                object.optString("DD"),
                                object.optString("CKDCODE"));       //出库单号
                        ckdhList.add(user);
                    }
                    // Logs the CKDCODE argument, which is null for a date query and the typed
                    // number for a number search.
                    HankookLog.info(LogTag,"查询出库单," + CKDCODE + " ,出库单位：" + Constants.DEPARTURE_CODE + " 共 " + ckdhList.size() + " 条出库单！");
                } else {
                    HankookLog.info(LogTag,"查询出库单，" + CKDCODE + " ,出库单位：" + Constants.DEPARTURE_CODE + " 共 0  条出库单！");
                    Toast.makeText(BaseApplication.appContext, "无出库单信息", Toast.LENGTH_SHORT).show();
                    // When no orders are found, the spec list is cleared as well, so specs of an
                    // earlier order are not left next to an empty order list.
                    ltggList.clear();
                    factoryCKluntaiGGAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(BaseApplication.appContext, info, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(BaseApplication.appContext, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a spec query for one order code; the action decides the URL and type code, just as in
     * facCKCKDList. The success callback clears ltggList, lets factoryGuige refill it and always
     * refreshes the spec adapter, so a failed reply shows an empty list.
     */
    private void facCKLTGGList(String CKDCODE) {
        HttpParams mParams = new HttpParams();
        mParams.put("ckdcode", CKDCODE, new boolean[0]);
        mParams.put("dcode", Constants.DEVICEID, new boolean[0]);
        mParams.put("mac", Constants.MAC, new boolean[0]);
        mParams.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        mParams.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);

        String url = "";
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryRFIDCK)) {
            url = URL.URL_FACTORY_GUIGE;
            mParams.put("type", "102", new boolean[0]);
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryCK)) {
            url = URL.URL_FACTORY_GUIGE;
            mParams.put("type", "102", new boolean[0]);
        } else if (TextUtils.equals(intentAction, ACTION_ACTIVITY_LogisticsCK)) {
            url = URL.URL_WL_GUIGE;
            mParams.put("type", "202", new boolean[0]);
        } else {
            url = "";
            mParams.put("commonParamsKey1", CKDCODE, new boolean[0]);
        }
        OkGo.<String>post(url)
                .tag(this)
                .params(mParams)
                .execute(new DialogCallback(FactoryCKActivity.this) {
                    @Override
                    public void onSuccess(String resultJson, Call call, Response response) {
                        ltggList.clear();
                        // This local code shadows the parameter and is read back from the selected
                        // row, for logs only; with an empty order list it stays "".
                        String CKDCODE = "";
                        // Only the list size is checked here: with three orders and currentckdhIdx
                        // set to 1, the log uses the code of the second row.
                        if (ckdhList.size() != 0) {
                            CKDCODE = ckdhList.get(currentckdhIdx).getCkdcode();
                        }
                        if (!TextUtils.isEmpty(resultJson)) {
                            factoryGuige(resultJson, CKDCODE);
                        } else {
                            HankookLog.info(LogTag,"查询规格信息" + "   出库单：" + CKDCODE + "---服务器返回空数据！！");
                            Toast.makeText(BaseApplication.appContext, "服务器返回空数据！！", Toast.LENGTH_SHORT).show();
                        }
                        factoryCKluntaiGGAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Same reporting rule as the order query: a toast only for a response that
                        // reports success, a log line in every case.
                        if (response != null && response.isSuccessful()) {
                            Toast.makeText(FactoryCKActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                        }
                        if (e != null) {
                            HankookLog.info(LogTag,"查询规格信息" + "--" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag,"查询规格信息" + "--" + response.toString());
                        } else {
                            HankookLog.info(LogTag,"查询规格信息" + "--");
                        }
                    }
                });
    }

    /**
     * Parses a spec list reply into ltggList, which the caller has already cleared. Each element
     * becomes an eleven field bean in the order AQ, RQ, ORDER_TYPE, STATUS, DESCR, MATRN,
     * DELIVERY, DEPARTURE_CODE, CUSTNAME, KUNNR, TQ. The spec tap handler reads these beans
     * through the getters named there. An empty or "[]" data value counts as no specs; a
     * non-success status shows the "data" string; a parse error is logged but shows no toast.
     */
    public void factoryGuige(String json, String CKDCODE) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            String status = jsonObj.optString("status");
            String info = jsonObj.optString("data");
            if ("success".equals(status)) {
                if (!TextUtils.isEmpty(info) && !"[]".equals(info)) {
                    JSONArray array = jsonObj.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        FactoryCKBean user = new FactoryCKBean(object.optString("AQ"),                //申请的总数量
                                object.optString("RQ"),                //日期
                                object.optString("ORDER_TYPE"),        //订单类型
                                object.optString("STATUS"),            //状态
                                object.optString("DESCR"),             //物料描述
                                object.optString("MATRN"),             //物料编号
                                object.optString("DELIVERY"),          //交货单号
                                object.optString("DEPARTURE_CODE"),
                                object.optString("CUSTNAME"),
                                object.optString("KUNNR"),
                                object.optString("TQ"));              //实际的总数量
                        ltggList.add(user);
                    }
                    HankookLog.info(LogTag,"查询规格信息，" + CKDCODE + " 共 " + ltggList.size() + " 条规格信息！");
                } else {
                    HankookLog.info(LogTag,"查询规格信息，" + CKDCODE + " 共 0  条规格信息！");
                    // The clear and refresh repeat what the caller does, so the spec list stays
                    // empty however the method is reached.
                    ltggList.clear();
                    factoryCKluntaiGGAdapter.notifyDataSetChanged();
                    // This uses the same "无出库单信息" text as the empty order case.
                    Toast.makeText(BaseApplication.appContext, "无出库单信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                HankookLog.info(LogTag,"查询规格信息" + "  出库单：" + CKDCODE + "," + info + "---失败!");
                Toast.makeText(BaseApplication.appContext, info, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            HankookLog.info(LogTag,"查询规格信息" + "  出库单：" + CKDCODE + "---网络或服务器异常!");
            e.printStackTrace();
        }
    }

    /**
     * 选择日期
     *
     * @param riqi 当前日期
     */
    public void facckXZRIQI(String riqi) {
        DatePicker picker = new DatePicker(this);
        // Only the spinner style pickers are shown, not the calendar grid.
        picker.setCalendarViewShown(false);
        // DatePicker months count from 0, so the parsed month is lowered by one here and raised
        // again on confirm; a shown month of 3 is set as index 2 and read back as 3.
        picker.updateDate(Tools.getYear(riqi, "yyyy-MM-dd"),
                Tools.getMonth(riqi, "yyyy-MM-dd") - 1,
                Tools.getDayofMonth(riqi, "yyyy-MM-dd"));
        new AlertDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The date is rebuilt with two digit month and day, matching the "yyyy-MM-dd" text
                // the arrow buttons and this dialog parse next time.
                String d = String.format(Locale.getDefault(), "%02d-%02d-%02d", picker.getYear(),
                        picker.getMonth() + 1, picker.getDayOfMonth());
                tv_facckcx_input_riqi.setText(d);
                dialog.dismiss();
                if(spinnerSeletedItem==0){
                    // An empty string is passed as the order number here; TextUtils.isEmpty treats
                    // it the same as the null used elsewhere, so a date query is sent.
                    facCKCKDList("", "", d, "");
                }else  {
                    facCKCKDList("", String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), d, "");
                }
            }
        }).setView(picker).create().show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode ==KeyEvent.KEYCODE_BACK){ // 返回键
            // Clearing the selection on back means no result from a child screen can reload specs
            // for this list afterwards; the key is then passed on so the normal back behaviour
            // still runs.
            currentckdhIdx = -1;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback runs against adapters
        // and views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

}
