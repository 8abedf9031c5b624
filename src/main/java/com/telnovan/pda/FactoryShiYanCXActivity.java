/*
 * Query screen that lets the user pick a day, posts it with the device and department identifiers
 * from Constants to a server, and lists the returned records in rows that scroll sideways together
 * with a fixed header. onCreate wires the header, list and RbcxAdapter, and initView fills the
 * date field and the title area. ClickQuery starts QueryTongjiAsyncTask, whose onPostExecute hands
 * the response to doQueryResult on the UI thread. doQueryResult refills queryListdata in place;
 * that list is the one the adapter reads, so each refill ends with notifyDataSetChanged.
 * Horizontal scrolling of every row follows the header's MyHScrollView through listeners that
 * getView registers.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentTj_RBCX;
import com.telnovan.pda.view.DateTimePickerDialog;
import com.telnovan.pda.view.MyHScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class FactoryShiYanCXActivity extends BaseActivity{

    private static String LogTag = "工厂实验胎查询";

    private TextView title_tv = null,tv_departname = null,tv_deviceid = null;

    private LinearLayout agent_tj_chaxun_rkd,agent_tj_chaxun_month;

    private Button btn_agent_tj_chaxunmonth,btn_agent_tj_chaxunrkd;

    private EditText et_agent_tj_date;

    /**
     * Header row whose horizontal scroll view is the single source of sideways position: touches
     * are forwarded to it, and every row view listens to its scroll changes.
     */
    RelativeLayout mHead;
    private TextView fangdatishi;
    RbcxAdapter myAdapter;

    /**
     * Shared with RbcxAdapter by reference, so doQueryResult must clear and add to this same
     * instance rather than assign a new list, or the adapter would keep showing the old one.
     */
    List<AgentTj_RBCX> queryListdata = new ArrayList<AgentTj_RBCX>();
    LinearLayout main;
    ListView mListView1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_shi_yan_cx);

        initView();
        mHead = (RelativeLayout) findViewById(R.id.agent_tj_rbcx_head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
        // Both the header and the list forward touches to the header's scroll view, so a swipe on
        // either moves the header, which in turn moves every row.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mListView1 = (ListView)findViewById(R.id.agent_tj_rbcx_listvalue);
        mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        // Created after mHead is set, because getView looks up the header's scroll view to
        // register each new row.
        myAdapter = new RbcxAdapter(this,R.layout.factory_sy_item_cx, queryListdata);
        mListView1.setAdapter(myAdapter);

    }

    public void initView(){
        //头部文件
        title_tv = (TextView)findViewById(R.id.titleName);
        tv_departname = (TextView)findViewById(R.id.departName);
        tv_deviceid = (TextView)findViewById(R.id.deviceId);

        btn_agent_tj_chaxunmonth = (Button) this.findViewById(R.id.btn_agent_tj_chaxunmonth);
        btn_agent_tj_chaxunrkd = (Button) this.findViewById(R.id.btn_agent_tj_chaxunrkd);

        et_agent_tj_date = (EditText) this.findViewById(R.id.et_agent_tj_date);
        // The field starts at Tools.getCurrentDate(), and TYPE_NULL keeps the soft keyboard away,
        // so the date changes only through the picker opened by etReqDate.
        et_agent_tj_date.setText(Tools.getCurrentDate());
        et_agent_tj_date.setInputType(InputType.TYPE_NULL);
        et_agent_tj_date.setOnClickListener(new etReqDate());

        agent_tj_chaxun_rkd = (LinearLayout)this.findViewById(R.id.agent_tj_chaxun_rkd);
        agent_tj_chaxun_month = (LinearLayout)this.findViewById(R.id.agent_tj_chaxun_month);

        //顶部标题
        title_tv.setText("实验胎查询");
        // The department and device labels are set only when both values are non-null; otherwise
        // the layout's own text stays.
        if(Constants.DESTINATION != null && Constants.DEVICEID != null){
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
    }

    private class etReqDate implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The id is captured for the callback; the listener is attached only to
            // et_agent_tj_date, so the check below always matches here.
            final int viewId = v.getId();
            // The picker always opens at the current time, not at the date already shown in the
            // field.
            DateTimePickerDialog dialog = new DateTimePickerDialog(FactoryShiYanCXActivity.this,System.currentTimeMillis());
            dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                @Override
                public void OnDateTimeSet(AlertDialog dialog, long date) {
                    String selectDate = getStringDate(date);
                    if(viewId == R.id.et_agent_tj_date){
                        et_agent_tj_date.setText(selectDate);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 将时间戳转化为日期
     */
    private String getStringDate(long datetime) {
        // Produces the same dash-separated yyyy-MM-dd form that ClickQuery strips before sending.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(datetime);
    }

    public void ClickQuery(View view){
        switch (view.getId()) {
            case R.id.btn_agent_tj_chaxunmonth:
                // Only the month button runs a query; removing the dashes turns a yyyy-MM-dd field
                // into yyyyMMdd, which becomes params[0] in doInBackground.
                String querydate = et_agent_tj_date.getText().toString().trim().replace("-","");
                new QueryTongjiAsyncTask().execute(new String[] { querydate,""});
                break;
            default:
                break;
        }
    }

    /**
     * 处理查询结果
     */
    public void doQueryResult(String result) {
        try {

            // getString throws when "status" or "data" is missing, which lands in the catch below
            // and shows the generic error toast.
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");

            if("success".equals(status)){
                // An empty string or an empty JSON array means success with no rows: the list is
                // emptied and a not-found toast is shown.
                if(data == null || "".equals(data) || "[]".equals(data)){
                    queryListdata.clear();
                    myAdapter.notifyDataSetChanged();
                    showToast("查询不到信息",0);
                }else{
                    JSONArray ja = new JSONArray(data);

                    ObjectMapper om = new ObjectMapper();
                    // Old results are cleared before the loop so a new query never mixes with the
                    // previous one.
                    queryListdata.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // Each element is passed through Tools.transObject before Jackson maps it
                        // onto AgentTj_RBCX; a failure on any element jumps to the catch, which
                        // also empties the partly filled list.
                        String lowcaseJo = Tools.transObject(jo).toString();
                        AgentTj_RBCX rbcx = om.readValue(lowcaseJo, AgentTj_RBCX.class);
                        queryListdata.add(rbcx);
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }else{
                queryListdata.clear();
                myAdapter.notifyDataSetChanged();
                // On a non-success status the "data" field is shown to the user as the message.
                showToast(data, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or mapping error clears the list so no stale rows stay on screen.
            queryListdata.clear();
            myAdapter.notifyDataSetChanged();
            showToast("程序错误", 0);
        }
    }

    private class QueryTongjiAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Shown before the request and dismissed in onPostExecute; being non-cancelable it blocks
         * the screen, so a second query cannot start while one is running.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryShiYanCXActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = null;

            try {
                String tongjiUrl = Constants.URL_FACTORY_SYCX;
                StringBuilder tongjiParam = new StringBuilder();
                // Form-style body; the chosen date is sent twice, as both querydate and sydate.
                tongjiParam.append("type=106");
                tongjiParam.append("&dcode=").append(Constants.DEVICEID);
                tongjiParam.append("&mac=").append(Constants.MAC);
                tongjiParam.append("&depart_code=").append(Constants.DEPARTURE_CODE);
                tongjiParam.append("&depart_type=").append(Constants.DEPART_TYPE);
                tongjiParam.append("&querydate=").append(params[0]);
                tongjiParam.append("&sydate=").append(params[0]);

                // Runs off the UI thread; any exception becomes null, which onPostExecute treats
                // the same as an empty reply.
                resultData = NetHelper.httpStringPost(tongjiUrl, tongjiParam.toString());
            } catch (Exception e) {
                e.printStackTrace();
                resultData = null;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            // A null or empty reply is reported as a network or server error; anything else is
            // parsed on the UI thread by doQueryResult.
            if (result != null && !"".equals(result)) {
                doQueryResult(result);
            } else {
                HankookLog.info(LogTag, "网络异常或者服务器异常！");
                showToast("网络异常或者服务器异常", 0);
            }
        }
    }

    /**
     * 本代码中的例子listView动态加载新数据时固定第一行数据移动问题解决方案
     *
     */
    private class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            // Every touch on the header or the list is replayed on the header's scroll view;
            // returning false leaves the event to the touched view too, so the list still scrolls
            // vertically.
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
                    .findViewById(R.id.horizontalScrollView1);
            headSrcrollView.onTouchEvent(arg1);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class RbcxAdapter extends BaseAdapter {

        /**
         * Replaced in the constructor by the activity's queryListdata, so getCount and getView
         * always read the activity's current records.
         */
        public List<AgentTj_RBCX> mHolderList = new ArrayList<AgentTj_RBCX>();

        LayoutInflater mInflater;
        int id_row_layout;

        class ViewHolder {
            HorizontalScrollView scrollView;
            TextView tv_guige,tv_sl;
        }

        RbcxAdapter(Context context, int id_row_layout, List<AgentTj_RBCX> mHolderList_l) {
            this.id_row_layout = id_row_layout;
            mInflater = LayoutInflater.from(context);
            mHolderList = mHolderList_l;
        }

        public int getCount() {
            return mHolderList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder = null;
            // A row view is built only when none is recycled; each new view registers its own
            // listener on the header, so listeners grow with the number of row views created, not
            // with the number of records.
            if (convertView == null) {
                synchronized (FactoryShiYanCXActivity.this) {

                    convertView = mInflater.inflate(id_row_layout, null);
                    holder = new ViewHolder();

                    MyHScrollView scrollView1 = (MyHScrollView) convertView
                            .findViewById(R.id.horizontalScrollView1);

                    holder.scrollView = (HorizontalScrollView) scrollView1;
                    holder.tv_guige = (TextView) convertView.findViewById(R.id.agent_rbcx_item_guige);
                    holder.tv_sl = (TextView) convertView.findViewById(R.id.agent_rbcx_item_sl);

                    MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
                    // Links this row's scroll view to the header, so later header scrolls move
                    // this row as well.
                    headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
                    convertView.setTag(holder);

                    convertView.setBackgroundColor(Color.argb(250, 224, 243, 250));
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled views are rebound every time from the record at this position, so text and
            // colour are reset for whichever record the view now shows.
            holder.tv_guige.setText(Tools.formatGuige(mHolderList.get(position).getGuige(),1));
            holder.tv_sl.setText(mHolderList.get(position).getSl());

            holder.tv_guige.setTextColor(FactoryShiYanCXActivity.this.getResources().getColor(R.color.content_text));
            holder.tv_sl.setTextColor(FactoryShiYanCXActivity.this.getResources().getColor(R.color.content_text));

            return convertView;
        }

        class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView mScrollViewArg;

            OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
                mScrollViewArg = scrollViewar;
            }

            /**
             * Copies the header's new scroll offsets onto this row with smoothScrollTo, keeping
             * its columns lined up under the header.
             */
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                mScrollViewArg.smoothScrollTo(l, t);
            }
        }
    }
}
