/*
 * Lists unsubmitted barcodes with their scan time and a checkbox. Checked state lives in a static
 * position-keyed map that callers change through getIsSelected. getView only reads that map when
 * drawing, and uses a tagged holder to avoid repeated view lookups.
 */
package com.telnovan.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.R;

import java.util.List;

/**
 * 未提交条码列表：勾选框、条码、扫描时间
 */
public class FactoryWTJlistAdapter extends ArrayAdapter<FactoryCKBean> {

    /**
     * Static, so every instance shares one map keyed by row position.
     */
    private static SparseBooleanArray isSelected = new SparseBooleanArray();

    public FactoryWTJlistAdapter(Context context, List<FactoryCKBean> list) {
        super(context, 0, list);
        // Clears checks left from an earlier list, whose positions would otherwise land on the new
        // rows.
        isSelected.clear();
    }

    /**
     * Returns the live shared map. Callers toggle checks through it and then refresh the list to
     * redraw.
     */
    public static SparseBooleanArray getIsSelected() {
        return isSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored in its tag. Recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_facwtj_list, parent, false);
            holder = new ViewHolder();
            holder.item_wtj_ckb = (CheckBox) convertView.findViewById(R.id.item_wtj_ckb);
            holder.item_wtj_tv_tm = (TextView) convertView.findViewById(R.id.item_wtj_tv_tm);
            holder.item_wtj_tv_time = (TextView) convertView.findViewById(R.id.item_wtj_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FactoryCKBean bean = getItem(position);
        holder.item_wtj_tv_tm.setText(bean.getBarcode());
        holder.item_wtj_tv_time.setText(bean.getCreate_time());
        // Positions never set read as unchecked, so a fresh adapter shows every box empty. The box
        // is set on each bind, so a recycled row drops the previous item's state.
        holder.item_wtj_ckb.setChecked(isSelected.get(position, false));
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Public so code outside the adapter can reach the box through the row's tag.
         */
        public CheckBox item_wtj_ckb;
        TextView item_wtj_tv_tm, item_wtj_tv_time;
    }
}
