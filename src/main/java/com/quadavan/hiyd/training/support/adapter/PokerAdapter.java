/*
 * Supplies PokerView with one circular avatar per user, copying the given list at construction so
 * later changes to the caller's list don't show. Each getView call builds a new 32dp ImageView and
 * loads the user's head image with Glide, center-cropped with a 2dp white circular border.
 */
package com.quadavan.hiyd.training.support.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.common.widget.GlideCircleBorderTransform;
import com.quadavan.hiyd.common.widget.PokerView;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PokerAdapter extends PokerView.Adapter {

    ArrayList<UserBean> mItems = new ArrayList<>();

    public PokerAdapter(List<UserBean> data) {
        mItems.clear();
        mItems.addAll(data);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = UIUtils.dip2px(32);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        Glide.with(imageView).load(mItems.get(position).head).apply(new RequestOptions().centerCrop().transform(new GlideCircleBorderTransform(UIUtils.dip2px(2), Color.WHITE))).into(imageView);
        return imageView;
    }
}
