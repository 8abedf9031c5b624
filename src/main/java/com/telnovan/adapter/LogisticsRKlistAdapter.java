package com.telnovan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.R;

import java.util.List;

/**
 * 物流入库单列表：单号(或规格)、客户/规格描述、实际/需求数量
 */
public class LogisticsRKlistAdapter extends BaseAdapter {

    private Context context;
    private List<FactoryCKBean> list;

    public LogisticsRKlistAdapter(Context context, List<FactoryCKBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_logistics_rk, parent, false);
        }
        FactoryCKBean bean = list.get(position);
        boolean spec = !TextUtils.isEmpty(bean.getGgcode());
        ((TextView) convertView.findViewById(R.id.item_lgsrk_tv_dh)).setText(spec ? bean.getGgcode() : bean.getCkdcode());
        ((TextView) convertView.findViewById(R.id.item_lgsrk_tv_ms)).setText(spec ? bean.getGgms()
                : bean.getKunnrName() + "  " + bean.getDateTime());
        ((TextView) convertView.findViewById(R.id.item_lgsrk_tv_sl)).setText(bean.getSjsl() + "/" + bean.getXqsl());
        return convertView;
    }
}
