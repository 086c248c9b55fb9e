/*
 * Confirms an offer backed by a photo. It shows the price and bitmap held in DealOfferUtils, and
 * on confirm it posts the credentials, demand id, price and the image at a fixed camera path to
 * DETAIL_OFFER. isComplete blocks further posts until the current request finishes. The response
 * picks the next step: code 99 goes to RemoteLoginUtil, an OK result opens ConfirmDialog, and any
 * other result shows the server's message.
 */
package com.dradevel.cn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.R;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SDCardUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 图片报价提交时的确认弹出框
 */
public class ConfirmImageDialog extends Dialog implements View.OnClickListener{
	/**
	 * Set to false while a post is in flight and reset in onFinish, which runs after both success
	 * and failure.
	 */
	private boolean isComplete = true;//报价是否完成
	private Context context;
	private TextView tv_price;
	private ImageView iv_img;
	private Button btn_true;
	private String imagePath;

	public ConfirmImageDialog(Context context) {
		super(context, R.style.customDailog);
		this.context = context;
		// Every upload reads this one path; if no file is there, params.put throws
		// FileNotFoundException, which is caught, and the offer is posted without a thumb.
		imagePath =  SDCardUtils.getPath() + "/DCIM/Camera/" + "offer_img" + ".jpg";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_confirm_img);
		initParam();
		intView();
		// initData needs the views that intView looks up, so the order is fixed.
		initData();
		setListener();
	}

	private void initData(){
		// Price and preview come from static fields in DealOfferUtils; a null bitmap leaves the
		// layout's own image in place.
		tv_price.setText(DealOfferUtils.wine_price);
		if( DealOfferUtils.head != null){
			iv_img.setImageBitmap(DealOfferUtils.head);
		}
	}
	
	private void initParam(){
        // Unlike ConfirmDialog, this dialog can be closed with back or an outside tap.
        setCancelable(true);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) context.getResources().getDimension(R.dimen.space_522);
        lp.height = (int) context.getResources().getDimension(R.dimen.space_419);
        dialogWindow.setAttributes(lp);	
	}
	
	private void setListener(){
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		btn_true.setOnClickListener(this);
	}
	
	private void intView(){
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		btn_true = (Button) findViewById(R.id.btn_true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_true:
			dealOffer();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
			default:
				break;
		}
		
	}
	
    /**
     * 处理报价
     */
    private void dealOffer() {
        // A second tap before onFinish finds isComplete false and does nothing, so two quick taps
        // produce one post.
        if (isComplete) {
            isComplete = false;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String url = UrlFactory.DETAIL_OFFER;
            UserUtils utils = new UserUtils(context);
            String id = utils.getId();
            String key = utils.getKey();
            params.put("id", id);
            params.put("key", key);
            params.put("did", DealOfferUtils.demand_id);
            params.put("price", DealOfferUtils.wine_price);
            File thumb = new File(imagePath);
            try {
				params.put("thumb", thumb);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            // The dialog closes before the post, so the callbacks run with it already dismissed
            // and rely on the stored context for toasts and the follow-up dialog.
            dismiss();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handleReuslt(new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(context, "您的网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isComplete = true;
                }
            });
        }
    }
    
    /**
     * 处理返回结果
     * 
     * @param json
     */
    public void handleReuslt(String json) {
        // Code 99 is checked before isOK; the cast requires this dialog to have been built with an
        // Activity context.
        if (ParserUtils.getCode(json) == 99) {
            RemoteLoginUtil util = new RemoteLoginUtil();
            util.remoteLoginToDo((Activity) context);
        } else if (ParserUtils.isOK(json)) {
            dismiss();
			// On success the follow-up ConfirmDialog takes over, clearing the offer state and
			// opening the offer list.
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.show();
        } else {
            Toast.makeText(context, ParserUtils.getMsg(json), Toast.LENGTH_SHORT).show();
        }
    }
}
