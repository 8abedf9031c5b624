/*
 * Walks B's factory and logistics outbound flow. It starts with a login on a device and the menu
 * button, then the order list searched by date, type or number, then the spec lines of a tapped
 * order, then the scan screen whose counters follow the server's replies. It also covers the
 * unsubmitted list and the non-login outbound screen. Two fields set by bLogin are shared: the
 * main activity whose menu opens each screen, and a database manager used to seed the queue and
 * the batch size. openScan chains login, number search, order tap and spec tap in that order to
 * reach a scan screen, and the checks read the tyres, scans and counters the server recorded.
 */
package com.telnovan.b_outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.pda.FactoryChukuActivity;
import com.telnovan.pda.FactoryChukuDetailActivity;
import com.telnovan.pda.FactoryChukuNotSubmitActivity;
import com.telnovan.pda.HankooktireActivity;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.pda.UnloginFactoryChukuActivity;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.State;

/** Version B: 厂家出库 / 物流出库 → order, spec, scan screen, unsubmitted list; 非登录出库. */
public class FactoryChukuTest extends PdaTest {

    private HankooktiredbManager db;
    private HankooktireActivity main;

    /** Statics that outlive a test start as in a new process. */
    @Before
    public void newProcess() {
        // Each static goes back to what the tests assume at start: no order index, no batch flag,
        // and no device or departure values.
        FactoryChukuActivity.currentCkdhIndex = -1;
        Constants.FiveSubmitFlag = false;
        Constants.DEVICEID = Constants.DEPARTURE_CODE = Constants.DEPART_TYPE = Constants.DESTINATION = Constants.ISSDSR = null;
    }

    /** B's login on this device (its menu), with its database at hand. */
    private void bLogin(String mac) {
        main = loginB(HankooktireActivity.class, mac);
        // The manager is opened with the application context; every test that uses db calls bLogin
        // first.
        db = new HankooktiredbManager(app);
    }

