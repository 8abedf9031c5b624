/*
 * Tests the factory terminal's offline side. It covers capturing shipments and returns into the
 * IND_LX_UPDATE table with no server answering, and uploading those rows in rounds once a server
 * is reachable. It also covers the statistics screen with its DAO store, and scanning against
 * delivery orders held in local tables. Offline tests point both server addresses at a closed
 * local port, so login cannot reach a server. Results are checked on the screens, by SQL on the
 * local tables, and in server.state under its lock.
 */
package com.telnovan.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.http.URL;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankookDB;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.ui.FactoryCKDXZActivity;
import com.telnovan.ui.FactoryLXCKActivity;
import com.telnovan.ui.FactoryLXCKTActivity;
import com.telnovan.ui.FactoryLXCKXQActivity;
import com.telnovan.ui.FactoryLXTJActivity;
import com.telnovan.ui.MainActivity;
import com.telnovan.utils.SharedPreferencesUtil;
import com.telnovan.utils.Tools;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

public class OfflineTest extends PdaTest {

    @Before
    public void emptyOfflineTable() {
        // getInstance is called before the static db field is used, and the table is emptied so
        // each test counts only its own rows.
        HankookDB.getInstance(app);
        HankookDB.db.delete("IND_LX_UPDATE", null, null);
    }

