/*
 * Builds a ReaderParams from the "rfid" preferences. Only read and write power come from stored
 * strings; every other field keeps its default.
 */
package com.telnovan.pda;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * 读写器参数配置：功率取自设置页保存的 "rfid" 配置（rp、wp），其余为默认值
 */
public class SPconfig {
    private final SharedPreferences sp;

    public SPconfig(Context context) {
        sp = context.getSharedPreferences("rfid", Context.MODE_PRIVATE);
    }

    public ReaderParams ReadReaderParams() {
        ReaderParams params = new ReaderParams();
        // The saved value goes to all four antenna slots. With no "rp" saved, 3000 is kept. A
        // non-numeric stored value makes parseInt throw NumberFormatException.
        Arrays.fill(params.rpow, Integer.parseInt(sp.getString("rp", String.valueOf(params.rpow[0]))));
        Arrays.fill(params.wpow, Integer.parseInt(sp.getString("wp", String.valueOf(params.wpow[0]))));
        return params;
    }
}
