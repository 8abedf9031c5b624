/*
 * Collects barcodes from a scan input field, stores each new all-digit code of length
 * BARCODE_LENGTH as a row through the DAO, and appends it to a text file named for the current
 * day. The TextWatcher's onTextChanged compares the cleaned field text with the previous value and
 * sets tmflag. afterTextChanged then acts only when tmflag is 3: it checks the code against the
 * table, inserts it, updates the count labels and refills the RecyclerView list. The table is
 * wiped on create, on back and on destroy, so the stored codes and counts last for one screen
 * session only.
 */
package com.telnovan.ui;

import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.adapter.FactoryLXTJAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryLITJBean;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.dao.FactoryLITJBeanDao;
import com.telnovan.pda.R;
import com.telnovan.utils.KeyBoardUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FactoryLXTJActivity extends BaseActivity implements View.OnClickListener  {

    private Button lxtj_clear;
    private Button fac_th_btn_switch_test;
    private TextView code;
    private TextView sum;
    private TextView result;
    private TextView fac_th_tv_tm;
    private EditText fac_th_et_smtm;
    private Vibrator mVibrator;
    /**
     * Number of codes stored in this session, shown in sum; reset to 0 whenever the table is
     * wiped.
     */
    private int accumulated;
    private FactoryLXTJAdapter factoryLXTJAdapter;
    private RecyclerView lx_recy;
    /**
     * Backing list for the adapter. It is always cleared and refilled in place, then followed by
     * notifyDataSetChanged.
     */
    private List<String> Listadpter;
    private List<FactoryLITJBean> as;
    private FactoryLITJBeanDao userDao;
    private String sss;
    private TextWatcher textWatcher;
    private String LogTag = "离线统计";
    private String TAG = "FactoryLXTJActivity";
    /** intent.action */
    private String intentAction = "";
    /**
     * Cleaned field content from the previous onTextChanged call, used to tell a new entry from a
     * clearing edit.
     */
    private String barcode = "";
    /**
     * Edit classification: 0 both empty, 1 both non-empty, 2 field just cleared, 3 new code, 4
     * repeat of the last accepted code. Only 3 leads to storage.
     */
    private int tmflag = 0;
    /**
     * Holds exactly one element, the last accepted code, so an immediate rescan of the same code
     * is caught before any database lookup.
     */
    private List<String> judgebarList = new ArrayList<>();
    /**
     * Id passed to the next insert after a non-empty table; it is incremented before use.
     */
    private int sm = 1;
    /**
     * Cleared by the duplicate scan of the table and set back to true after every accepted-length
     * code.
     */
    private boolean yse =true;
    private Button lxtj_refre;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_lxtjactivity);
        intentAction = getIntent().getAction();
        // The DAO must be fetched before initView, which wipes the table through it.
        userDao = BaseApplication.getDaoSession().getFactoryLITJBeanDao();
        initView();
        initData();

        if (Listadpter==null){
            Listadpter = new ArrayList<>();
        }
        // Built after initView so lx_recy has already been looked up.
        if (factoryLXTJAdapter==null){
            factoryLXTJAdapter= new FactoryLXTJAdapter(R.layout.factory_lxtj_item, Listadpter);
            lx_recy.setLayoutManager(new LinearLayoutManager(this));
            lx_recy.setNestedScrollingEnabled(true);
            lx_recy.setAdapter(factoryLXTJAdapter);
            factoryLXTJAdapter.notifyDataSetChanged();
        }
        factoryLXTJAdapter.notifyDataSetChanged();
    }



    private void initView() {
        if (userDao!=null) {
            // Starts each session from an empty table with counters back at their initial values.
            userDao.deleteAll();
            accumulated=0;
            sm=1;
        }
        ImageView iv_back = findViewById(R.id.bottom_iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
        setBottom();
        lxtj_clear = findViewById(R.id.lxtj_clear);
        fac_th_tv_tm = findViewById(R.id.fac_th_tv_tm);

        fac_th_et_smtm =findViewById( R.id.fac_th_et_smtm);
        fac_th_btn_switch_test = findViewById(R.id.fac_th_btn_switch_test);

        fac_th_btn_switch_test.setOnClickListener(this);

        // The test button is only made visible here; when ISSDSR() is false it keeps its layout
        // visibility.
        if (UserConfig.ISSDSR()){
            fac_th_btn_switch_test.setVisibility(View.VISIBLE);
        }

        code =findViewById( R.id.code);
        sum = findViewById(R.id.sum);
        result =findViewById( R.id.result);
        lx_recy=findViewById(R.id.lx_recy);
        lxtj_refre = findViewById(R.id.lxtj_refre);
        lxtj_clear.setOnClickListener(this);
        lxtj_refre.setOnClickListener(this);

    }


    private void initData() {
        // Seeds the single slot so the first judgebarList.get(0) in onTextChanged has a value to
        // compare against.
        judgebarList.add("_");
        /**
         * 扫码的输入框监听接受扫码枪返回数据
         */
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                KeyBoardUtil.closeKeybord(fac_th_et_smtm);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                //去掉扫码枪末尾多出来的\n字符
                s1 = s1.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
                if (barcode.length() > 0 && s1.length() > 0) {
                    //两次都有输入
                    tmflag = 1;
                } else if (barcode.length() > 0 && s1.length() == 0) {
                    // 上次有输入, 这次无输入：条码为空
                    tmflag = 2;
                    barcode = "";
                } else if (barcode.length() == 0 && s1.length() > 0) {
                    // 上次无输入, 这次有输入
                    if (s1.equals(judgebarList.get(0))) {
                        //与上条条码重复
                        tmflag = 4;
                        barcode = "";
                        // Pattern entries alternate delay and vibrate times: wait 500 ms, buzz 200
                        // ms, three times. An index of -1 means the pattern plays once.
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        Toast.makeText(FactoryLXTJActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + s1 + "---和上条条码重复，不做处理!");
                        // Clearing fires the watcher again with empty text while barcode is
                        // already empty, so that pass takes the tmflag 0 branch and refocuses the
                        // field.
                        fac_th_et_smtm.getText().clear();
                    } else {
                        //是新条码
                        tmflag = 3;
                        // Acceptance happens on the edit that first makes the field non-empty, so
                        // the whole code must arrive in that one edit.
                        barcode = s1;//把条码放入字符串
                        judgebarList.clear();
                        judgebarList.add(s1);
                    }
                } else {
                    //两次都无输入、清除条码
                    tmflag = 0;
                    barcode = "";
                    fac_th_et_smtm.setFocusable(true);
                    fac_th_et_smtm.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged for the same edit, so tmflag already describes this
                // change.
                sss = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();


                if (tmflag == 3) {
                    // For example, a code containing a letter, or one of the wrong length, goes to
                    // the wrong-barcode toast and is never stored.
                    if (sss.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(sss)) {
                        fac_th_tv_tm.setText(sss);
                        code.setText(sss);
                        Listadpter.clear();
                        as = userDao.loadAll();

                        for (int i=0;i<as.size();i++)
                        {
                          Listadpter.add(as.get(i).getBarcode());
                        }



                        if (TextUtils.isEmpty(code.getText().toString())) {
                            Toast.makeText(FactoryLXTJActivity.this, "展示条码为空,请扫描条码", Toast.LENGTH_SHORT).show();
                        } else {
                            // The first row is always inserted with id 0 and count 1, while sm
                            // stays at 1.
                            if (as.size() == 0) {
                                //数据库为空
                                accumulated = 1;
                                FactoryLITJBean user = new FactoryLITJBean(0L, accumulated, "" + code.getText().toString());
                                userDao.insert(user);
                                Listadpter.add(sss);
                                String str = String.valueOf(accumulated);
                                sum.setText("统计个数:" + str);
                                result.setText("展示结果:存储成功");
                                filePath=null;
                                saveAsFileWriter(sss);
                            } else {
                                //数据库不为空，查询数据库是否重复
                                for (int i = 0; i < as.size(); i++) {
                                    if (as.get(i).getBarcode().equals(code.getText().toString())) {
                                        Toast.makeText(FactoryLXTJActivity.this, "条码已储存,存储失败", Toast.LENGTH_SHORT).show();
                                        result.setText("展示结果:存储失败");
                                        yse = false;
                                    }
                                }
                                if (yse) {
                                    //不存在数据库，存入数据

                                    accumulated += 1;
                                    sm += 1;

                                    FactoryLITJBean factoryLITJBean1 = new FactoryLITJBean(sm, accumulated, "" + code.getText().toString());

                                    userDao.insert(factoryLITJBean1);
                                    Listadpter.add(sss);
                                    String str = String.valueOf(accumulated);
                                    sum.setText("统计个数:" + str);
                                    result.setText("展示结果:存储成功");
                                    filePath=null;
                                    saveAsFileWriter(sss);

                                }
                            }
                        }
                        // Reset so that one rejected code does not block later scans.
                        yse = true;

                        factoryLXTJAdapter.notifyDataSetChanged();
                    } else {
                        //输入错误
                        Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "条码扫描：" + sss + "---条码错误!");

                    }
                    // Clearing fires onTextChanged with a non-empty barcode and empty text (tmflag
                    // 2), which resets barcode so the next scan is classified from scratch.
                    fac_th_et_smtm.getText().clear();
                    fac_th_et_smtm.setFocusable(true);
                    fac_th_et_smtm.requestFocus();
                }
            }

        };
        fac_th_et_smtm.addTextChangedListener(textWatcher);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Returns the table, list, labels and counters to the same state initView leaves.
            case R.id.lxtj_clear:
                if (userDao!=null) {
                    userDao.deleteAll();
                }
                Listadpter.clear();
                factoryLXTJAdapter.notifyDataSetChanged();
                fac_th_tv_tm.setText("");
                code.setText("");
                fac_th_tv_tm.setHint("请扫描条码");
                code.setHint("展示扫描条码");
                accumulated=0;
                String str = String.valueOf(0);
                sum.setText("统计个数:" + str);
                sm = 1;
                result.setText("展示结果(成功/失败)");
                break;
            // Reloads the list from the table.
            case R.id.lxtj_refre:
                Listadpter.clear();
                List<FactoryLITJBean> fac = userDao.loadAll();
                for (int i = 0; i < fac.size(); i++) {
                    Listadpter.add(fac.get(i).getBarcode());
                }
                factoryLXTJAdapter.notifyDataSetChanged();
                Toast.makeText(this, "已刷新条码展示列表", Toast.LENGTH_SHORT).show();
                break;
            // Wipes the table before leaving, like onDestroy, so nothing carries into the next
            // visit.
            case R.id.bottom_iv_back: {
                    if (userDao!=null) {
                        userDao.deleteAll();
                        accumulated=0;
                        sm=1;
                    }
                    finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Fetched on every resume. It is used only by the repeat-scan warning.
            mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only these two keys reach normal dispatch. Every other key event is consumed by
        // returning true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 其余按键均被屏蔽
            return super.dispatchKeyEvent(event);
        }

        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also wipes the table here, in case the activity ends without the back button.
        if (userDao!=null) {
            userDao.deleteAll();
            accumulated=0;
            sm=1;
        }
    }


    /**
     * Static and shared by all instances; it is reassigned on every save, so clearing it
     * beforehand has no effect on the path used.
     */
    private static String filePath;
    private static void saveAsFileWriter(String content) {


        // All saves on the same day go to the same file, because the name carries only the year,
        // month and day.
        filePath="/sdcard/hankooktext/"+createNewFileName()+".text";
        FileWriter fwriter = null;
        try {
            // true表示不覆盖原来的内容，而是加到文件的后面。若要覆盖原来的内容，直接省略这个参数就好
            fwriter = new FileWriter(filePath, true);
            fwriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fwriter!=null){
                    // Write failures are only printed. The scan has already been counted and
                    // reported as stored before this runs.
                    fwriter.flush();
                    fwriter.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private static String filename;
    public static String createNewFileName() {
        Time t = new Time();
        t.setToNow();
        // Time.month is zero-based, hence the +1; year and monthDay are used as they are.
        filename="file"+"_"+t.year+"-"+(t.month+1)+"-"+t.monthDay;
        Log.e("XYZ",filename);
        return filename;
    }

}
