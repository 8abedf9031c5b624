/*
 * Runs a month-based outbound query and shows the rows in a table whose header and rows scroll
 * sideways together. onCreate builds the views, loads store types and store names from the local
 * database, then starts a first query for the current month with ZMDCODE. QueryTongjiAsyncTask
 * posts the parameters to the server, and its onPostExecute passes any non-empty reply to
 * doQueryResult. doQueryResult parses status and data, rebuilds queryListdata from the data array
 * and notifies CkcxAdapter, which reads that same list. Picking a store type fills the store-name
 * suggestions, picking a name sets ZMDCODE, and onDestroy closes the database manager.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.adapter.SearchAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentTj_CKCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  代理商查询-出库查询
 */
public class AgentChaxunCKCXActivity extends BaseActivity {
	private static String LogTag = "代理商查询-出库查询"; 
	private TextView title_tv=null;
	private TextView tv_departname=null;
	private TextView tv_deviceid=null;
	/**
	 * Opened for the store queries in initZmdcode and closed in onDestroy.
	 */
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	private List<String> listType = new ArrayList<String>();
	private List<String> listName = new ArrayList<String>();
	//专卖店类别
	private TextView spinner_zmdtype;
	private AutoCompleteTextView spinner_zmdname; 
	private ArrayAdapter<String> spinner_zmdname_adapter;
	private String[] zmdname_default_info;
	private static final String[][] zmdname_list_info={{"B0234234234234231", "B02",
        "B03", "B04", "B05", "B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09","B11"},
        {"2222222", "B02", "B03", "B04", "B05","B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09", "B11"},
		{"C3333333", "C02", "C03", "C04", "C05", "B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09", "C11" }};
	
	private Button btn_agent_tj_chaxunmonth;
	private Button btn_agent_tj_chaxunrkd;
	private LinearLayout  agent_tj_chaxun_rkd ;
	private LinearLayout  agent_tj_chaxun_month;
	private TextView fangdatishi;
	
	EditText  et_agent_tj_month;
	
	CkcxAdapter myAdapter ;
	ListView mListView1;
	LinearLayout main;
	RelativeLayout mHead;
	
	/**
	 * Shared by reference with CkcxAdapter, so clearing and refilling it here and then calling
	 * notifyDataSetChanged is how new results reach the list.
	 */
	List<AgentTj_CKCX> queryListdata = new ArrayList<AgentTj_CKCX>() ;
	
