/*
 * Lets the user attach a product image to the offer and shows the price already stored in
 * DealOfferUtils. The bitmap lives in DealOfferUtils.head, and this dialog only reads it when it
 * is created. Tapping the image area closes the dialog and asks the host activity to supply an
 * image through setOfferImage. Confirm requires head to be set and then opens ConfirmImageDialog.
 */
package com.dradevel.cn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.demand.activity.DemandDetailActivity;
import com.dradevel.cn.utils.DealOfferUtils;

public class UpImageDialog extends Dialog implements View.OnClickListener{
	
	private Context context;

	private TextView tv_price;
	
	private LinearLayout ll_img;
	
	private ImageView iv_img;
	
	private Button btn_true;
	

	public UpImageDialog(Context context) {
		super(context,R.style.customDailog);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_up_img);
		initParam();
		intView();
		initData();
		setListener();
	}
	
	private void initData() {
		tv_price.setText(DealOfferUtils.wine_price);
		// head is null until an image has been supplied, so the layout's default image stays on
		// first open.
		if (DealOfferUtils.head!=null) {
			iv_img.setImageBitmap(DealOfferUtils.head);
		}
	}

	@SuppressLint("InlinedApi")
	private void initParam() {
		this.setCancelable(true);
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) context.getResources().getDimension(R.dimen.space_522);
		lp.height = (int) context.getResources().getDimension(R.dimen.space_454);
		dialogWindow.setAttributes(lp);
	}
	
	private void setListener() {
		btn_true.setOnClickListener(this);
		findViewById(R.id.iv_exit).setOnClickListener(this);
		ll_img.setOnClickListener(this);
	}
	
	private void intView() {
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_true = (Button) findViewById(R.id.btn_true);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		iv_img= (ImageView) findViewById(R.id.iv_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_true:
				next();
				break;

			case R.id.iv_exit:
				// cancel() also fires any cancel listener before dismissing, unlike the dismiss()
				// used elsewhere.
				cancel();
				break;
				
			case R.id.ll_img:
				publishImage();
				break;
				
			default:
				break;
		}
	}
	
	
	private void next() {
		// Without a stored bitmap the flow cannot continue, so the dialog stays open with a
		// prompt.
		if (DealOfferUtils.head==null) {
			Toast.makeText(context, "请上传酒款图片", Toast.LENGTH_SHORT).show();
			return;
		}
		dismiss();
		ConfirmImageDialog dialog=new ConfirmImageDialog(context);
		dialog.show();
	}
	
	// 弹窗选择
	private void publishImage() {
		// The dialog closes first, and only HomeActivity and DemandDetailActivity hosts are asked
		// for an image; with any other context the tap just closes the dialog.
		dismiss();
		if (context instanceof HomeActivity) {
			((HomeActivity)context).setOfferImage();
		}else if (context instanceof DemandDetailActivity) {
			((DemandDetailActivity)context).setOfferImage();
		}
	}
}
