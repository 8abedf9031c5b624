/*
 * Tests B's main screen and its settings screen after a login on a given device. It checks which
 * of the sixteen menu buttons show and in what order, the header, the password popup guarding both
 * settings and exit, the update offer, the batch size in the CONFIG table, a change of server
 * address, and the code and log uploads. Most tests go through loggedIn, which waits until a menu
 * button shows, and then settings, which enters the device password in the gear's popup and
 * returns the activity that starts. Settings values are checked on screen and in the database
 * through config, which opens and closes its own connection for each read.
 */
package com.telnovan.b_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovan.pda.HankooktireActivity;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.pda.SettingActivity;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.db.HankooktiredbManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

public class HankooktireTest extends PdaTest {

    /**
     * Every menu button the tests look at; menu() reads them in this order, so an expected menu
     * string lists its labels in this sequence.
     */
    private static final int[] MENU = {R.id.btn_chuku_gc, R.id.btn_chuku_wl, R.id.btn_ruku_wl, R.id.btn_jinkouruku_wl,
            R.id.btn_ruku_dls, R.id.btn_chuku_dls, R.id.btn_tongji_dls, R.id.btn_tuiku_gc, R.id.btn_sybj_gc, R.id.btn_sycx_gc,
            R.id.btn_syrk_gc, R.id.btn_syck_gc, R.id.btn_sybf_gc, R.id.btn_sygtbf_gc, R.id.btn_ck_chaxun, R.id.btn_rk_chaxun};