	/**
	 * Store code sent with the query; empty until a store name is picked from the suggestion list.
	 */
	private String ZMDCODE="";
	/**
	 * Store-name maps keyed by a prefix plus a type value from maptype; each inner map goes from
	 * store name to store code.
	 */
	private Map<String, Map> allnameMap = new HashMap<String,Map>();
	private Map<String, String> mapname;
	private SearchAdapter<String> searchAdapter;
	private Map<String, String> maptype;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tj_ck);
        initView();//初始化界面参数
        
        initZmdcode();
        mHead = (RelativeLayout)findViewById(R.id.agent_tj_ckcx_head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
        // Header and list both forward touches to the header's horizontal scroll view, which in
        // turn drives every row's scroll view.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mHead.findViewById(R.id.view_line).setVisibility(View.GONE);
        
        mListView1 = (ListView) findViewById(R.id.agent_tj_ckcx_listvalue);
        mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        myAdapter = new CkcxAdapter(AgentChaxunCKCXActivity.this, R.layout.agent_tj_item_ckcx,queryListdata);
        mListView1.setAdapter(myAdapter);
        
       	// The picker writes yyyy-MM, so removing the dash gives the six-digit yyyyMM form sent as
       	// the month parameter.
       	String month=et_agent_tj_month.getText().toString().trim().replace("-", "");
       	new QueryTongjiAsyncTask().execute(month,ZMDCODE);
	}
	public void initView(){
		title_tv=(TextView)findViewById(R.id.titleName);
		tv_departname=(TextView)findViewById(R.id.departName);
		tv_deviceid=(TextView)findViewById(R.id.deviceId);
		btn_agent_tj_chaxunmonth=(Button)findViewById(R.id.btn_agent_tj_chaxunmonth);
		btn_agent_tj_chaxunrkd =(Button)findViewById(R.id.btn_agent_tj_chaxunrkd);
		agent_tj_chaxun_rkd = (LinearLayout)findViewById(R.id.agent_tj_chaxun_rkd);
		agent_tj_chaxun_month = (LinearLayout)findViewById(R.id.agent_tj_chaxun_month);
		title_tv.setText("出库查询");
		if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		et_agent_tj_month=(EditText)findViewById(R.id.et_agent_tj_month);
		et_agent_tj_month.setText(Tools.getCurrentYearMonth());
		// With no input type the soft keyboard does not edit the field, so the month can only
		// change through the picker set below.
		et_agent_tj_month.setInputType(InputType.TYPE_NULL);
		et_agent_tj_month.setOnClickListener(new etReqDate());
	}
	private void initZmdcode() {
		listType.clear();
		maptype = dbManager.queryZmd_type();
		// listType follows the iteration order of the map returned by the database manager, and
		// the dialog's item index relies on that order.
		for(Iterator<Map.Entry<String, String>> iter = maptype.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			listType.add(entry.getKey());
		}
		//查询数据
		allnameMap = dbManager.queryZmd_name();
		
		spinner_zmdtype = (TextView) findViewById(R.id.spinner_zmdtype);
		spinner_zmdname = (AutoCompleteTextView) findViewById(R.id.spinner_zmdname);
		// Suggestions appear after one typed character.
		spinner_zmdname.setThreshold(1);
		String[] ss = (String[]) listName.toArray(new String[listName.size()]);
		// 使用专卖店名称数组建立搜索适配器
		searchAdapter =new SearchAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, zmdname_default_info,
				-1);
		spinner_zmdname.setAdapter(searchAdapter);

		spinner_zmdtype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {					
				// 单击事件需要弹窗
				new AlertDialog.Builder(AgentChaxunCKCXActivity.this).setTitle("专卖店类别")
						.setItems((String[]) listType.toArray(new String[listType.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// The list is converted again at click time, so which indexes the
								// same order shown in the dialog.
								spinner_zmdtype.setText(((String[]) listType.toArray(new String[listType.size()]))[which]);
								
								listName.clear();
								// The chosen type's name is looked up in maptype to get its value,
								// which plus the prefix selects that type's name map.
								mapname = allnameMap.get("专卖店_"+maptype.get(((String[]) listType.toArray(new String[listType.size()]))[which]));
								
								Iterator<Map.Entry<String, String>> iter = mapname.entrySet().iterator(); 				 

								
								// The suggestion array is rebuilt from the name map's keys so it
								// holds exactly the store names of the chosen type.
								zmdname_default_info = new String[mapname.size()];
								int i = 0;
								while (iter.hasNext()) { 
								    Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next(); 
								    zmdname_default_info[i]=entry.getKey();
								    i++;
								}
								SearchAdapter<String>searchAdapters = new SearchAdapter<String>(AgentChaxunCKCXActivity.this,
										android.R.layout.simple_dropdown_item_1line, zmdname_default_info,
										-1);
								spinner_zmdname.setAdapter(searchAdapters);
								// Clearing the text keeps a name from the previous type out of the
								// field after the suggestions change.
								spinner_zmdname.setText("");
								ZMDCODE="";
								}
						}).show();
			}
		});
		
		spinner_zmdname.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	// Until a type is chosen there are no type-specific suggestions, so the keyboard
            	// is hidden and the user is asked to pick a type first.
            	if("".equals(spinner_zmdtype.getText().toString())){
         		  // 隐藏软件盘
         		  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         		  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
         		  showToast("请选择专卖店类别", 1);
         		  return;
               }
                spinner_zmdname.showDropDown();
            }  
   
        });  
		
		
		spinner_zmdname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// Converts the chosen name back to its code; a name that is not a key of mapname
				// yields null.
				ZMDCODE=mapname.get(spinner_zmdname.getText().toString());	
			}
		});
	}
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
        // Same yyyy-MM pattern that the month field shows and that onCreate and ClickQuery strip
        // to yyyyMM.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        String dateString = formatter.format(date);
        return dateString;
	}
	
	/**
	 * 点击查询按钮
	 * @param view
	 */
	public void ClickQuery(View view){
		switch (view.getId()) {
		case R.id.btn_agent_tj_chaxunmonth:
			//点击月份查询
			String month=et_agent_tj_month.getText().toString().trim().replace("-", "");
			// The month button passes the store code picked in the list (empty if none).
			new QueryTongjiAsyncTask().execute(month,ZMDCODE);
			break;
		default:
			break;
		}

	}
	
	public void doQueryResult(String result){
		Log.i("test","result:"+result);
		try {
			JSONObject allresult = new JSONObject(result);
			String status=allresult.getString("status");
			// Both keys are read before status is checked; a reply missing either one throws and
			// ends up in the catch below.
			String data=allresult.getString("data");
			if("success".equals(status)){
				// An empty string, or an empty JSON array as text, counts as no result: the table
				// is emptied and a message is shown.
				if(data==null||"".equals(data)||"[]".equals(data)){
					queryListdata.clear();
					myAdapter.notifyDataSetChanged();
					showToast("查询不到信息", Toast.LENGTH_SHORT);
				}else{
					JSONArray ja = new JSONArray(data);
					ObjectMapper om = new ObjectMapper();
					queryListdata.clear();
					AgentTj_CKCX ckcx; 
					for(int i=0; i<ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						//将从json返回的大写转换为小写
						String lowcaseJo = Tools.transObject(jo).toString();
						ckcx = om.readValue(lowcaseJo, AgentTj_CKCX.class);
						queryListdata.add(ckcx);
					}
					myAdapter.notifyDataSetChanged();	
				}		
			}else{
				// On any status other than success the data field is shown as the message text.
				showToast(data, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			// A parse or mapping error is printed, the table is emptied and a message is shown.
			e.printStackTrace();
			queryListdata.clear();
			myAdapter.notifyDataSetChanged();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}
//-----------------------------内部类-----------------------------------------------------------------------------------------
	public class CkcxAdapter extends BaseAdapter{
			
			public List<AgentTj_CKCX> mHolderList = new ArrayList<AgentTj_CKCX>();
			LayoutInflater mInflater;
			int id_row_layout;
			
			public CkcxAdapter(Context context, int id_row_layout,
					List<AgentTj_CKCX> mHolderList_l) {
				this.id_row_layout = id_row_layout;
				this.mInflater = LayoutInflater.from(context);
				// Keeps the caller's list itself, which is why changes to queryListdata show up
				// after notifyDataSetChanged.
				this.mHolderList = mHolderList_l;
			}
			@Override
			public int getCount() {
				return mHolderList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			class ViewHolder {
				public HorizontalScrollView scrollView;
				public TextView tv_lsd;
				public TextView tv_lsdcode;
				public TextView tv_guige;
				public TextView tv_sl;
			}
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parentView) {
				ViewHolder holder = null;
				if(convertView == null){
					// Locks on the activity while a new row is inflated and its scroll listener is
					// registered.
					synchronized (AgentChaxunCKCXActivity.this) {
						convertView = mInflater.inflate(id_row_layout, null);
						holder = new ViewHolder ();
						MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
						holder.scrollView = scrollView1;
						
						holder.tv_lsd = (TextView) convertView.findViewById(R.id.agent_ckcx_item_lsd);
						holder.tv_lsdcode = (TextView) convertView.findViewById(R.id.agent_ckcx_item_lsdcode);
						holder.tv_guige = (TextView) convertView.findViewById(R.id.agent_ckcx_item_guige);
						holder.tv_sl = (TextView) convertView.findViewById(R.id.agent_ckcx_item_sl);
						
						MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
						// Each newly inflated row adds its own listener to the header, so
						// scrolling the header moves every row created so far; recycled rows keep
						// theirs.
						headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
						
						convertView.setTag(holder);
						// Every row gets the same light background.
						convertView.setBackgroundColor(Color.argb(250,224, 243, 250));
					}
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				
				holder.tv_lsd.setText(mHolderList.get(position).getLsd());
				holder.tv_lsdcode.setText(mHolderList.get(position).getLsdcode());
				holder.tv_guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(),1));
				holder.tv_sl.setText(mHolderList.get(position).getSl());
				
				holder.tv_lsdcode.setTextColor(getResources().getColor(R.color.content_text));
				holder.tv_lsd.setTextColor(getResources().getColor(R.color.content_text));
				holder.tv_guige.setTextColor(getResources().getColor(R.color.content_text));
				holder.tv_sl.setTextColor(getResources().getColor(R.color.content_text));
				return convertView;
			}
			
			class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener{
				MyHScrollView mScrollViewArg;
				public OnScrollChangedListenerImp(MyHScrollView scrollViewar){
					mScrollViewArg = scrollViewar;
				}
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {	
					// Moves this row to the header's new scroll offset, keeping the columns
					// aligned with the header.
					mScrollViewArg.smoothScrollTo(l, t);
				}
			}
		}
	
	//listview与标题栏的touch监听器类
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the list still handles its own
			// vertical scrolling and clicks.
			return false;
		}
	}
