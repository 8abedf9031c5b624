/*
 * Base screen for the app's activities. It holds the intent action strings and request codes that
 * subclasses use to open other screens. It fills the shared bottom bar with the department name
 * and device code from UserConfig. It also manages one reusable progress dialog that the user
 * cannot dismiss. Subclasses call setBottom after setting their layout, and must pair each
 * showProgressDialog with clearProgressDialog.
 */
package com.telnovan.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnovan.common.UserConfig;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankookDB;
import com.telnovan.view.HankookProgressDialog;
import com.rscja.deviceapi.RFIDWithUHF;

public class BaseActivity extends AppCompatActivity {
    /**
     * Only read by subclasses; nothing here retries, and the application-wide HTTP client is set
     * to zero automatic retries.
     */
    protected int RetryCount = 2;//http请求重来次数
    protected int BARCODE_LENGTH = 10;//条码长度
    /**
     * Actions for implicit intents that open each screen; each must match an action declared for
     * its target activity, or startActivity finds no handler.
     */
    protected static String ACTION_ACTIVITY_MainTest = "hankook.pda.maintest";//测试
    protected static String ACTION_ACTIVITY_loginMain = "hankook.pda.loginMain";//主页
    protected static String ACTION_ACTIVITY_FactoryCK = "hankook.pda.gc.FactoryCK";//工厂出库
    protected static String ACTION_ACTIVITY_FactoryCKXQ = "hankook.pda.gc.FactoryCKXQ";//工厂出库详情
    protected static String ACTION_ACTIVITY_FactoryTH = "hankook.pda.gc.FactoryTH";//工厂退货
    protected static String ACTION_ACTIVITY_FactoryCarsTH = "hankook.pda.gc.FactoryCarsTH";//赛车胎退货
    protected static String ACTION_ACTIVITY_FactoryRFIDCK = "hankook.pda.gc.FactoryRFIDCK";//RFID出库
    protected static String ACTION_ACTIVITY_FactoryLXCK = "hankook.pda.gc.FactoryLXCK";//联系出库
    protected static String ACTION_ACTIVITY_FactoryLXCKXQ = "hankook.pda.gc.FactoryLXCKXQ";//联系出库详情
    protected static String ACTION_ACTIVITY_LogisticsCK = "hankook.pda.wl.LogisticsCKActivity";//物流出库
    protected static String ACTION_ACTIVITY_LogisticsCKXQ = "hankook.pda.wl.LogisticsCKXQ";//物流出库详情
    protected static String ACTION_ACTIVITY_LogisticsTH = "hankook.pda.gc.LogisticsTH";//物流退货
    protected static String ACTION_ACTIVITY_LogisticsCKCX = "hankook.pda.wl.LogisticsCKCXActivity";//物流出库查询
    protected static String ACTION_ACTIVITY_LogisticsRKCX = "hankook.pda.wl.LogisticsRKCXActivity";//物流入库查询
    protected static String ACTION_ACTIVITY_Setting = "hankook.pda.setting";//设置
    protected static String ACTION_ACTIVITY_FactoryCKCX = "hankook.pda.gc.FactoryCKCX";//出库查询
    protected static String ACTION_ACTIVITY_FactoryKCPD = "hankook.pda.gc.FactoryKCPD";//库存盘点
    protected static String ACTION_ACTIVITY_FactoryRFIDCHK = "hankook.pda.gc.FactoryRFIDCHK";//RFID盘点
    protected static String ACTION_ACTIVITY_FactoryCKDXZ = "hankook.pda.gc.FactoryCKDXZ";//出库单下载
    protected static String ACTION_ACTIVITY_FactoryLXCKT = "hankook.pda.gc.FactoryLXCKT";//联系出库(退货)
    protected static String ACTION_ACTIVITY_LogisticsRK = "hankook.pda.wl.LogisticsRKActivity";//物流入库
    protected static String ACTION_ACTIVITY_LogisticsJinKouRK = "hankook.pda.wl.LogisticsJinKouRKActivity";//物流进口入库
    protected static String ACTION_ACTIVITY_FactoryLXTJ = "hankooktire.pda.FactoryLXTJActivity";
    public RFIDWithUHF reader;
    protected Intent intent;
    protected Bundle bundle;
    private ProgressDialog pd;
    private Context context;

    //工厂端---出库 - 请求码
    public static int REQUESTCODE_FACCKXQ = 1092;
    /**
     * These request codes differ from one another, so a returned result can be matched to the
     * screen that produced it.
     */
    public int REQUESTCODE_LGSJKRKXQ = 1093;
    public int REQUESTCODE_LGSRKXQ = 1094;

    //工厂底部信息
    protected TextView bottom_tv_depart;
    protected TextView bottom_tv_devcd;
    protected TextView bottom_tv_tittle;

    /**
     * The database singleton is obtained with this activity before the superclass setup runs, and
     * the context is kept for later use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        HankookDB.getInstance(this);
        super.onCreate(savedInstanceState, persistentState);
        this.context = this;
    }

    /**
     * 设置底部部门名称 设备代码
     */
    protected void setBottom() {
        // Looks views up in the current content view, so this must run after setContentView; a
        // layout without these ids yields null and that field is skipped.
        bottom_tv_depart = (TextView) findViewById(R.id.bottom_tv_depart);
        if (bottom_tv_depart != null) {
            bottom_tv_depart.setText(UserConfig.departName);
        }
        bottom_tv_devcd = (TextView) findViewById(R.id.bottom_tv_devcd);
        if (bottom_tv_devcd != null) {
            bottom_tv_devcd.setText(UserConfig.deviceCd);
        }
    }

    public void showProgressDialog() {
        // Null makes the one-argument overload fall back to the dialog_text string resource.
        showProgressDialog(null);
    }

    public void showProgressDialog(String msg) {
        if (msg == null) msg = getResources().getString(R.string.dialog_text);
        // The dialog is built once and reused, so later calls only change the message and the
        // window and cancel settings are applied a single time.
        if (pd == null) {
            pd = new HankookProgressDialog(this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }
        pd.setMessage(msg);
        pd.show();
    }

    public void clearProgressDialog() {
        if (pd != null) {
            // dismiss keeps the instance in pd for the next showProgressDialog; calling this
            // before any show does nothing.
            pd.dismiss();
        }
    }
}
