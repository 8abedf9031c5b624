/*
 * Adds month and previous-day strings, JSON key lowercasing, and optional spec and time display
 * formats on top of com.telnovan.utils.Tools. Each display formatter returns its input when the
 * mode is not 1 or the conversion fails.
 */
package com.telnovan.pda.common;

import com.telnovan.pda.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * 公共工具：日期等沿用 com.telnovan.utils.Tools，这里只加版本B自己的方法
 */
public class Tools extends com.telnovan.utils.Tools {

    // yyyy-MM
    public static String getCurrentYearMonth() {
        // Pattern passed to the parent's getFormatTime.
        return getFormatTime("yyyy-MM");
    }

    // 前一天，yyyy-MM-dd
    public static String getLastDate() {
        // Built from the parent's getCurrentDate and BackDate.
        return BackDate(getCurrentDate());
    }

    // 键名转小写，供Jackson按属性名映射
    public static JSONObject transObject(JSONObject jo) {
        JSONObject lowcaseJo = new JSONObject();
        try {
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Locale.ROOT keeps lowercasing independent of the device language; e.g. in
                // Turkish "ID" would not become "id". Keys that differ only in case collapse into
                // one, with the later one kept.
                lowcaseJo.put(key.toLowerCase(Locale.ROOT), jo.get(key));
            }
        } catch (JSONException e) {
            // A failure returns the keys copied so far instead of throwing.
            e.printStackTrace();
        }
        return lowcaseJo;
    }

    // 规格显示：1 = 截取后的规格，截取不了则原样
    public static String formatGuige(String descr, int mode) {
        // Any mode other than 1 returns descr unchanged. A null from getGuigeStr also falls back
        // to descr.
        String guige = mode == 1 ? BaseActivity.getGuigeStr(descr) : null;
        return guige == null ? descr : guige;
    }

    // 时间显示：1 = yyyyMMddHHmmss 转 yyyy/MM/dd HH:mm:ss，转不了则原样
    public static String formatTime(String time, int mode) {
        if (mode == 1 && time != null) {
            try {
                // A 14-digit yyyyMMddHHmmss stamp is reformatted with slashes and colons. Text
                // that fails to parse throws ParseException and is returned as given.
                return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
                        .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
