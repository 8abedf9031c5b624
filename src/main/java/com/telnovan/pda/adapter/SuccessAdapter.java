/*
 * Lists AgentChukuSuccess entries as rows showing the Ggdesc value formatted by Tools.formatGuige,
 * followed by Rq and Aq. Rows follow the view-holder pattern: a new view is inflated only when
 * none is offered for recycling, and its TextViews are cached in the tag.
 */
package com.telnovan.pda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.telnovan.pda.R;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.entity.AgentChukuSuccess;

import java.util.ArrayList;
import java.util.List;

public class SuccessAdapter extends BaseAdapter{
	/**
	 * The constructor assigns the caller's list here, so additions to that list become new rows.
	 */
	public List<AgentChukuSuccess> mHolderList = new ArrayList<AgentChukuSuccess>();
	LayoutInflater mInflater;
	
	public SuccessAdapter(Context context,List<AgentChukuSuccess> holderList){
		mInflater = LayoutInflater.from(context);
		mHolderList = holderList;
	}
	@Override
	public int getCount() {
		return mHolderList.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Positions are used directly as IDs, so an ID matches an index only until the list
		// changes order.
		return mHolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder =null;
		// A recycled convertView already carries its holder as a tag, so inflation and lookups run
		// only for new views.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.agent_chuku_successlist_item, null);
			holder = new ViewHolder();
			holder.agent_chuku_success_guige=(TextView)convertView.findViewById(R.id.agent_chuku_success_guige);
			holder.agent_chuku_success_xsl=(TextView)convertView.findViewById(R.id.agent_chuku_success_xsl);
			holder.agent_chuku_success_sl=(TextView)convertView.findViewById(R.id.agent_chuku_success_sl);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder)convertView.getTag();
		}
		// The white background and black text are applied again on every bind, so a reused view
		// shows no styling left from an earlier row.
		convertView.setBackgroundColor(Color.WHITE);
		holder.agent_chuku_success_guige.setTextColor(Color.BLACK);
		holder.agent_chuku_success_xsl.setTextColor(Color.BLACK);
		holder.agent_chuku_success_sl.setTextColor(Color.BLACK);
		// The raw Ggdesc is passed through Tools.formatGuige with argument 1 before display, while
		// Rq and Aq are shown unchanged.
		String ggdesc = Tools.formatGuige(mHolderList.get(position).getGgdesc(), 1);
		holder.agent_chuku_success_guige.setText(ggdesc);
		holder.agent_chuku_success_xsl.setText(mHolderList.get(position).getRq());
		holder.agent_chuku_success_sl.setText(mHolderList.get(position).getAq());
		return convertView;
	}
	
	class ViewHolder{
		HorizontalScrollView scrollView;
		TextView agent_chuku_success_guige;
		TextView agent_chuku_success_xsl;
		TextView agent_chuku_success_sl; 
	} 

}
