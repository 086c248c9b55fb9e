/*
 * Shows the page named by the "url" intent extra in a WebView and closes at once when that extra
 * is missing or empty. JavaScript is enabled and file access is turned off. Both the on-screen
 * back button and system back stop loading and finish, so the WebView's own page history is never
 * walked back.
 */
package com.dradevel.cn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dradevel.cn.R;

/*
 * 跳转webview页面   
 */

public class WebViewActivity extends BaseNewActivity{

	private ImageButton ib_back;
	private WebView web_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		initView();
		initData();
	}
	
	private void initView(){
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		web_view = (WebView) findViewById(R.id.web_view);
	}
	
	private void initData(){
		//获取网址
		if(TextUtils.isEmpty(getIntent().getStringExtra("url"))){
			finish();
			return;
		}
		
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setAllowFileAccess(false);
		web_view.getSettings().setAllowFileAccessFromFileURLs(false);
		web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);
		web_view.loadUrl(getIntent().getStringExtra("url"));
		
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web_view.stopLoading();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		web_view.stopLoading();
		finish();
	}
}
