/*
 * Shows one row of the logistics inbound list. Each item is shown either as an order row or as a
 * spec row.
 */
package com.telnovan.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 物流入库单列表：单号(或规格)、客户/规格描述、实际/需求数量
 */
public class LogisticsRKlistAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public LogisticsRKlistAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    @Override
    String[] columns(FactoryCKBean bean) {
        // A non-empty spec code marks a spec row. Otherwise the order columns are used, e.g. an
        // empty ggcode gives the order number and "customer  date".
        boolean spec = !TextUtils.isEmpty(bean.getGgcode());
        // Only three texts, so the base class clears the fourth column.
        return new String[]{spec ? bean.getGgcode() : bean.getCkdcode(),
                spec ? bean.getGgms() : bean.getKunnrName() + "  " + bean.getDateTime(),
                bean.getSjsl() + "/" + bean.getXqsl()};
    }
}
