/*
 * Offline outbound screen that reads outbound documents from the local HankooktiredbManager
 * database and shows them in two linked lists. A date (or a typed code) fills ckdhList through
 * facCKCKDList or facCKD. Clicking one of its rows loads that row's items into ltggList through
 * facCKLTGGList. Clicking an item opens the detail activity for a result, and a RESULT_OK reply
 * reloads the items of the same row, with currentckdhIdx as the link between the two lists. Every
 * query runs only when the launching intent's action equals ACTION_ACTIVITY_FactoryLXCK, so any
 * other action leaves both lists empty.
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
import android.widget.Button;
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
import com.telnovan.bean.FactoryCKXZBean;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 储运侧出库页面：离线出库
 */
public class FactoryLXCKActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 进入到轮胎规格页面--详情请求的CODE
     */
    private int TZGCCKXQ_REQCODE = 23;
    /**
     * 记录此次操作的类型
     */
    private String LogTag = "离线出库";
    private String TAG = "FactoryLXCKActivity";

    //intent相关数据
    private String intentAction = "";

    //控件
    private Spinner facckcx_spinner_cktype;//查询出库的类型下拉框
    private ListView fac_ck_lietview_ckdh;//出库单号的listView
    private ListView fac_ck_listview_ltgg;// 查看出库物料规格的ListView
    private TextView tv_facckcx_input_riqi;
    private LinearLayout rl_ckcx_input_ckdh;//"发出单号"输入布局
    private LinearLayout rl_ckcx_input_riqi;//"日期"选择布局
    private EditText et_facckcx_input_ckdh;//"输入发出单号"edittext

    //spinner 相关数据
    private ArrayAdapter<String> spinnerAdapter;//下拉框适配器
    /**
     * Maps each type label from queryCkd_type to its value; initData also adds "全部" with an empty
     * value, after the spinner list has already been built.
     */
    private Map<String, String> spinnerDataMap;//下拉框全部数据
    //出库单号列表相关数据
    private List<FactoryCKBean> ckdhList = new ArrayList<>();
    private FactoryCKSJAdapter factoryCkdhAdapter;//适配器
    /**
     * Position in ckdhList of the last clicked row, or -1 when none. It is read to build the
     * detail bean and to reload items after the detail screen returns, and it is not reset when
     * ckdhList is reloaded.
     */
    private int currentckdhIdx = -1;//点击条目所在的位置
    private FactoryCKluntaiGGAdapter factoryCKluntaiGGAdapter;//出库物料适配器
    private List<FactoryCKBean> ltggList = new ArrayList<>();
    //数据库管理类
    private HankooktiredbManager db;

    /**
     * Only recorded on selection, so a new spinner choice takes effect at the next date-driven
     * query, not immediately; index 0 is always "全部".
     */
    private int spinnerSeletedItem = 0;//记录spinner选中的位置

    /**
     * The action must be read before initView and initData, because both compare it with
     * ACTION_ACTIVITY_FactoryLXCK, and db must exist before initData queries it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ckcx);
        Intent intent = getIntent();
        intentAction = intent.getAction();
        db = new HankooktiredbManager(this);
        initView();
        initData();
    }

    /**
     * Looks up the views and wires the click listeners; bottom_tv_tittle is inherited from
     * BaseActivity, and setBottom runs after the back button is bound. The date label starts at
     * Tools.getCurrentDate(), which initData later uses for the first query.
     */
    private void initView() {
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCK)) {//离线出库
            bottom_tv_tittle.setText(R.string.activitylabel_factorylxck);
            LogTag = "离线出库";
        }
        ImageView iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
        setBottom();

        tv_facckcx_input_riqi = (TextView) findViewById(R.id.tv_facckcx_input_riqi);
        tv_facckcx_input_riqi.setText(Tools.getCurrentDate());
        tv_facckcx_input_riqi.setOnClickListener(this);

        facckcx_spinner_cktype = (Spinner) findViewById(R.id.facckcx_spinner_cktype);

        fac_ck_listview_ltgg = (ListView) findViewById(R.id.fac_ck_listview_ltgg);
        fac_ck_lietview_ckdh = (ListView) findViewById(R.id.fac_ck_lietview_ckdh);

        rl_ckcx_input_ckdh = (LinearLayout) findViewById(R.id.rl_ckcx_input_ckdh);
        rl_ckcx_input_riqi = (LinearLayout) findViewById(R.id.rl_ckcx_input_riqi);
        Button btn_switch_dh = (Button) findViewById(R.id.ib_facckcx_switch_dh);
        btn_switch_dh.setOnClickListener(this);
        Button btn_switch_rq = (Button) findViewById(R.id.ib_facckcx_switch_rq);
        btn_switch_rq.setOnClickListener(this);
        Button btn_facckcx_input_ckdh = (Button) findViewById(R.id.btn_facckcx_input_ckdh);
        btn_facckcx_input_ckdh.setOnClickListener(this);
        Button btn_riqi_left = (Button) findViewById(R.id.facck_btn_riqileft);
        btn_riqi_left.setOnClickListener(this);
        Button btn_riqi_right = (Button) findViewById(R.id.facck_btn_riqiright);
        btn_riqi_right.setOnClickListener(this);
        et_facckcx_input_ckdh = (EditText) findViewById(R.id.et_facckcx_input_ckdh);
    }

    /**
     * Builds the spinner and both adapters, then runs the first query with the date shown on
     * screen. The adapters hold references to ckdhList and ltggList, so later methods refill those
     * same lists in place and call notifyDataSetChanged instead of replacing them.
     */
    private void initData() {
        spinnerDataMap = db.queryCkd_type();
        List<String> spinnerList = new ArrayList<String>();
        spinnerList.add("全部");
        for (Map.Entry<String, String> item : spinnerDataMap.entrySet()) {
            spinnerList.add(item.getKey());
        }
        // Added after the loop so "全部" appears only once in the spinner, at index 0, followed by
        // the stored keys in the map's iteration order.
        spinnerDataMap.put("全部", "");//给 “全部”添加类型数据
        spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        facckcx_spinner_cktype.setAdapter(spinnerAdapter);
        //记录选中的类型位置
        facckcx_spinner_cktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int item,
                                       long arg3) {
                spinnerSeletedItem = item;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        //初始化适配器
        factoryCkdhAdapter = new FactoryCKSJAdapter(this, ckdhList);
        fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);
        // Clicking a row marks it checked, remembers its index and loads its items by getCkdcode.
        fac_ck_lietview_ckdh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int item,
                                    long id) {
                currentckdhIdx = item;
                fac_ck_lietview_ckdh.setItemChecked(item, true);
                FactoryCKBean ckbean = ckdhList.get(item);
                if (ckbean != null) {
                    facCKLTGGList(ckbean.getCkdcode());
                }

            }
        });
        factoryCKluntaiGGAdapter = new FactoryCKluntaiGGAdapter(this, ltggList);
        fac_ck_listview_ltgg.setAdapter(factoryCKluntaiGGAdapter);
        fac_ck_listview_ltgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Builds the bean for the detail screen from the clicked item plus getDateTime of
                // the selected ckdhList row, so a row must already be selected. ltggList is only
                // filled from such a click or from a refresh that checks currentckdhIdx first.
                FactoryCKBean ckbean = new FactoryCKBean(ltggList.get(position).getCkdcode(),
                        ckdhList.get(currentckdhIdx).getDateTime(), ltggList.get(position).getKunnrName(), ltggList.get(position).getGgms(),
                        ltggList.get(position).getXqsl(), ltggList.get(position).getSjsl(), ltggList.get(position).getKunnr(),
                        ltggList.get(position).getGgcode(), ltggList.get(position).getCkdType(), ltggList.get(position).getThsl());
                if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCK)) {//离线出库
                    Intent intent = new Intent();
                    intent.setAction(ACTION_ACTIVITY_FactoryLXCKXQ);//进入到离线出库详情
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("ckd", ckbean);
                    startActivityForResult(intent, TZGCCKXQ_REQCODE);
                }
            }
        });
        // The initial load uses the date label and spinner index 0, since no selection has
        // happened yet.
        facCKCKDList(tv_facckcx_input_riqi.getText().toString().trim());
    }

    /**
     * Only a RESULT_OK reply for request code 23 triggers a refresh; any other result leaves the
     * item list as it was. The reload uses the remembered row, so the items reflect what the
     * detail screen changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == TZGCCKXQ_REQCODE) {
                if (currentckdhIdx > -1) {//刷新轮胎规格列表需要找到用户选择的这一单号id
                    facCKLTGGList(ckdhList.get(currentckdhIdx).getCkdcode());
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back:
                finish();
                break;
            case R.id.tv_facckcx_input_riqi:
                facckXZRIQI(tv_facckcx_input_riqi.getText().toString().trim());
                break;
            // As the code stands, this button hides the code input row and shows the date row, and
            // ib_facckcx_switch_rq does the opposite; both close the keyboard first.
            case R.id.ib_facckcx_switch_dh://切换到单号查询控件
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                rl_ckcx_input_ckdh.setVisibility(LinearLayout.GONE);
                rl_ckcx_input_riqi.setVisibility(LinearLayout.VISIBLE);
                break;
            case R.id.ib_facckcx_switch_rq://切换到日期查询控件
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                rl_ckcx_input_ckdh.setVisibility(LinearLayout.VISIBLE);
                rl_ckcx_input_riqi.setVisibility(LinearLayout.GONE);
                break;
            // The item list is cleared before the input is checked, so even an empty input drops
            // the items shown. With empty input ckdhList keeps its previous rows and only a toast
            // appears.
            case R.id.btn_facckcx_input_ckdh://输入单号查询
                KeyBoardUtil.closeKeybord(et_facckcx_input_ckdh);
                ltggList.clear();
                factoryCKluntaiGGAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(et_facckcx_input_ckdh.getText().toString().trim())) {
                    facCKD(et_facckcx_input_ckdh.getText().toString().trim());
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入正确的单号！！", Toast.LENGTH_SHORT).show();
                }
                break;
            // The string returned by Tools becomes both the label text and the query key, so the
            // next press starts from it.
            case R.id.facck_btn_riqileft://回退一天
                String tempriqiback = Tools.BackDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(tempriqiback);
                facCKCKDList(tempriqiback);
                break;
            case R.id.facck_btn_riqiright://前进一天
                String tempriqi = Tools.AddDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(tempriqi);
                facCKCKDList(tempriqi);
                break;

        }
    }


    /****************************************获取出库单号数据************************************************/

    /**
     * 按照查询类型，查询明细
     *
     * @param date
     */
    private void facCKCKDList(String date) {
        // Fills ckdhList for one date. Index 0 of the spinner queries all types with queryCkd_all;
        // any other index passes the selected label text to queryCkd_type. Each FactoryCKXZBean
        // becomes a FactoryCKBean through the seven-argument constructor. ltggList is cleared as
        // well, because its items belonged to a row that may no longer be listed.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCK)) {//离线出库
            List<FactoryCKXZBean> ckList = new ArrayList<FactoryCKXZBean>();
            ckList.clear();
            List<FactoryCKXZBean> list = new ArrayList<FactoryCKXZBean>();
            if (spinnerSeletedItem == 0) {//全部
                list = db.queryCkd_all(date);
            } else {
                // The label string from the adapter is passed, not the value stored for it in
                // spinnerDataMap.
                list = db.queryCkd_type(date, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)));
            }
            ckdhList.clear();
            for (int i = 0; i < list.size(); i++) {
                FactoryCKXZBean bean = list.get(i);
                FactoryCKBean bean1 = new FactoryCKBean(bean.getKunnr(), bean.getDeparture_code(), bean.getCustname(), bean.getActual_quantity(), bean.getRequeset_quantity(), bean.getDelivery_date(), bean.getDelivery());
                ckdhList.add(bean1);
            }
            ltggList.clear();
            factoryCkdhAdapter.notifyDataSetChanged();
            factoryCKluntaiGGAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 输入单号查询单条数据
     *
     * @param departurecode
     */
    private void facCKD(String departurecode) {
        // Uses the same conversion as facCKCKDList but filters by the entered code through
        // queryCkd. The spinner and date are ignored, and a code with no match leaves ckdhList
        // empty.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCK)) {//离线出库
            List<FactoryCKXZBean> ckList = new ArrayList<FactoryCKXZBean>();
            ckList.clear();
            List<FactoryCKXZBean> list = db.queryCkd(departurecode);
            ckdhList.clear();
            for (int i = 0; i < list.size(); i++) {
                FactoryCKXZBean bean = list.get(i);
                FactoryCKBean bean1 = new FactoryCKBean(bean.getKunnr(), bean.getDeparture_code(), bean.getCustname(), bean.getActual_quantity(), bean.getRequeset_quantity(), bean.getDelivery_date(), bean.getDelivery());
                ckdhList.add(bean1);
            }
            ltggList.clear();
            factoryCkdhAdapter.notifyDataSetChanged();
            factoryCKluntaiGGAdapter.notifyDataSetChanged();
        }
    }


    /****************************************获取出库物料数据************************************************/

    /**
     * 按照出库单号，查询物料明细
     *
     * @param ckdcode
     */
    private void facCKLTGGList(String ckdcode) {
        // Replaces ltggList with the rows queryCkd_Guige returns for one code, converted with the
        // eleven-argument FactoryCKBean constructor; ckdhList and its selection are not touched.
        if (TextUtils.equals(intentAction, ACTION_ACTIVITY_FactoryLXCK)) {//离线出库
            List<FactoryCKXZBean> ckList = new ArrayList<FactoryCKXZBean>();
            ckList.clear();
            List<FactoryCKXZBean> list = db.queryCkd_Guige(ckdcode);
            ltggList.clear();
            for (int i = 0; i < list.size(); i++) {
                FactoryCKXZBean bean = list.get(i);
                FactoryCKBean bean1 = new FactoryCKBean(bean.getActual_quantity(), bean.getRequeset_quantity(), bean.getOrder_type(), bean.getStatus(),
                        bean.getDescr(), bean.getMatrn(), bean.getDelivery(), bean.getDeparture_code(), bean.getCustname(), bean.getKunnr(), bean.getThqty());
                ltggList.add(bean1);
            }
            factoryCKluntaiGGAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a DatePicker preset to the shown date and, on confirm, writes the picked date back and
     * reloads ckdhList. DatePicker months are zero-based, so the parsed month is lowered by one
     * here and the picked month raised by one on confirm; for example, a picker month of 0 is
     * written as "01".
     */
    public void facckXZRIQI(String srcriqi) {//当前显示的日期 格式 yyyy-MM-dd
        final DatePicker picker = new DatePicker(this);
        picker.setCalendarViewShown(false);
        int year = Tools.getYear(srcriqi, "yyyy-MM-dd");
        int month = Tools.getMonth(srcriqi, "yyyy-MM-dd");
        int day = Tools.getDayofMonth(srcriqi, "yyyy-MM-dd");
        picker.updateDate(year, month - 1, day);
        new AlertDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //参数格式一致即可
                String date = String.format(Locale.getDefault(),
                        "%02d-%02d-%02d",
                        picker.getYear(),
                        picker.getMonth() + 1,
                        picker.getDayOfMonth());
                // The formatted text replaces the label before the query, so the arrow buttons and
                // later taps on the label continue from the picked date.
                tv_facckcx_input_riqi.setText(date);
                dialog.dismiss();
                facCKCKDList(date);
            }
        }).setView(picker).create().show();
    }

    /**
     * 捕获返回键   清空当前选中的发出单数据
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key clears the selection; the event is still passed to the superclass, so
        // its default handling still happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentckdhIdx = -1;
        }
        return super.onKeyDown(keyCode, event);
    }

}
