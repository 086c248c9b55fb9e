/*
 * Lists the offers (DemandDetailListEntity) made on a demand, for OfferListActivity. Each row
 * shows a product thumbnail, a price, optional wine details and the offering user's profile, plus
 * buttons to accept the offer or to chat. The constructor sets up the image loading through
 * ImageLoaderUtil before any row is bound. Accepting opens a dialog whose handler calls the
 * activity's acceptDeal with the offer's demand id and offer id. While the activity's currenStatus
 * is 3 or 4 and some offer in the list has apply "1", every row bound is given a greyed accept
 * button that cannot be clicked. Chat opens ChatActivity for the offer's user, prefixed with the
 * cached user's hx_pre.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavazo.circledimageview.CircledImageView;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.demand.activity.OfferListActivity;
import com.dradevel.cn.entity.DemandDetailListEntity;
import com.dradevel.cn.entity.UserData;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.List;

/**
 * 报价列表圈的adapter
 * 
 */
public class OfferListAdapter extends AbsBaseAdapter {

	private OfferListActivity aty;
	private List<DemandDetailListEntity> datas;
	private UserInfo currentUserInfo;

	public OfferListAdapter(OfferListActivity aty, List<DemandDetailListEntity> datas) {
		this.aty = aty;
		this.datas = datas;
		// The current user is read once from the DoCacheUtil cache under "userInfo"; sendMsg later
		// uses its hx_pre prefix.
		currentUserInfo = (UserInfo) DoCacheUtil.get(aty).getAsObject("userInfo");
		initImageloader();
	}

