/*
 * A non-cancelable dialog whose single button clears the shared offer state in DealOfferUtils. It
 * reloads the MiluFragment list when the dialog was opened from HomeActivity, and then opens
 * ShowDemandActivity on the user's offers. The context passed in is kept both for sizing the
 * window and for starting that activity.
 */
package com.dradevel.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.fragment.MiluFragment;
import com.dradevel.cn.utils.DealOfferUtils;

/**
 * 需求提交时的弹出框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener{
	private Context context;

	public ConfirmDialog(Context context) {
		super(context, R.style.customDailog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_confirm);
		initParam();
		setListener();
	}

	private void initParam(){
        // Back presses and outside taps do not close it; only btn_true does.
        setCancelable(false);
        Window dialogWindow = getWindow();
        // A transparent background so that only the layout's own drawing is visible around the
        // content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height come from dimension resources, converted to whole pixels.
        lp.width = (int) context.getResources().getDimension(R.dimen.space_522);
        lp.height = (int) context.getResources().getDimension(R.dimen.space_484);
        dialogWindow.setAttributes(lp);	
	}
	
	private void setListener(){
		findViewById(R.id.btn_true).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_true:
			// Shared offer state is cleared before anything else, so later screens start without
			// the finished offer's data.
			DealOfferUtils.clean();
			dismiss();
			if( context instanceof HomeActivity){
				MiluFragment frag = MiluFragment.getInstance();
				// The reload is skipped when getInstance returns no fragment.
				if( frag != null){
					frag.loadData(DataState.DATA_INTI);
				}
			}
			Intent intent = new Intent(context, ShowDemandActivity.class);
			// Opens ShowDemandActivity on the user's offers.
			intent.putExtra("type", ShowDemandActivity.MY_OFFER);
			context.startActivity(intent);
			break;
		}
	}
}
