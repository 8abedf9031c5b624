/*
 * Stores and reads string settings in one private preferences file named config.
 */
package com.telnovan.utils;

import android.content.Context;

/**
 * 本地保存的设置（服务器地址等）
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "config";

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is saved by the time this returns.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        // def is returned when the key was never stored.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
