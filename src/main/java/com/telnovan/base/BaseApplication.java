/*
 * Process-wide setup that runs once when the app starts. It publishes a static application context
 * and a main-thread handler, installs CrashHandler for uncaught exceptions, and stores the value
 * from Tools.getImie in Constants.MAC. It then configures the OkGo HTTP client and opens two local
 * databases. It also holds session values such as codes, role and return limit in plain fields,
 * which live only in memory and reset when the process restarts.
 */
package com.telnovan.base;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telnovan.common.Constants;
import com.telnovan.dao.DaoMaster;
import com.telnovan.dao.DaoSession;
import com.telnovan.dao.FactoryLITJBeanDao;
import com.telnovan.pda.CrashHandler;
import com.telnovan.sqlite.HankookDB;
import com.telnovan.utils.ScannerInterface;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

public class BaseApplication extends Application {

    public static Handler applicationHandler;
    public static Context appContext;
    /**
     * Static so other classes can reach it through getDaoSession; it stays null until onCreate has
     * run.
     */
    private static DaoSession daoSession;

    private String DEPARTURE_CODE;
    private String DESTINATION;
    private String DEVICEID;
    private String DEPART_TYPE;//用户角色
    private String MAX_TH_NUM;//最大退货数
    private boolean ISSDSR;
    private FactoryLITJBeanDao userDao;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        applicationHandler = new Handler(appContext.getMainLooper());
        //设置该CrashHandler为程序的默认处理器
        CrashHandler ch = new CrashHandler(this);
        // Replaces the default handler for every thread, so any uncaught exception reaches
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(ch);
        Constants.MAC = Tools.getImie(getApplicationContext());
        /**
         * 全局配置
         */
        OkGo.init(this);
        try {
            // Sets a 20 s connect timeout, 60 s read and write timeouts, no response caching and
            // no automatic retries. An exception here is only printed, so startup continues with
            // whatever settings were already applied.
            OkGo.getInstance()
                    .setConnectTimeout(20*1000)
                    .setReadTimeOut(60*1000)
                    .setWriteTimeOut(60*1000)
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setRetryCount(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //数据库 表存id
        HankookDB.getInstance(this);
        //数据库 次数统计
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "count.db");
        //创建表并返回可读可写的数据库操作
        SQLiteDatabase db = helper.getWritableDatabase();
        //获取数据库的管理者
        DaoMaster daoMaster = new DaoMaster(db);
        //获取可以操作具体表的对象
        daoSession = daoMaster.newSession();
    }



    public FactoryLITJBeanDao getUserDao() {
        return userDao;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public String getDEPARTURE_CODE() {
        return DEPARTURE_CODE;
    }

    public void setDEPARTURE_CODE(String DEPARTURE_CODE) {
        this.DEPARTURE_CODE = DEPARTURE_CODE;
    }
    public String getDESTINATION() {
        return DESTINATION;
    }

    public void setDESTINATION(String DESTINATION) {
        this.DESTINATION = DESTINATION;
    }
    public String getDEVICEID() {
        return DEVICEID;
    }

    public void setDEVICEID(String DEVICEID) {
        this.DEVICEID = DEVICEID;
    }

    public String getDEPART_TYPE() {
        return DEPART_TYPE;
    }

    public void setDEPART_TYPE(String DEPART_TYPE) {
        this.DEPART_TYPE = DEPART_TYPE;
    }

    public boolean isISSDSR() {
        return ISSDSR;
    }

    public void setISSDSR(boolean ISSDSR) {
        this.ISSDSR = ISSDSR;
    }

    public String getMAX_TH_NUM() {
        return MAX_TH_NUM;
    }

    public void setMAX_TH_NUM(String MAX_TH_NUM) {
        this.MAX_TH_NUM = MAX_TH_NUM;
    }

    private ScannerInterface scannerInterface;

    // 扫描头（全局唯一）
    public ScannerInterface getScannerInterface() {
        if (scannerInterface == null) {
            scannerInterface = new ScannerInterface(this);
        }
        return scannerInterface;
    }
}
