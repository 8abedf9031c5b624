package com.telnovan.pda;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.common.Constants;
import com.telnovan.common.UserConfig;
import com.telnovan.http.URL;
import com.telnovan.pda.db.DBManager;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.ui.MainActivity;
import com.telnovan.utils.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Shared set-up: a fresh stand-in server per test, the app pointed at it the way the setting does. */
@RunWith(RobolectricTestRunner.class)
public abstract class PdaTest {

    protected static StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // DBManager keeps the storage path of the first test: every test starts from the shipped database
        Field path = com.telnovan.sqlite.DBManager.class.getDeclaredField("DB_PATH");
        path.setAccessible(true);
        new File((String) path.get(null), "hankooktire_pda1116.db").delete();
        server = StandInServer.start(0);
        SharedPreferencesUtil.putString(app, "CONFIGIP", server.address());
        // the login fallbacks too: no run reaches the fixed addresses the code names
        URL.IP_WIFI = URL.IP_3G = server.address();
        URL.setUrl(server.address());
        com.telnovan.pda.common.Constants.IP_WIFI = com.telnovan.pda.common.Constants.IP_3G = server.address();
        Constants.service_status = true;
        UserConfig.isGCSDPLTJ = false; // statics outlive a test: 批量出库 sets this one and nothing clears it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets the device id, starts the launcher activity and waits for its menu. */
    protected MainActivity login(String mac) {
        deviceId(mac);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView rec = main.findViewById(R.id.rec);
        waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Sets the device id both versions read: ANDROID_ID (A) and the telephony device id (B). */
    protected void deviceId(String mac) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, mac);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, mac);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(mac);
    }

    /**
     * Version B: sets the device id, gives B a fresh copy of its database (its path is fixed when first used, so it
     * outlives a test), saves the stand-in's address in its CONFIG table the way B's settings do (restored when its main
     * screen starts), starts that screen (pass HankooktireActivity.class) and
     * waits until its login has answered.
     */
    protected <T extends Activity> T loginB(Class<T> mainScreen, String mac) {
        HankooktiredbManager db = freshB(mac);
        db.updateConfigIP(server.address());
        db.closeDatabase();
        T main = Robolectric.buildActivity(mainScreen).setup().get();
        TextView device = main.findViewById(R.id.deviceId);
        waitFor(() -> device.getText().length() > 0);
        return main;
    }

    private HankooktiredbManager freshB(String mac) {
        deviceId(mac);
        new File(DBManager.DB_PATH, DBManager.DB_NAME).delete();
        return new HankooktiredbManager(app);
    }

    /**
     * Version B screens started directly with the intents its menu sends: loginB's fresh database, then the login state
     * B's main screen keeps (pda.common.Constants) filled from the stand-in's row for this device, pointed at the stand-in.
     */
    protected void stateB(String mac) {
        freshB(mac).closeDatabase();
        Map<String, Object> d = server.state.device(mac);
        com.telnovan.pda.common.Constants.setUrl(server.address());
        com.telnovan.pda.common.Constants.MAC = mac;
        com.telnovan.pda.common.Constants.DEVICEID = (String) d.get("CODE");
        com.telnovan.pda.common.Constants.DEPARTURE_CODE = (String) d.get("DEPARTURE_CODE");
        com.telnovan.pda.common.Constants.DEPART_TYPE = (String) d.get("DEPART_TYPE");
        com.telnovan.pda.common.Constants.ISSDSR = (String) d.get("SGSR_FG");
        com.telnovan.pda.common.Constants.DESTINATION = (String) server.state.departments.get(d.get("DEPARTURE_CODE")).get("NAME");
    }

    /** Clicks the menu tile with this label (line break left out) and returns the activity it starts. */
    protected <T extends Activity> T tile(MainActivity main, String name) {
        tileView(main, name).performClick();
        return next(main);
    }

    /** The laid-out menu tile with this label (line break left out). */
    protected static View tileView(MainActivity main, String name) {
        RecyclerView rec = laidOut(main.findViewById(R.id.rec));
        for (int i = 0; i < rec.getChildCount(); i++) {
            View v = rec.getChildAt(i);
            if (((TextView) v.findViewById(R.id.item_menu_tv_name)).getText().toString().replace("\n", "").equals(name)) {
                return v;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Lays a list out on a tall screen, so that every row it holds is a child view. */
    protected static <V extends View> V laidOut(V list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Builds and returns the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started");
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        try {
            Class<T> c = (Class<T>) Class.forName(ri.activityInfo.targetActivity != null ? ri.activityInfo.targetActivity : ri.activityInfo.name);
            T a = Robolectric.buildActivity(c, intent).setup().get();
            if (forResult != null && forResult.intent == intent) requestCodes.put(a, forResult.requestCode);
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that {@code from} set to {@code to}, which started it for a result (through {@link #next}). */
    protected void result(Activity from, Activity to) {
        shadowOf(to).callOnActivityResult(requestCodes.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Idles the main looper until cond holds (replies of the stand-in arrive on OkHttp's threads). */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met in 10 s");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void scan(Activity a, int editTextId, String code) {
        ((EditText) a.findViewById(editTextId)).setText(code);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
