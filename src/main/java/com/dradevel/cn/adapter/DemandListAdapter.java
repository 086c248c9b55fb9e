/*
 * Fills the demand square list, where each DemandList item becomes one row. A row shows the
 * demand's image, wine description and offer count, plus the poster's avatar, name, sex, VIP mark,
 * score, company, deal count and posting time. getView inflates or reuses the row through a
 * ViewHolder tag, binds every field, then wires three taps. The row opens DemandDetailActivity,
 * the poster block opens DemandInfoActivity, and the offer button opens DealOfferDialog, or
 * LoginActivity through toLogin when the user is logged out. Whether the button is active depends
 * on the login check, the viewer's own id and the item's do_status.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavazo.circledimageview.CircledImageView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.DemandDetailActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.dialog.DealOfferDialog;
import com.dradevel.cn.entity.DemandList;
import com.dradevel.cn.utils.DateUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 需求广场列表
 * 
 */
public class DemandListAdapter extends AbsBaseAdapter{

    /**
     * The host activity serves as the inflater source, the Intent context, the place resources are
     * looked up and the owner of the offer dialog.
     */
    private Activity aty;
    private LayoutInflater inflater;
    private List<DemandList> datas;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    
    public DemandListAdapter(Activity aty, List<DemandList> datas) {
        super();
        this.aty = aty;
        this.datas = datas;
        this.inflater = LayoutInflater.from(aty);
        initImageLoader();
    }
    private void initImageLoader() {
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
		displayImageOptions = ImageLoaderUtil.getDisplayImageOptions();
	}


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
    	ViewHolder viewHolder;
    	if (convertView == null) {
    		viewHolder = new ViewHolder();
    		// Inflated without a parent, so the root element's own layout_ attributes in the XML
    		// are ignored. The lint warning for this is suppressed above.
    		convertView = inflater.inflate(R.layout.activity_demand_item, null);
    		viewHolder.iv_user_icon = (CircledImageView) convertView.findViewById(R.id.iv_user_icon);
    		// The oval shape is set once when the row is created, and recycled rows keep it.
    		viewHolder.iv_user_icon.setOval(true);
    		viewHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
    		viewHolder.iv_user_sex = (ImageView) convertView.findViewById(R.id.iv_user_sex);
    		viewHolder.iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);
    		viewHolder.tv_user_company = (TextView) convertView.findViewById(R.id.tv_user_company);
    		viewHolder.iv_demand_img = (ImageView) convertView.findViewById(R.id.iv_demand_img);
    		viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
    		viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
    		
    		viewHolder.btn_offer = (Button) convertView.findViewById(R.id.btn_offer);
    		viewHolder.tv_deal_num = (TextView) convertView.findViewById(R.id.tv_deal_num);
    		viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
    		viewHolder.tv_price_num = (TextView) convertView.findViewById(R.id.tv_price_num);
    		viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
    		viewHolder.tv_demo1 = (TextView) convertView.findViewById(R.id.tv_demo1);
    		viewHolder.tv_demo2 = (TextView) convertView.findViewById(R.id.tv_demo2);
    		viewHolder.iv_user_parent = (LinearLayout) convertView.findViewById(R.id.iv_user_parent);
    		
    		viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
    		
    		convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
    	final DemandList data = datas.get(position);
    	imageLoader.displayImage(data.getImage(), viewHolder.iv_demand_img, displayImageOptions);
    	viewHolder.tv_price_num.setText(data.getPrice_num() + "个报价");
    	viewHolder.tv_content.setText(data.getContent());
    	String demo1 = DemandUtils.showDemandDemo1(data.getName(), data.getCountry(), data.getArea(), data.getWine(), data.getType(), data.getVariety());
    	viewHolder.tv_demo1.setText(demo1);
    	
    	String demo2 = DemandUtils.showDemandDemo2(data.getNum(), data.getDelivery_address());
    	viewHolder.tv_demo2.setText(demo2);
    	imageLoader.displayImage(data.getAvartar(), viewHolder.iv_user_icon, displayImageOptions);
    	viewHolder.tv_user_name.setText(data.getUname());
    	
    	// Any sex other than exactly 男, including null, shows the woman icon.
    	if ("男".equals(data.getSex())){
    		viewHolder.iv_user_sex.setImageResource(R.drawable.demand_sex_man);
    	} else {
    		viewHolder.iv_user_sex.setImageResource(R.drawable.demand_sex_woman);
    	}
    	
