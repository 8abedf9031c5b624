/*
 * Appends timestamped lines to per-device, per-day text logs under URL.LogPath, rolling to a new
 * numbered file once the newest one reaches 1.5 MB. Both info overloads repeat the same steps:
 * make sure the directory exists, pick the device part of the name, scan for the first unused
 * index, choose the file, open it for appending and write one line. The device part is
 * Constants.MAC when it is set, otherwise the value from settmac, otherwise "ERROR". IOExceptions
 * are caught and reported to logcat, so logging never throws to the caller.
 */
package com.telnovan.common;

import android.util.Log;

import com.telnovan.http.URL;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

public class HankookLog {
    /**
     * Used in file names while Constants.MAC is null, so files are named with "ERROR" until
     * settmac runs.
     */
    private static String t_mac = "ERROR";
    /**
     * Uppercases the value and drops colons, so "aa:bb:cc" becomes "AABBCC"; a null argument
     * throws NullPointerException.
     */
    public static void  settmac ( String mac )
    {
        t_mac = mac.toUpperCase().replace(":","");
    }

    /**
     * After msg and "--", the line ends with the exception message if e is given, otherwise with
     * response.toString(), otherwise with the literal "--Exception".
     */
    public static void info(String TAG, String msg, Exception e, Response response) {
        try {
            File lt = new File(URL.LogPath);
            if (!lt.exists()) {
                lt.mkdirs();
            }
            String m = t_mac;
            if(Constants.MAC!=null){
                m = Constants.MAC.toUpperCase().replace(":", "");
            }
            String path = URL.LogPath + m + "_" +getCurrentDate() + "_log";
            // Probes index 0, 1, 2 and so on until a file name is missing; with _0 and _1 present,
            // i ends at 2.
            Integer i = 0;
            String s6 = path + "_" + i + ".txt";
            File f1 = new File(s6);
            while (f1.exists()) {
                i = i + 1;
                String st1 = path + "_" + i + ".txt";
                f1 = new File(st1);
            }
            // Index 0 free means no log exists yet for today, so the series starts at _0.
            if (i == 0) {
                try {
                    f1.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Otherwise the newest file is i-1, and it keeps receiving lines below 1.5 MB; at
                // 1,572,864 bytes or more, c1 is at least 1.5 and writing moves to index i.
                String s2 = path + "_" + (i - 1) + ".txt";
                f1 = new File(s2);

                Float c1 = (float) f1.length()/(float) (1024*1024);
                if (c1 >= 1.5){
                    s2 = path + "_" + i + ".txt";
                    f1 = new File(s2);
                    try {
                        f1.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Append mode keeps earlier lines, and FileWriter creates the file itself if
            // createNewFile failed above.
            FileWriter fw = new FileWriter(f1, true);
            PrintWriter pw = new PrintWriter(fw);
            String pattern = "yyyy/MM/dd HH:mm:ss SSS";
            String str = getFormatTime(pattern) + "  " + TAG + " " + msg+"--";
            if(e!=null){
                str = str + e.getMessage();
            }
            else
            {
                if(response!=null){
                    str = str + response.toString();
                }
                else
                {
                    str = str + "--Exception";
                }
            }
            pw.println(str);
            pw.flush();
            fw.flush();
            pw.close();
            fw.close();

        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e("Log",e2.getMessage());
        }
    }
    /**
     * Uses the same file selection as the four-argument form, but the line ends with "\r" before
     * println adds the line separator.
     */
    public static void info(String TAG, String msg) {
        try {
            File lt = new File(URL.LogPath);
            if (!lt.exists()) {
                lt.mkdirs();
            }
            String m = t_mac;
            if(Constants.MAC!=null){
                m = Constants.MAC.toUpperCase().replace(":", "");
            }
            String path = URL.LogPath + m + "_" +getCurrentDate() + "_log";
            Integer i = 0;
            String s6 = path + "_" + i + ".txt";
            File f1 = new File(s6);
            while (f1.exists()) {
                i = i + 1;
                String st1 = path + "_" + i + ".txt";
                f1 = new File(st1);
            }
            if (i == 0) {
                try {
                    f1.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                String s2 = path + "_" + (i - 1) + ".txt";
                f1 = new File(s2);

                Float c1 = (float) f1.length()/(float) (1024*1024);//1MB=1048576B
                if (c1 >= 1.5){
                    s2 = path + "_" + i + ".txt";
                    f1 = new File(s2);
                    try {
                        f1.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            FileWriter fw = new FileWriter(f1, true);
            PrintWriter pw = new PrintWriter(fw);
            String pattern = "yyyy/MM/dd HH:mm:ss SSS";
            String str = getFormatTime(pattern) + "  " + TAG + " " + msg + "\r";
            pw.println(str);
            pw.flush();
            fw.flush();
            pw.close();
            fw.close();

        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e("Log",e2.getMessage());
        }
    }
    /**
     * Builds a new formatter on each call with the device's default locale.
     */
    private static String getFormatTime(String pattern) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(d);
    }
    /**
     * Day-level "yyyy-MM-dd" in the file name, so each calendar day begins its own _0, _1, …
     * series.
     */
    private static String getCurrentDate() {

        return getFormatTime("yyyy-MM-dd");
    }

}
