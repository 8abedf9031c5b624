/*
 * Appends timestamped lines to per-day log files under Constants.LogPath. Each file is named with
 * the device MAC, which comes from Constants.MAC if set, otherwise from settmac, otherwise
 * "ERROR". Every info call rescans the numbered files and opens, writes and closes its target, so
 * no file handle is kept between calls. A new numbered file is started once the newest one reaches
 * 1.9 MB.
 */
package com.telnovan.pda.common;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HankookLog {
    /**
     * Used only while Constants.MAC is null.
     */
    private static String t_mac = "ERROR";

    /**
     * 初始化mac地址
     * @param mac 当前手机的mac地址
     */
    @SuppressLint("DefaultLocale")
    public static void settmac(String mac) {
        //转为大写并去掉mac中的:
        t_mac = mac.toUpperCase().replace(":", "");
    }

    /**
     * IOExceptions are printed and swallowed, so a logging failure never reaches the caller.
     */
    public static void info(String LogTag, String logmsg) {
        try {
            File folder = new File(Constants.LogPath);
            if (!folder.exists()) { //文件夹不存在 则先创建文件夹
                folder.mkdirs();
            }

            String mac = t_mac;
            if (Constants.MAC != null) {
                mac = Constants.MAC.toUpperCase().replace(":", "");
            }

            // Example: a MAC of "aa:bb" gives "AABB_<current date>_log", and the first file is
            // "AABB_<current date>_log_0.txt".
            String fileName = Constants.LogPath + mac + "_" + Tools.getCurrentDate() + "_log";
            Integer cuFlag = 0;
            String suff = ".txt";
            String fullFileName = fileName + "_" + cuFlag + suff;
            File file = new File(fullFileName);
            // Stops at the first unused index, so cuFlag ends up as the number of consecutive
            // existing files counted from 0.
            while (file.exists()) { //如果文件存在 获取最大文件号 + 1
                cuFlag++;
                fullFileName = fileName + "_" + cuFlag + suff;
                file = new File(fullFileName);
            }
            // Example: if _0 and _1 exist, cuFlag is 2 and _1 is checked. If _1 is at least 1.9
            // MB, _2 is created; otherwise the line is appended to _1.
            if (cuFlag == 0) { //第一次执行创建新文件
                try {
                    file.createNewFile();  //创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else { //cuFlag - 1是最大文件(获取最大文件,查看文件大小)
                String fullFileName1 = fileName + "_" + (cuFlag - 1) + suff;
                file = new File(fullFileName1);
                // Divides by 1048576 bytes per MB.
                Float fileSizeMbs = file.length() / 1048576.0f;
                if (fileSizeMbs >= 1.9) { //当前最大号文件达到1.9M时新创建一个文件
                    fullFileName1 = fileName + "_" + cuFlag + suff;
                    file = new File(fullFileName1);
                    try {
                        file.createNewFile();  //创建文件
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Append mode keeps the earlier lines; FileWriter also creates the file if
            // createNewFile failed.
            FileWriter fw = new FileWriter(file, true);
            PrintWriter pw = new PrintWriter(fw);
            pw.println(Tools.getFormatTime("yyyy/MM/dd HH:mm:ss") + " " + LogTag + " " + logmsg + "\r");
            pw.flush();
            fw.flush();
            pw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
