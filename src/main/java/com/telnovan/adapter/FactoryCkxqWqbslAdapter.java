/*
 * Shows barcodes without information as rows of barcode, message and time, using the four-column
 * base row.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 无情报条码列表：条码、信息、时间
 */
public class FactoryCkxqWqbslAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public FactoryCkxqWqbslAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    @Override
    String[] columns(FactoryCKBean item) {
        // Three texts, so the base class clears the fourth column.
        return new String[]{item.getBarcode(), item.getMsg(), item.getDateTime()};
    }
}