    /** The labels of the menu buttons that show. */
    static String menu(Activity a) {
        List<String> shown = new ArrayList<>();
        // Only VISIBLE counts, so INVISIBLE and GONE buttons are both left out; with none showing,
        // the result is the empty string.
        for (int id : MENU) {
            TextView b = a.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) shown.add(b.getText().toString());
        }
        return String.join(" ", shown);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private PopupWindow popup() {
        // The latest popup window the application has shown, whether the gear, Back or the
        // server-address field opened it.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Types the password into the popup the gear or Back opened and confirms it. */
    private void password(String pw) {
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.popup_password)).setText(pw);
        popup.findViewById(R.id.popup_login).performClick();
    }

    private HankooktireActivity loggedIn(String mac) {
        HankooktireActivity main = loginB(HankooktireActivity.class, mac);
        // The menu stays empty until the login is answered, and for a refused device, so a showing
        // label is the sign that the login finished.
        waitFor(() -> !menu(main).isEmpty());
        return main;
    }

    /** The activity main starts next, once the stand-in has answered. */
    private <T extends Activity> T started(Activity main) {
        // The start comes after the password check is answered, so peekNextStartedActivity is
        // polled before next takes the activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /** The gear with the device's password: the settings screen. */
    private SettingActivity settings(HankooktireActivity main) {
        main.findViewById(R.id.btn_setting).performClick();
        // 1234 is the password the other tests accept for this device; 4321 is refused.
        password("1234");
        return started(main);
    }

    @Test
    public void loginShowsTheHeaderAndExactlyTheButtonsOfTheDevicesMenus() {
        HankooktireActivity main = loggedIn("DEV-GC");
        assertEquals("厂家出库 厂家退库 实验标记 实验查询 实验入库 实验出库 实验报废 实验GT报废 出库查询", menu(main));
        assertEquals("韩泰工厂", text(main, R.id.departName));
        assertEquals("PDA01", text(main, R.id.deviceId));
        // A successful login leaves the login-again button hidden; the unregistered test is the
        // one that uses it.
        assertEquals(View.GONE, main.findViewById(R.id.btn_login_again).getVisibility());
    }

    @Test
    public void unregisteredDeviceGetsTheServersWordAndLogsInAgainOnceRegistered() {
        HankooktireActivity main = loginB(HankooktireActivity.class, "DEV-NEW");
        waitFor(() -> "设备未注册".equals(toast()));
        // A refused device gets no menu, yet still shows its own MAC where the device id goes.
        assertEquals("", menu(main));
        assertEquals("DEV-NEW", text(main, R.id.deviceId));
        synchronized (server.state) {
            // DEV-WL's record is copied before its MAC is changed, so registering DEV-NEW leaves
            // DEV-WL's entry as it was.
            Map<String, Object> d = new LinkedHashMap<>(server.state.device("DEV-WL"));
            d.put("MAC", "DEV-NEW");
            server.state.devices.put("DEV-NEW", d);
        }
        // Logging in again reaches the now registered record, which carries DEV-WL's department
        // and so its menu.
        main.findViewById(R.id.btn_login_again).performClick();
        waitFor(() -> "物流中心".equals(text(main, R.id.departName)));
        assertEquals("物流出库 物流入库 进口入库 厂家退库 出库查询 入库查询", menu(main));
    }

    @Test
    public void passwordGateOpensSettingsFromTheGearAndExitsFromBack() {
        HankooktireActivity main = loggedIn("DEV-GC");
        main.findViewById(R.id.btn_setting).performClick();
        password("");
        // The empty password is refused on the device at once, so no wait is needed; the wrong one
        // is answered later and waited for.
        assertEquals("请输入密码", toast());
        password("4321");
        waitFor(() -> "密码错误".equals(toast()));
        // The wrong password started no screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
        password("1234");
        assertTrue(started(main) instanceof SettingActivity);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertTrue(popup().isShowing());
        // A one-element array lets the anonymous manager record the exit status; it starts at -1,
        // so the wait on 0 passes only once exit(0) is called.
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so installing the manager and running the app are not
        // blocked. checkExit records the status and throws, which turns System.exit into an
        // exception and keeps the test's JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("the test keeps the JVM");
            }
        });
        try {
            password("1234");
            waitFor(() -> exit[0] == 0);
        } finally {
            // The old manager is put back even if the wait fails, so later tests run without this
            // one.
            System.setSecurityManager(old);
        }
        // The activity is finishing as well, although the exit call was stopped.
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdateOnResume() {
        synchronized (server.state) {
            // The registered 9.9 is above the 3.5 the settings screen shows as this app's version,
            // and its note is what the offer's message must read.
            server.state.registerApk("PDA", "9.9", "hankookpda_9.9.apk", "修正出库", new byte[]{1, 2, 3});
        }
        com.telnovan.http.URL.setUrl("127.0.0.1:1"); // A's address elsewhere: B asks the server in its CONFIG
        loggedIn("DEV-GC");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修正出库", shadowOf(d).getMessage().toString());
        assertEquals("升级", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** A value of B's CONFIG table. */
    private String config(String dmz) {
        // Each call opens its own connection and closes it in finally, so a failed read does not
        // leave the database open.
        HankooktiredbManager db = new HankooktiredbManager(app);
        try {
            return db.getConfigByDmz(dmz);
        } finally {
            db.closeDatabase();
        }
    }

    @Test
    public void settingsShowTheDeviceAndKeepTheBatchSizeWithin1To20() {
        SettingActivity set = settings(loggedIn("DEV-GC"));
        assertEquals("PDA01", text(set, R.id.tv_setting_zdh));
        assertEquals("DEV-GC", text(set, R.id.et_mac));
        assertEquals(server.address(), text(set, R.id.et_serverIp));
        assertEquals("3.5", text(set, R.id.et_version));
        assertEquals("5", text(set, R.id.et_pltjnum));
        // The add button writes to CONFIG at once: 5 becomes 6 on screen, and PLTJ_NUM reads 6
        // with no save step.
        set.findViewById(R.id.btn_set_addnum).performClick();
        assertEquals("6", config("PLTJ_NUM"));
        // Twenty more clicks from 6 would reach 26; the value stops at 20 after 14 of them, and
        // the rest only raise the maximum toast.
        for (int i = 0; i < 20; i++) set.findViewById(R.id.btn_set_addnum).performClick();
        assertEquals("已达最大值，无法再增加！", toast());
        assertEquals("20", text(set, R.id.et_pltjnum));
        assertEquals("20", config("PLTJ_NUM"));
        // Twenty clicks down from 20 reach 1 after 19; the last shows the minimum toast, and the
        // new value also reaches Constants.MaxSubmitNum.
        for (int i = 0; i < 20; i++) set.findViewById(R.id.btn_set_plusnum).performClick();
        assertEquals("已达最小值，无法再减少！", toast());
        assertEquals("1", config("PLTJ_NUM"));
        assertEquals(1, Constants.MaxSubmitNum);
    }

    @Test
    public void aNewServerAddressIsProbedSavedAndUsedAtTheNextStart() throws Exception {
        SettingActivity set = settings(loggedIn("DEV-GC"));
        // Port 0 lets the system pick a free port for a second server; the popup's port field is
        // then set to that port.
        StandInServer other = StandInServer.start(0);
        try {
            set.findViewById(R.id.et_serverIp).performClick();
            ((EditText) popup().getContentView().findViewById(R.id.update_ip5)).setText(String.valueOf(other.port()));
            popup().getContentView().findViewById(R.id.update_ip_update).performClick();
            waitFor(() -> "服务器IP已更改，新服务器运行正常！".equals(toast()));
            synchronized (other.state) {
                // The new server saw exactly one probe, carrying DEV-GC, when the change was
                // accepted.
                assertEquals(List.of("DEV-GC"), other.state.probes);
            }
            assertEquals(other.address(), config("IP"));
            assertEquals(other.address(), text(set, R.id.et_serverIp));

            // The first server is stopped and Constants' URL points at port 1 on the loopback
            // address, so the header filling shows the new activity logged in at the address saved
            // in CONFIG.
            server.stop();
            Constants.setUrl("127.0.0.1:1");
            HankooktireActivity next = Robolectric.buildActivity(HankooktireActivity.class).setup().get();
            waitFor(() -> "韩泰工厂".equals(text(next, R.id.departName)));
        } finally {
            other.stop();
        }
    }

    @Test
    public void updateCodeStoresTheOrderTypesAndBackupUploadsEachLogFile() throws Exception {
        // The log directory is made before login so that the files written there are found below.
        new File(Constants.LogPath).mkdirs();
        SettingActivity set = settings(loggedIn("DEV-GC"));
        set.findViewById(R.id.btn_update_code).performClick();
        waitFor(() -> "已更新！".equals(toast()));
        HankooktiredbManager db = new HankooktiredbManager(app);
        // The code update stores the order types it downloads, each keyed and valued by the same
        // code.
        assertEquals(Map.of("ZNOR", "ZNOR", "OE", "OE", "ZIMP", "ZIMP"), db.queryCkd_type());
        db.closeDatabase();

        // The local logs are listed before the backup; logs[0] is the one whose text is compared.
        File[] logs = new File(Constants.LogPath).listFiles();
        String name = logs[0].getName();
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        set.findViewById(R.id.btn_backup).performClick();
        waitFor(() -> {
            synchronized (server.state) {
                // The wait ends once the server holds as many DEV-GC logs as there are local
                // files; getOrDefault covers the time before the first one arrives.
                return server.state.logs.getOrDefault("DEV-GC", Map.of()).size() == logs.length;
            }
        });
        synchronized (server.state) {
            // The server keys each log by the file name up to its first dot, so "a.log" is stored
            // under "a".
            assertEquals(text, server.state.logs.get("DEV-GC").get(name.substring(0, name.indexOf('.'))));
        }
        assertEquals("上传成功!!", toast());
    }
}
