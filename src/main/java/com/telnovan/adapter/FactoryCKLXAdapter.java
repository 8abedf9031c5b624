/*
 * Supplies one row of the offline upload list: barcode, order number, spec and a type label read
 * from string resources.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.R;

import java.util.List;

/**
 * 离线上传：未上传的离线扫描记录（条码、单号、规格、出库/退货）
 */
public class FactoryCKLXAdapter extends FactoryCKRowAdapter<FactoryCKBean> {

    public FactoryCKLXAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }

    // 离线表中：Orders(ckdcode)为轮胎条码，BARCODE(barcode)为出库单号；TYPE 0 出库 1 退货
    @Override
    String[] columns(FactoryCKBean item) {
        // A type of "1" shows the return label. Any other value, including null, shows the
        // outbound label, since equals is called on the literal.
        return new String[]{item.getCkdcode(), item.getBarcode(), item.getGgcode(),
                getContext().getString("1".equals(item.getCkdType()) ? R.string.lx_type_th : R.string.lx_type_ck)};
    }
}
