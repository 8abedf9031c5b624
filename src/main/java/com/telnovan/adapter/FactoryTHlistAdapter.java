/*
 * Shows return-candidate barcodes as CheckedTextView rows. Each row formats barcode, material,
 * description and one delivery number and date into the th_item_text string. The ctype given at
 * construction decides which delivery fields are used. The list view owns the checked state, so
 * getView only sets the text.
 */
package com.telnovan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telnovan.bean.FactoryThBarcodeInfoBean;
import com.telnovan.common.Constants;
import com.telnovan.pda.R;

import java.util.List;

/**
 * 退货条码列表 (多选: 行视图是 CheckedTextView, 由 ListView 设置选中状态)
 */
public class FactoryTHlistAdapter extends ArrayAdapter<FactoryThBarcodeInfoBean> {

    /**
     * Compared with Constants.TK_CTYPE_WLCK. Any other value, including null, selects the PO
     * delivery number and date.
     */
    private String ctype;

    public FactoryTHlistAdapter(Context context, List<FactoryThBarcodeInfoBean> list, String ctype) {
        super(context, 0, list);
        this.ctype = ctype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout root must be a CheckedTextView, because the row view itself is cast to
            // one below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_factory_th, parent, false);
        }
        FactoryThBarcodeInfoBean bean = getItem(position);
        // 工厂退货显示工厂出库单, 物流退货显示物流出库单
        boolean wl = TextUtils.equals(ctype, Constants.TK_CTYPE_WLCK);
        ((CheckedTextView) convertView).setText(getContext().getString(R.string.th_item_text, bean.getBARCODE(),
                bean.getMATRN(), bean.getDESCR(), wl ? bean.getWO_DELIVERY() : bean.getPO_DELIVERY(),
                wl ? bean.getWO_DT() : bean.getPO_DT()));
        return convertView;
    }
}
