/*
 * Base for BaseAdapter lists. It holds the caller's list and one layout id, inflates a row only
 * when none is recycled, and hands each row to bind. Subclasses only set the row's views.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：列表按引用保存，每行用同一个布局，子类只填行内容
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Shared with the caller, not copied. Outside changes show after notifyDataSetChanged, and
     * SearchAdapter replaces the contents in place.
     */
    protected final List<T> dataList;
    private final LayoutInflater inflater;
    private final int layoutId;

    public RowAdapter(Context context, List<T> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflated when the list view has no row to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        // Runs for fresh and recycled rows, so bind must set every view it uses or old values stay
        // visible.
        bind(convertView, dataList.get(position), position);
        return convertView;
    }

    protected abstract void bind(View row, T item, int position);
}