    /** The offline menu: no server answers (closed port), so the login falls back. */
    private MainActivity offline() throws Exception {
        // Binding port 0 picks a free port, and try-with-resources closes it again, so connections
        // to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            URL.IP_WIFI = URL.IP_3G = "127.0.0.1:" + s.getLocalPort();
        }
        // Stores the same address under CONFIGIP, so the app reads the closed port from its
        // preferences as well as from URL.
        SharedPreferencesUtil.putString(app, "CONFIGIP", URL.IP_WIFI);
        return login("DEV-GC");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    private static List<String> query(Cursor cursor) {
        List<String> out = new ArrayList<>();
        // Reads column 0 of every row as a string and closes the cursor when done, even if reading
        // fails.
        try (Cursor c = cursor) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void offlineCaptureStoresShipmentsAndReturnsAndRefusesARepeat() throws Exception {
        FactoryLXCKTActivity a = tile(offline(), "离线出库");
        assertEquals("离线出库", text(a, R.id.bottom_tv_tittle));
        scan(a, R.id.et_facckcx_input_ckdh, "8000000002");
        scan(a, R.id.et_facckcx_input_matrn, "1000001");
        a.findViewById(R.id.fac_ckxq_tv_tm).performClick();
        // The scan button's text changes to "停止扫描" while scanning is on; tyre scans before this
        // point are not part of the test.
        assertEquals("停止扫描", text(a, R.id.fac_ckxq_tv_tm));
        scan(a, R.id.et_facckcx_input_cktm, "1000000004");
        scan(a, R.id.et_facckcx_input_cktm, "1000000005");
        // Scanning 1000000004 a second time is refused with "已出库" and adds no row, so the list
        // holds 2.
        scan(a, R.id.et_facckcx_input_cktm, "1000000004");
        assertEquals("已出库", toast());
        assertEquals(2, rows(a, R.id.fac_ck_lietview_ckdh));

        // After bt_ck the list is emptied, and the next scan is stored with TYPE 1 instead of 0.
        a.findViewById(R.id.bt_ck).performClick();
        assertEquals(0, rows(a, R.id.fac_ck_lietview_ckdh));
        scan(a, R.id.et_facckcx_input_cktm, "1000000011");
        assertEquals(1, rows(a, R.id.fac_ck_lietview_ckdh));
        // In this table Orders holds the tyre code and BARCODE the order number, the same mapping
        // that save uses; STATUS 0 marks rows not yet uploaded.
        assertEquals(List.of("1000000004 8000000002 1000001 0 0", "1000000005 8000000002 1000001 0 0", "1000000011 8000000002 1000001 1 0"),
                query(HankookDB.db.rawQuery("select Orders||' '||BARCODE||' '||MATRN||' '||TYPE||' '||STATUS from IND_LX_UPDATE order by id", null)));
    }

    @Test
    public void offlineUploadSendsRoundsOfTwentyAndTheStandInAppliesThem() throws Exception {
        save("1000000004", "8000000002", "1000001", "0");
        save("1000000011", "8000000003", "1000002", "1");
        // Adds 19 more shipments with codes 3000000010 to 3000000028 (i = 0 gives "3000000010", i
        // = 18 gives "3000000028"), for 21 rows in all.
        for (int i = 0; i < 19; i++) save("30000000" + (10 + i), "8000000002", "1000001", "0");
        FactoryCKDXZActivity a = tile(login("DEV-GC"), "离线上传");
        // The upload button's text carries the pending count, and stripping non-digits leaves 21.
        assertEquals("21", text(a, R.id.btn_down).replaceAll("\\D", ""));
        // The list shows at most 20 rows, which is one round.
        assertEquals(20, rows(a, R.id.fac_ck_lietview_ckdh));

        a.findViewById(R.id.btn_down).performClick();
        // Waits for both the pending count to reach 0 and five rounds to be recorded on the
        // server, so the assertions below see the final state.
        waitFor(() -> text(a, R.id.btn_down).replaceAll("\\D", "").equals("0") && rounds().size() == 5);
        // The 21 rows go as a round of 20 and then 1, followed by three empty rounds.
        assertEquals(List.of(20, 1, 0, 0, 0), rounds());
        assertEquals(0, rows(a, R.id.fac_ck_lietview_ckdh));
        // Every uploaded row is marked STATUS '1'.
        assertEquals(List.of("21"), query(HankookDB.db.rawQuery("select count(*) from IND_LX_UPDATE where STATUS='1'", null)));
        synchronized (server.state) {
            State st = server.state;
            assertEquals("8000000002", st.tyre("1000000004").get("PO_DELIVERY"));
            assertEquals("2", st.line(st.order("8000000002"), "1000001").get("AQ"));
            // The 19 extra codes are recorded by the server as cwsl scan results.
            assertEquals(19, st.scans.stream().filter(e -> "cwsl".equals(e.get("result"))).count());
            assertEquals(true, st.tyre("1000000011").get("RETURNED"));
            assertEquals("1000", st.tyre("1000000011").get("STOCK"));
            assertEquals("1", st.line(st.order("8000000003"), "1000002").get("TQ"));
        }
    }

    /**
     * Puts the tyre into ckdcode and the order into barcode; type "0" is stored as a shipment and
     * "1" as a return, as the upload checks on 1000000011 show.
     */
    private static void save(String tyre, String order, String spec, String type) {
        FactoryCKBean bean = new FactoryCKBean();
        bean.setCkdcode(tyre);
        bean.setBarcode(order);
        bean.setGgcode(spec);
        bean.setCkdType(type);
        HankookDB.hankookDB.saveBarcode(bean);
    }

    private static List<Integer> rounds() {
        // Copies the size of each upload round while holding the lock, so the caller gets a
        // snapshot.
        synchronized (server.state) {
            List<Integer> sizes = new ArrayList<>();
            for (List<Map<String, Object>> r : server.state.offlineUploads) sizes.add(r.size());
            return sizes;
        }
    }

    @Test
    public void offlineStatisticsCountsEachBarcodeOnceAndClearEmptiesTheList() throws Exception {
        FactoryLXTJActivity a = tile(offline(), "离线统计");
        scan(a, R.id.fac_th_et_smtm, "1000000001");
        scan(a, R.id.fac_th_et_smtm, "1000000002");
        scan(a, R.id.fac_th_et_smtm, "1000000002");
        // An immediate repeat of a barcode gives the hsytcf message, while a repeat of an earlier
        // barcode (next scan) gives "条码已储存,存储失败".
        assertEquals(a.getString(R.string.hankook_global_hsytcf), toast());
        scan(a, R.id.fac_th_et_smtm, "1000000001");
        assertEquals("条码已储存,存储失败", toast());
        scan(a, R.id.fac_th_et_smtm, "12345");
        // "12345" is rejected as a wrong barcode and is neither counted nor stored.
        assertEquals(a.getString(R.string.hankook_global_wrongbarcode), toast());
        assertEquals("统计个数:2", text(a, R.id.sum));
        // Only the two distinct barcodes reach the DAO store.
        assertEquals(2, BaseApplication.getDaoSession().getFactoryLITJBeanDao().count());

        RecyclerView list = a.findViewById(R.id.lx_recy);
        // The list fills only on refresh, and clear empties both the list and the DAO store.
        a.findViewById(R.id.lxtj_refre).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        a.findViewById(R.id.lxtj_clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, BaseApplication.getDaoSession().getFactoryLITJBeanDao().count());
    }

    @Test
    public void offlineOrderScanStoresPendingRowsAndRaisesTheActualCount() {
        HankooktiredbManager db = new HankooktiredbManager(app);
        order(db, "8000000002", Tools.getCurrentDate());
        // Seeds two local orders: 8000000002 dated today and 8000000003 dated
        // Tools.BackDate(today), which the riqileft button reaches.
        order(db, "8000000003", Tools.BackDate(Tools.getCurrentDate()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started from a plain host activity through its action string, and next
        // picks up the started screen.
        host.startActivity(new Intent("hankook.pda.gc.FactoryLXCK"));
        FactoryLXCKActivity list = next(host);
        ListView orders = list.findViewById(R.id.fac_ck_lietview_ckdh);
        assertEquals("8000000002", ((FactoryCKBean) orders.getAdapter().getItem(0)).getCkdcode());
        list.findViewById(R.id.facck_btn_riqileft).performClick();
        assertEquals("8000000003", ((FactoryCKBean) orders.getAdapter().getItem(0)).getCkdcode());
        list.findViewById(R.id.facck_btn_riqiright).performClick();
        // Moving back to today shows only the one order dated today.
        assertEquals(1, orders.getAdapter().getCount());

        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        ListView specs = list.findViewById(R.id.fac_ck_listview_ltgg);
        specs.performItemClick(specs.getAdapter().getView(0, null, specs), 0, 0);
        FactoryLXCKXQActivity scan = next(list);
        scan(scan, R.id.fac_ckxq_et_tmsr, "1000000004");
        scan(scan, R.id.fac_ckxq_et_tmsr, "1000000005");
        assertEquals("2", text(scan, R.id.fac_ck_tv_wtj));
        assertEquals("2", text(scan, R.id.fac_ckxq_tv_sjsl));
        // A third tyre would exceed the required 2 set by REQUESET_QUANTITY, so it is refused and
        // the actual count stays 2.
        scan(scan, R.id.fac_ckxq_et_tmsr, "1000000006");
        assertTrue(toast().startsWith("已超出需求数量"));
        assertEquals("2", text(scan, R.id.fac_ckxq_tv_sjsl));
        // Each accepted scan is stored in BCM_DELIVERY_DETAIL with STATUS '9' while unsubmitted,
        // matching the wtj count of 2.
        assertEquals(List.of("1000000004 8000000002 1000001 9", "1000000005 8000000002 1000001 9"), query(db.ExecSQLForCursor(
                "select BARCODE||' '||DELIVERY||' '||MATRN||' '||STATUS from BCM_DELIVERY_DETAIL where STATUS='9' order by BARCODE")));
        // The order's ACTUAL_QUANTITY rises from the seeded 0 to 2.
        assertEquals(List.of("2"), query(db.ExecSQLForCursor(
                "select ACTUAL_QUANTITY from TBL_DELIVERY_OUT where DELIVERY='8000000002'")));

        scan.findViewById(R.id.bottom_iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_lay_tv_ok).performClick();
        assertTrue(scan.isFinishing());
        // Hands the scan screen's result back to the list screen, which refreshes the spec row's
        // sjsl.
        result(scan, list);
        assertEquals("2", ((FactoryCKBean) specs.getAdapter().getItem(0)).getSjsl());
    }

    private static void order(HankooktiredbManager db, String no, String date) {
        ContentValues cv = new ContentValues();
        // One delivery line for spec 1000001 requiring 2 with 0 delivered; DESCR matches the K117
        // string used in the version-B tests.
        String[][] kv = {{"JID", no}, {"DEPARTURE_CODE", "1000"}, {"DELIVERY", no}, {"CUSTNAME", "代理商A"}, {"KUNNR", "3000"},
                {"MATRN", "1000001"}, {"DESCR", "225/45R17,91W,K117,HANKOOK,XL"}, {"REQUESET_QUANTITY", "2"}, {"ACTUAL_QUANTITY", "0"},
                {"DELIVERY_DATE", date}, {"ORDER_TYPE", "ZNOR"}, {"THQTY", "0"}};
        for (String[] p : kv) cv.put(p[0], p[1]);
        // Inserts the row through the manager's addCKDXZ with the columns copied above.
        db.addCKDXZ(cv);
    }
}
