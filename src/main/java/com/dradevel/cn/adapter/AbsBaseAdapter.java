/*
 * Base for list adapters that load images through the global ImageLoader singleton. The
 * constructor sets demand_img as the loading image in ImageLoaderUtil and takes display options
 * from it. loadImage applies those options. Subclasses may replace the protected imageLoader or
 * options.
 */
package com.dradevel.cn.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradevel.cn.R;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Function: ImageLoader方式加载图片的adapter基类
 */
public abstract class AbsBaseAdapter extends BaseAdapter {
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public AbsBaseAdapter() {
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    private void initOptions() {
        ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
        options = ImageLoaderUtil.getDisplayImageOptions();
    }

    public void loadImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, options);
    }
}
