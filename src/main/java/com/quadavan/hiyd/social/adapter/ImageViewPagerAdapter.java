/*
 * Pages advertisement banners in a ViewPager, building each page on request as a full-size,
 * centre-cropped ImageView. The view itself is returned as the page key, so destroyItem removes
 * the key directly and isViewFromObject compares the two.
 */
package com.quadavan.hiyd.social.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.social.model.DiscoverResult;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter {
    private ArrayList<DiscoverResult.AdsBean> ads;

    public ImageViewPagerAdapter(ArrayList<DiscoverResult.AdsBean> ads) {
        this.ads = ads;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The image loads only for a non-null ad entry.
        final DiscoverResult.AdsBean ad = ads.get(position);
        if(ad != null){
            Glide.with(view).load(ad.pic).into(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the view's context to Activity, so the pager must sit in a hierarchy
                    // inflated with an Activity context.
                    RedirectUtils.routeUrl((Activity) v.getContext(), ad.uri);
                }
            });
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
