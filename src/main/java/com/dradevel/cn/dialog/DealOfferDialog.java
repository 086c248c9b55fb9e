/*
 * Collects a price for an offer on one demand, then sends the user to the next step of the offer
 * flow. The constructor calls DealOfferUtils.clean() and then stores the demand id there; the
 * dialogs opened from here read that same static state. Both buttons check the price the same way.
 * The upload button opens UpImageDialog. The list button opens OfferListDialog when the user's vip
 * value is "1"; any other value gets an info dialog whose confirm button reopens this one.
 */
package com.dradevel.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dradevel.cn.CustomDialogTwo;
import com.dradevel.cn.R;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.UserUtils;

public class DealOfferDialog extends Dialog implements View.OnClickListener{
	
	private Context context;

	private EditText et_price;

	public DealOfferDialog(Context context,String demand_id) {
		super(context,R.style.customDailog);
		this.context = context;
		// demand_id is assigned after clean(), so the id passed in is the value the rest of the
		// flow reads.
		DealOfferUtils.clean();
		DealOfferUtils.demand_id = demand_id;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_offer);
		// intView must run before any click reaches uploadImage or showList, because both read
		// et_price.
		initParam();
		intView();
		setListener();
	}
	
	private void initParam() {
		this.setCancelable(true);
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both sizes come from dimension resources; the int cast drops any fractional pixels.
		lp.width = (int) context.getResources()
				.getDimension(R.dimen.space_522);
		lp.height = (int) context.getResources()
				.getDimension(R.dimen.space_484);
		dialogWindow.setAttributes(lp);
	}
	
	private void setListener() {
		findViewById(R.id.iv_exit).setOnClickListener(this);
		findViewById(R.id.btn_list_select).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
	}
	
	private void intView() {
		et_price = (EditText) findViewById(R.id.et_price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_exit:
				dismiss();
				break;
				
			case R.id.btn_list_select:
				showList();
				break;
				
			case R.id.btn_upload:
				uploadImage();
				break;

			default:
				break;
		}
	}
	
	private void uploadImage() {
		String price = et_price.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: "00" parses to 0 and is rejected; "150" passes, and the trimmed text "150" is
		// stored, not the int.
		int intPrice=Integer.parseInt(price);
		if (intPrice==0) {
			Toast.makeText(context, "价格不能为0", Toast.LENGTH_SHORT).show();
			return;
		}
		DealOfferUtils.wine_price=price;
		dismiss();
		// The same context is passed on so that UpImageDialog can later call back into the host
		// activity.
		UpImageDialog uDialog=new UpImageDialog(context);
		uDialog.show();
	}
	
	private void initDialog(){
		new CustomDialogTwo.Builder(context)
		.setCancelable(true)
		.setContentCenter(false)
		.setContent("只有通过云帆认证的一手货源商才可以选择自己已上传的产品。"
				+ "申请云帆认证，请联系010-12345678，或云帆APP上的云帆小助手。")
		.setOnConfirmLisenter("确定", new CustomDialogTwo.OnConfirmLisenter() {
			@Override
			public void onClick(CustomDialogTwo dialog, View v) {
				dialog.dismiss();
				// show() here reopens this DealOfferDialog, which showList dismissed before the
				// vip check. Its views are kept, so the typed price is still there.
				show();
			}
		}).create().show();
	}
	
	private void showList() {
		String price = et_price.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
			return;
		}
		int intPrice=Integer.parseInt(price);
		if (intPrice==0) {
			Toast.makeText(context, "价格不能为0", Toast.LENGTH_SHORT).show();
			return;
		}
		String vip=new UserUtils(context).getVip();
		// Dismissal happens on both branches; on the non-vip branch, initDialog's confirm button
		// brings this dialog back.
		dismiss();
		if ("1".equals(vip)) {
			// The price is stored only on the vip path.
			DealOfferUtils.wine_price=price;
			OfferListDialog oDialog=new OfferListDialog(context);
			oDialog.show();
		}else {
			initDialog();
		}
	}

}
