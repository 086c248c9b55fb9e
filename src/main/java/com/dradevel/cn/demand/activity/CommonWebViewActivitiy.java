/*
 * Opens the page named by the "url" intent extra in a JavaScript-enabled WebView and keeps
 * followed links inside it. The back key first walks back through the WebView history. When there
 * is no history left, or when the header's back button is tapped, the activity finishes, or, if
 * ApplicationUtils.is_adv is set, opens HomeActivity and then finishes.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.utils.ApplicationUtils;

public class CommonWebViewActivitiy extends BaseNewActivity {
	/**
	 * Points at the live instance from onCreate until onDestroy clears it, so other code can reach
	 * the activity while it exists.
	 */
	public static CommonWebViewActivitiy me;
	private WebView webView;
	private String url;
	private TextView common_head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_common_webview);
		me = this;
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.commom_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		initView();
	}

	public void initView() {
		webView.setWebViewClient(new WebViewClient() {
			 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true; 
			}

		});
		// Only http or https URLs pass URLUtil.isNetworkUrl; a missing or other URL leaves the
		// view blank.
		if (url != null && URLUtil.isNetworkUrl(url)) {
			webView.loadUrl(url);
		}
		findViewById(R.id.common_head_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ApplicationUtils.is_adv)
							finish();
						else
							toHome();
					}
				});
		common_head_title = (TextView) findViewById(R.id.common_head_title);
		common_head_title.setText("");
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (!ApplicationUtils.is_adv) {
			finish();
		} else
			toHome();
	}
	
	private void toHome(){
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		me = null;
	}
}
