package com.telnovan.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成的候选列表：列出包含所输入文字的项，maxMatch小于0时不限条数
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final int resId;
    private final T[] objects;
    private final int maxMatch;
    private List<T> shown = new ArrayList<T>();

    public SearchAdapter(Context context, int resId, T[] objects, int maxMatch) {
        this.inflater = LayoutInflater.from(context);
        this.resId = resId;
        this.objects = objects;
        this.maxMatch = maxMatch;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resId, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(shown.get(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                List<T> found = new ArrayList<T>();
                if (objects != null) {
                    for (T o : objects) {
                        if (maxMatch >= 0 && found.size() >= maxMatch) {
                            break;
                        }
                        if (prefix == null || String.valueOf(o).contains(prefix)) {
                            found.add(o);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
