/*
 * Lists unsubmitted barcodes, each with a checkbox. Checked state lives in a static position-keyed
 * map that is reset and seeded on construction. Callers toggle it through getIsSelected and the
 * public checkbox in the row's holder.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnovan.pda.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未提交条码列表：每行一个条码和勾选框，勾选状态按位置存在静态Map里，行的tag是ViewHolder
 */
public class FactoryChukuWtjListAdatpter extends RowAdapter<String> {
    /**
     * Static, so all instances share it. Building a new adapter resets the checks.
     */
    private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public FactoryChukuWtjListAdatpter(Context context, List<String> dataList) {
        super(context, dataList, R.layout.item_ck_wtj);
        isSelected.clear();
        // Seeds one false entry per barcode, e.g. three barcodes give keys 0, 1 and 2.
        for (int i = 0; i < dataList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    protected void bind(View row, String item, int position) {
        // A freshly inflated row has no tag, so the holder is built once and stored. Recycled rows
        // reuse it.
        NotsubmitViewHolder holder = (NotsubmitViewHolder) row.getTag();
        if (holder == null) {
            holder = new NotsubmitViewHolder();
            holder.wtj_barcode = (TextView) row.findViewById(R.id.wtj_barcode);
            holder.wtj_cb = (CheckBox) row.findViewById(R.id.wtj_cb);
            row.setTag(holder);
        }
        holder.wtj_barcode.setText(item);
        // Boolean.TRUE.equals treats a missing or null entry as unchecked instead of failing on
        // unboxing.
        holder.wtj_cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
    }

    public static class NotsubmitViewHolder {
        TextView wtj_barcode;
        /**
         * Public so callers can toggle the box from the row's tag.
         */
        public CheckBox wtj_cb;
    }
}