    /** Clicks this button of B's menu and returns the screen it opens. */
    private <T extends Activity> T menu(int button) {
        click(main, button);
        return next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of this id in every row of the list, joined by spaces. */
    private static String rows(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        // Rows are separated by one space with none leading, so three rows give "a b c" and an
        // empty list gives "".
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(i > 0 ? " " : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        return sb.toString();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Waits until the list holds row i, then taps it. */
    private void tapRow(ListView lv, int i) {
        waitFor(() -> lv.getAdapter().getCount() > i);
        // No row view is passed, only the position and id, so the list's click handling has to
        // work from the position alone.
        lv.performItemClick(null, i, i);
        idle();
    }

    private void confirm() {
        // Takes the positive button of whichever alert dialog is latest; idle then runs what its
        // click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Scans the code into the scan field and waits until the counter shows the expected count. */
    private void scanAndWait(Activity a, String code, int counter, String expected) {
        scan(a, R.id.et_barcode, code);
        waitFor(() -> expected.equals(text(a, counter)));
    }

    /** Logs in, lists the order by number, taps it and then its spec at this position: the scan screen. */
    private FactoryChukuDetailActivity openScan(String mac, String order, int spec) {
        bLogin(mac);
        // Only DEV-WL goes through the logistics outbound button; any other MAC takes the factory
        // one.
        FactoryChukuActivity ck = menu("DEV-WL".equals(mac) ? R.id.btn_chuku_wl : R.id.btn_chuku_gc);
        // fangdatishi switches to search by number, so the typed order is found whatever the date.
        click(ck, R.id.fangdatishi);
        ((EditText) ck.findViewById(R.id.et_factory_chuku_ckdh)).setText(order);
        click(ck, R.id.btn_factory_chuku_search);
        ListView orders = ck.findViewById(R.id.lv_factory_chukudan), specs = ck.findViewById(R.id.lv_factory_guige);
        // The order comes first, then the spec, since the spec list fills only after an order is
        // tapped; tapRow waits for each list to hold the row.
        tapRow(orders, 0);
        tapRow(specs, spec);
        return next(ck);
    }

    @Test
    public void ordersByDayTypeAndNumberThenColouredSpecsOpenTheScanScreen() {
        bLogin("DEV-GC");
        // the order types come from the dictionary the settings screen downloads
        db.addDictionaryCode("订单类型", "CKD_TYPE", "OE", "OE", "2");
        // The OE type added just before this puts OE at spinner position 1.
        FactoryChukuActivity ck = menu(R.id.btn_chuku_gc);
        ListView orders = ck.findViewById(R.id.lv_factory_chukudan), specs = ck.findViewById(R.id.lv_factory_guige);
        click(ck, R.id.btn_factory_chuku_search);
        // Searching today's date with no type chosen gives three orders.
        waitFor(() -> orders.getAdapter().getCount() == 3);
        assertEquals("8000000001 8000000002 8000000003", rows(orders, R.id.tv_ckdh));
        // The first space-separated part of the joined dates is the first row's date.
        assertEquals(State.today(), rows(orders, R.id.tv_ckrq).split(" ")[0]);
        Spinner type = ck.findViewById(R.id.ckd_type);
        type.setSelection(1);
        assertEquals("OE", type.getSelectedItem());
        // With OE selected the same date gives one order; moving on a day then gives none, a toast
        // and an emptied list.
        click(ck, R.id.btn_factory_chuku_search);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        click(ck, R.id.btn_nexttime);
        click(ck, R.id.btn_factory_chuku_search);
        waitFor(() -> "无出库单信息".equals(toast()));
        assertEquals(0, orders.getAdapter().getCount());
        // by number: the date no longer counts
        click(ck, R.id.fangdatishi);
        ((EditText) ck.findViewById(R.id.et_factory_chuku_ckdh)).setText("8000000002");
        click(ck, R.id.btn_factory_chuku_search);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        tapRow(orders, 0);
        waitFor(() -> specs.getAdapter().getCount() == 1);
        // The line shows demand 1, actual 1 and type OE, with the background colour also seen on
        // the fully shipped line in the order query.
        View done = specs.getAdapter().getView(0, null, specs);
        assertEquals("1000001 1 1 OE", text(done, R.id.tv_ck_guige) + " " + text(done, R.id.tv_ck_xqsl) + " "
                + text(done, R.id.tv_ck_sjsl) + " " + text(done, R.id.tv_ordertype));
        assertEquals(app.getColor(R.color.adpter_gg_bgcolor), ((ColorDrawable) done.findViewById(R.id.ggadapter_backgroud).getBackground()).getColor());
        tapRow(specs, 0);
        FactoryChukuDetailActivity xq = next(ck);
        // The header joins the order, company, spec code and tyre spec, then demand 1, actual 1
        // and the two zero counters.
        assertEquals("8000000002 代理商A 1000001 225/45R17,91W,K117,HANKOOK,XL 1 1 0 0", text(xq, R.id.ck_chukudanhao) + " "
                + text(xq, R.id.ck_wuliugongsi) + " " + text(xq, R.id.ck_ggcode) + " " + text(xq, R.id.ck_luntaiguige) + " "
                + text(xq, R.id.gcck_tv_xqnum) + " " + text(xq, R.id.gcck_tv_sjnum) + " " + text(xq, R.id.gcck_tv_xbbqr) + " " + text(xq, R.id.gcck_tv_wtj));
    }

    @Test
    public void backToDateSearchDropsTheSpecLinesOfTheOrderFoundByNumber() {
        bLogin("DEV-GC");
        FactoryChukuActivity ck = menu(R.id.btn_chuku_gc);
        ListView orders = ck.findViewById(R.id.lv_factory_chukudan), specs = ck.findViewById(R.id.lv_factory_guige);
        click(ck, R.id.fangdatishi);
        ((EditText) ck.findViewById(R.id.et_factory_chuku_ckdh)).setText("8000000002");
        click(ck, R.id.btn_factory_chuku_search);
        tapRow(orders, 0);
        waitFor(() -> specs.getAdapter().getCount() == 1);
        // Going back to date search brings the three orders back and empties 8000000002's spec
        // list, so the taps below open 8000000001, the first row by date.
        click(ck, R.id.fangdatishi);
        waitFor(() -> orders.getAdapter().getCount() == 3);
        assertEquals(0, specs.getAdapter().getCount());
        tapRow(orders, 0);
        tapRow(specs, 0);
        assertEquals("8000000001", text(next(ck), R.id.ck_chukudanhao));
    }

    /** The alert sound of the scan screen has been started. */
    private static boolean sounded(FactoryChukuDetailActivity xq) throws Exception {
        // mediaPlayer is private, so it is read by reflection, and the shadow's STARTED state
        // shows the sound was started.
        java.lang.reflect.Field f = FactoryChukuDetailActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return shadowOf((android.media.MediaPlayer) f.get(xq)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void scanCountsSoundsAndToastsAsTheServerAsksAndStopsAtTheDemandUntilItIsRaised() throws Exception {
        FactoryChukuDetailActivity xq = openScan("DEV-GC", "8000000001", 0);
        // 1000000001 is a good scan: success 1, actual 1, the tyre's PO_DELIVERY set to this
        // order, and no sound.
        scanAndWait(xq, "1000000001", R.id.gcck_tv_sucnum, "1");
        assertEquals("1", text(xq, R.id.gcck_tv_sjnum));
        assertEquals("8000000001", server.state.tyre("1000000001").get("PO_DELIVERY"));
        assertFalse(sounded(xq));
        // the same code twice in a row is refused on the device
        scan(xq, R.id.et_barcode, "1000000001");
        // No wait is needed, because the repeat is refused before anything is sent and is counted
        // in cfsl.
        assertEquals("与上条条码重复", toast());
        assertEquals("1", text(xq, R.id.gcck_tv_cfsl));
        // An unknown code fills the no-information counter, shows the server's message and starts
        // the sound.
        scanAndWait(xq, "1999999999", R.id.gcck_tv_ycsl, "1");
        assertEquals("无此条码信息", toast());
        assertTrue(sounded(xq));
        scanAndWait(xq, "1000000002", R.id.gcck_tv_sucnum, "2");
        // Three good scans reach the demand of 3, so the fourth is refused at once and the server
        // keeps that tyre's stock at 1000.
        scanAndWait(xq, "1000000003", R.id.gcck_tv_sjnum, "3");
        scan(xq, R.id.et_barcode, "1000000004");
        assertEquals("已超出需求数量，若继续扫码，请修改需求数量", toast());
        assertEquals("1000", server.state.tyre("1000000004").get("STOCK"));
        // Tapping demand opens a popup; one add and ok raise it from 3 to 4.
        click(xq, R.id.gcck_tv_xqnum);
        View change = shadowOf(app).getLatestPopupWindow().getContentView();
        change.findViewById(R.id.changexqs_add).performClick();
        change.findViewById(R.id.changexqs_ok).performClick();
        assertEquals("4", text(xq, R.id.gcck_tv_xqnum));
        // after another code the server counts the repeat
        scanAndWait(xq, "1000000001", R.id.gcck_tv_cfsl, "2");
        assertEquals("重复扫描", toast());
        // With demand 4, the next good code makes actual 4.
        scanAndWait(xq, "1000000005", R.id.gcck_tv_sjnum, "4");
    }

    @Test
    public void anOeOrderShipsPastItsDemand() {
        FactoryChukuDetailActivity xq = openScan("DEV-GC", "8000000002", 0);
        // 8000000002 already had actual 1 of demand 1, and as an OE order it takes a second tyre.
        scanAndWait(xq, "1000000005", R.id.gcck_tv_sjnum, "2");
        assertEquals("8000000002", server.state.tyre("1000000005").get("PO_DELIVERY"));
    }

    @Test
    public void refreshedActualNoInfoAndReturnedListsThenLeavingSendsTheCounters() throws Exception {
        FactoryChukuDetailActivity xq = openScan("DEV-GC", "8000000001", 0);
        scanAndWait(xq, "1000000001", R.id.gcck_tv_sucnum, "1");
        scanAndWait(xq, "1999999999", R.id.gcck_tv_ycsl, "1");
        // meanwhile another device ships one tyre of the line and one comes back
        server.state.ship("DEV-GC", "1000", "8000000001", "1000001", "1000000002", false);
        NetHelper.httpStringPost(Constants.URL_TK_SAVE, "type=904&mac=DEV-GC&barcode=1000000001&ckdcode=8000000001&ctype=gcck");
        click(xq, R.id.gcck_tv_sjnum);
        // Actual 1 plus the other device's tyre gives 2, and the returned 1000000001 puts 1 in
        // xbbqr.
        waitFor(() -> "2".equals(text(xq, R.id.gcck_tv_sjnum)) && "1".equals(text(xq, R.id.gcck_tv_xbbqr)));
        click(xq, R.id.gcck_tv_ycsl);
        // The no-information list appears inside an alert dialog, so the wait is for its list
        // view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.factory_chuku_wqbsj_listvalue) != null);
        ListView noinfo = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.factory_chuku_wqbsj_listvalue);
        assertEquals("1999999999", rows(noinfo, R.id.factory_chuku_wqbsj_barcode));
        assertEquals("无此条码信息", rows(noinfo, R.id.factory_chuku_wqbsj_msg));
        click(xq, R.id.gcck_tv_xbbqr);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView returned = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_tqlist);
        // asked again, the list shows each return once
        click(xq, R.id.gcck_tv_xbbqr);
        // The second tap reloads the same popup list; the wait is for its progress dialog to
        // close.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The list holds one row only, with the code masked as the screen shows it.
        assertEquals("10****0001", rows(returned, R.id.tq_tmcode));
        assertEquals(State.today(), rows(returned, R.id.tq_time));
        // onKeyDown is called directly and the confirm dialog is accepted; the counters checked
        // are the first posted in this test.
        xq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        waitFor(xq::isFinishing);
        Map<?, ?> sent = server.state.counters.get(0);
        assertEquals("8000000001 1000001 gcck", sent.get("ckdcode") + " " + sent.get("ggcode") + " " + sent.get("ctype"));
        // TreeMap sorts the keys so the string is stable: rq is demand 3, aq actual 2, cgsl 1
        // good, cwsl 1 unknown, xqrsl 1 returned, and cfsl and wtjsl are 0.
        assertEquals("{aq=2, cfsl=0, cgsl=1, cwsl=1, rq=3, wtjsl=0, xqrsl=1}", new java.util.TreeMap<>((Map<?, ?>) sent.get("clist")).toString());
    }

    @Test
    public void aLogisticsDeviceShipsFromItsOwnOrdersOnTheLogisticsPaths() {
        FactoryChukuDetailActivity xq = openScan("DEV-WL", "8100000001", 0);
        scanAndWait(xq, "1000000009", R.id.gcck_tv_sucnum, "1");
        // The logistics device's scan sets WO_DELIVERY rather than PO_DELIVERY and is recorded
        // with type 1021.
        assertEquals("8100000001", server.state.tyre("1000000009").get("WO_DELIVERY"));
        assertEquals("1021", server.state.scans.get(0).get("type"));
    }

    @Test
    public void batchModeQueuesScansAndSendsThemEveryBatchSize() {
        FactoryChukuDetailActivity xq = openScan("DEV-GC", "8000000001", 0);
        // The batch size goes to 2 in CONFIG, and MaxSubmitNum is reloaded from it.
        db.updateConfigPltjNum("2");
        Constants.MaxSubmitNum = db.getConfigMaxSubmitNum();
        // Ticking the box turns on batch mode: the first scan stays local (unsubmitted 1, stock
        // still 1000), then the second fills the batch of 2 and both are sent.
        click(xq, R.id.checkbox_autosubmit);
        scan(xq, R.id.et_barcode, "1000000001");
        assertEquals("1", text(xq, R.id.gcck_tv_wtj));
        assertEquals("1000", server.state.tyre("1000000001").get("STOCK"));
        scanAndWait(xq, "1000000002", R.id.gcck_tv_sucnum, "2");
        assertEquals("0", text(xq, R.id.gcck_tv_wtj));
        assertEquals("8000000001", server.state.tyre("1000000002").get("PO_DELIVERY"));
    }

    @Test
    public void unsubmittedListRevokesTickedCodesAndUploadsTheRestIntoTheScanScreensCounters() {
        FactoryChukuDetailActivity xq = openScan("DEV-GC", "8000000001", 0);
        click(xq, R.id.checkbox_autosubmit);
        // Batch mode keeps all three scans queued, one of them unknown.
        for (String code : new String[]{"1000000001", "1999999999", "1000000002"}) scan(xq, R.id.et_barcode, code);
        assertEquals("3", text(xq, R.id.gcck_tv_wtj));
        click(xq, R.id.gcck_tv_wtj);
        FactoryChukuNotSubmitActivity wtj = next(xq);
        ListView lv = wtj.findViewById(R.id.gc_ck_wtj_listinfo);
        assertEquals("1000000001 1999999999 1000000002", rows(lv, R.id.wtj_barcode));
        // Row 2, 1000000002, is ticked and then revoked with cancel and confirm; it is never sent,
        // so its stock stays 1000.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        click(wtj, R.id.btn_wtj_cancel);
        confirm();
        assertEquals("1000000001 1999999999", rows(lv, R.id.wtj_barcode));
        click(wtj, R.id.wtj_btn_submit);
        waitFor(wtj::isFinishing);
        // Submitting the two that remain gives one success and one no-information.
        assertEquals("成功1条，无情报1条，重复0条，需确认0条", toast());
        // Robolectric does not deliver the result by itself, so the list's result code and intent
        // are passed to the scan screen, whose counters then read 1, 1 and 0 queued.
        shadowOf(xq).receiveResult(wtj.getIntent(), shadowOf(wtj).getResultCode(), shadowOf(wtj).getResultIntent());
        assertEquals("1 1 0", text(xq, R.id.gcck_tv_sucnum) + " " + text(xq, R.id.gcck_tv_ycsl) + " " + text(xq, R.id.gcck_tv_wtj));
        assertEquals("8000000001", server.state.tyre("1000000001").get("PO_DELIVERY"));
        assertEquals("1000", server.state.tyre("1000000002").get("STOCK"));
    }

    @Test
    public void codesTheBatchReplyMarksForConfirmationLeaveTheUnsubmittedList() {
        bLogin("DEV-GC");
        for (String code : new String[]{"1000000001", "1000000002"})
            db.addDatatoBcmDetail(code, "1000001", "8000000001", "2000", Constants.BC_FG_GCCK, "0", "", "", "", "0");
        // The timestamp and the comma-separated codes mark both queued rows, after which the
        // unsubmitted query for this order and spec finds none.
        db.updataBadsStatus("20240101000000", "1000000001,1000000002");
        assertEquals(0, db.queryWtjData("8000000001", "1000001").size());
    }

    @Test
    public void nonLoginOutboundOpensButSendsNothingWithoutALogin() {
        // DEV-NEW is not registered, so its login is refused, yet the non-login button still opens
        // its screen.
        bLogin("DEV-NEW");
        waitFor(() -> "设备未注册".equals(toast()));
        UnloginFactoryChukuActivity un = menu(R.id.btn_dounlogin);
        assertEquals("非登录出库", text(un, R.id.titleName));
        click(un, R.id.btn_factory_chuku_search);
        // Searching without a login ends in the network-error toast and loads no orders.
        waitFor(() -> "网络异常或者服务器异常".equals(toast()));
        assertEquals(0, ((ListView) un.findViewById(R.id.lv_factory_chukudan)).getAdapter().getCount());
    }

    /**
     * Overload for rows inflated from an adapter rather than found in an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