    	// The VIP mark shows only for the string "1". Null or any other value hides it.
    	if ("1".equals(data.getVip())) {
    		viewHolder.iv_user_v.setVisibility(View.VISIBLE);
    	} else {
    		viewHolder.iv_user_v.setVisibility(View.GONE);
    	}
    	
    	// setScore turns the raw score into a float that drives both the rating bar and the label,
    	// so a result of 4.5 sets the rating to 4.5 and the text to "4.5".
    	float score = DemandUtils.setScore(data.getScore());
    	viewHolder.ratingbar.setRating(score);
    	viewHolder.tv_score.setText(score + "");
    	viewHolder.tv_user_company.setText(data.getCname());
    	// A deal_num of 5 shows "成交5笔".
    	viewHolder.tv_deal_num.setText("成交" + data.getDeal_num() + "笔");
    	// create_time must be a numeric string. Null or non-digit text makes Long.parseLong throw
    	// NumberFormatException and stops the bind.
    	viewHolder.tv_create_time.setText(DateUtils.getMsgTime(Long.parseLong(data.getCreate_time())));
    	
    	// A new listener is set on every bind and reads the list when clicked, so it opens
    	// whatever item is at this position at that moment.
    	viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aty,DemandDetailActivity.class);
				intent.putExtra("demand_id", datas.get(position).getId());
				aty.startActivity(intent);
			}
		});
    	
    	
    	// A new UserUtils is built for every row bound, so the login state is checked on each bind
    	// rather than kept.
    	UserUtils utils = new UserUtils(aty);
    	
    	if (utils.checkLogin()) {
    		String id = utils.getId();
    		String otherId = data.getUid();
    		
    		// Offers are enabled only for someone else's demand whose do_status is not "0". Own
    		// demands and already-quoted ones get the grey style and no click handler.
    		if (!(id.equals(otherId)) && !("0".equals(data.getDo_status()))){
    			viewHolder.btn_offer.setVisibility(View.VISIBLE);
    			viewHolder.btn_offer.setBackgroundResource(R.drawable.demand_offer_btn);
    			viewHolder.btn_offer.setTextColor(aty.getResources().getColor(R.color.blue_color));
    			viewHolder.btn_offer.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// The dialog gets the id of the item captured at bind time, unlike the row
    					// click, which rereads the list.
    					DealOfferDialog dialog = new DealOfferDialog(aty, data.getId());
    					dialog.show();
    				}
    			});
    			
    		} else {
    			viewHolder.btn_offer.setOnClickListener(null);
    			viewHolder.btn_offer.setBackgroundResource(R.drawable.demand_offer_no);
    			viewHolder.btn_offer.setTextColor(aty.getResources().getColor(R.color.text_color));
    		}
    		
    		
    		
    	} else {
    		// When logged out only the click handler changes. Visibility, background and text
    		// colour stay as the layout or a recycled row left them, and a tap leads to login.
    		viewHolder.btn_offer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toLogin();
				}
			});
    	}
    	
    	// The label depends only on do_status, whatever the login state, and "0" shows the
    	// already-quoted text.
    	if ("0".equals(data.getDo_status())) {
    		viewHolder.btn_offer.setText("已报价");
    	} else {
    		viewHolder.btn_offer.setText("我要报价");
    	}
    	
    	viewHolder.iv_user_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aty, DemandInfoActivity.class);
    			intent.putExtra("oid", datas.get(position).getUid());
    			aty.startActivity(intent);
			}
		});
        return convertView;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing LoginActivity in this task, so login
     * ends up on top instead of being stacked again.
     */
    public void toLogin(){
		Intent intent = new Intent(aty, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(intent);
	}
    

    /**
     * Child views of one row, found once when the row is inflated and reused through the view tag.
     */
    class ViewHolder {
    	CircledImageView iv_user_icon;
    	TextView tv_user_name;
    	TextView tv_user_company;
    	ImageView iv_user_sex;
    	ImageView iv_user_v;
    	ImageView iv_demand_img;
    	TextView tv_create_time;
    	Button btn_offer;
    	
    	LinearLayout ll_item;
    	LinearLayout iv_user_parent;
    	TextView tv_deal_num;
    	LinearLayout ll_score_star;
    	RatingBar ratingbar;
    	TextView tv_score;
    	TextView tv_price_num;
    	TextView tv_content;
    	TextView tv_demo1;
    	TextView tv_demo2;
    	
    }
}
