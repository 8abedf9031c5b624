/*
 * Runs the dealer outbound screen, where the operator picks a store category and then a store, and
 * passes that store's name and code to AgentChukuDetailActivity. initEvent loads the category map
 * from the local database into fields. initView wires the category dialog, the auto-complete name
 * box and the sliding-close gesture to those fields, so initEvent must run first. Picking a
 * category reloads mapname for that category and rebuilds the name suggestions, and picking a name
 * looks up its code in mapname. The download button posts device and department details in a
 * background task, rewrites the store dictionary from the JSON reply and reruns initEvent.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.adapter.SearchAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专卖店出库
 *
 */
public class AgentChukuActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {

	/**
	 * Sliding container that reports a finishing swipe to SlidingFinish once the listener is
	 * registered at the end of initView.
	 */
	private SlidingRelativeLayout base_layout;

	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private static String LogTag = "代理商出库";

	// 数据库操作类
	private HankooktiredbManager dbManager = new HankooktiredbManager();
	
	/**
	 * Category names in the iteration order of maptype. The dialog items and zmdtypelist are both
	 * built from this list, so a dialog position gives the same name in each.
	 */
	private List<String> listType = new ArrayList<String>();
	private List<String> listName = new ArrayList<String>();
	/**
	 * Filled by initEvent with the store-name maps from the database. The category and store
	 * lookups on this screen read mapname instead.
	 */
	private Map<String, Map> allnameMap = new HashMap<String, Map>();
	private static String TAG="AgentChukuActivity";
	
	private ArrayAdapter<String> spinner_zmdname_adapter;
	
	private TextView spinner_zmdtype; //专卖店类别
	private AutoCompleteTextView spinner_zmdname; //专卖店
	
