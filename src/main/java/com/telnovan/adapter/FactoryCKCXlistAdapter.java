package com.telnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.R;

import java.util.List;

/**
 * 出库/入库查询 规格列表
 */
public class FactoryCKCXlistAdapter extends BaseAdapter {

    private Context context;
    private List<FactoryCKBean> list;

    public FactoryCKCXlistAdapter(Context context, List<FactoryCKBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_ckcx, parent, false);
        }
        FactoryCKBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_ckcx_tv_ggdm)).setText(bean.getGgcode());
        ((TextView) convertView.findViewById(R.id.item_ckcx_tv_type)).setText(bean.getCkdType());
        ((TextView) convertView.findViewById(R.id.item_ckcx_tv_ggms)).setText(bean.getGgms());
        ((TextView) convertView.findViewById(R.id.item_ckcx_tv_sl)).setText(context.getString(
                R.string.ckcx_item_sl, bean.getXqsl(), bean.getSjsl(), bean.getThsl()));
        return convertView;
    }
}
