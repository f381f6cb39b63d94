/*
 * Caches the views of one user row (avatar, nickname, follow label and photo slots), found once so
 * an adapter can fill the public fields directly on each bind.
 */
package com.quadavan.hiyd.social.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

public class MasterHolder extends RecyclerView.ViewHolder {
    public ImageView avatarIv;
    public TextView nickTv;
    public TextView followTv;
    public ImageView photoList[];

    public MasterHolder(View itemView) {
        super(itemView);
        // Exactly three slots; indexes 0 to 2 map to photoIv1 to photoIv3.
        photoList = new ImageView[3];

        avatarIv = itemView.findViewById(R.id.avatarIv);
        nickTv = itemView.findViewById(R.id.nickTv);
        followTv = itemView.findViewById(R.id.followTv);

        photoList[0] = itemView.findViewById(R.id.photoIv1);
        photoList[1] = itemView.findViewById(R.id.photoIv2);
        photoList[2] = itemView.findViewById(R.id.photoIv3);
    }
}
