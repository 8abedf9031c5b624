/*
 * Static helpers. They build date strings from the current clock or shift a given yyyy-MM-dd date,
 * extract parts of a parsed date, and supply a default for empty text. They also delegate device
 * and network checks to the PDA service class, read the app version name, and post work to the
 * application's handler. A new SimpleDateFormat is built on every call, so no formatter is shared
 * between threads.
 */
package com.telnovan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telnovan.base.BaseApplication;
import com.telnovan.pda.HankooktirePDAService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具：日期、设备号、网络状态、版本号
 */
public class Tools {

    private static final String DATE = "yyyy-MM-dd";

    public static String getFormatTime(String pattern) {
        // The pattern is applied to the current moment with Chinese locale rules; for example,
        // "yyyyMMddHHmmss" gives a 14-digit string.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String getCurrentDate() {
        return getFormatTime(DATE);
    }

    public static String getCurrentTime() {
        return getFormatTime("yyyy-MM-dd HH:mm:ss");
    }

    // yyMMdd，写入RFID标签
    public static String getCurrentTime06() {
        return getFormatTime("yyMMdd");
    }

    public static String getTime14() {
        return getFormatTime("yyyyMMddHHmmss");
    }

    // 当前时间加减天数，yyyyMMddHHmmss
    public static String getTimeByNum(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over month and year, so adding 1 day to the last day of a month gives the
        // 1st of the next month, and negative days go backwards.
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(c.getTime());
    }

    // 后一天
    public static String AddDate(String date) {
        return moveDate(date, 1);
    }

    // 前一天
    public static String BackDate(String date) {
        return moveDate(date, -1);
    }

    /**
     * Shifting goes through a Calendar rather than string arithmetic, so month ends and leap years
     * come out right.
     */
    private static String moveDate(String date, int days) {
        Calendar c = calendar(date, DATE);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE, Locale.CHINA).format(c.getTime());
    }

    private static Calendar calendar(String date, String pattern) {
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, the error is printed and the Calendar keeps the current time. An
            // unreadable date is therefore treated as now: AddDate then returns tomorrow, and
            // getYear returns this year.
            c.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    public static int getYear(String date, String pattern) {
        return calendar(date, pattern).get(Calendar.YEAR);
    }

    public static int getMonth(String date, String pattern) {
        // Calendar months start at 0, so January is returned as 1.
        return calendar(date, pattern).get(Calendar.MONTH) + 1;
    }

    public static int getDayofMonth(String date, String pattern) {
        return calendar(date, pattern).get(Calendar.DAY_OF_MONTH);
    }

    public static String defaultString(String s, String def) {
        // TextUtils.isEmpty treats both null and "" as empty; a string of spaces is returned
        // unchanged.
        return TextUtils.isEmpty(s) ? def : s;
    }

    public static String getImie(Context context) {
        return HankooktirePDAService.getImieStatus(context);
    }

    public static boolean isOnline() {
        // A new service object is created for each check.
        return new HankooktirePDAService().isOnline();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package lookup fails.
            return "";
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        BaseApplication.applicationHandler.post(runnable);
    }
}
