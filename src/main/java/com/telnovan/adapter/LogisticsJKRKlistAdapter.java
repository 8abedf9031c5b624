/*
 * Import inbound list. It reuses the logistics inbound row unchanged, showing spec or order
 * columns per item.
 */
package com.telnovan.adapter;

import android.content.Context;

import com.telnovan.bean.FactoryCKBean;

import java.util.List;

/**
 * 进口入库：入库单列表与轮胎规格列表（行同物流入库）
 */
public class LogisticsJKRKlistAdapter extends LogisticsRKlistAdapter {

    public LogisticsJKRKlistAdapter(Context context, List<FactoryCKBean> list) {
        super(context, list);
    }
}
