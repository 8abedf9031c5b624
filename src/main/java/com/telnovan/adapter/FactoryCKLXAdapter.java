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
 * 离线上传：未上传的离线扫描记录（条码、单号、规格、出库/退货）
 */
public class FactoryCKLXAdapter extends BaseAdapter {

    private Context context;
    private List<FactoryCKBean> list;

    public FactoryCKLXAdapter(Context context, List<FactoryCKBean> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_cklx, parent, false);
            holder = new ViewHolder();
            holder.item_cklx_tv_tm = convertView.findViewById(R.id.item_cklx_tv_tm);
            holder.item_cklx_tv_ckdh = convertView.findViewById(R.id.item_cklx_tv_ckdh);
            holder.item_cklx_tv_gg = convertView.findViewById(R.id.item_cklx_tv_gg);
            holder.item_cklx_tv_type = convertView.findViewById(R.id.item_cklx_tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 离线表中：Orders(ckdcode)为轮胎条码，BARCODE(barcode)为出库单号；TYPE 0 出库 1 退货
        FactoryCKBean bean = list.get(position);
        holder.item_cklx_tv_tm.setText(bean.getCkdcode());
        holder.item_cklx_tv_ckdh.setText(bean.getBarcode());
        holder.item_cklx_tv_gg.setText(bean.getGgcode());
        holder.item_cklx_tv_type.setText("1".equals(bean.getCkdType()) ? R.string.lx_type_th : R.string.lx_type_ck);
        return convertView;
    }

    static class ViewHolder {
        TextView item_cklx_tv_tm, item_cklx_tv_ckdh, item_cklx_tv_gg, item_cklx_tv_type;
    }
}
