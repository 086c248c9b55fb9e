/*
 * Fills list rows for demand entries. Each row shows a thumbnail, either wine details or blank
 * text fields, and the posting user's profile. getView inflates a row once and caches its child
 * views in a ViewHolder tag. On every call it then rebinds all fields from datas[position], so a
 * recycled row keeps nothing of its previous entry. A row with wine_info opens WineDetailActivity
 * when tapped. A row without it lets its thumbnail open FullScreenOneImageActivity through
 * showBigImage. Tapping the user block opens DemandInfoActivity with the user's id, or an empty id
 * when there is no user.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class DemandDetailAdapter extends AbsBaseAdapter {
    private Context context;
    private List<DemandDetailListEntity> datas;

    private DisplayImageOptions displayImageOptions;

    public DemandDetailAdapter(Context context, List<DemandDetailListEntity> datas) {
        this.context = context;
        this.datas = datas;
        initImageloader();
    }

    /**
     * Replaces the loader set by the base constructor with the one from ImageLoaderUtil, and sets
     * demand_img as the loading image again.
     */
    private void initImageloader() {
        imageLoader = ImageLoaderUtil.getImageLoader();
        ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
    }

    @Override
    public int getCount() {
        // datas must be non-null. Its size is the row count.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        // Only a row the ListView does not recycle is inflated. Every later call reuses the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_demand_detail_item, null);

            holder.content = (TextView) convertView.findViewById(R.id.demand_item_content);
            holder.location = (TextView) convertView.findViewById(R.id.demand_item_location);
            holder.demand_demo = (TextView) convertView.findViewById(R.id.demand_demo);
            holder.demand_deal_num = (TextView) convertView.findViewById(R.id.demand_item_dealnum);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.user_cname = (TextView) convertView.findViewById(R.id.tv_user_company);
            // The company name and create time set here are set again by the binding below on
            // every call, so a recycled row also gets current values.
            if (datas.get(position).getUser_info() != null) {
                holder.user_cname.setText(datas.get(position).getUser_info().getCname());
            }
            holder.user_score = (TextView) convertView.findViewById(R.id.demand_item_user_score);
            holder.sex = (ImageView) convertView.findViewById(R.id.iv_user_sex);
            holder.user_deal_num = (TextView) convertView.findViewById(R.id.demand_item_user_dealnum);
            holder.left_time = (TextView) convertView.findViewById(R.id.demand_item_lefttime);
            holder.left_time.setText(datas.get(position).getCreate_time());
            holder.bar = (RatingBar) convertView.findViewById(R.id.iv_user_grade);
            holder.demand_item_image = (ImageView) convertView.findViewById(R.id.demand_item_image);
            holder.demand_item_user_icon = (CircledImageView) convertView.findViewById(R.id.demand_item_user_icon);

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.ll_item_user = (LinearLayout) convertView.findViewById(R.id.ll_item_user);
            holder.vip = (ImageView) convertView.findViewById(R.id.iv_user_v);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DemandDetailListEntity data = datas.get(position);
        // The thumbnail is loaded for every row, whether or not it has wine_info.
        imageLoader.displayImage(data.getThumb(), holder.demand_item_image, displayImageOptions);
        if (data.getWine_info() != null) {
            holder.location.setText(DemandUtils.showAddress(data.getWine_info().
                    getSupply_location()));
            // Example: a deal_num of 3 shows 成交3笔.
            holder.demand_deal_num.setText("成交" + data.getWine_info().getDeal_num() + "笔");
            holder.content.setText(data.getWine_info().getChinese_name());
            String demo = DemandUtils.showWineListDemo(data.getWine_info().getProduce_country(),
                    data.getWine_info().getProduce_area(), data.getWine_info().getCategory_wine(),
                    data.getWine_info().getCategory_type(), data.getWine_info().getVariety(),
                    data.getWine_info().getWineries());
            holder.demand_demo.setText(demo);
            // Clears any big-image listener that a recycled row kept from an image-only entry, so
            // a tap on a wine thumbnail does nothing.
            holder.demand_item_image.setOnClickListener(null);
        } else {
            holder.location.setText("");
            holder.demand_deal_num.setText("");
            holder.content.setText("");
            holder.demand_demo.setText("");
            //当为图片时显示大图
            holder.demand_item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBigImage((ImageView) view, data.getThumb());
                }
            });
        }
        final UserData user_info = data.getUser_info();
        // With no user_info the user fields are cleared, so a recycled view shows nothing of the
        // user it held before.
        if (user_info != null) {
            imageLoader.displayImage(user_info.getAvatar(), holder.demand_item_user_icon, displayImageOptions);
            holder.user_name.setText(user_info.getUname());
            // One float drives both the star bar and the text. For example, 4.5 gives four and a
            // half stars and the text "4.5".
            float score = DemandUtils.setScore(user_info.getScore());
            holder.bar.setRating(score);
            holder.user_score.setText(score + "");
            holder.user_cname.setText(user_info.getCname());
            holder.user_deal_num.setText("成交" + user_info.getDeal_num() + "笔");
            // Any value other than exactly 男, including null, shows the woman icon.
            if ("男".equals(user_info.getSex())) {
                holder.sex.setImageResource(R.drawable.man);
            } else {
                holder.sex.setImageResource(R.drawable.woman);
            }

            // Only the string "1" shows the VIP badge. Any other value, or null, hides it.
            if ("1".equals(user_info.getVip())) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);

            }
        } else {
            imageLoader.displayImage(null, holder.demand_item_user_icon, displayImageOptions);
            holder.user_name.setText("");
            holder.bar.setRating(0);
            holder.user_score.setText("");
            holder.user_cname.setText("");
            holder.user_deal_num.setText("");
            holder.sex.setImageDrawable(null);
            holder.vip.setVisibility(View.GONE);
        }
        holder.left_time.setText(datas.get(position).getCreate_time());


        // A tap does nothing for rows without wine_info. The id sent is the entry's own wine_id,
        // not a field of wine_info.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {//点击葡萄酒进入酒品详情
            @Override
            public void onClick(View v) {
                if (data.getWine_info() != null) {
                    Intent intent = new Intent(context, WineDetailActivity.class);
                    intent.putExtra("wid", data.getWine_id());
                    context.startActivity(intent);
                }
            }
        });

        holder.ll_item_user.setOnClickListener(new View.OnClickListener() {//点击用户进入用户详情
            @Override
            public void onClick(View v) {

                // With no user_info, DemandInfoActivity still opens, with an empty oid.
                String user_id = "";
                if (user_info != null) {
                    user_id = user_info.getId();
                }
                Intent intent = new Intent(context, DemandInfoActivity.class);
                intent.putExtra("oid", user_id);
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Does nothing for a null or empty url. Otherwise it passes the url together with the
     * thumbnail's on-screen left-top position and size.
     */
    public void showBigImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            int[] positions = new int[2];
            imageView.getLocationOnScreen(positions);
            Intent intent = new Intent(context, FullScreenOneImageActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("locationX", positions[0]);
            intent.putExtra("locationY", positions[1]);
            intent.putExtra("width", imageView.getWidth());
            intent.putExtra("height", imageView.getHeight());
            context.startActivity(intent);
        }
    }


    /**
     * Child views looked up once per inflated row and kept as that row's tag.
     */
    class ViewHolder {
        TextView content, location, user_name, user_cname, user_score, user_deal_num, left_time, demand_deal_num;
        TextView demand_demo;
        RatingBar bar;
        ImageView demand_item_image, sex, vip;
        CircledImageView demand_item_user_icon;

        LinearLayout ll_item, ll_item_user;
    }
}