	/**
	 * Sets the imageLoader and options fields and the demand_img loading placeholder. It runs from
	 * the constructor, so they are ready before the first getView.
	 */
	private void initImageloader() {
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
		options = ImageLoaderUtil.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aty).inflate(
					R.layout.activity_offer_list_item, null);
			holder.offer_list_accept = (Button) convertView
					.findViewById(R.id.offer_list_accept);
			holder.offer_item_content = (TextView) convertView
					.findViewById(R.id.offer_item_content);
			holder.offer_item_creat_time = (TextView) convertView
					.findViewById(R.id.offer_item_creat_time);
			holder.offer_item_dealnum = (TextView) convertView
					.findViewById(R.id.offer_item_dealnum);
			holder.offer_item_location = (TextView) convertView
					.findViewById(R.id.offer_item_location);
			holder.offer_item_wine_describe = (TextView) convertView.
					findViewById(R.id.offer_item_wine_describe);

			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_user_company = (TextView) convertView
					.findViewById(R.id.tv_user_company);
			holder.iv_user_deal_num = (TextView) convertView
					.findViewById(R.id.iv_user_deal_num);
			holder.offer_item_creat_time = (TextView) convertView
					.findViewById(R.id.offer_item_creat_time);
			holder.bar = (RatingBar) convertView
					.findViewById(R.id.iv_user_grade);
			holder.iv_user_score = (TextView) convertView
					.findViewById(R.id.iv_user_score);
			holder.tv_user_icon = (CircledImageView) convertView
					.findViewById(R.id.tv_user_icon);
			holder.offer_item_img = (ImageView) convertView
					.findViewById(R.id.offer_item_img);
			holder.iv_user_sex = (ImageView) convertView
					.findViewById(R.id.iv_user_sex);
			holder.iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);
			holder.offer_item_price = (TextView) convertView
					.findViewById(R.id.offer_item_price);

			holder.suppler_parent = (LinearLayout) convertView.findViewById(R.id.suppler_parent);
			holder.btn_send_msg = (Button) convertView.findViewById(R.id.btn_send_msg);
			holder.ll_wine_info = (LinearLayout) convertView.findViewById(R.id.ll_wine_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners below that look up datas.get(position) at click time use whatever entry sits
		// at that index when tapped; the send-message listener instead uses the entry captured
		// here at bind time.
		final DemandDetailListEntity data = datas.get(position);
		// 1、产品图片
		imageLoader.displayImage(data.getThumb(), holder.offer_item_img);
		// 2、 报价
		holder.offer_item_price.setText(data.getPrice());
		// Wine info may be absent. The else branch blanks the wine texts and removes the wine
		// click listener so a recycled row shows none of the previous offer's wine; the wine branch
		// removes the thumbnail's listener for the same reason.
		if(data.getWine_info() != null) {
		    // 3、描述
	        holder.offer_item_content.setText(data.getWine_info().getChinese_name());
	        // The description merges six wine_info attributes through
	        // DemandUtils.showWineListDemo, in this argument order.
	        String demo = DemandUtils.showWineListDemo(data.getWine_info().getProduce_country()
	                , data.getWine_info().getProduce_area(), data.getWine_info()
	                        .getCategory_wine(), data.getWine_info().getCategory_type()
	                , data.getWine_info().getVariety(), data.getWine_info().getWineries());
	        holder.offer_item_wine_describe.setText(demo);
	        // 4、供货地
	        holder.offer_item_location.setText(DemandUtils.showAddress(data.getWine_info().getSupply_location()));
	        // 5、成交笔数
	        holder.offer_item_dealnum.setText("成交" + data.getWine_info().getDeal_num() + "笔");
	        
	        holder.ll_wine_info.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(aty, WineDetailActivity.class);
	                // Opens the wine detail for the offer's wine_id, passed under "wid".
	                intent.putExtra("wid", datas.get(position).getWine_id());
	                aty.startActivity(intent);
	            }
	        });
	        holder.offer_item_img.setOnClickListener(null);
	        
		} else {
		    holder.offer_item_content.setText("");
            holder.offer_item_wine_describe.setText("");
            holder.offer_item_dealnum.setText("");
            holder.offer_item_location.setText("");
            
            holder.ll_wine_info.setOnClickListener(null);
            holder.offer_item_img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The tapped view is passed on so that its screen location and size travel
                    // with the thumbnail URL.
                    showBigImage((ImageView)view, datas.get(position).getThumb());
                }
            });
	        
		}

		final UserData user_info = data.getUser_info();

		// User fields are filled when user info is present, and cleared otherwise.
		if (user_info != null) {
			// 1.用户头像
			imageLoader.displayImage(user_info.getAvatar(), holder.tv_user_icon);
			// 2.名字
			holder.tv_user_name.setText(user_info.getUname());
			// 3.公司
			holder.tv_user_company.setText(user_info.getCname());
			// 4.成交笔数
			holder.iv_user_deal_num.setText("成交" + user_info.getDeal_num() + "笔");
			// 5.分数
			if (user_info.getScore() != null) {
				// The float from DemandUtils.setScore drives both the bar and the label, so the
				// two always agree; a score of 4.5 shows as "4.5".
				float score = DemandUtils.setScore(user_info.getScore());
				holder.bar.setRating(score);
				holder.iv_user_score.setText(score + "");
			} else {
				// A missing score resets the bar to 0 and clears the label, so a recycled row does
				// not keep the previous user's rating.
				holder.bar.setRating(0);
				holder.iv_user_score.setText("");
			}
			// 6.性别
			if ("男".equals(user_info.getSex())) {
				holder.iv_user_sex.setImageResource(R.drawable.man);
			} else {
				holder.iv_user_sex.setImageResource(R.drawable.woman);
			}
			
			// VIP
            if("1".equals(user_info.getVip())) {
                // Only a vip value of exactly "1" shows the badge; otherwise the badge is GONE and
                // takes no space.
                holder.iv_user_v.setVisibility(View.VISIBLE);
            } else {
                holder.iv_user_v.setVisibility(View.GONE);
            }
		} else {
			imageLoader.displayImage(null, holder.tv_user_icon);
			holder.tv_user_name.setText("");
			holder.tv_user_company.setText("");
			holder.iv_user_deal_num.setText("");
			holder.bar.setRating(0);
			holder.iv_user_score.setText("");
			holder.iv_user_sex.setImageDrawable(null);
			holder.iv_user_v.setVisibility(View.GONE);
		}
		// The creation time is set outside the branches, so it is refreshed whether or not user
		// info is present.
		holder.offer_item_creat_time.setText(data.getCreate_time());

		holder.suppler_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aty, DemandInfoActivity.class);
				// Opens DemandInfoActivity with the offer's user id under "oid".
				intent.putExtra("oid", datas.get(position).getUser_id());
				aty.startActivity(intent);
			}
		});

		holder.offer_list_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler passed here goes into the dialog's cancel slot, which the public
				// initDialog labels "确定". On click it calls acceptDeal with the demand id and
				// offer id read at that moment, then dismisses the dialog.
				initDialog("确认接受此报价?", new CustomDialog.OnCancelLisenter() {
					@Override
					public void onClick(CustomDialog dialog, View v) {
						aty.acceptDeal(datas.get(position).getDemand_id(), datas.get(position).getId());

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		
		// The accept listener is attached above on every bind and removed here when the demand is
		// in status 3 or 4 and any offer is accepted. isAccepted scans the whole list on each
		// bind.
		if((aty.currenStatus == 3 || aty.currenStatus == 4) && isAccepted()) {
		    holder.offer_list_accept.setOnClickListener(null);
		    holder.offer_list_accept.setClickable(false);
		    holder.offer_list_accept.setBackgroundColor(aty.getResources().getColor(R.color.deep_gray_color));
		    holder.offer_list_accept.setTextColor(aty.getResources().getColor(R.color.deep_gray_text_color));
		    // Within that state, the offer whose apply parses to 1 reads accepted_deal and every
		    // other offer reads "接受报价", all greyed and not clickable.
		    if(Integer.valueOf(data.getApply()) == 1) {
		        holder.offer_list_accept.setText(aty.getResources().getString(R.string.accepted_deal));
		    } else {
		        holder.offer_list_accept.setText("接受报价");
		    }
		}

		// 7、发消息
		holder.btn_send_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat target comes from the entry captured at bind time, not from a lookup at
				// click time.
				sendMsg(data.getUser_id());
			}
		});

		return convertView;
	}

	/**
	 * 展示大图片
	 * 
	 * @param currentView
	 * @param imageUrl
	 */
	public void showBigImage(ImageView currentView, String imageUrl) {
		// Does nothing for a null or empty URL. Otherwise it passes the view's top-left screen
		// coordinates from getLocationOnScreen, its current width and height, and the URL as
		// extras.
		if (!TextUtils.isEmpty(imageUrl)) {
			int[] positions = new int[2];
			currentView.getLocationOnScreen(positions);
			Intent intent = new Intent(aty, FullScreenOneImageActivity.class);
			intent.putExtra("url", imageUrl);
			intent.putExtra("locationX", positions[0]);
			intent.putExtra("locationY", positions[1]);
			intent.putExtra("width", currentView.getWidth());
			intent.putExtra("height", currentView.getHeight());
			aty.startActivity(intent);
		}
	}

	/**
	 * 初始化对话框
	 */
	@SuppressLint("SimpleDateFormat")
	public void initDialog(String title, CustomDialog.OnCancelLisenter listener) {
		// Passes "取消" as the confirm title and "确定" as the cancel title. The button labelled 确定
		// therefore runs the caller's listener, and the one labelled 取消 only dismisses.
		initDialog(title, listener, "取消", "确定");
	}

	/** 初始化对话框 */
	private void initDialog(String title, CustomDialog.OnCancelLisenter listener, String confirmTitle,
			String cancelTitle) {
		// The confirm slot only dismisses the dialog; all of the caller's behaviour goes through
		// the listener placed in the cancel slot.
		new CustomDialog.Builder(aty).setContent(title)
				.setOnConfirmLisenter(confirmTitle, new CustomDialog.OnConfirmLisenter() {
					@Override
					public void onClick(CustomDialog dialog, View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).setOnCancelLisenter(cancelTitle, listener).create().show();
	}

	private void sendMsg(String user_id) {
		Intent intent = new Intent(aty, ChatActivity.class);
		// The chat id is the cached user's hx_pre string followed by the offer user's id; prefix
		// "p" and id "42" give "p42".
		intent.putExtra("userId", currentUserInfo.getHx_pre() + user_id);
		aty.startActivity(intent);
	}
	
	/**
	 * 判断是否接受过报价
	 */
	public boolean isAccepted() {
	    // Returns true as soon as any offer has apply "1"; an empty list gives false.
	    boolean accepted = false;
	    for(DemandDetailListEntity ddl : datas) {
	        if(ddl.getApply().equals("1")) {
	            accepted = true;
	            break;
	        }
	    }
	    return accepted;
	}

	/** ViewHolder **/
	class ViewHolder {
		Button offer_list_accept;// 接受报价
		TextView offer_item_content;// 酒名
		TextView offer_item_wine_describe;  // 描述
		TextView offer_item_dealnum;// 成交笔数
		TextView offer_item_location;// 供货地
		TextView offer_item_creat_time;// 时间
		TextView tv_user_name;
		TextView tv_user_company;
		TextView iv_user_deal_num;
		RatingBar bar;
		TextView iv_user_score;
		CircledImageView tv_user_icon;
		ImageView offer_item_img;
		ImageView iv_user_sex;
		ImageView iv_user_v;
		TextView offer_item_price;

		LinearLayout suppler_parent;
		Button btn_send_msg;
		LinearLayout ll_wine_info;
	}
}
