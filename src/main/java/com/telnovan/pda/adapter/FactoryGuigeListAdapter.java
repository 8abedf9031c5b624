/*
 * Binds Factory_Delivery_Detail records to rows of the item_ck_guige layout, showing MATRN, RQ,
 * AQ, order type and the DESCR passed through BaseActivity.getGuigeStr. The constructor runs
 * changeColor, which compares AQ with RQ for each index and records a colour class in a static
 * map. getView looks that class up by position to choose the background. This map is separate from
 * the one in ChaxunListAdapter, but all instances of this class share it.
 */
package com.telnovan.pda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovan.pda.BaseActivity;
import com.telnovan.pda.R;
import com.telnovan.pda.entity.Factory_Delivery_Detail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class FactoryGuigeListAdapter extends BaseAdapter {
	private Context context;
	private List<Factory_Delivery_Detail> dataList;
	private LayoutInflater inflater;
	/**
	 * Holds 2 for rows whose AQ meets or exceeds RQ, 1 for rows with partial AQ, and 0 for rows
	 * with AQ of zero.
	 */
	private static Map<Integer, Integer> bgmap = new HashMap<Integer,Integer>();
	private static List<Factory_Delivery_Detail> bglist;
	public FactoryGuigeListAdapter(Context context,List<Factory_Delivery_Detail> dataList) {
		this.context=context;
		this.dataList=dataList;
		this.inflater=LayoutInflater.from(context);
		changeColor(dataList);		 
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Both quantities go through Integer.parseInt, so the whole pass stops at the first unparsable
	 * value. For example, AQ "7" against RQ "4" gives 2, AQ "2" against RQ "4" gives 1, and AQ "0"
	 * against RQ "4" gives 0. A negative AQ matches no branch.
	 */
	public static void changeColor(List<Factory_Delivery_Detail> dataList){
		bgmap.clear();
		bglist=dataList;
		for(int i=0;i<dataList.size();i++){
			int aq=Integer.parseInt(dataList.get(i).getAQ());
			int rq=Integer.parseInt(dataList.get(i).getRQ());
			if(aq>=rq)
				bgmap.put(i, 2);
			else if(aq>0)
				bgmap.put(i, 1);
			else if(aq==0)
				bgmap.put(i, 0);
		}
		
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated fresh for each position and the passed convertView is ignored, so
		// the holder is never stored or reused.
		convertView=inflater.inflate(R.layout.item_ck_guige, null);
		ViewHolder holder=new ViewHolder();
		holder.tv_ck_guige=(TextView)convertView.findViewById(R.id.tv_ck_guige);
		holder.tv_ck_xqsl=(TextView)convertView.findViewById(R.id.tv_ck_xqsl);
		holder.tv_ck_sjsl=(TextView)convertView.findViewById(R.id.tv_ck_sjsl);
		holder.tv_ck_ggdesrc=(TextView)convertView.findViewById(R.id.tv_ck_ggdesrc);
		holder.ll_background=(LinearLayout)convertView.findViewById(R.id.ggadapter_backgroud);
		holder.tv_ordertype=(TextView)convertView.findViewById(R.id.tv_ordertype);
		holder.tv_ck_guige.setTextColor(Color.BLACK);
		holder.tv_ck_xqsl.setTextColor(Color.BLACK);
		holder.tv_ck_sjsl.setTextColor(Color.BLACK);
		holder.tv_ck_ggdesrc.setTextColor(Color.BLACK);
		holder.tv_ck_guige.setText(dataList.get(position).getMATRN());
		holder.tv_ck_xqsl.setText(dataList.get(position).getRQ());
		holder.tv_ck_sjsl.setText(dataList.get(position).getAQ());
		holder.tv_ordertype.setText(dataList.get(position).getORDER_TYPE());
		holder.tv_ck_ggdesrc.setText(BaseActivity.getGuigeStr(dataList.get(position).getDESCR()));
		if(bglist!=dataList)
			changeColor(dataList);
		// Positions missing from the map keep the layout's own background.
		if(bgmap.get(position)!=null){
			if(bgmap.get(position)==2)
				holder.ll_background.setBackgroundResource(R.color.adpter_gg_bgcolor);
			else if(bgmap.get(position)==1)
				holder.ll_background.setBackgroundResource(R.color.adpter_gg_bgcolor1);
			else if(bgmap.get(position)==0)
				holder.ll_background.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tv_ck_guige,tv_ck_xqsl,tv_ck_sjsl,tv_ck_ggdesrc,tv_ordertype;
		LinearLayout ll_background;
	}
}
