/*
 * Supplies the texts for one row of the outbound/inbound query spec list. The shared base class
 * inflates the row and writes these texts into its columns.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 出库/入库查询 规格列表：规格代码、规格描述、实际/需求数量、退货数量
 */
public class FactoryCKCXlistAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public FactoryCKCXlistAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    @Override
    String[] columns(FactoryCKBean item) {
        // Quantity joins actual and required counts with a slash, e.g. 8 and 10 give "8/10".
        return new String[]{item.getGgcode(), item.getGgms(), item.getSjsl() + "/" + item.getXqsl(), item.getThsl()};
    }
}
