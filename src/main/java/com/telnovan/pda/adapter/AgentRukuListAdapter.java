/*
 * Agent inbound order list. It draws the same row as the outbound list, but highlights the row
 * chosen on the agent screen.
 */
package com.telnovan.pda.adapter;

import android.content.Context;

import com.telnovan.pda.AgentRukuActivity;
import com.telnovan.pda.entity.Factory_Delivery;

import java.util.List;

/**
 * 代理商入库单列表：与出库单列表同样的行，选中的入库单高亮
 */
public class AgentRukuListAdapter extends FactoryChukuListAdapter {

    public AgentRukuListAdapter(Context context, List<Factory_Delivery> dataList) {
        super(context, dataList);
    }

    @Override
    protected int selected() {
        // Reads that activity's static index on each bind, so the highlight follows a change only
        // after the list redraws.
        return AgentRukuActivity.currentCkdhIndex;
    }
}
