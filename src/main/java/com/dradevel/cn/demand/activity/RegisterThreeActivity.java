/*
 * Collects the third registration step: one or more source locations picked from a province/city
 * wheel popup, plus a producing country and a product category returned by child screens. Province
 * data comes from the local database, with a placeholder at index 0 that means no choice. Each
 * confirmed location string is added to cityList, which the on-screen list adapter shares, so
 * adding to it and notifying refreshes the list. When the next-step button is tapped, the three
 * values are checked, copied onto the UserInfo passed from the previous step, and that UserInfo is
 * forwarded to the service agreement screen.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.CityWheelAdapter;
import com.dradevel.cn.adapter.ProvinceWheelAdapter;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.view.wheelView.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RegisterThreeActivity extends BaseNewActivity implements View.OnClickListener
{
    private UserInfo userInfo;
    private WheelView wv_city;
    private WheelView wv_provice;
    private TextView tv_country;
    private TextView tv_entity;
    private TextView tv_step;
    /**
     * Chosen locations as "province" or "province city" strings, without duplicates; the same list
     * object backs ItemAdapter and is serialized by toJSONList.
     */
    private List<String> cityList=new ArrayList<String>();
    private ListView lv_citys;
    private ItemAdapter adapter;
    /**
     * Province rows from the database plus the pid-0 placeholder that initData inserts at index 0;
     * wheel positions index directly into this list.
     */
    private List<ProvincesInfo> pDatas;

    /**
     * Raw country result from WineCountryActivity, kept with any "其他:" prefix; validation and
     * UserInfo use this value, not the displayed text.
     */
    private String countryName;

    private String entityName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_3);
        // initTitle must run before setListener because it assigns tv_step, and initView must run
        // before initData because the adapter is set on lv_citys.
        initTitle();
        initParams();
        initView();
        initData();
        setListener();
    }

    private void initData()
    {
        adapter=new ItemAdapter(this,cityList);
        lv_citys.setAdapter(adapter);

        pDatas=DBAdapter.createDBAdapter(this).getData();
        // The placeholder has pid 0 and no cities; the dismiss handler ignores it, and because it
        // sits at index 0 the city wheel first opens with an empty list.
        ProvincesInfo info=new ProvincesInfo();
        info.setPid(0);
        info.setPname("无");
        info.setCitys(new ArrayList<AeraInfo>());
        pDatas.add(0, info);
    }
    /**
     * 初始化空件
     */
    private void initView()
    {
        tv_country=(TextView) findViewById(R.id.tv_country);
        tv_entity=(TextView)findViewById(R.id.tv_entity);
        lv_citys=(ListView) findViewById(R.id.lv_citys);
    }

    /**
     * 初始化参数
     */
    private void initParams()
    {
        // Partly filled UserInfo from the previous step; nextStep writes to it without a null
        // check, so the intent must carry it.
        userInfo= (UserInfo) getIntent().getSerializableExtra("info");
    }

    /**
     * 初始化标题
     */
    private void initTitle()
    {
        findViewById(R.id.tv_login).setVisibility(View.GONE);
        findViewById(R.id.register_back).setVisibility(View.VISIBLE);
        findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((TextView) findViewById(R.id.register_title)).setText("酒款信息(3/3)");
        tv_step= (TextView) findViewById(R.id.tv_step);
        tv_step.setText("下一步");
    }

    /**
     * 设置监听
     */
    private void setListener()
    {
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_country).setOnClickListener(this);
        findViewById(R.id.rl_class).setOnClickListener(this);
        tv_step.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            /**
             * 酒品产国
             */
            case R.id.rl_country:
                KeyBoardUtils.closeKeybords(v, this);
                Intent intent_country=new Intent(this,WineCountryActivity.class);
                intent_country.putExtra("name",countryName);
                // Request code 101 is matched in onActivityResult to fill the country; the current
                // raw value is sent under "name".
                startActivityForResult(intent_country, 101);
                break;
            /**
             * 产品类别
             */
            case R.id.rl_class:
                KeyBoardUtils.closeKeybords(v, this);
                Intent intent_class=new Intent(this,WineClassActivity.class);
                intent_class.putExtra("name",entityName);
                startActivityForResult(intent_class, 102);
                break;
            /**
             * 货源所在地
             */
            case R.id.rl_address:
                KeyBoardUtils.closeKeybords(v, this);
                initPopupCity(v);
                break;
            /**
             * 下一步
             */
            case R.id.tv_step:
                KeyBoardUtils.closeKeybords(v, this);
                nextStep();
                break;
        }
    }

    /**
     * 去触发下一步
     */
    private void nextStep()
    {
        String country=tv_country.getText().toString().trim();
        String entity=tv_entity.getText().toString().trim();
        // Built before the checks run; for an empty list toJSONList returns an empty string, but
        // in that case only a toast is shown.
        String citydata=toJSONList(cityList);
        // The checks run in this order, and only the first failing one is reported.
        if (CollectionUtils.isEmpty(cityList)) {
            showToast("请选择货源所在地");
        } else if (TextUtils.isEmpty(countryName)) {
            showToast("请选择酒品产国");
        } else if (TextUtils.isEmpty(entityName)) {
            showToast("请选择产品类别");
        } else {
            // Location gets the JSON array text, while category and country get the raw results,
            // including any "其他:" prefix.
            userInfo.setLocation(citydata);
            userInfo.setCategory(entityName);
            userInfo.setCountry(countryName);
            Intent intent=new Intent(this,ServiceProtocolActivity.class);
            intent.putExtra("info", userInfo);
            startActivity(intent);
        }
    }

    @SuppressLint("InflateParams")
    private void initPopupCity(View v)
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_register_city, null);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A new popup and new wheels are built on every tap; the third argument makes the popup
        // focusable.
        final PopupWindow mPopup = new PopupWindow(popup, width, height, true);
        mPopup.setOutsideTouchable(false);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Dims the activity window while the popup is open; onDismiss restores full opacity.
        backgroundAlpha(0.5f);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1.0f);
                // These read the wheels of the most recently built popup, because the wheel fields
                // are reassigned each time initPopupCity runs.
                int pIndex=wv_provice.getCurrentItem();
                int cIndex=wv_city.getCurrentItem();
                // Nothing is added when the placeholder province is selected or the city wheel
                // reports no item.
                if(pDatas.get(pIndex).getPid()==0||cIndex<0)
                {
                    return;
                }
                List<AeraInfo> citys=pDatas.get(pIndex).getCitys();
                String pName=pDatas.get(pIndex).getPname();
                String cName=citys.get(cIndex).getName();
                // Example: province "P" with city "C" gives "P C"; when the city name equals the
                // province name, only "P" is kept, so toJSONList later emits a one-element array.
                String result=pName;
                if(!pName.equals(cName))
                {
                    result+=" "+cName;
                }
                // Duplicates are skipped, so picking the same place twice leaves the list
                // unchanged.
                if(!isContains(result))
                {
                    cityList.add(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        wv_provice= (WheelView) popup.findViewById(R.id.wv_province);
        wv_city= (WheelView) popup.findViewById(R.id.wv_city);
        wv_provice.setLightBar(false);
        wv_provice.setAdapter(new ProvinceWheelAdapter(this, pDatas));
        // Starts with the cities of index 0, which for the placeholder is an empty list.
        wv_city.setAdapter(new CityWheelAdapter(this, pDatas.get(0).getCitys()));
        wv_city.setLightBar(false);
        wv_provice.setOnWheelItemChangeListener(new WheelView.OnWheelItemChangeListener()
        {
            @Override
            public void onSelectedItemChanged(WheelView wheel, int lastpos, int newpos)
            {
                // Swapping in a new city adapter and resetting to item 0 keeps cIndex valid for
                // the newly chosen province.
                List<AeraInfo> citys=pDatas.get(newpos).getCitys();
                wv_city.setAdapter(new CityWheelAdapter(RegisterThreeActivity.this, citys));
                wv_city.setCurrentItem(0);
            }
        });
    }

    /**
     * 检测是否包含在list里面
     */
    protected boolean isContains(String content)
    {
        // Linear scan that compares against every entry with exact string equality.
        for(String city:cityList)
        {
            if(content.equals(city))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole activity window: 0.5 dims it and 1.0 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    class ItemAdapter extends BaseAdapter
    {
        private List<String> datas;
        private Context context;
        public ItemAdapter(Context context,List<String> datas){
            this.context=context;
            this.datas=datas;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; rows are read straight from datas in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view=LayoutInflater.from(context).inflate(R.layout.activity_register_item, null);
            TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(datas.get(position));
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the earlier choice in place.
        if(resultCode == Activity.RESULT_OK)
        {
            String name=data.getStringExtra("name");
            switch (requestCode)
            {
                case 101:
                    tv_country.setText("");
                    countryName=name;
                    // The field keeps the full name while the label drops the "其他:" marker, so
                    // "其他:X" is stored as "其他:X" but shown as "X".
                    if(name.contains("其他:"))
                    {
                        tv_country.setText(name.replace("其他:",""));
                    }
                    else
                    {
                        tv_country.setText(name);
                    }
                    break;
                case 102:
                    entityName=name;
                    tv_entity.setText("");
                    if(name.contains("其他:"))
                    {
                        tv_entity.setText(name.replace("其他:",""));
                    }
                    else
                    {
                        tv_entity.setText(name);
                    }
                    break;
            }
        }
    }

    /**
     * 把数据装成json
     */
    public String toJSONList(List<String> datas )
    {
        // Example: ["P C", "Q"] becomes [["P","C"],["Q"]]. Each entry is split on spaces and every
        // part is quoted with a trailing comma. The last comma is cut before the inner bracket
        // closes, and the same trim is applied to the outer list. An empty list returns an empty
        // string.
        String result="";
        if(!CollectionUtils.isEmpty(datas))
        {
            result+="[";
            for(String location:datas)
            {
                result+="[";
                String names[]=location.split(" ");

                for(int i=0;i<names.length;i++)
                {
                    result+="\""+names[i]+"\",";
                }
                result=result.substring(0, result.length()-1);
                result+="],";
            }
            result=result.substring(0, result.length()-1);
            result+="]";
        }
        return result;
    }

}
