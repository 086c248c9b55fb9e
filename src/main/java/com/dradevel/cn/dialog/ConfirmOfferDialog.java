/*
 * Confirms an offer that points at an existing wine from the given OfferList. It shows the wine's
 * image, Chinese name and a summary built by DemandUtils from its country, area, wine, type,
 * variety and wineries, next to the price from DealOfferUtils. Confirming posts the credentials,
 * demand id, price and the wine's id as wid to DETAIL_OFFER. isComplete blocks further posts until
 * the request finishes. Code 99 goes to RemoteLoginUtil, an OK result opens ConfirmDialog, and
 * anything else shows the server's message.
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
import com.dradevel.cn.entity.OfferList;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

/**
 * 迷露报价提交时的确认弹出框
 */
public class ConfirmOfferDialog extends Dialog implements View.OnClickListener{
	private ImageLoader imageLoader ;
	/**
	 * Set to false while a post is in flight and reset in onFinish after both success and failure.
	 */
	private boolean isComplete = true;//报价是否完成
	private Context context;
	private TextView tv_price,tv_address,tv_name;
	private ImageView iv_img;
	private Button btn_true;
	/**
	 * The chosen wine; initData and dealOffer both read from it, so it must not be null.
	 */
	private OfferList data;

	public ConfirmOfferDialog(Context context, OfferList data) {
		super(context, R.style.customDailog);
		this.context = context;
		this.data = data;
		imageLoader = ImageLoaderUtil.getImageLoader();
		// The placeholder is set through ImageLoaderUtil here, before initData requests the wine's
		// picture.
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_confirm_offer);
		initParam();
		intView();
		initData();
		setListener();
		
	}

	private void initData(){
		tv_price.setText(DealOfferUtils.wine_price);
		// displayImage loads the wine picture into iv_img without blocking the dialog from
		// showing.
		imageLoader.displayImage(data.getImage(), iv_img);
		tv_name.setText(data.getChinese_name());
        // The six fields are passed in this fixed order to build the one-line summary.
        tv_address.setText(DemandUtils.showWineListDemo(data.getCountry(), data.getArea(), data.getWine(), data.getType(), data.getVariety(), data.getWineries()));
	}
	
	private void initParam(){
        // Back or an outside tap closes the dialog without posting.
        setCancelable(true);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) context.getResources().getDimension(R.dimen.space_522);
        lp.height = (int) context.getResources().getDimension(R.dimen.space_432);
        dialogWindow.setAttributes(lp);	
	}
	
	private void setListener(){
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		btn_true.setOnClickListener(this);
	}
	
	private void intView(){
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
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
        if (isComplete) {
            // Two quick taps produce one post, because the second finds isComplete false until
            // onFinish runs.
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
            // The wine's id takes the place of an uploaded image in this kind of offer.
            params.put("wid", data.getId());
            // The dialog closes before the post, so the callbacks use the stored context for
            // toasts and the follow-up dialog.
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
        // Code 99 is checked before isOK; the cast requires the dialog to have been built with an
        // Activity context.
        if (ParserUtils.getCode(json) == 99) {
            RemoteLoginUtil util = new RemoteLoginUtil();
            util.remoteLoginToDo((Activity) context);
        } else if (ParserUtils.isOK(json)) {
            dismiss();
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.show();
        } else {
            // For any other result the server's message is shown and no follow-up dialog opens.
            Toast.makeText(context, ParserUtils.getMsg(json), Toast.LENGTH_SHORT).show();
        }
    }
}
