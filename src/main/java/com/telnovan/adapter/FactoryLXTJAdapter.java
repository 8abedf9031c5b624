/*
 * RecyclerView adapter that lists stored barcodes, each with a running number. The caller picks
 * the row layout, the holder looks up its two text views once, and onBindViewHolder fills them by
 * position.
 */
package com.telnovan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.pda.R;

import java.util.List;

/**
 * 离线统计：已储存的条码列表
 */
public class FactoryLXTJAdapter extends RecyclerView.Adapter<FactoryLXTJAdapter.LXTJHolder> {

    /**
     * Layout given by the caller. It must contain lxtj_item_tv_no and lxtj_item_tv_barcode, or the
     * holder's lookups return null.
     */
    private int layoutResId;
    /**
     * Kept by reference, so changes by the caller show after a notify call.
     */
    private List<String> list;

    public FactoryLXTJAdapter(int layoutResId, List<String> list) {
        this.layoutResId = layoutResId;
        this.list = list;
    }

    @Override
    public LXTJHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LXTJHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(LXTJHolder holder, int position) {
        // Numbers start at 1, so position 0 shows "1".
        holder.lxtj_item_tv_no.setText(String.valueOf(position + 1));
        holder.lxtj_item_tv_barcode.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    static class LXTJHolder extends RecyclerView.ViewHolder {
        TextView lxtj_item_tv_no, lxtj_item_tv_barcode;

        LXTJHolder(View itemView) {
            super(itemView);
            lxtj_item_tv_no = itemView.findViewById(R.id.lxtj_item_tv_no);
            lxtj_item_tv_barcode = itemView.findViewById(R.id.lxtj_item_tv_barcode);
        }
    }
}
