/*
 * Shows the agent query menu and starts the chosen query screen. onCreate sets the layout and then
 * calls initView, which must come after setContentView because it looks up views in that layout.
 * initView fills the title, fills the header only when both destination and device id are set, and
 * registers this activity with the sliding layout so a slide gesture finishes it. Each button
 * click in onClickQuery picks one of seven query activities by view id and starts it.
 */
package com.telnovan.pda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.view.SlidingRelativeLayout;

/**
 *  代理商查询主Activity
 */
public class AgentChaxunActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener{
	
	private static String LogTag = "代理商查询"; 
	private SlidingRelativeLayout base_layout;
	
	
	private TextView title_tv=null;
	private TextView tv_departname=null;
	private TextView tv_deviceid=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tjcx);
        initView();//初始化界面参数
	}
	public void initView(){
		base_layout=(SlidingRelativeLayout) findViewById(R.id.activity_agent_tjcx_id);
		title_tv=(TextView)findViewById(R.id.titleName);
		tv_departname=(TextView)findViewById(R.id.departName);
		tv_deviceid=(TextView)findViewById(R.id.deviceId);
		title_tv.setText("代理商查询");
		// Both values must be present, otherwise the header fields keep whatever the layout
		// defines.
		if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}	
		base_layout.SetOnTouchActivitySlidingListener(this);
	}
	/**
	 * 点击查询按钮
	 * @param view
	 */
	public void onClickQuery(View view){
		Intent chaxunintent;
		// Every known button id maps to exactly one query activity; any other id falls through and
		// does nothing.
		switch (view.getId()) {
		case R.id.btn_agent_tjcx_rkcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunRKCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_ckcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunCKCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_rbcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunRBCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_crkcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunCRKCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_kccx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunKCCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_ycrkcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunYCRKCXActivity.class);
			startActivity(chaxunintent);
			break;
		case R.id.btn_agent_tjcx_ycckcx:
			chaxunintent = new Intent(AgentChaxunActivity.this,AgentChaxunYCCKCXActivity.class);
			startActivity(chaxunintent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void SlidingFinish() {
		super.finish();
	}

}
