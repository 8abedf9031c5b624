/*
 * Autocomplete list over a fixed array. The filter collects matching items off the main thread,
 * and publishResults swaps them into the shared list and notifies. maxMatch below 0 means no
 * limit.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成的候选列表：列出包含所输入文字的项，maxMatch小于0时不限条数
 */
public class SearchAdapter<T> extends RowAdapter<T> implements Filterable {
    /**
     * Full candidate set. dataList holds only the current matches.
     */
    private final T[] objects;
    private final int maxMatch;

    public SearchAdapter(Context context, int resId, T[] objects, int maxMatch) {
        // Starts empty, so nothing shows until a filter pass runs.
        super(context, new ArrayList<T>(), resId);
        this.objects = objects;
        this.maxMatch = maxMatch;
    }

    @Override
    protected void bind(View row, T item, int position) {
        ((TextView) row).setText(String.valueOf(item));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<T> found = new ArrayList<T>();
                if (objects != null) {
                    for (T o : objects) {
                        // Checked before each candidate, so at most maxMatch items are kept; e.g.
                        // maxMatch 0 finds nothing and -1 no limit.
                        if (maxMatch >= 0 && found.size() >= maxMatch) {
                            break;
                        }
                        // Null text matches every item. Matching is a case-sensitive substring
                        // test on String.valueOf, so "r15" does not match "R15".
                        if (text == null || String.valueOf(o).contains(text)) {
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
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread. Clearing and refilling keeps the same list object
                // RowAdapter reads.
                dataList.clear();
                dataList.addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
