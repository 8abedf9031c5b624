/*
 * Supplies one row of the outbound order list: order number, customer, date and actual/required
 * quantity. The base class handles inflation and reuse.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 出库单列表：单号、客户、日期、实际/需求数量
 */
public class FactoryCKSJAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public FactoryCKSJAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    @Override
    String[] columns(FactoryCKBean item) {
        // Fourth column joins actual and required counts, e.g. 3 and 5 give "3/5".
        return new String[]{item.getCkdcode(), item.getKunnrName(), item.getDateTime(), item.getSjsl() + "/" + item.getXqsl()};
    }
}
