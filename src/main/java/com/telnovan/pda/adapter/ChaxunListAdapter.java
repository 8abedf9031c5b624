/*
 * Binds a list of Factory_Delivery_Detail records to rows of the item_chaxun layout, showing
 * MATRN, RQ, AQ, TQ, order type and the DESCR passed through BaseActivity.getGuigeStr. The
 * constructor calls changeColor, which sorts each index into a colour class by comparing AQ with
 * RQ and stores it in a static map. getView later reads that map by position to choose the row
 * background. Because the map is static, every instance of this class shares it, so getView first
 * recomputes it when it was last filled from another list.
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
public class ChaxunListAdapter extends BaseAdapter {
	private Context context;
	private List<Factory_Delivery_Detail> dataList;
	private LayoutInflater inflater;
	/**
	 * Maps row index to colour class: 2 when AQ reaches RQ, 1 when AQ is above zero but short of
	 * RQ, 0 when AQ is zero.
	 */
	private static Map<Integer, Integer> bgmap = new HashMap<Integer,Integer>();
	private static List<Factory_Delivery_Detail> bglist;
	public ChaxunListAdapter(Context context,List<Factory_Delivery_Detail> dataList) {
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
	 * AQ and RQ are parsed as integers, so a null or non-numeric value throws
	 * NumberFormatException. For example, AQ "3" with RQ "5" gives 1, and AQ "5" with RQ "5" gives
	 * 2. AQ "0" with RQ "0" also gives 2, because the first test wins. A negative AQ below RQ
	 * matches no branch and leaves that index without a colour class.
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
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout defaults.
		convertView=inflater.inflate(R.layout.item_chaxun, null);
		ViewHolder holder=new ViewHolder();
		holder.tv_ck_guige=(TextView)convertView.findViewById(R.id.tv_cx_guige);
		holder.tv_ck_xqsl=(TextView)convertView.findViewById(R.id.tv_cx_xqsl);
		holder.tv_ck_sjsl=(TextView)convertView.findViewById(R.id.tv_cx_sjsl);
		holder.tv_ck_ggdesrc=(TextView)convertView.findViewById(R.id.tv_cx_ggdesrc);
		holder.tv_ck_thsl=(TextView)convertView.findViewById(R.id.tv_cx_thsl);
		holder.ll_background=(LinearLayout)convertView.findViewById(R.id.ggadapter_backgroud);
		holder.tv_ordertype=(TextView)convertView.findViewById(R.id.tv_ordertype);
		holder.tv_ck_guige.setTextColor(Color.BLACK);
		holder.tv_ck_xqsl.setTextColor(Color.BLACK);
		holder.tv_ck_sjsl.setTextColor(Color.BLACK);
		holder.tv_ck_ggdesrc.setTextColor(Color.BLACK);
		holder.tv_ck_thsl.setTextColor(Color.BLACK);
		holder.tv_ck_guige.setText(dataList.get(position).getMATRN());
		holder.tv_ck_xqsl.setText(dataList.get(position).getRQ());
		holder.tv_ck_sjsl.setText(dataList.get(position).getAQ());
		holder.tv_ordertype.setText(dataList.get(position).getORDER_TYPE());
		holder.tv_ck_thsl.setText(dataList.get(position).getTQ());
		holder.tv_ck_ggdesrc.setText(BaseActivity.getGuigeStr(dataList.get(position).getDESCR()));
		if(bglist!=dataList)
			changeColor(dataList);
		// An index with no map entry keeps the background defined in the layout.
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
		TextView tv_ck_guige,tv_ck_xqsl,tv_ck_sjsl,tv_ck_ggdesrc,tv_ck_thsl,tv_ordertype;
		LinearLayout ll_background;
	}
}
