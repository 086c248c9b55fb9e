/*
 * Shows the service agreement page from UrlFactory.SERVICE_PROTOCOL in a WebView. When a UserInfo
 * came with the intent, an agree button forwards it to SetPasswordActivity. Without a UserInfo the
 * page offers only the back button.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.UrlFactory;

public class ServiceProtocolActivity extends BaseNewActivity implements View.OnClickListener {

    private WebView webView;
    TextView rightText;
    TextView titleText;
    View backImg;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_protocol);

        userInfo=(UserInfo)getIntent().getSerializableExtra("info");
        initalTitle();
        initData();
    }

    private void initData() {
        webView=(WebView)findViewById(R.id.wv_protocol);
        webView.setWebViewClient(new WebViewClient(){
            // Links tapped in the page are loaded in this same WebView; returning true tells
            // WebView the host has handled the navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                webView.loadUrl(url);
                //返回true
                return true;
            }
        });

        //加载进来
        webView.loadUrl(UrlFactory.SERVICE_PROTOCOL);
    }

    /**
     * 初始化标题
     */
    private void initalTitle() {
        backImg = findViewById(R.id.activity_base_back_id);
        titleText = (TextView) findViewById(R.id.activity_base_title_id);
        rightText = (TextView) findViewById(R.id.activity_base_right_id);
        // The visibility set here is then overridden by the userInfo check below.
        rightText.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
        titleText.setText("迷露服务协议");
        rightText.setText("同意");
        if(userInfo!=null){
            rightText.setVisibility(View.VISIBLE);
        }else{
            rightText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_back_id:
                finish();
                break;
            case R.id.activity_base_right_id:
                nextStep();
                break;

        }
    }

    private void nextStep(){
        // Matches the button visibility rule: with no UserInfo the tap does nothing.
        if(userInfo!=null){
            Intent intent=new Intent(this,SetPasswordActivity.class);
            intent.putExtra("info",userInfo);
            startActivity(intent);
        }
    }
}
