/*
 * Supplies one row of an order's spec list: spec code, description, quantities and order type. The
 * base class fills the views.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 出库单规格列表：规格代码、规格描述、实际/需求数量及退货数量、订单类型
 */
public class FactoryCKluntaiGGAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public FactoryCKluntaiGGAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    @Override
    String[] columns(FactoryCKBean item) {
        // Third column adds the return count, e.g. actual 8, required 10 and returns 2 give "8/10
        // 退2".
        return new String[]{item.getGgcode(), item.getGgms(), item.getSjsl() + "/" + item.getXqsl() + " 退" + item.getThsl(), item.getCkdType()};
    }
}
