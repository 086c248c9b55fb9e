/*
 * Binds a list of demand-detail entries into list rows, each showing a wine offer and the user who
 * posted it. The constructor keeps the caller's list and sets up the shared image loader before
 * any row is drawn. getCount reads that list, and getView fills a recycled or newly inflated row
 * from the entry at its position. Rows with wine details link to the wine page, rows without them
 * let the thumbnail open full screen, and the user block links to the poster's info page on every
 * row.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavazo.circledimageview.CircledImageView;
import com.dradevel.cn.R;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.entity.DemandDetailListEntity;
import com.dradevel.cn.entity.UserData;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.List;

public class OfferListMyAdapter extends AbsBaseAdapter {
	private Context context;
	private List<DemandDetailListEntity> datas;
	public OfferListMyAdapter(Context context,List<DemandDetailListEntity> datas) {
		super();
		this.context=context;
		this.datas=datas;
		// The image loader must be ready before the first getView call, since each row uses it for
		// the thumbnail and the avatar.
		this.initImageloader();
	}
	private void initImageloader(){
		imageLoader = ImageLoaderUtil.getImageLoader();
		// Registers R.drawable.demand_img through ImageLoaderUtil as the image shown while a
		// picture loads.
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
	}
	@Override
	public int getCount() {

		// The row count follows the list passed to the constructor, so changes the caller makes to
		// that list appear after a data-set change notice.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Row ids are just positions, so they do not stay with an entry when the list changes.
		return position;
	}
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		TextView offer_item_content;//报价名称
		TextView offer_item_dealnum;//成交量
		TextView offer_item_location;//报价位置
		TextView offer_item_wine_describe;//报价描述
		TextView tv_user_name;//名字
		TextView tv_user_company;//公司
		TextView iv_user_deal_num;//成交量量
		TextView offer_item_creat_time;//时间		
		TextView iv_user_score;//评分数值
		RatingBar bar;//评分星级
		CircledImageView tv_user_icon;//用户头像
		ImageView offer_item_img;//商品图片
		ImageView iv_user_sex;//性别标识
		ImageView iv_user_v;//认证标识
		LinearLayout suppler_parent;//用户详情布局
		LinearLayout ll_item_wine;//酒详情布局
	}
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its children
		// are looked up once; otherwise the holder stored in the tag is reused.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_offer_list_my_item, null);
			holder.offer_item_content=(TextView) convertView.findViewById(R.id.offer_item_content);
			holder.offer_item_creat_time=(TextView) convertView.findViewById(R.id.offer_item_creat_time);
			holder.offer_item_dealnum=(TextView) convertView.findViewById(R.id.offer_item_dealnum);
			holder.offer_item_location=(TextView) convertView.findViewById(R.id.offer_item_location);
			holder.offer_item_wine_describe=(TextView) convertView.findViewById(R.id.offer_item_wine_describe);
			holder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_company=(TextView) convertView.findViewById(R.id.tv_user_company);
			holder.iv_user_deal_num=(TextView) convertView.findViewById(R.id.iv_user_deal_num);
			holder.offer_item_creat_time=(TextView) convertView.findViewById(R.id.offer_item_creat_time);
			holder.bar=(RatingBar) convertView.findViewById(R.id.iv_user_grade);
			holder.iv_user_score=(TextView) convertView.findViewById(R.id.iv_user_score);
			holder.tv_user_icon=(CircledImageView) convertView.findViewById(R.id.tv_user_icon);
			holder.offer_item_img=(ImageView) convertView.findViewById(R.id.offer_item_img);
			holder.iv_user_sex=(ImageView) convertView.findViewById(R.id.iv_user_sex);
			holder.iv_user_v=(ImageView) convertView.findViewById(R.id.iv_user_v);
			holder.suppler_parent=(LinearLayout) convertView.findViewById(R.id.suppler_parent);
			holder.ll_item_wine=(LinearLayout) convertView.findViewById(R.id.ll_item_wine);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's entry; since each bind sets new
		// listeners, a recycled row always acts on the entry it now shows.
		final DemandDetailListEntity data = datas.get(position);
		//设置酒图片
		imageLoader.displayImage(data.getThumb(), holder.offer_item_img);
		//设置酒描述
		if(data.getWine_info()!=null){
		// With wine details present, the name, a summary that DemandUtils builds from origin,
		// type, variety and winery, the formatted supply location and the deal count fill the wine
		// block.
		holder.offer_item_content.setText(data.getWine_info().getChinese_name());
		String demo = DemandUtils.showWineListDemo(data.getWine_info().getProduce_country(), data.getWine_info().getProduce_area(), data.getWine_info().getCategory_wine(), data.getWine_info().getCategory_type(), data.getWine_info().getVariety(), data.getWine_info().getWineries());
		holder.offer_item_wine_describe.setText(demo);
		//地址需处理格式
		holder.offer_item_location.setText(DemandUtils.showAddress(data.getWine_info().getSupply_location()));
		// Example: a deal_num of 12 shows as "成交12笔".
		holder.offer_item_dealnum.setText("成交"+data.getWine_info().getDeal_num()+"笔");
		//给酒详情布局加点击事件
		holder.ll_item_wine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the wine page keyed by the entry's wine id under the extra "wid".
				Intent intent=new Intent(context, WineDetailActivity.class);
				intent.putExtra("wid", data.getWine_id());
				context.startActivity(intent);
			}
		});
		// Detaches the thumbnail handler a recycled no-wine row may still carry.
		holder.offer_item_img.setOnClickListener(null);
		}
		//不显示酒的布局
		else{
			// Rows without wine details clear every wine field and drop the wine-block listener,
			// because a recycled row could still show or act on an earlier row's wine.
			holder.ll_item_wine.setOnClickListener(null);
			holder.offer_item_wine_describe.setText("");
			holder.offer_item_dealnum.setText("");
			holder.offer_item_location.setText("");
			holder.offer_item_content.setText("");
			//设置图片可以被点击放大查看
			holder.offer_item_img.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// v is the tapped thumbnail, so its own screen position and size are what go
					// to the full-screen view.
					showBigImage((ImageView)v,data.getThumb() );
					
				}
			});
		}
		//设置个人信息
		UserData userData = data.getUser_info();
		// User fields are filled only when user info is present; the else branch resets each of
		// them so a recycled row does not keep the previous user's data.
		if(userData!=null){
			imageLoader.displayImage(userData.getAvatar(), holder.tv_user_icon);
			holder.tv_user_name.setText(userData.getUname());
			holder.tv_user_company.setText(userData.getCname());
			holder.iv_user_deal_num.setText("成交"+userData.getDeal_num()+"笔");
			// One converted score drives both the star bar and the number beside it, so the two
			// always agree.
			float score=DemandUtils.setScore(userData.getScore());
			holder.bar.setRating(score);
			holder.iv_user_score.setText(score+"");
			// Only the exact text "男" picks the man icon; any other value, null included, shows
			// the woman icon.
			if("男".equals(userData.getSex())){
				holder.iv_user_sex.setImageResource(R.drawable.man);
			}else{
				holder.iv_user_sex.setImageResource(R.drawable.woman);
			}
			// The verified badge shows only for a vip value of "1"; any other value hides it with
			// GONE so it takes no space.
			if("1".equals(userData.getVip())){
				holder.iv_user_v.setVisibility(View.VISIBLE);
			}else{
				holder.iv_user_v.setVisibility(View.GONE);
			}
		}else{
			imageLoader.displayImage(null, holder.tv_user_icon);
			holder.tv_user_name.setText("");
			holder.tv_user_company.setText("");
			holder.iv_user_deal_num.setText("");
			holder.bar.setRating(0);
			holder.iv_user_score.setText("");
			holder.iv_user_sex.setImageDrawable(null);
			holder.iv_user_v.setVisibility(View.GONE);
		}
		//设置时间
		holder.offer_item_creat_time.setText(data.getCreate_time());
		//设置用户布局点击事件
		holder.suppler_parent.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// This listener is set even when user info is null; it opens the info page with
				// the entry's user id under "oid".
				Intent intent=new Intent(context,DemandInfoActivity.class);
				intent.putExtra("oid", data.getUser_id());	
				context.startActivity(intent);		
			}
		});
		return convertView;
		
	}
	/**
	 * 对特定图片做放大查看处理
	 * @param v
	 * @param url
	 */
	public void showBigImage(ImageView v, String url) {
		// A null or empty URL does nothing, so a thumbnail with no URL cannot be opened.
		if (!TextUtils.isEmpty(url)) {
			// getLocationOnScreen fills [x, y] of the thumbnail's top-left corner; these go out
			// with its width and height so the full-screen activity knows where the image sat.
			int[] positions = new int[2];
			v.getLocationOnScreen(positions);
			Intent intent = new Intent(context,
					FullScreenOneImageActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("locationX", positions[0]);
			intent.putExtra("locationY", positions[1]);
			intent.putExtra("width", v.getWidth());
			intent.putExtra("height", v.getHeight());
			context.startActivity(intent);
		}

	}
}
