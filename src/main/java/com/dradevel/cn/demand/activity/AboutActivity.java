/*
 * Shows an about page in a WebView loaded from UrlFactory.ABOUT and offers a call button that
 * opens a confirmation dialog before starting the phone dialer. The back image finishes the
 * activity. The title and right text are blanked, and the right text gets no listener here.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.utils.UrlFactory;

public class AboutActivity extends BaseNewActivity implements View.OnClickListener {

	
	View backImg;
	TextView titleText;
	TextView rightText;
	private WebView webView;
	private Button btn_call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_milu);
		initalTitle();
		initalUiData();
		initData();
	}
	
	
	private void initData() {
		webView = (WebView) super.findViewById(R.id.wv_about);
		btn_call = (Button) super.findViewById(R.id.btn_call);
		// Loading the URL in the same WebView and returning true keeps followed links inside this
		// page instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;  
			}
		});
		
		webView.loadUrl(UrlFactory.ABOUT);
		btn_call.setOnClickListener(this);
	}


	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView)super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView)super.findViewById(R.id.activity_base_right_id);
		backImg.setOnClickListener(this);
	}
	
	
	private void initalUiData(){
		titleText.setText("");
		rightText.setText("");
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_call:
			initCallDailog();
			break;
		case R.id.activity_base_back_id:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * The button set through setOnConfirmLisenter is labelled "取消" and only dismisses the dialog.
	 * The one set through setOnCancelLisenter is labelled "呼叫" and starts ACTION_DIAL, which opens
	 * the dialer with the number filled in but does not place the call.
	 */
	private void initCallDailog() {
    	CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContent(getString(R.string.call_phone))
		.setOnConfirmLisenter("取消",new CustomDialog.OnConfirmLisenter() {
			
			@Override
			public void onClick(CustomDialog dialog, View v) {
				dialog.dismiss();
			}
		})
		.setOnCancelLisenter("呼叫",new CustomDialog.OnCancelLisenter() {
			
			@Override
			public void onClick(CustomDialog dialog, View v) {
				
				Intent it = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel://01000000000"));
				startActivity(it);
				dialog.dismiss();
			}
		}).create().show();
    	
    }
	
}