	/**
	 * Current suggestions for the name box, empty until a category is picked. Each pick replaces
	 * the array rather than resizing it.
	 */
	private String[] zmdname_default_info={};
	private SearchAdapter<String> searchAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_chuku);

		// initEvent comes before initView because the category click listener reads maptype and
		// zmdtypelist, which initEvent fills.
		initEvent();
		initView();
		
	    //隐藏Android输入法窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
	}

	public void initEvent() {
	
	  //获取专卖店类别
        listType.clear();
        // maptype maps a category name to its type code. That code later selects the store rows
        // saved under "专卖店_" plus the code.
        maptype =dbManager.queryZmd_type();

        Iterator<Map.Entry<String, String>> iter = maptype.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, String> entry = iter.next();
            listType.add(entry.getKey());
        }
        
        allnameMap = dbManager.queryZmd_name();
        // Array copy of listType, used to turn a dialog position back into a category name.
        zmdtypelist = (String[]) listType.toArray(new String[listType.size()]);
        Log.i(TAG, "listType--"+listType);
        Log.i(TAG, "maptype---"+maptype);
        Log.i(TAG, "allnameMap---"+allnameMap);
	}

	public void initView() {
		base_layout = (SlidingRelativeLayout) this.findViewById(R.id.activity_agent_chuku_id);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		title_tv.setText(R.string.chuku);
		if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
			 tv_departname.setText(Constants.DESTINATION);
			 tv_deviceid.setText(Constants.DEVICEID);
		}
		
		spinner_zmdtype = (TextView) this.findViewById(R.id.spinner_zmdtype);
		spinner_zmdname = (AutoCompleteTextView) this.findViewById(R.id.spinner_zmdname);
		
		// Typed suggestions appear only after two characters. A click on the box shows the whole
		// list through showDropDown instead.
		spinner_zmdname.setThreshold(2); 
		// Starts with an empty array so the box has an adapter before any category is chosen.
		searchAdapter=new SearchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line ,zmdname_default_info,-1);
		spinner_zmdname.setAdapter(searchAdapter);
		

		spinner_zmdtype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no categories are stored yet, the dialog is not shown and the operator is
				// asked to update store data.
				if(zmdtypelist!=null&&zmdtypelist.length>=1){
					new AlertDialog.Builder(AgentChukuActivity.this) 
					.setTitle("专卖店类别") 
					.setItems(listType.toArray(new String[listType.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		
						    spinner_zmdtype.setText(zmdtypelist[which]);
							
						    // Example: if maptype holds {"A类":"01"}, choosing "A类" gives typeIndex
						    // "01", and the query below reads the entry "专卖店_01".
						    String typeIndex = maptype.get(zmdtypelist[which]);
						    
						    Log.i(TAG, "类别==="+zmdtypelist[which]+"------"+typeIndex);
						    listName.clear();
						    // Empties the previous category's map in place before mapname is
						    // replaced.
						    clearMap(mapname);
						    try {
				                mapname = dbManager.queryZmd_name(typeIndex).get("专卖店_"+typeIndex);
				                
				               
				                // An empty or missing result prompts an update. A null map then
				                // throws at entrySet and lands in the catch, which leaves mapname
				                // null and the suggestion list empty.
				                if(mapname==null||mapname.isEmpty()){
				                    showToast("没有数据，请更新信息！", Toast.LENGTH_LONG);
				                    clearMap(mapname);
				                }
				                
				                Iterator<Map.Entry<String, String>> iter = mapname.entrySet().iterator();
		                        // Sized to the map so every store name of the category fits. The
		                        // names become suggestions in the map's iteration order.
		                        zmdname_default_info = new String[mapname.size()];
		                        int i=0;
				                while(iter.hasNext()){
				                    Map.Entry<String, String> entry = iter.next();
				                    zmdname_default_info[i] = entry.getKey();
				                    i++;
				                }
				            } catch (Exception e) {
				                e.printStackTrace();
				                mapname = null;
                                zmdname_default_info = new String[0];
				            }
						    Log.i(TAG, "length====="+zmdname_default_info.length);
						    // The new array goes into a fresh SearchAdapter. The text is cleared
						    // so an earlier store name cannot stay in the box under the new
						    // category.
						    SearchAdapter<String> searchAdapters=new SearchAdapter<String>(AgentChukuActivity.this, android.R.layout.simple_dropdown_item_1line ,zmdname_default_info,-1);
				            spinner_zmdname.setAdapter(searchAdapters);
				            spinner_zmdname.setText("");
				            //刷新适配器
				            searchAdapter.notifyDataSetChanged();
					
						}
					}).show();
				}else 
					showToast("没有数据，请更新专卖店信息！", Toast.LENGTH_LONG);
				
			}
		
		});
		
		spinner_zmdname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Empty category text means no category has been chosen yet, so there is nothing
                // to suggest.
                if("".equals(spinner_zmdtype.getText().toString())){
                    showToast("请选择专卖店类别", Toast.LENGTH_LONG);
                }else{
                    spinner_zmdname.showDropDown();    //展示所有的提示
                }
                
            }
        });
		spinner_zmdname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemListetn===="+spinner_zmdname.getText().toString()); //用户选中的文本  
                // Hides the keyboard before moving on to the detail screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
                final Bundle bundle = new Bundle();
                bundle.putString("zmdname", spinner_zmdname.getText().toString());
                // The code is found in the current category's mapname by the exact text now in the
                // box, which is the chosen suggestion.
                bundle.putString("zmdcode", mapname.get(spinner_zmdname.getText().toString()));
                startSubActivity(AgentChukuDetailActivity.class, bundle);
                
            }
        });
		
		//给主界面注册滑动监听
		base_layout.SetOnTouchActivitySlidingListener(this);
		
	}

	
	/**
	 * Clears only a non-null, non-empty map, so callers can pass mapname before it has ever been
	 * set.
	 */
	private void clearMap(Map map) {
        if(map!=null&&!map.isEmpty())
            map.clear();
    }

	/**
	 * 专卖店显示列表
	 * @param title
	 * @param data
	 * @param view
	 */
	public void showDataDialog(String title, final String[] data,
			final TextView view) {

		// For the category view, the chosen row of zmdname_list_info is copied element by element
		// into zmdname_default_info, and the name box gets a placeholder. For any other view, the
		// chosen text is shown and sent on as both the name and the code.
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(data, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				       
				            if (view.getId() == R.id.spinner_zmdtype) {
                                // 选择专卖店类别 显示专卖店的数据
                                for(int i = 0; i<zmdname_list_info[which].length; i++){
                                    zmdname_default_info[i] = zmdname_list_info[which][i];
                                }
                                spinner_zmdname.setText("———请选择———");
				            } else {
				                view.setText(data[which]);
				                String zmdname = data[which];
				                String zmdcode = zmdname;
				                final Bundle bundle = new Bundle();
				                bundle.putString("zmdname", zmdname);
				                bundle.putString("zmdcode", zmdcode);
				                
				                startSubActivity(AgentChukuDetailActivity.class, bundle);
				            }
						
					}
				}).show();

	}
	
	//更新专卖店信息
    public void onClickDownload(View source) {
        switch (source.getId()) {
            case R.id.btn_agent_download:
                // Runs the download off the main thread, and the reply comes back in
                // onPostExecute.
                DownloadZmdcodeAsyncTask dt = new DownloadZmdcodeAsyncTask();
                dt.execute(Constants.DEPARTURE_CODE);
                break;

            default:
                break;
        }
    }
    
  //专卖店名称
  	private static final String[][] zmdname_list_info = {
  	         {"B0234234234234231","B02","B03","B04","B05","B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09","B11"},
  	         {"2222222","B02","B03","B04","B05","B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09","B11"},
  	         {"C3333333","C02","C03","C04","C05","B06","B07","B08","B09","B10","B08","B09","B08","B09","B08","B09","C11"}
  	               }; 
     //更新专卖店信息
    public void updateZmdcode(String result) {
        try {
            JSONObject allresult = new JSONObject(result);

            String status = allresult.getString("status");
            
            // Only a status of "success" rewrites the dictionary. Any other status shows the
            // server's data text in a short toast.
            if ("success".equals(status)) {
                JSONObject data = allresult.getJSONObject("data");
                
                JSONArray zmds = data.getJSONArray("zmds");
                JSONArray types = data.getJSONArray("types");
                
                List<String[]> typeRows = new ArrayList<String[]>();
                for(int i=0; i<types.length(); i++){
                    JSONObject type = (JSONObject)types.get(i);
                    typeRows.add(new String[]{type.getString("TYPECODE"), type.getString("TYPENAME")});
                }
                List<String[]> zmdRows = new ArrayList<String[]>();
                for(int i=0; i<zmds.length(); i++){
                    JSONObject type = (JSONObject)zmds.get(i);
                    zmdRows.add(new String[]{"专卖店_" + type.getString("TYPE"), type.getString("CODE"), type.getString("NAME")});
                }
                
                /*delete existing data from DB */
                dbManager.deleteDictionaryZmdCode();
                
                for(String[] row : typeRows){
                    dbManager.addDictionaryCode("专卖店类别", "", row[0], row[1], "");
                }
                
                // Stores are saved under "专卖店_" plus their TYPE, which is the key the category
                // dialog reads back. Example: a store with TYPE "01" is saved under "专卖店_01".
                for(String[] row : zmdRows){
                    dbManager.addDictionaryCode(row[0], "", row[1], row[2], "");
                }
                zmdUpdated = true;
                
            } else {
                String data = allresult.getString("data");
                Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, and onPostExecute then skips the update steps.
            e.printStackTrace();
        }
    }
    
    //更新专卖店代码
    class DownloadZmdcodeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AgentChukuActivity.this);
            pd.setMessage("正在更新专卖店信息，请稍后....");
            // Not cancelable, so the screen cannot be used until onPostExecute dismisses the
            // dialog.
            pd.setCancelable(false);
            pd.show();
        }
        
        @Override
        protected String doInBackground(String... params) {

            // Starts as an empty string. Any failure while building or sending the request leaves
            // it empty, and onPostExecute reports that as a network error.
            String resultData = "";
            try {
                String downloadUrl = Constants.URL_AGENT_Chuku_Download;
                StringBuffer downloadParam = new StringBuffer();
                // Form-encoded body such as type=350&dcode=…&mac=…&depart_code=…&depart_type=…,
                // with each value URL-encoded as UTF-8.
                downloadParam.append("type=350");
                downloadParam.append("&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8"));
                downloadParam.append("&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8"));
                downloadParam.append("&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8"));
                downloadParam.append("&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8"));
                resultData = NetHelper.httpStringPost(downloadUrl, downloadParam.toString());
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return resultData;
        }
        
        /* 更新完毕 */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // When updateZmdcode stored the data, it logs the download, stamps the config with
            // today's date and reloads the categories.
            if (result != null && !"".equals(result)) {
                zmdUpdated = false;
                updateZmdcode(result);
                if (!zmdUpdated) {
                    return;
                }

                HankookLog.info(LogTag, "专卖店代码下载成功！代理商:" + Constants.DEPARTURE_CODE + ":" + Constants.DESTINATION);
                dbManager.updateConfigZmdcode(Tools.getCurrentDate());
                
                // Reloads maptype, listType and zmdtypelist so the next category dialog shows the
                // downloaded data.
                initEvent();
                showToast("已更新", Toast.LENGTH_LONG);
            } else {
                Toast.makeText(AgentChukuActivity.this, R.string.net_error2, Toast.LENGTH_LONG).show();
            }
        
        }
    }
	
	
	/**
	 * These fields are declared here but shared by initEvent, the listeners set up in initView,
	 * and the download task through initEvent.
	 */
	private Map<String,String> maptype;
	/**
	 * Maps store name to store code for the chosen category, and is null after a failed load.
	 */
	private Map<String,String> mapname;
	private boolean zmdUpdated = false;
	String[] zmdtypelist;
//	专卖店类别监听
	class ZmdtypeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				// Shows the fixed row of zmdname_list_info at the selected position in a plain
				// ArrayAdapter.
				spinner_zmdname_adapter = new ArrayAdapter<String>(
				AgentChukuActivity.this, android.R.layout.simple_spinner_item,
				zmdname_list_info[arg2]);
		  spinner_zmdname.setAdapter(spinner_zmdname_adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
//  专卖店名称监听
    class ZmdnameSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
	    
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            
        }
    
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            
        }
    
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

	@Override
	public void SlidingFinish() {
		// Called by base_layout when the slide-to-close gesture completes, and finishes the
		// activity.
		super.finish();
	}

}
