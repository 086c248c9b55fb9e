/*
 * Lets the user pick a job from two linked lists: job categories on the left, and the jobs in the
 * chosen category on the right. initData loads the category list from the DoCacheUtil cache, or
 * fetches it from the server and caches it, and then calls initView. initView builds both adapters
 * and click listeners, and preselects the entry given by the "cPos" extra. Picking a job returns
 * "category job" as the "jobName" result, the same string format getPosition expects in cPos.
 */
package com.dradevel.cn.demand.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.CompanyType;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.UrlFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 公司职位选择页面
 * 
 */
public class JobSelectorActivity extends BaseNewActivity implements
        View.OnClickListener {

    private AsyncHttpClient client;
    private TextView header;  
    private ListView jobType;
    private ListView jobDetail;
    /**
     * Replaced by the parsed category list once initData loads data; initView relies on index i
     * here matching index i in typeNames.
     */
    private List<CompanyType> types;
    private DoCacheUtil docache;
    public static final int GET_JOBDETAIL = 3;
    /**
     * Expected to be "categoryName jobName" joined by one space, such as a previous jobName
     * result; null means nothing was chosen before.
     */
    private String cPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_company_position_select);
        client = new AsyncHttpClient();
        types = new ArrayList<CompanyType>();
        docache = DoCacheUtil.get(this);
        cPos = getIntent().getStringExtra("cPos");
        // initData may call initView immediately when cached data exists, or later from the
        // network callback; views are not set up before that.
        initData();

    }

    /**
     * Only called after types is filled, so the adapters and listeners are built once, with data
     * already present.
     */
    public void initView() {
        header = (TextView)findViewById(R.id.common_head_title);
        if (header != null) {
            header.setText("选择您的公司职位");
        }
        jobType = (ListView) findViewById(R.id.job_type);
        jobDetail = (ListView) findViewById(R.id.job_detail);
        // Built in the same order as types, so a category's list position also indexes its
        // CompanyType.
        final List<String> typeNames = new ArrayList<String>();
        
        if(types != null){
	        for (CompanyType type : types) {
				typeNames.add(type.getType_name());
			}
	        
	        final JobSelecterAdapter typeAdapter = new JobSelecterAdapter(this, typeNames);
	        jobType.setAdapter(typeAdapter);
	
	        // This one list object stays bound to jobAdapter; later refills clear and reload it in
	        // place instead of replacing it.
	        final List<String> jobNames = new ArrayList<String>();	//当前分类下的职位列表
	        final ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(this,R.layout.item_job_seleor_inner, jobNames);
	        jobDetail.setAdapter(jobAdapter);
	
	        // With a previous choice, the matching category is highlighted and scrolled to, and
	        // its jobs are loaded.
	        if(cPos != null){   
	        	int[] positions = getPosition(cPos, types);
	        	typeAdapter.setSelectedPosition(positions[0]);
	        	jobType.setSelection(positions[0]);
	        	jobDetail.setSelection(positions[1]);
	        	// When getPosition finds no match, both indices stay -1 and the job list stays
	        	// empty.
	        	if(positions[0] != -1){
	        		jobNames.addAll(types.get(positions[0]).getData());  
	        	}
	        }else{
	        	// With no previous choice, the first category's jobs are shown, matching the
	        	// adapter's default highlight at position 0.
	        	jobNames.addAll(types.get(0).getData());
	        }					
	        
	        jobType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                // Clicking a category refills the shared job list and moves the highlight;
	                // both adapters must be notified, or the lists keep showing stale rows.
	                jobNames.clear();
	                jobNames.addAll(types.get(position).getData());
	                jobAdapter.notifyDataSetChanged();
	                typeAdapter.setSelectedPosition(position);
	                typeAdapter.notifyDataSetChanged();
	            }
	        });
	        
	        jobDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	Log.d("jobDetail", "position");
                    Intent intent = new Intent();
                    // Joins the highlighted category name and the clicked job with a space, for
                    // example "Tech" and "Engineer" give "Tech Engineer", which getPosition can
                    // match later.
                    intent.putExtra("jobName", typeNames.get(typeAdapter.getSelecedPosition()) + " " + jobNames.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
	            }
	        });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_head_back_btn:
            finish();
            break;
        }
    }

    public void initData() {
        // The same "typesJson" key is written after a successful fetch, so later opens skip the
        // network.
        String typesJson = docache.getAsString("typesJson");
        if (typesJson != null) {
            types = JSON.parseArray(typesJson, CompanyType.class);
            initView();
        } else {
            String url = UrlFactory.companyTypePosition;

            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] responseBody) {
                    String result = new String(responseBody);
                    Log.i("msg", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("msg");
                        // Only code 0 fills types and builds the views; any other code leaves the
                        // screen without lists.
                        switch (code) {
                        case 0:
                            JSONArray typesJson = jsonObject
                                    .getJSONArray("data");
                            // The raw data array is cached before parsing, so the next initData
                            // reads the same JSON from the cache.
                            docache.put("typesJson", typesJson.toString());
                            types = JSON.parseArray(typesJson.toString(),
                                    CompanyType.class);
                            Log.d("test", types.toString());
                            initView();
                            break;
                        default:
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("数据解析出错");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error) {

                }
            });

        }

    }
    
    /**
     * Compares cPos with "typeName job" for each job in each category; the returned array holds
     * {categoryIndex, jobIndex}, and it stays {-1, -1} when nothing matches.
     */
    public int[] getPosition(String cPos, List<CompanyType> types){
    	int[] positions = {-1, -1};
    	for(int i=0; i<types.size(); i++){
    		for(int j=0; j<types.get(i).getData().size(); j++){
    			if(cPos.equals(types.get(i).getType_name() + " " + types.get(i).getData().get(j))){
    				positions[0] = i;
    				positions[1] = j;
    				break;
    			}
    		}
    	}
    	
    	return positions;
    }
    
 

    /**
     * Shows category names and keeps one highlighted row, whose index the job click listener reads
     * to build the result.
     */
    public class JobSelecterAdapter extends BaseAdapter {
        private List<String> data;
        private Context context;
        /**
         * Starts at 0 so that the first category is highlighted when no previous choice is given.
         */
        private int selectedPosition = 0;

        public JobSelecterAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listeners index the name lists directly, so getItem and getItemId are
            // never needed for lookups.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 记录选中项的位置
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelecedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and cast straight to TextView, so this
            // layout's root must be a TextView; jobAdapter uses the same layout.
            convertView = View.inflate(context,
                    R.layout.item_job_seleor_inner, null);
            TextView name = (TextView) convertView;
            name.setText(data.get(position));
            // Setting both the selected state and the background on every row keeps only the
            // highlighted position marked when a row is redrawn.
            if (selectedPosition == position) {
                name.setSelected(true);
                name.setBackgroundResource(R.color.list_clicked_bg);
            } else {
                name.setSelected(false);
                name.setBackgroundResource(R.color.list_default_bg);
            }
            return convertView;
        }
    }

}
