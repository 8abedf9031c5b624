/*
 * Robolectric tests of start-up, run against a local test server. They check that the launcher
 * logs in and shows the device's menu, and that an unregistered device gets no menu. When every
 * address is closed, the offline menu shows, and relogin then reaches a server. An update check
 * offers a newer registered APK and downloads it. The background service uploads pending scans and
 * log files, and the boot receiver starts both the service and the launcher.
 */
package com.telnovan.pda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.http.URL;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.ui.MainActivity;
import com.telnovan.ui.PhoneReceiver;
import com.telnovan.utils.SharedPreferencesUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends PdaTest {

    private static String menu(MainActivity main) {
        RecyclerView rec = main.findViewById(R.id.rec);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rec.getAdapter().getItemCount(); i++) {
            // Each position is bound to a fresh view holder of view type 0, so every tile is read
            // whether or not it is laid out.
            RecyclerView.ViewHolder h = rec.getAdapter().createViewHolder(rec, 0);
            rec.getAdapter().bindViewHolder(h, i);
            sb.append(((TextView) h.itemView.findViewById(R.id.item_menu_tv_name)).getText().toString().replace("\n", "")).append(' ');
        }
        // trim drops the space appended after the last label.
        return sb.toString().trim();
    }

    @Test
    public void launcherLogsInAndShowsTheDevicesMenu() {
        MainActivity main = login("DEV-WL");
        assertEquals("物流入库 进口入库 物流出库 退货 出库查询 入库查询 离线上传", menu(main));
        assertEquals("物流中心", ((TextView) main.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("PDA02", ((TextView) main.findViewById(R.id.tv_company_code)).getText().toString());
    }

    @Test
    public void unregisteredDeviceGetsTheServersWordAndNoTile() {
        // DEV-NONE has no device row on the server, so the login answer is an error toast and no
        // menu adapter is ever set.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "DEV-NONE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "设备未注册".equals(toast()));
        assertNull(((RecyclerView) main.findViewById(R.id.rec)).getAdapter());
    }

    /** Starts the launcher with every address closed and waits for the offline menu. */
    private MainActivity offline() throws Exception {
        String closed;
        // The socket is closed when the try block ends, so connecting to that port is refused
        // unless something else binds it meanwhile.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "127.0.0.1:" + s.getLocalPort();
        }
        URL.IP_WIFI = closed;
        URL.IP_3G = closed;
        // IP_WIFI, IP_3G and the saved CONFIGIP are all closed, so every login attempt fails.
        SharedPreferencesUtil.putString(app, "CONFIGIP", closed);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "DEV-GC");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rec = main.findViewById(R.id.rec);
        waitFor(() -> rec.getAdapter() != null);
        assertEquals("离线出库 重新登录 离线操作 离线统计", menu(main));
        return main;
    }

    @Test
    public void withoutServerTheOfflineMenuShowsAndReloginTriesAgain() throws Exception {
        MainActivity main = offline();
        // Only the base URL is pointed at the server, while the saved addresses stay closed. The
        // full menu ending with 离线上传 shows the relogin succeeded.
        URL.setUrl(server.address());
        tileView(main, "重新登录").performClick();
        waitFor(() -> menu(main).endsWith("离线上传"));
        assertTrue(menu(main).startsWith("标准出库 退货 出库查询"));
    }

    @Test
    public void reloginFromTheOfflineMenuTriesTheOtherAddress() throws Exception {
        MainActivity main = offline();
        // IP_WIFI and CONFIGIP remain closed, so a menu starting with 标准出库 can only come from an
        // attempt on IP_3G.
        URL.IP_3G = server.address(); // only the 3G address answers now
        tileView(main, "重新登录").performClick();
        waitFor(() -> menu(main).startsWith("标准出库"));
    }

    @Test
    public void updateCheckOffersARegisteredNewerApkAndDownloadsIt() throws Exception {
        login("DEV-GC");
        Thread.sleep(500);
        idle();
        // With no APK registered, the latest dialog is still a ProgressDialog half a second after
        // login, so no update was offered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        server.state.registerApk("PDA", "3.6", "hankookpda_3.6.apk", "新版本", apk);
        MainActivity main = login("DEV-GC");
        // The second login finds version 3.6 registered, and its offer replaces the ProgressDialog
        // as the latest dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(URL.UpdateAPK + "hankookpda_3.6.apk");
        // The download is complete once the file holds all 11 bytes of "new version".
        waitFor(() -> file.length() == apk.length);
        assertEquals("new version", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void serviceUploadsPendingScansAndLogs() throws Exception {
        login("DEV-GC");
        // login records the service start. Robolectric does not run the service, so it is created
        // by hand below once the pending rows exist.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HankooktirePDAService.class.getName(), service.getComponent().getClassName());

        HankooktiredbManager db = new HankooktiredbManager(app);
        db.addDatatoBcmDetail("1000000001", "1000001", "8000000001", "2000", "1011", "0", "1", "", "", "0");
        db.addDatatoBcmDetail("1999999999", "1000001", "8000000001", "2000", "1011", "0", "1", "", "", "0");
        File log = new File(URL.LogPath, "DEV-GC_2026-12-01_log_0.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "line one".getBytes(StandardCharsets.UTF_8));

        Robolectric.buildService(HankooktirePDAService.class).create();
        // The service sends both pending rows. The known tyre ends with STATUS 1 and the unknown
        // barcode with 3.
        waitFor(() -> "1".equals(status(db, "1000000001")) && "3".equals(status(db, "1999999999")));
        assertEquals("8000000001", server.state.tyre("1000000001").get("PO_DELIVERY"));
        waitFor(() -> server.state.logs.containsKey("DEV-GC") && server.state.logs.get("DEV-GC").containsKey("DEV-GC_2026-12-01_log_0"));
        // The server stores the log under the device and the file name without .txt, with a CRLF
        // added after the single line.
        assertEquals("line one\r\n", server.state.logs.get("DEV-GC").get("DEV-GC_2026-12-01_log_0"));
    }

    /**
     * Returns null when no row has this barcode. The cursor is closed by try-with-resources.
     */
    private static String status(HankooktiredbManager db, String barcode) {
        try (Cursor c = db.ExecSQLForCursor("select STATUS from BCM_DELIVERY_DETAIL where BARCODE='" + barcode + "'")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void bootStartsTheServiceAndTheLauncher() {
        new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(HankooktirePDAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent launcher = shadowOf(app).getNextStartedActivity();
        // targetActivity is compared, so the launcher intent resolves to an alias entry whose
        // target is MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.targetActivity);
    }
}
