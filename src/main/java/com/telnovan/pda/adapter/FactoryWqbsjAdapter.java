/*
 * Shows FactoryChukuWqbsj entries as rows pairing a barcode with a message. It uses the
 * view-holder pattern, so a recycled row skips the findViewById lookups.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.pda.R;
import com.telnovan.pda.entity.FactoryChukuWqbsj;

import java.util.ArrayList;
import java.util.List;

public class FactoryWqbsjAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this with the caller's list rather than a copy, so the rows always
	 * reflect that list.
	 */
	public List<FactoryChukuWqbsj> mHolderList = new ArrayList<FactoryChukuWqbsj>();
	LayoutInflater mInflater;
	public FactoryWqbsjAdapter(Context context,List<FactoryChukuWqbsj> holderList){
		mInflater = LayoutInflater.from(context);
		mHolderList = holderList;
	}
	@Override
	public int getCount() {
		return mHolderList.size();
	}

	@Override
	public Object getItem(int position) {
		// This always returns null, and getItemId always returns 0, so callers that need an entry
		// read mHolderList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder =null;
		// The first time a row view is used, the layout is inflated and both TextViews are cached
		// in a holder kept as the view tag. Recycled views take the holder back from the tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.factory_chuku_wqbsjlist_item, null);
			holder = new ViewHolder();
			holder.factory_chuku_wqbsj_barcode=(TextView)convertView.findViewById(R.id.factory_chuku_wqbsj_barcode);
			holder.factory_chuku_wqbsj_msg=(TextView)convertView.findViewById(R.id.factory_chuku_wqbsj_msg);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder)convertView.getTag();
		}
		// Colours are set on every bind, so a recycled view looks the same as a newly inflated
		// one.
		convertView.setBackgroundColor(Color.WHITE);
		holder.factory_chuku_wqbsj_barcode.setTextColor(Color.BLACK);
		holder.factory_chuku_wqbsj_msg.setTextColor(Color.BLACK);
		holder.factory_chuku_wqbsj_barcode.setText(mHolderList.get(position).getBarcode());
		holder.factory_chuku_wqbsj_msg.setText(mHolderList.get(position).getMsg());
		return convertView;
	}
	
	class ViewHolder{
		TextView factory_chuku_wqbsj_barcode;
		TextView factory_chuku_wqbsj_msg;
	}

}
