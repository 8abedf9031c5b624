/*
 * Base for the four-column list adapters. A subclass only returns the texts for an item. getView
 * inflates item_facck_list when no recycled row is given, then writes the texts into the four text
 * views in array order.
 */
package com.telnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnovan.pda.R;

import java.util.List;

/**
 * 出库列表通用行：最多四列文字(item_facck_list)
 */
abstract class FactoryCKRowAdapter<T> extends ArrayAdapter<T> {

    /**
     * Array index here matches the index in the array that columns returns.
     */
    private static final int[] COLUMNS = {R.id.item_facck_tv_a, R.id.item_facck_tv_b, R.id.item_facck_tv_c, R.id.item_facck_tv_d};

    FactoryCKRowAdapter(Context context, List<T> list) {
        super(context, 0, list);
    }

    /** 一行各列的文字 */
    abstract String[] columns(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_facck_list, parent, false);
        }
        // Runs for fresh and recycled rows alike, so every column is rewritten on each call.
        String[] texts = columns(getItem(position));
        // Columns past the returned array are blanked, so a recycled row never keeps another
        // item's text; e.g. two texts clear the third and fourth views. Texts beyond four are
        // ignored.
        for (int i = 0; i < COLUMNS.length; i++) {
            ((TextView) convertView.findViewById(COLUMNS[i])).setText(i < texts.length ? texts[i] : "");
        }
        return convertView;
    }
}
