/*
 * Binds outbound order number and date into item_ck_chukudan rows and highlights the selected one.
 * The selected index comes from selected(), which subclasses override to read their own screen's
 * static index.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.telnovan.pda.FactoryChukuActivity;
import com.telnovan.pda.R;
import com.telnovan.pda.UnloginFactoryChukuActivity;
import com.telnovan.pda.entity.Factory_Delivery;

import java.util.List;

/**
 * 出库单列表：单号、日期，选中的出库单高亮
 */
public class FactoryChukuListAdapter extends RowAdapter<Factory_Delivery> {

    public FactoryChukuListAdapter(Context context, List<Factory_Delivery> dataList) {
        super(context, dataList, R.layout.item_ck_chukudan);
    }

    @Override
    protected void bind(View row, Factory_Delivery item, int position) {
        ((TextView) row.findViewById(R.id.tv_ckdh)).setText(item.getDELIVERY());
        ((TextView) row.findViewById(R.id.tv_ckrq)).setText(item.getDD());
        // Both branches set a background, so a recycled row never keeps another row's highlight.
        if (position == selected()) {
            row.setBackgroundResource(R.color.ck_selected_bg);
        } else {
            row.setBackgroundColor(Color.WHITE);
        }
    }

    // 两个出库界面各有自己的选中行
    protected int selected() {
        // Chosen by the context's class. UnloginFactoryChukuActivity uses its own index, and any
        // other context falls back to FactoryChukuActivity's.
        return context instanceof UnloginFactoryChukuActivity
                ? UnloginFactoryChukuActivity.currentCkdhIndex : FactoryChukuActivity.currentCkdhIndex;
    }
}
