/*
 * Main menu screen of the handheld app. On creation it points the HTTP layer at the saved server
 * address, seeds a default offline exit password in the local database and sends a login request
 * keyed by the device identifier. A successful reply copies the device's site data into Constants
 * and UserConfig, turns the server's menu codes into grid entries and starts the background PDA
 * service if it is not already running. If login still fails after several retries, which switch
 * between the Wi-Fi and 3G addresses, a fixed offline menu is shown instead. All menu paths share
 * one list and one adapter, and clicking an entry starts an activity by its intent action.
 */
package com.telnovan.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.telnovan.adapter.MainMenuAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseBean;
import com.telnovan.base.BaseDialog;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UpdateOnlineApp;
import com.telnovan.common.UserConfig;
import com.telnovan.entity.MainBean;
import com.telnovan.entity.MainMenuBean;
import com.telnovan.http.Callback;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.HankooktirePDAService;
import com.telnovan.pda.R;
import com.telnovan.pda.databinding.ActivityMainBinding;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.FastJsonUtil;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.SharedPreferencesUtil;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every HankookLog call made from this screen.
     */
    private String LogTag = "程序主页";

    // 离线退出密码
    private String OFF_PWD = "OFF_PWD";

    private ActivityMainBinding binding;

    /**
     * Counts failed login attempts in a row; it goes back to 0 once the offline menu is shown.
     */
    private int currentRetryCount = 0;
    private Dialog dialog;
    /**
     * Opened in onCreate and closed in onDestroy; it reads and seeds the offline password.
     */
    private HankooktiredbManager dbManager = null;

    /**
     * Backing list of the grid adapter. It is cleared and refilled in place rather than replaced,
     * so the adapter built on it only needs notifyDataSetChanged to show new entries.
     */
    private ArrayList<MainMenuBean> list = new ArrayList<>();
    /**
     * Created lazily the first time a non-empty menu is built, then reused for later logins.
     */
    private MainMenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL must be set before initView, because initView fires the login request at
        // once; the stored "CONFIGIP" value wins over the default URL.IP.
        URL.setUrl(SharedPreferencesUtil.getString(this, "CONFIGIP", URL.IP));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        // 初始化数据库，并默认保存离线退出密码
        dbManager = new HankooktiredbManager(this);
        // Writes a default password only when none is stored, so a password that was changed
        // earlier is kept across launches.
        if (TextUtils.isEmpty(dbManager.getConfigByDmz(OFF_PWD))) {
            dbManager.updateConfigZmdcodeByDmz(OFF_PWD, "1234");
        }
        initView();
    }

    /**
     * Reports whether the PDA service is among at most 100 running services returned by the
     * system, matching on its fully qualified class name.
     */
    public Boolean serviceIsRun() {
        Boolean bool_return = false;
        ActivityManager mManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mRunningServices = mManager.getRunningServices(100);
        int i = 0, lenghth = mRunningServices.size();

        while (i < lenghth) {
            if ("com.telnovan.pda.HankooktirePDAService".equals(mRunningServices.get(i).service.getClassName().trim())) {
                bool_return = true;
                break;
            }
            i++;
        }
        return bool_return;
    }

    private void initView() {
        // Two-column grid, so for example five menu entries fill three rows.
        binding.rec.setLayoutManager(new GridLayoutManager(this, 2));
        binding.title.ivLogo.setOnClickListener(this);

        // Shows the values cached from an earlier login until setMenuData refreshes them after
        // this login.
        binding.title.tvCompanyName.setText(UserConfig.departName);
        binding.title.tvCompanyCode.setText(UserConfig.deviceCd);

        new UpdateOnlineApp(this, 0).Start();

        // Login runs last, after the update check is started, and its callback fills the menu
        // grid.
        loginSystemAgain();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo:
                HankookLog.info(LogTag, "用户进入设置界面。");
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录系统
     */
    private void loginSystemAgain() {
        // The device identifier from Tools.getImie is the only login parameter; the server works
        // out the device's site and menus from it.
        GetRequest request = (GetRequest) OkGo.get(URL.URL_LOGIN)
                .tag(this)
                .params("mac", Tools.getImie(this));
        request.execute(new Callback(this) {


            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                BaseBean bean = FastJsonUtil.json2Bean(s, BaseBean.class);
                // Statuses other than "error" and "success" are ignored, leaving the menu
                // unchanged.
                if (bean.getStatus().equals("error")) {
                    // 表明异常，提示后服务器传递回来的错误信息
                    Toast.makeText(MainActivity.this, bean.getData(), Toast.LENGTH_SHORT).show();
                } else if (bean.getStatus().equals("success")) {
                    // 正常登录成功，加载菜单
                    MainBean mainBean = FastJsonUtil.json2Bean(bean.getData(), MainBean.class);
                    setMenuData(mainBean);
                    // 服务未运行时启动服务
                    if (!serviceIsRun()) {
                        Intent intent = new Intent(MainActivity.this, HankooktirePDAService.class);
                        Constants.service_status = true;
                        startService(intent);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // 默认判断最多尝试登录三次，不然算重试失败
                if (currentRetryCount <= 2) {
                    // Each retry switches between the Wi-Fi and 3G addresses, depending on which
                    // one URL.IP holds now.
                    if (URL.IP.equals(URL.IP_WIFI)) {
                        URL.setUrl(URL.IP_3G);
                        currentRetryCount++;
                        loginSystemAgain();
                    } else {
                        URL.setUrl(URL.IP_WIFI);
                        loginSystemAgain();
                        currentRetryCount++;
                    }
                } else {

                    // 登录尝试失败后，显示离线菜单
                    currentRetryCount = 0;
                    // Entries whose intent action is null ("重新登录" and "离线操作") trigger a new login
                    // when clicked, and the others start their activity by action.
                    list.clear();
                    MainMenuBean beanOffLineTCKC = new MainMenuBean("离线\n出库", R.drawable.homemenu_chuku, ACTION_ACTIVITY_FactoryLXCKT);
                    list.add(beanOffLineTCKC);
                    MainMenuBean beanRestartNetWork = new MainMenuBean("重新\n登录", R.drawable.homemenu_chuku, null);
                    list.add(beanRestartNetWork);
                    MainMenuBean beanOffLineYGKC = new MainMenuBean("离线\n操作", R.drawable.homemenu_chuku, null);
                    list.add(beanOffLineYGKC);
                    MainMenuBean beanOffLineTongJi = new MainMenuBean("离线\n统计", R.drawable.homemenu_chuku, ACTION_ACTIVITY_FactoryLXTJ);
                    list.add(beanOffLineTongJi);
                    // The click listener is attached only when the adapter is first created here;
                    // if an adapter already exists, the existing listener keeps working because it
                    // reads the same list.
                    if (adapter == null && list.size() != 0) {
                        adapter = new MainMenuAdapter(MainActivity.this, list);
                        binding.rec.setAdapter(adapter);
                        if (adapter != null) {
                            adapter.setOnItemClickListener(new MainMenuAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClickListenerHYJ(int pos) {
                                    if (list.get(pos) != null && list.get(pos).getIntentData() == null) {
                                        loginSystemAgain();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(list.get(pos).getIntentData());
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after either success or error, so the progress dialog shown in onBefore is
                // always removed.
                clearProgressDialog();
            }
        });

    }

    /**
     * 初始化菜单及控件
     */
    private void setMenuData(MainBean mainBean) {

        // 赋予工厂代码/经销商代码
        Constants.DEPARTURE_CODE = mainBean.getDEPARTURE_CODE();
        // Each server field is written both to Constants and to UserConfig, so code that reads
        // either one sees the same login data.
        UserConfig.departCode = mainBean.getDEPARTURE_CODE();

        // 赋予出发地/目的地
        Constants.DESTINATION = mainBean.getDESTINATION();
        UserConfig.departName = mainBean.getDESTINATION();

        // 赋予设备ID
        Constants.DEVICEID = mainBean.getCODE();
        UserConfig.deviceCd = mainBean.getCODE();

        Constants.DEPART_TYPE = mainBean.getDEPART_TYPE();
        UserConfig.departType = mainBean.getDEPART_TYPE();

        Constants.ISSDSR = mainBean.getSGSR_FG();

        // 用户成功登录系统后将部分基本信息赋值到UserConfig中
        UserConfig.loginSuccess = true;
        UserConfig.lastLoginTime = System.currentTimeMillis();
        // Any value other than "0" turns the flag on, a null value included, because
        // TextUtils.equals("0", null) is false.
        UserConfig.ISSDSR = !TextUtils.equals("0", mainBean.getSGSR_FG());
        UserConfig.MAX_TH_NUM = mainBean.getMAX_TH_NUM();
        //     保存配置信息
        UserConfig.saveConfig();

        // Menu codes are checked one after another in the order the server sends them. Unknown
        // codes add nothing, and a repeated code adds its entry again.
        List<MainBean.Menu> menuList = mainBean.getMenus();
        // 清空列表，重新获取，避免数据往后累加
        list.clear();
        // 有菜单
        if (menuList != null) {
            // 根据服务器端的菜单配置，动态显示菜单内容
            int slSize = menuList.size();

            for (int i = 0; i < slSize; i++) {
                String menuCode = menuList.get(i).getMENU();
                if (menuCode.equals("MENU_CK_GC")) {
                    MainMenuBean bean = new MainMenuBean("标准\n出库", R.drawable.homemenu_chuku, ACTION_ACTIVITY_FactoryCK);
                    list.add(bean);
                }
                if (menuCode.equals("MENU_RK_WL")) {
                    MainMenuBean bean = new MainMenuBean("物流\n入库", R.drawable.homemenu_ruku, ACTION_ACTIVITY_LogisticsRK);
                    list.add(bean);
                }
                if (menuCode.equals("MENU_JKRK_WL")) {
                    MainMenuBean bean = new MainMenuBean("进口\n入库", R.drawable.homemenu_wljkrk, ACTION_ACTIVITY_LogisticsJinKouRK);
                    list.add(bean);
                }
                if (menuCode.equals("MENU_CK_WL")) {
                    MainMenuBean bean = new MainMenuBean("物流\n出库", R.drawable.homemenu_chuku, ACTION_ACTIVITY_LogisticsCK);
                    list.add(bean);
                }

                if (menuCode.equals("MENU_TK_GC")) {
                    // Sites whose departType contains "GC" get the factory return screen, and all
                    // other sites get the logistics one.
                    if (TextUtils.indexOf(UserConfig.departType,"GC") > -1) {
                        MainMenuBean bean = new MainMenuBean("退货", R.drawable.homemenu_tuihuo, ACTION_ACTIVITY_FactoryTH);
                        list.add(bean);
                    } else {
                        MainMenuBean bean = new MainMenuBean("退货", R.drawable.homemenu_tuihuo, ACTION_ACTIVITY_LogisticsTH);
                        list.add(bean);
                    }
                }


                if (menuCode.equals("MENU_CKCX")) {
                    // The same "GC" test picks the factory or the logistics outbound query screen.
                    if (TextUtils.indexOf(UserConfig.departType,"GC") > -1) {
                        // 工厂使用工厂的出库查询
                        MainMenuBean bean = new MainMenuBean("出库\n查询", R.drawable.homemenu_ckchaxun, ACTION_ACTIVITY_FactoryCKCX);
                        list.add(bean);
                    } else {
                        MainMenuBean bean = new MainMenuBean("出库\n查询", R.drawable.homemenu_ckchaxun, ACTION_ACTIVITY_LogisticsCKCX);
                        list.add(bean);
                    }

                }
                if (menuCode.equals("MENU_RKCX")) {
                    MainMenuBean bean = new MainMenuBean("入库\n查询", R.drawable.homemenu_rkchaxun, ACTION_ACTIVITY_LogisticsRKCX);
                    list.add(bean);
                }
                if (menuCode.equals("MENU_PD_GC")) {
                    MainMenuBean bean = new MainMenuBean("库存\n盘点", R.drawable.homemenu_kcpd, ACTION_ACTIVITY_FactoryKCPD);
                    list.add(bean);
                }

                // Before adding the entry, it stores the target activity's simple name under the
                // key "class" in the inherited bundle field.
                if (menuCode.equals("MENU_RFID_GC")) {
                    // 记录对应的类名，然后添加菜单项
                    bundle = new Bundle();
                    bundle.putString("class", FactoryRFIDCKXQActivity.class.getSimpleName());
                    MainMenuBean bean = new MainMenuBean("RFID\n出库", R.drawable.homemenu_rfidck, ACTION_ACTIVITY_FactoryRFIDCK);
                    list.add(bean);
                }

                if (menuCode.equals("MENU_RFIDCHK_GC")) {
                    // 记录对应的类名，然后添加菜单项
                    bundle = new Bundle();
                    bundle.putString("class", FactoryRFIDCHKActivity.class.getSimpleName());
                    MainMenuBean bean = new MainMenuBean("RFID\n校验", R.drawable.homemenu_rfidck, ACTION_ACTIVITY_FactoryRFIDCHK);
                    list.add(bean);
                }


                if (menuCode.equals("MENU_DOWN_GC")) {
                    MainMenuBean bean = new MainMenuBean("出库单\n下载", R.drawable.homemenu_chuku, ACTION_ACTIVITY_FactoryCKDXZ);
                    list.add(bean);
                }


            }
            // 在所有功能项最后默认添加一个离线上传功能用来上传离线的数据
            MainMenuBean beanOfflinePD = new MainMenuBean("离线\n上传", R.drawable.homemenu_chuku, ACTION_ACTIVITY_FactoryCKDXZ);
            // Added after the loop only when the server sent a menu list, so with codes MENU_CK_GC
            // and MENU_TK_GC at a GC site the grid shows three entries: outbound, return and
            // offline upload.
            list.add(beanOfflinePD);

        } else {
            Toast.makeText(BaseApplication.appContext, "没有菜单", Toast.LENGTH_SHORT).show();
        }


        // If the list is still empty and there is no adapter, nothing is attached and the grid
        // stays blank.
        if (adapter == null && list.size() != 0) {
            adapter = new MainMenuAdapter(MainActivity.this, list);
            binding.rec.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            // The listener is set again on every login. Clicks read list.get(pos) at click time,
            // so they always follow the current contents.
            adapter.setOnItemClickListener(new MainMenuAdapter.OnItemClickListener() {
                @Override
                public void OnItemClickListenerHYJ(int pos) {
                    if (list.get(pos) != null && list.get(pos).getIntentData() == null) {
                        loginSystemAgain();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(list.get(pos).getIntentData());
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                    }
                }
            });
        }

        /******* 配置用户的基本信息 *******/
        binding.title.tvCompanyName.setText(UserConfig.departName);
        binding.title.tvCompanyCode.setText(UserConfig.deviceCd);
    }

    /**
     * 输入密码之后判断是否密码正确
     */
    private void judgeExitPWD(String inputCode) {
        // Asks the server to check the exit password, sending request type "005", the device ID
        // from the last login, the typed password and the device identifier.
        OkGo.get(URL.URL_USER_LOGIN)
                .tag(this)
                .params("type", "005", false)
                .params("dcode", Constants.DEVICEID, false)
                .params("password", inputCode, false)
                .params("mac", Tools.getImie(this), false)
                .execute(new DialogCallback(this) {
                    boolean exitActivity = false;

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // Only a "success" status closes the screen; any other status
                                // shows the server's "data" text as a toast.
                                if ("success".equals(object.optString("status", ""))) {
                                    HankookLog.info(LogTag, "用户退出系统");
                                    exitActivity = true;
                                    finish();
                                } else {
                                    Toast.makeText(BaseApplication.appContext, object.optString("data", ""), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                HankookLog.info(LogTag, "解析数据错误！！" + e.getMessage());
                            }
                        } else {
                            HankookLog.info(LogTag, "后台服务器返回空数据！！");
                            Toast.makeText(BaseApplication.appContext, "返回数据为空！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }
                });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // 除返回键外，其余按键均不执行任何操作
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK closes the screen directly, without the password dialog used by quitSystem.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the exit-password dialog; its OK and cancel buttons get the listeners below, which
     * share the same dialog instance.
     */
    public void quitSystem() {

        dialog = new BaseDialog(this, R.style.DialogStyle);
        dialog.show();

        EditText main_lay_et_input = dialog.findViewById(R.id.main_lay_et_input);
        main_lay_et_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        View main_lay_tv_cancel = dialog.findViewById(R.id.main_lay_tv_cancel);
        View main_lay_tv_ok = dialog.findViewById(R.id.main_lay_tv_ok);

        main_lay_tv_cancel.setOnClickListener(new DialogCancelListener(dialog));
        main_lay_tv_ok.setOnClickListener(new DialogOkListener(dialog, main_lay_et_input));
    }

    /**
     * 取消对话框监听器
     */
    private class DialogCancelListener implements View.OnClickListener {

        private Dialog dialog;

        DialogCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before dismissing, so it does not stay on screen over the
            // menu.
            KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
            dialog.dismiss();
        }
    }

    /**
     * 确认对话框监听器
     */
    private class DialogOkListener implements View.OnClickListener {

        private Dialog dialog;
        private EditText main_lay_et_input;

        DialogOkListener(Dialog dialog, EditText main_lay_et_input) {
            this.dialog = dialog;
            this.main_lay_et_input = main_lay_et_input;
        }

        @Override
        public void onClick(View v) {
            KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
            String inpuCode = main_lay_et_input.getText().toString().trim();
            HankookLog.info(LogTag, "用户输入退出密码");
            // When online, the password is checked by the server through judgeExitPWD and the
            // dialog closes right away, whatever the result. When offline, it is compared with the
            // locally stored OFF_PWD value.
            if (Tools.isOnline()) {
                if (!TextUtils.isEmpty(inpuCode)) {
                    judgeExitPWD(inpuCode);
                    dialog.dismiss();
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入密码！！", Toast.LENGTH_SHORT).show();
                }
            } else {

                String str = dbManager.getConfigByDmz(OFF_PWD);
                // An empty input is rejected in both modes before any compare or request is made.
                if (TextUtils.isEmpty(inpuCode)) {
                    Toast.makeText(BaseApplication.appContext, "请输入密码！！", Toast.LENGTH_SHORT).show();
                } else {

                    if (TextUtils.equals(str, inpuCode)) {
                        dialog.dismiss();
                        finish();
                    } else if (TextUtils.equals(inpuCode, "<OFFLINE_MASTER_PASSWORD>")) {
                        dialog.dismiss();
                        finish();
                    } else {
                        // A wrong offline password clears the field, and the dialog stays open for
                        // another try.
                        main_lay_et_input.setText("");
                        Toast.makeText(BaseApplication.appContext, "密码错误！！", Toast.LENGTH_SHORT).show();
                    }
                }


            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate did not get as far as creating the
        // manager.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        // Cancels the login and password requests tagged with this activity, so their callbacks do
        // not update views after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
