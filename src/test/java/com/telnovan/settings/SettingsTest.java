/*
 * Tests the settings screen, opened by tapping the logo, and the logistics binding screen. The
 * server-address test starts a second test server, checks that the new address is probed with the
 * device id, saved, and restored by the launcher on the next login. Other tests check that a
 * dictionary refresh fills the order-type spinner, that logs are uploaded line by line, that RFID
 * power choices are kept in SharedPreferences, and that binding pairs a locked barcode with a
 * locked QR code scanned by broadcast.
 */
package com.telnovan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.http.URL;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.ui.LogisticsBDActivity;
import com.telnovan.ui.MainActivity;
import com.telnovan.ui.SettingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class SettingsTest extends PdaTest {

    private SettingActivity settings(MainActivity main) {
        // The logo click starts SettingActivity; next(main) returns that started activity.
        main.findViewById(R.id.iv_logo).performClick();
        return next(main);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newServerAddressIsProbedSavedAndUsedAfterRestart() {
        SettingActivity set = settings(login("DEV-GC"));
        set.findViewById(R.id.setting_tv_info_serverip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.serverip_et_input);
        // The dialog opens filled with the current server address.
        assertEquals(server.address(), input.getText().toString());
        input.setText("127.0.0.1");
        dialog.findViewById(R.id.serverip_tv_ok).performClick();
        // Checked without waiting, so this address is rejected before any request is made.
        assertEquals("请正确输入服务器地址", toast());

        // Port 0 lets the OS pick a free port for the second server.
        StandInServer other = StandInServer.start(0);
        try {
            input.setText(other.address());
            dialog.findViewById(R.id.serverip_tv_ok).performClick();
            waitFor(() -> "修改成功".equals(toast()));
            assertEquals(other.address(), text(set, R.id.setting_tv_info_serverip));
            synchronized (other.state) {
                // The second server saw exactly one probe, carrying this device's id, before the
                // change was reported as a success.
                assertEquals("[DEV-GC]", other.state.probes.toString());
            }
            // a new process starts with the built-in address; the launcher restores the saved one
            URL.setUrl(server.address());
            login("DEV-GC");
            assertEquals("http://" + other.address() + "/hankookpda/bac/docheckmac", URL.URL_LOGIN);
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    @Test
    public void updateDataStoresOrderTypesThatFillTheOrderScreensSpinner() {
        synchronized (server.state) {
            // A new order-type entry that exists only on the server until the data update fetches
            // it.
            server.state.dictionary.add(Map.of("CODE", "ZTST", "NAME", "ZTST", "PNAME", "订单类型", "SORT_INDEX", "4"));
        }
        MainActivity main = login("DEV-GC");
        settings(main).findViewById(R.id.setting_btn_updatedata).performClick();
        waitFor(() -> "已更新！".equals(toast()));
        Spinner types = tile(main, "标准出库").findViewById(R.id.facckcx_spinner_cktype);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < types.getCount(); i++) items.append(types.getItemAtPosition(i)).append(' ');
        // The list must start with the "all" item, and the lookaheads require the four codes in
        // any order.
        assertTrue(items.toString(), items.toString().matches("全部 (?=.*ZNOR)(?=.*OE)(?=.*ZIMP)(?=.*ZTST).*"));
    }

    @Test
    public void logBackupUploadsEachLogFile() throws Exception {
        File log = new File(URL.LogPath, "DEV-GC_2026-12-02_log_3.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "first\nsecond".getBytes(StandardCharsets.UTF_8));
        settings(login("DEV-GC")).findViewById(R.id.setting_btn_rzbackup).performClick();
        waitFor(() -> {
            synchronized (server.state) {
                Map<String, String> logs = server.state.logs.get("DEV-GC");
                // Uploads are keyed by the file name without its .txt extension.
                return logs != null && logs.containsKey("DEV-GC_2026-12-02_log_3");
            }
        });
        // Lines arrive joined with CR LF, and the last line is terminated too.
        assertEquals("first\r\nsecond\r\n", server.state.logs.get("DEV-GC").get("DEV-GC_2026-12-02_log_3"));
        waitFor(() -> "成功".equals(toast()));
    }

    @Test
    public void rfidPowerChoicesAreKeptAndShownAgain() {
        MainActivity main = login("DEV-GC");
        SettingActivity set = settings(main);
        ((Spinner) set.findViewById(R.id.setting_spn_wpower)).setSelection(15);
        ((Spinner) set.findViewById(R.id.setting_spn_rpower)).setSelection(11);
        // Lets the selection listeners run so the choices get stored.
        idle();
        assertEquals("2000", app.getSharedPreferences("rfid", Context.MODE_PRIVATE).getString("wp", null));
        assertEquals("1600", app.getSharedPreferences("rfid", Context.MODE_PRIVATE).getString("rp", null));
        set.finish();
        // A fresh settings screen must read the stored powers back into its spinners.
        set = settings(main);
        assertEquals("2000", ((Spinner) set.findViewById(R.id.setting_spn_wpower)).getSelectedItem());
        assertEquals("1600", ((Spinner) set.findViewById(R.id.setting_spn_rpower)).getSelectedItem());
    }

    private void scanBroadcast(String code) {
        app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
        // Idling delivers the broadcast to the open screen's receiver.
        idle();
    }

    @Test
    public void bindingPairsTheLockedBarcodeWithTheLockedQrCode() {
        login("DEV-WL");
        // Started directly with Robolectric rather than through a tile.
        LogisticsBDActivity bd = Robolectric.buildActivity(LogisticsBDActivity.class).setup().get();
        scanBroadcast("1000000001");
        bd.findViewById(R.id.fac_kcpd_btn_sdgg).performClick();
        scanBroadcast("QR-0001");
        bd.findViewById(R.id.fac_kcpd_btn_sdgg_two).performClick();
        assertEquals("1000000001", text(bd, R.id.lgs_rkxq_tv_tm));
        assertEquals("QR-0001", text(bd, R.id.lgs_rkxq_tv_tm_two));
        bd.findViewById(R.id.fac_th_bound).performClick();
        // The reply toast only needs to start with the success text.
        waitFor(() -> toast() != null && toast().startsWith("请求成功"));
        synchronized (server.state) {
            assertEquals("QR-0001", server.state.tyre("1000000001").get("QRCODE"));
        }

        // Cancel resets both labels to their scan prompts.
        bd.findViewById(R.id.fac_th_cancel).performClick();
        assertEquals("请扫描条码", text(bd, R.id.lgs_rkxq_tv_tm));
        assertEquals("请扫二维码", text(bd, R.id.lgs_rkxq_tv_tm_two));
    }

    @Test
    public void bindingIsRefusedWhileTheBarcodeWasLockedUnscanned() {
        login("DEV-WL");
        LogisticsBDActivity bd = Robolectric.buildActivity(LogisticsBDActivity.class).setup().get();
        // Locks the barcode while none has been scanned yet.
        bd.findViewById(R.id.fac_kcpd_btn_sdgg).performClick();
        scanBroadcast("QR-0002");
        bd.findViewById(R.id.fac_kcpd_btn_sdgg_two).performClick();
        bd.findViewById(R.id.fac_th_bound).performClick();
        // Checked without waiting: the bind is refused before any request is sent.
        assertEquals("请扫描条码！", toast());
    }
}
