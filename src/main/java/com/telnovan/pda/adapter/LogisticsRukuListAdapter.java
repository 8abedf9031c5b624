/*
 * Inbound order list. It reuses the outbound order row and highlight, and reads the selected index
 * from whichever inbound screen owns the list.
 */
package com.telnovan.pda.adapter;

import android.content.Context;

import com.telnovan.pda.LogisticsJinkouRukuActivity;
import com.telnovan.pda.LogisticsRukuActivity;
import com.telnovan.pda.entity.Factory_Delivery;

import java.util.List;

/**
 * 入库单列表：与出库单列表同样的行，选中的入库单高亮
 */
public class LogisticsRukuListAdapter extends FactoryChukuListAdapter {

    public LogisticsRukuListAdapter(Context context, List<Factory_Delivery> dataList) {
        super(context, dataList);
    }

    // 物流入库与进口入库各有自己的选中行
    @Override
    protected int selected() {
        // LogisticsJinkouRukuActivity uses its own index. Any other context falls back to
        // LogisticsRukuActivity's.
        return context instanceof LogisticsJinkouRukuActivity
                ? LogisticsJinkouRukuActivity.currentCkdhIndex : LogisticsRukuActivity.currentCkdhIndex;
    }
}
