/*
 * Keeps login and device settings in static fields, mirrored to the SharedPreferences file
 * "userconfing". loadConfig copies stored values into the fields, and saveConfig writes the fields
 * back with a synchronous commit. Each method holds the sync lock, but the public fields can also
 * be written directly without it. The ISSDSR() and isGCSDPLTJ() getters read storage only when the
 * field is already true, so they report true only when both the field and the stored flag are
 * true.
 */
package com.telnovan.common;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telnovan.base.BaseApplication;

public class UserConfig {
    /**
     * Shared by every method here to serialize reads and writes of the fields and preferences.
     */
    private static final Object sync = new Object();
    public static String currentVersion;
    public static String MAX_TH_NUM = "20";//默认上限20
    public static String mac = "";
    public static String deviceCd = "";
    public static String departCode = "";
    public static String departType = "";
    public static String departName = "";
    public static boolean ISSDSR = false;
    public static boolean loginSuccess = false;
    /**
     * Stays 0 until loadConfig runs, which substitutes the current time when nothing is stored.
     */
    public static long lastLoginTime = 0;
    public static boolean isGCSDPLTJ = false;


    /**
     * Writes all eleven fields in one edit. An exception, for example from a missing appContext,
     * is caught and logged, so nothing is saved.
     */
    public static void saveConfig() {
        synchronized (sync) {
            try {
                SharedPreferences.Editor conf = BaseApplication.appContext.getSharedPreferences("userconfing", 0).edit();
                conf.putString("mac", mac);
                conf.putString("deviceCd", deviceCd);
                conf.putString("departCode", departCode);
                conf.putString("departType", departType);
                conf.putString("departName", departName);
                conf.putBoolean("ISSDSR", ISSDSR);
                conf.putBoolean("loginSuccess", loginSuccess);
                conf.putString("currentVersion", currentVersion);
                conf.putLong("lastLoginTime", lastLoginTime);
                conf.putString("MAX_TH_NUM", MAX_TH_NUM);
                conf.putBoolean("isGCSDPLTJ", isGCSDPLTJ);
                conf.commit();
            } catch (Exception e) {
                Log.e("tmessages", e.getMessage());
            }
        }
    }

    /**
     * With the field true and false stored, this returns false; with the field false, storage is
     * never read.
     */
    public static boolean isGCSDPLTJ() {
        synchronized (sync) {
            if (isGCSDPLTJ) {
                SharedPreferences preferences = BaseApplication.appContext.getSharedPreferences("userconfing", 0);
                return preferences.getBoolean("isGCSDPLTJ", false);
            }
            return isGCSDPLTJ;
        }
    }

    public static boolean ISSDSR() {
        synchronized (sync) {
            if (ISSDSR) {
                SharedPreferences preferences = BaseApplication.appContext.getSharedPreferences("userconfing", 0);
                return preferences.getBoolean("ISSDSR", false);
            }
            return ISSDSR;
        }
    }

    /**
     * If the field was set to "" or null, this returns the stored value, or "20" when none is
     * stored.
     */
    public static String getMAX_TH_NUM() {
        synchronized (sync) {
            if (TextUtils.isEmpty(MAX_TH_NUM)) {
                SharedPreferences preferences = BaseApplication.appContext.getSharedPreferences("userconfing", 0);
                return preferences.getString("MAX_TH_NUM", "20");
            }
            return MAX_TH_NUM;
        }
    }

    public static String getdeviceCd() {
        synchronized (sync) {
            return deviceCd;
        }
    }

    /**
     * Missing keys load as "" or false, "3.5" for currentVersion, the current time for
     * lastLoginTime, and "20" for MAX_TH_NUM. Unlike saveConfig, nothing here catches errors.
     */
    public static void loadConfig() {
        synchronized (sync) {
            SharedPreferences preferences = BaseApplication.appContext.getSharedPreferences("userconfing", 0);
            mac = preferences.getString("mac", "");
            deviceCd = preferences.getString("deviceCd", "");
            departCode = preferences.getString("departCode", "");
            departType = preferences.getString("departType", "");
            departName = preferences.getString("departName", "");
            ISSDSR = preferences.getBoolean("ISSDSR", false);
            loginSuccess = preferences.getBoolean("loginSuccess", false);
            currentVersion = preferences.getString("currentVersion", "3.5");
            lastLoginTime = preferences.getLong("lastLoginTime", System.currentTimeMillis());
            isGCSDPLTJ = preferences.getBoolean("isGCSDPLTJ", false);
            MAX_TH_NUM = preferences.getString("MAX_TH_NUM", "20");
        }
    }
}
