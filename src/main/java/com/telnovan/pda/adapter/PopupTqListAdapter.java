/*
 * Binds each return entry's "tmcode" and "time" map values into the two text views of
 * item_popup_tq. RowAdapter handles inflation and reuse.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telnovan.pda.R;

import java.util.List;
import java.util.Map;

/**
 * 退货条码列表：条码（tmcode）和退货日期（time）
 */
public class PopupTqListAdapter extends RowAdapter<Map<String, String>> {

    public PopupTqListAdapter(Context context, List<Map<String, String>> dataList) {
        // One map per row. A missing key yields null from get.
        super(context, dataList, R.layout.item_popup_tq);
    }

    @Override
    protected void bind(View row, Map<String, String> item, int position) {
        ((TextView) row.findViewById(R.id.tq_tmcode)).setText(item.get("tmcode"));
        ((TextView) row.findViewById(R.id.tq_time)).setText(item.get("time"));
    }
}
