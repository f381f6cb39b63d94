/*
 * Shows one post cover in a grid cell, with the holder registered as the image's click listener,
 * and loads the cover's pic through Glide into that image.
 */
package com.quadavan.hiyd.social.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.PostCoverResult;
import com.quadavan.library.recyclerview.BaseViewHolder;
import com.quadavan.library.recyclerview.OnViewClickListener;

public class PostGridHolder extends BaseViewHolder{
    private ImageView imageView;
    public PostGridHolder(View itemView, OnViewClickListener listener) {
        super(itemView, listener);

        imageView = itemView.findViewById(R.id.photoIv);
        imageView.setOnClickListener(this);
    }

    public void bindData(PostCoverResult.CoverBean postCoverBean){
        // Glide.with(imageView) ties the request to that view's lifecycle.
        Glide.with(imageView).load(postCoverBean.pic).into(imageView);
    }
}