//----------------------------线程内部类------------------------------------------
	//统计查询
	class QueryTongjiAsyncTask extends AsyncTask<String , Integer, String>{
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChaxunCKCXActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params){
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_TJ_CKCX;
				StringBuffer tongjiParam = new StringBuffer();
				// Parameters are joined into one form-encoded string without escaping, in order: a
				// fixed type, device and department values from Constants, then month and store
				// code from params[0] and params[1].
				tongjiParam.append("type="+ "360");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&month=" + params[0]);
				tongjiParam.append("&zmdcode=" + params[1]);
				System.out.println(tongjiParam);
				// Any exception leaves resultData null, which onPostExecute handles as a network
				// or server failure.
				resultData = NetHelper.httpStringPost(tongjiUrl, tongjiParam.toString());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Dismissed before the result is checked so the dialog closes on success and on
			// failure.
			pd.dismiss();
			Log.i(TAG, "入库查询结果："+result);
			// Only non-empty replies are parsed; null or empty means the request failed.
			if(result != null && !"".equals(result)){
				doQueryResult(result);
			}else{
				HankookLog.info(LogTag,"网络异常或者服务器异常！");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbManager != null){
			// Closes the connection used by the queries in initZmdcode.
			dbManager.closeDatabase();
		}
	}
	//时间选择监听器
	private class etReqDate implements  View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(AgentChaxunCKCXActivity.this,
					System.currentTimeMillis(),"MONTH");
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					// Only the month field uses this listener, so the id check keeps any other
					// view from being written to.
					if(viewId == R.id.et_agent_tj_month){
						et_agent_tj_month.setText(getStringDate(date));
					}
				}
			});
			dialog.show();
		}
	}
}
