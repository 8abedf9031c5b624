/*
 * Shows each return barcode map as a row of barcode and date, reusing the four-column base row.
 */
package com.telnovan.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 退货条码列表：条码("tmcode")、日期("time")
 */
public class FactoryCkxqThslAdapter extends FactoryCKRowAdapter<Map<String, String>> {

    public FactoryCkxqThslAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }

    @Override
    String[] columns(Map<String, String> item) {
        // Only two texts are returned, so the base class clears the third and fourth columns.
        return new String[]{item.get("tmcode"), item.get("time")};
    }
}
