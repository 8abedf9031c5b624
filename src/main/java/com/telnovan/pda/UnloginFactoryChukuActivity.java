/*
 * Lists outbound delivery orders fetched from a server, either by date or by order number, and
 * shows the tire spec lines of the order the user taps. Tapping a spec line opens
 * FactoryChukuDetailActivity with that line's fields. The flow is: a query or the mode toggle
 * starts QueryChukudanAsyncTask, whose result goes through factoryChuku into factoryChukudanList.
 * Tapping an order stores its row in the static currentCkdhIndex and starts QueryGuigeAsyncTask,
 * whose result goes through factoryGuige into factoryGuigeList. onResume reloads the specs of that
 * stored row after the detail screen closes. Constants.DEPART_TYPE decides whether the factory or
 * the logistics URLs and request codes are used.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.telnovan.pda.adapter.FactoryChukuListAdapter;
import com.telnovan.pda.adapter.FactoryGuigeListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_Delivery;
import com.telnovan.pda.entity.Factory_Delivery_Detail;
import com.telnovan.pda.utils.ReadPropertieUtil;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the sliding layout in initView, so that dragging the handle calls
 * SlidingFinish and closes the screen.
 */
public class UnloginFactoryChukuActivity extends BaseActivity implements
        SlidingRelativeLayout.OnTouchActivitySlidingListener {

    /**
     * Tag for HankookLog entries; initView replaces it with the logistics label when
     * Constants.DEPART_TYPE matches DEPART_TYPE_WL.
     */
    private static String LogTag = "离线操作-工厂出库";
    /**
     * Row of factoryChukudanList whose spec lines are shown, or -1 for none. It is static, so it
     * outlives this instance; the back button, key code 4, SlidingFinish and every new order query
     * reset it to -1.
     */
    public static int currentCkdhIndex = -1;
    private SlidingRelativeLayout ll_chuku_slidinglayout;
    private TextView title_tv = null;
    private TextView tv_departname = null;
    private TextView tv_deviceId = null;
    private EditText et_chuku_dateStart = null;
    private Button btn_chuku_search = null;
    private ListView lv_factory_chukudan, lv_factory_guige;
    private FactoryChukuListAdapter factoryChukuAdapter;
    private FactoryGuigeListAdapter factoryGuigeAdapter;
    /**
     * Both lists are handed to their adapters in initEvent, so they are cleared and refilled in
     * place and never reassigned, with notifyDataSetChanged after each change.
     */
    private List<Factory_Delivery> factoryChukudanList = new ArrayList<Factory_Delivery>();// 出库单列表
    private List<Factory_Delivery_Detail> factoryGuigeList = new ArrayList<Factory_Delivery_Detail>();// 出库单规格信息列表
    private HankooktiredbManager db = new HankooktiredbManager();
    private LinearLayout ll_chaxun_data, ll_chaxun_ckd;
    private TextView fangdatishi;
    private EditText et_factory_chuku_ckdh;
    private ImageView iv_back;
    private Spinner ckd_type;
    private ArrayAdapter<String> arryadapter;
    /**
     * Maps each order-type label shown in the spinner to the code sent as ckd_type; initView adds
     * "全部" with an empty code.
     */
    private Map<String, String> map;
    private Vibrator mVibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlogin_chuku);
        // Used only by startVibrato.
        mVibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        initView();
        initEvent();
        // The label toggles between the date panel and the order-number panel, and its text names
        // the mode the next tap switches to.
        fangdatishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visibility of 0 is View.VISIBLE, so this branch runs when the date panel is
                // showing. It switches to order-number mode and empties both lists, so no results
                // from the date search remain on screen.
                if (ll_chaxun_data.getVisibility() == 0) {
                    fangdatishi.setText("日期查询");
                    ll_chaxun_data.setVisibility(View.GONE);
                    ll_chaxun_ckd.setVisibility(View.VISIBLE);
                    factoryChukudanList.clear();
                    factoryChukuAdapter.notifyDataSetChanged();
                    factoryGuigeList.clear();
                    factoryGuigeAdapter.notifyDataSetChanged();
                } else {
                    fangdatishi.setText("出库单查询");
                    ll_chaxun_data.setVisibility(View.VISIBLE);
                    ll_chaxun_ckd.setVisibility(View.GONE);
                    String datastart = et_chuku_dateStart.getText().toString()
                            .trim();
                    // Going back to date mode clears the selection and the spec lines, then re-runs
                    // the date query right away, with an empty end date as in onClickQuery.
                    currentCkdhIndex = -1;
                    factoryGuigeList.clear();
                    factoryGuigeAdapter.notifyDataSetChanged();
                    new QueryChukudanAsyncTask().execute(datastart, "");
                }
            }
        });

    }

    /**
     * Binds the views, fills the header and builds the order-type spinner from the local database.
     */
    private void initView() {
        ll_chuku_slidinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_chuku_slidinglayout);
        title_tv = (TextView) findViewById(R.id.titleName);
        title_tv.setText(R.string.unlogin_title);
        lv_factory_chukudan = (ListView) findViewById(R.id.lv_factory_chukudan);
        lv_factory_guige = (ListView) findViewById(R.id.lv_factory_guige);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceId = (TextView) findViewById(R.id.deviceId);
        iv_back = (ImageView) findViewById(R.id.back);
        ll_chaxun_data = (LinearLayout) findViewById(R.id.ll_chaxun_data);
        et_chuku_dateStart = (EditText) findViewById(R.id.et_factory_chuku_dateStart);
        ckd_type = (Spinner) findViewById(R.id.ckd_type);
        ll_chaxun_ckd = (LinearLayout) findViewById(R.id.ll_chaxun_ckd);
        et_factory_chuku_ckdh = (EditText) findViewById(R.id.et_factory_chuku_ckdh);
        fangdatishi = (TextView) findViewById(R.id.fangdatishi);
        fangdatishi.setVisibility(View.VISIBLE);
        // The department and device texts are set only when both constants are non-empty;
        // otherwise the header keeps its layout text.
        if (Constants.DESTINATION != null
                && !"".equals(Constants.DESTINATION)
                && Constants.DEVICEID != null
                && !"".equals(Constants.DEVICEID)) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceId.setText(Constants.DEVICEID);
        }
        if (Constants.DEPART_TYPE_WL.equalsIgnoreCase(Constants.DEPART_TYPE)) {
            LogTag = "物流出库";
        }
        ll_chuku_slidinglayout.SetOnTouchActivitySlidingListener(this);
        // Loads the label-to-code pairs of the order types from the local database.
        map = db.queryCkd_type();
        List<String> list = new ArrayList<String>();
        // "全部" is added first, so it is the spinner's default selection at position 0. The other
        // labels follow in the map's iteration order.
        list.add("全部");
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            list.add(entry.getKey());
        }
        // Added to the map only after the list is built, so the label appears once in the spinner
        // but still resolves to an empty code in QueryChukudanAsyncTask.
        map.put("全部", "");
        arryadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        arryadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ckd_type.setAdapter(arryadapter);
    }

    /**
     * Wires the back button and both list adapters, and sets the click handlers that drive the
     * order-to-spec-to-detail flow.
     */
    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static selection before closing, so a later instance starts with no
                // order selected.
                currentCkdhIndex = -1;
                finish();
            }
        });
        // 出库单列表适配器
        factoryChukuAdapter = new FactoryChukuListAdapter(
                UnloginFactoryChukuActivity.this, factoryChukudanList);
        lv_factory_chukudan.setAdapter(factoryChukuAdapter);
        // 出库单列表item点击事件
        lv_factory_chukudan
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // 获取选中的出库单，然后查询其规格信息
                        String currentckdh = factoryChukudanList.get(position)
                                .getDELIVERY();
                        // Tapping the already-selected row does nothing, which avoids a duplicate
                        // spec query. Any other row updates the index, redraws the highlight and
                        // loads that order's specs.
                        if (position != currentCkdhIndex) {
                            currentCkdhIndex = position;
                            factoryChukuAdapter.notifyDataSetChanged();// 点击高亮提示
                            // 查询规格信息
                            new QueryGuigeAsyncTask().execute(currentckdh);
                        }
                    }
                });
        // 出库单的规格列表适配器
        factoryGuigeAdapter = new FactoryGuigeListAdapter(
                UnloginFactoryChukuActivity.this, factoryGuigeList);
        lv_factory_guige.setAdapter(factoryGuigeAdapter);
        // 列表点击事件
        lv_factory_guige
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Copies the tapped spec line into a Bundle, which is sent as the extra
                        // "value" to the detail screen.
                        String ckdh = factoryGuigeList.get(position)
                                .getDELIVERY();
                        // The shipping date comes from the selected order row at currentCkdhIndex,
                        // not from the spec line.
                        String ckrq = factoryChukudanList.get(currentCkdhIndex)
                                .getDD();
                        String wlgs = factoryGuigeList.get(position)
                                .getCUSTNAME();
                        getGuigeStr(factoryGuigeList
                                .get(position).getDESCR());
                        String xqsl = factoryGuigeList.get(position).getRQ();
                        String sjsl = factoryGuigeList.get(position).getAQ();
                        String kunnr = factoryGuigeList.get(position)
                                .getKUNNR();
                        String ggcode = factoryGuigeList.get(position).getMATRN();
                        Bundle bundle = new Bundle();
                        bundle.putString("ckdh", ckdh);
                        bundle.putString("ckrq", ckrq);
                        bundle.putString("wlgs", wlgs);
                        bundle.putString("guige", factoryGuigeList.get(position)
                                .getDESCR());
                        Log.i("test", "规格描述全部="
                                + factoryGuigeList.get(position).getDESCR());
                        bundle.putString("xqsl", xqsl);
                        bundle.putString("sjsl", sjsl);
                        bundle.putString("kunnr", kunnr);
                        bundle.putString("ggcode", ggcode);
                        bundle.putString("ordertype", factoryGuigeList
                                .get(position).getORDER_TYPE());
                        bundle.putString("tq", factoryGuigeList.get(position)
                                .getTQ());
                        // 跳转到出库详情界面
                        Intent intent = new Intent(
                                UnloginFactoryChukuActivity.this,
                                FactoryChukuDetailActivity.class);
                        intent.putExtra("value", bundle);
                        // Request code 3. onActivityResult adds nothing here; the list is brought
                        // up to date by onResume, which runs again when the detail screen closes.
                        startActivityForResult(intent, 3);
                    }
                });

    }

    /**
     * Moves the date field one day back through Tools.BackDate, the same action as key code 137.
     * No query runs until the user searches.
     */
    public void btn_lasttime(View view) {
        et_chuku_dateStart.setText(Tools.BackDate(et_chuku_dateStart.getText()
                .toString().trim()));
    }

    /**
     * Moves the date field one day forward through Tools.AddDate, the same action as key code 138.
     */
    public void btn_nexttime(View view) {
        et_chuku_dateStart.setText(Tools.AddDate(et_chuku_dateStart.getText()
                .toString().trim()));
    }

    /**
     * Starts an order query from the current panel. In order-number mode an empty number is
     * rejected with a toast before any state changes.
     */
    public void onClickQuery(View view) {
        Log.i("test", "111111=" + et_factory_chuku_ckdh.getText().toString());
        if (ll_chaxun_ckd.getVisibility() == 0) {// 如果是单号查询的时候
            Log.i("test", "2222=" + et_factory_chuku_ckdh.getText().toString());
            if ("".equals(et_factory_chuku_ckdh.getText().toString())) {
                showToast("请输入出库单号", Toast.LENGTH_LONG);
                return;
            }
        }
        // The selection is reset before the order list is replaced, because the old index would
        // otherwise point into the new list.
        currentCkdhIndex = -1;
        factoryGuigeList.clear();
        factoryGuigeAdapter.notifyDataSetChanged();
        // changeColor is called after every change to the spec list, here with the emptied list.
        FactoryGuigeListAdapter.changeColor(factoryGuigeList);
        String datastart = et_chuku_dateStart.getText().toString().trim();
        // The end date is always sent empty. The order-number field is sent as deli in both modes.
        String dataend = "";
        // 查询出库单列表
        new QueryChukudanAsyncTask().execute(datastart, dataend);
    }

    @SuppressLint("SimpleDateFormat")
    private String getStringDate(long date) {
        // 转换格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 处理查询出库单返回的结果
     */
    public void factoryChuku(String result) {
        // Expects a JSON object whose "status" and "data" are strings, with "data" holding a JSON
        // array that gson turns into Factory_Delivery items. A missing key or text that is not
        // JSON throws JSONException, which is printed and reported with a toast, and the list
        // stays as the caller cleared it.
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {//成功
                // An empty string and "[]" both count as no data. That case empties both lists,
                // clears the order-number field and shows a toast.
                if (data != null && !"".equals(data) && !"[]".equals(data)) {//有数据返回
                    // addAll is used here because QueryChukudanAsyncTask.onPostExecute clears the
                    // list before calling this method.
                    factoryChukudanList.addAll(gson.fromJson(data,new TypeToken<List<Factory_Delivery>>(){}.getType()));
                    String datastart = et_chuku_dateStart.getText().toString().trim();
                    HankookLog.info(LogTag, "查询出库单，" + datastart + " ,出库单位："
                            + Constants.DEPARTURE_CODE + " 共 "
                            + factoryChukudanList.size() + " 条出库单！");
                } else {
                    String datastart = et_chuku_dateStart.getText().toString().trim();
                    HankookLog.info(LogTag, "查询出库单，" + datastart + " ,出库单位："
                            + Constants.DEPARTURE_CODE + " 共 0  " + "条出库单！");
                    factoryChukudanList.clear();
                    factoryGuigeList.clear();
                    factoryChukuAdapter.notifyDataSetChanged();
                    factoryGuigeAdapter.notifyDataSetChanged();
                    et_factory_chuku_ckdh.setText("");
                    showToast("无出库单信息", Toast.LENGTH_SHORT);
                }
            } else {
                // On any status other than "success", the data text is shown to the user as the
                // error message.
                showToast(data, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }

    }

    /**
     * 处理获取规格信息返回的结果
     */
    public void factoryGuige(String result, String ckdh) {
        // Parses a spec response shaped like the order response, appending Factory_Delivery_Detail
        // items to a list the caller has already cleared. ckdh is used only in log lines.
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {//成功
                if (data != null && !"".equals(data) && !"[]".equals(data)) {//有数据返回
                    factoryGuigeList.addAll(gson.fromJson(data,new TypeToken<List<Factory_Delivery_Detail>>(){}.getType()));
                    HankookLog.info(LogTag, "查询规格信息,出库单：" + ckdh + ",共 "
                            + factoryGuigeList.size() + " 条规格信息!");
                } else {
                    // An empty or "[]" data leaves the spec list empty and only informs the user;
                    // the order list is kept.
                    showToast("无此出库单的轮胎规格信息", Toast.LENGTH_SHORT);
                    HankookLog.info(LogTag, "查询规格信息,出库单：" + ckdh + ",共  0  "
                            + "条规格信息!");
                }
            } else {
                showToast(data, Toast.LENGTH_SHORT);
                HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdh + "," + data
                        + "---失败!");
            }
            // After any parsed response the order-number field is cleared, so the next entry
            // starts empty. When parsing fails it is left unchanged.
            et_factory_chuku_ckdh.setText("");
        } catch (JSONException e) {
            // A response that is not valid JSON is logged and reported as a network or server
            // failure.
            HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdh
                    + "---网络或服务器异常!");
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("test", "keycode==" + keyCode);
        // Key code 4 only resets the selection. The event is still passed to super below, so the
        // default handling of the key still runs.
        if (keyCode == 4) {
            currentCkdhIndex = -1;
        } else if (keyCode == 137) {// 日期前移一天
            et_chuku_dateStart.setText(Tools.BackDate(et_chuku_dateStart
                    .getText().toString().trim()));
        } else if (keyCode == 138) {// 日期后移一天
            et_chuku_dateStart.setText(Tools.AddDate(et_chuku_dateStart
                    .getText().toString().trim()));
        }
        // Every key reaches super, including the two date keys handled above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When returning from the detail screen, reloads the specs of the selected order so they
     * reflect any changes made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The range check is needed because the static index can outlive the list it was taken
        // from. With -1, or with an index past the end of the list, nothing is reloaded.
        if (currentCkdhIndex != -1 && factoryChukudanList != null
                && currentCkdhIndex < factoryChukudanList.size()
                && factoryChukudanList.get(currentCkdhIndex) != null) {
            String currentckdh = factoryChukudanList.get(currentCkdhIndex)
                    .getDELIVERY();
            factoryChukuAdapter.notifyDataSetChanged();// 点击高亮提示
            // 查询规格信息
            new QueryGuigeAsyncTask().execute(currentckdh);
        }
    }

    // 查询出库单
    class QueryChukudanAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * The dialog cannot be cancelled, so the user waits for the order query to finish.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(UnloginFactoryChukuActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = null;
            // The request code and URL default to the factory pair and switch to the logistics
            // pair when the department type matches DEPART_TYPE_WL.
            String type = "101";
            Log.i("test", "ckd_type===="
                    + map.get(ckd_type.getSelectedItem().toString()));
			// Turns the spinner label into its type code through map; "全部" gives an empty code,
			// which is sent as an empty ckd_type.
			String ckd_typecode=map.get(ckd_type.getSelectedItem().toString());
            try {
                String factoryChukuUrl = Constants.URL_FACTORY_CHUKUDAN;
                if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
                    factoryChukuUrl = Constants.URL_WL_CHUKUDAN;
                    type = "201";
                }
                Log.i(TAG, factoryChukuUrl);
                // Builds a form body of type, dcode, mac, date_start, date_end, depart_code,
                // depart_type, ckd_type and deli, each URL-encoded as UTF-8. URLEncoder.encode
                // throws on a null value, which the catch below turns into a null result.
                StringBuffer factoryChukuParam = new StringBuffer();
                factoryChukuParam
                        .append("type=" + URLEncoder.encode(type, "UTF-8"));// 查询出库单请求码
                factoryChukuParam.append("&dcode="
                        + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));// 组装机器码
                factoryChukuParam.append("&mac="
                        + URLEncoder.encode(Constants.MAC, "UTF-8"));// 组装MAC地址
                factoryChukuParam.append("&date_start="
                        + URLEncoder.encode(params[0], "UTF-8"));// 组装开始日期
                factoryChukuParam.append("&date_end="
                        + URLEncoder.encode(params[1], "UTF-8"));// 组装结束日期
                factoryChukuParam.append("&depart_code="
                        + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));// 组装出库单位
                factoryChukuParam.append("&depart_type="
                        + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));// 发送出库单位的单位类型：物流/工厂
                factoryChukuParam.append("&ckd_type="
						+ URLEncoder.encode(ckd_typecode, "UTF-8"));// 拼接出库单类型
                factoryChukuParam
                        .append("&deli="
                                + URLEncoder
                                        .encode(et_factory_chuku_ckdh.getText().toString(),
                                                "UTF-8"));
                System.out.println(factoryChukuParam);
                resultData = NetHelper.httpStringPost(factoryChukuUrl,
                        factoryChukuParam.toString());// 获取数据
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The list is cleared before parsing so factoryChuku's addAll
            // replaces the old orders, and the final notify covers every branch.
            super.onPostExecute(result);
            pd.dismiss();
            // 处理服务器返回数据，显示出库单的结果
            factoryChukudanList.clear();// 清空原来的数据信息
            if (result != null && !"".equals(result)) {
                factoryChuku(result);
            } else {
                String datastart = et_chuku_dateStart.getText().toString()
                        .trim();
                HankookLog.info(LogTag, "查询出库单，" + datastart + " ,出库单位："
                        + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
            factoryChukuAdapter.notifyDataSetChanged();
        }

    }

    // 查询规格信息
    class QueryGuigeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(UnloginFactoryChukuActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            // Unlike the order query, this dialog can be cancelled by the user.
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = null;
            // The spec request code is 102 for factories and 202 for logistics, paired with the
            // matching URL below.
            String type = "102";
            try {
                String factoryGuigeUrl = Constants.URL_FACTORY_GUIGE;
                if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
                    factoryGuigeUrl = Constants.URL_WL_GUIGE;
                    type = "202";
                }
                Log.i(TAG, factoryGuigeUrl);
                StringBuffer factoryGuigeParam = new StringBuffer();
                // The order number is the first and only value taken from params. The rest come
                // from Constants.
                factoryGuigeParam.append("ckdcode="
                        + URLEncoder.encode(params[0], "UTF-8"));
                factoryGuigeParam
                        .append("&type=" + URLEncoder.encode(type, "UTF-8"));
                factoryGuigeParam.append("&dcode="
                        + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
                factoryGuigeParam.append("&mac="
                        + URLEncoder.encode(Constants.MAC, "UTF-8"));
                factoryGuigeParam.append("&depart_type="
                        + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
                factoryGuigeParam.append("&depart_code="
                        + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
                System.out.println(factoryGuigeParam);
                resultData = NetHelper.httpStringPost(factoryGuigeUrl,
                        factoryGuigeParam.toString());// 获取数据
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return resultData;
        }

        private StringBuffer parsePrams(String type, String... params)
                throws UnsupportedEncodingException, ClassNotFoundException,
                IllegalAccessException, NoSuchFieldException {
            Map<String, String> m = ReadPropertieUtil
                    .readPropertieFileAllMap(getClass(), "params.properties");
            String[] ss = m.get(type).split(",");
            StringBuffer factoryGuigeParam = new StringBuffer();
            for (int i = 0, k = 0; i < ss.length; i++) {
                String[] sss = ss[i].split(":");
                String key = sss[0];
                String v = sss[1];
                if (i != 0) {
                    factoryGuigeParam.append("&");
                }
                if (v.indexOf("$") > 0) {
                    factoryGuigeParam.append(key + "="
                            + URLEncoder.encode(params[k++], "UTF-8"));
                } else {
                    if (v.startsWith("{")) {
                        // {NAME} 形式的值取 Constants 中同名静态字段
                        String vv = v.replaceAll("\\{", "").replaceAll("\\}",
                                "");
                        Class<?> cs = Class
                                .forName("com.telnovan.pda.common.Constants");
                        String vvv = (String) cs.getDeclaredField(vv).get(null);
                        factoryGuigeParam.append(key + "="
                                + URLEncoder.encode(vvv, "UTF-8"));
                    } else {
                        factoryGuigeParam.append(key + "="
                                + URLEncoder.encode(v, "UTF-8"));
                    }
                }
            }
            return factoryGuigeParam;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the spec list first so factoryGuige's addAll replaces the previous order's
            // lines.
            super.onPostExecute(result);
            pd.dismiss();
            Log.i("test", "查规格详情：" + result);
            // 处理服务器返回数据，显示规格信息的结果
            factoryGuigeList.clear();// 清空原来的数据
            if (currentCkdhIndex < 0 || currentCkdhIndex >= factoryChukudanList.size()) {
                factoryGuigeAdapter.notifyDataSetChanged();
                return;
            }
            // The order number written to the logs is read from the selected order row at
            // currentCkdhIndex, not from the task's parameter.
            String ckdh = factoryChukudanList.get(currentCkdhIndex).getDELIVERY();
            if (result != null && !"".equals(result)) {
                factoryGuige(result, ckdh);
            } else {
                HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdh
                        + "---网络或服务器异常!");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
            factoryGuigeAdapter.notifyDataSetChanged();
            // Called after notify so it works on the refilled list.
            FactoryGuigeListAdapter.changeColor(factoryGuigeList);
        }

    }

    /**
     * 触摸拉手震动监听
     */
    public void startVibrato() {
        // 设置震动
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，-1为不重复
    }

    /**
     * Only delegates; the reload after the detail screen closes happens in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 触摸拉手监听
    @Override
    public void SlidingFinish() {
        // 触摸拉手关闭当前页
        super.finish();
        // Resets the static selection so the next instance of this screen starts with no order
        // selected.
        currentCkdhIndex = -1;
        finish();
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Closes the database that initView queried for the order types.
        super.onDestroy();
        if (db != null) {
            db.closeDatabase();
        }
    }

}
