/*
 * Backs a ViewPager that pages without end. getCount reports Integer.MAX_VALUE, and
 * instantiateItem maps each position onto a small list of Views inflated once in the constructor.
 * Each View is detached from its old parent before it is added again, because destroyItem removes
 * nothing. Tapping an image while isClickedAbled is true opens FullScreenImageActivity with the
 * image's screen bounds, the url list and the tapped url's index.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.dradevel.cn.R;
import com.dradevel.cn.demand.activity.FullScreenImageActivity;
import com.dradevel.cn.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonViewPagerAdapter extends PagerAdapter {

    /**
     * Recomputed on every instantiateItem call: it is the url count, or 3 when there are no urls.
     */
    private int size;
    private List<View> views;
    private ArrayList<String> urls;
    private boolean isClickedAbled = true;
    private Context context;


    public boolean isClickedAbled() {
        return isClickedAbled;
    }

    public void setClickedAbled(boolean clickedAbled) {
        isClickedAbled = clickedAbled;
    }


    public CommonViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
        views = new ArrayList<View>();
        if (urls != null && !urls.isEmpty()) {
            // Whole rounds of urls, at least three pages (one url gives three, two give four), so
            // the current page and its two neighbours never share one View.
            for (int i = 0; i < 3 || i % urls.size() != 0; i++) {
                View view = View.inflate(context, R.layout.item_imageview, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_inner_imageview);
                ImageLoaderUtils.getIntance().displayImage(urls.get(i % urls.size()), imageView);
                views.add(view);
            }
        } else {
            // without urls (null or empty) three empty placeholder pages are shown
            for (int i = 0; i < 3; i++) {
                View view = View.inflate(context, R.layout.item_imageview, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_inner_imageview);
                views.add(view);
            }
        }

    }

    /**
     * Gives effectively endless paging. instantiateItem folds each position back with a modulo.
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes nothing. A reused View is instead detached from its current parent in
     * instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Example: with 2 urls, position 5 gives i = 1, so truePosition is 1. The i < 0 branch
        // only matters for a negative position.
        size = urls == null || urls.isEmpty() ? 3 : urls.size();
        int i = position % size;
        final int truePosition = i < 0 ? i + size : i;
        // views holds a whole number of rounds of urls, so this page shows urls[truePosition].
        View view = views.get(position % views.size());
        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup gp = (ViewGroup) parent;
            gp.removeView(view);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.item_inner_imageview);
        // The listener is set again on every instantiation, so it captures the truePosition of the
        // page now showing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickedAbled) {
                    return;
                }
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                int[] positions = new int[2];
                imageView.getLocationOnScreen(positions);
                intent.putExtra("locationX", positions[0]);
                intent.putExtra("locationY", positions[1]);
                intent.putExtra("width", imageView.getWidth());
                intent.putExtra("height", imageView.getHeight());
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("currentPosition", truePosition);
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;

    }
}
