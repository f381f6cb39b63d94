/*
 * Shows one intro video entry as a cover picture with a title, sized to the same 1280:720 box as
 * the action rows, and opens the video demo activity when its play button is tapped.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.VideoDemoActivity_;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.remote.InVideoFileInfo;
import com.quadavan.library.util.UIUtils;

public class InVideoHolder extends BaseViewHolder<InVideoFileInfo> {

    TextView action_name;
    ImageView action_image;
    View play;

    public InVideoHolder(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }

    @Override
    public void initView() {
        play = itemView.findViewById(R.id.play);
        action_name = (TextView) itemView.findViewById(R.id.action_name);
        action_image = (ImageView) itemView.findViewById(R.id.action_image);
        int w = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - UIUtils.dip2px(48f);
        // Example: a usable width of 936 px, which is the shorter screen side minus 48 dp, gives h
        // = 936 * 720 / 1280 = 526 px after integer division.
        int h = w * 720 / 1280;
        ViewGroup.LayoutParams params = action_image.getLayoutParams();
        params.width = w;
        params.height = h;
        action_image.setLayoutParams(params);
    }

    @Override
    public void toView(final InVideoFileInfo data) {
        action_name.setText(data.name);
        // Glide replaces any earlier load on this ImageView, so a recycled row shows this entry's
        // cover and not an older one.
        Glide.with(itemView).load(data.cover).into(action_image);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDemoActivity_.launchActivity(itemView.getContext(), "http://mw2.dwstatic.com/55/8/1645/3494540-98-1478586703.mp4");
            }
        });
    }

}
