/*
 * Shows a list of users, each with a circle-cropped avatar loaded by Glide and a nickname; tapping
 * a row opens UserDetailActivity_ with that UserBean unless AuthApi.checkGuest returns true. The
 * list passed to the constructor is kept by reference, not copied.
 */
package com.quadavan.hiyd.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.welcome.api.AuthApi;

import java.util.ArrayList;

public class WeeklyMasterListAdapter extends RecyclerView.Adapter {
    private ArrayList<UserBean> masterList;

    public WeeklyMasterListAdapter(ArrayList<UserBean> masterList) {
        this.masterList = masterList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_weekly_master, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(masterList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return masterList == null ? 0 : masterList.size();
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        public void bindData(UserBean userBean) {
            // The listener is set on every bind, and the user is looked up at click time, so a
            // recycled row opens the user it currently shows.
            itemView.setOnClickListener(this);
            Glide.with(imageView).load(userBean.head).apply(RequestOptions.circleCropTransform()).into(imageView);
            textView.setText(userBean.nick);
        }

        @Override
        public void onClick(View v) {
            // Navigation stops when checkGuest returns true.
            if (AuthApi.checkGuest(v.getContext()))
                return;
            // The row's current adapter position picks the user, so the click follows the list as
            // it is now rather than at bind time.
            UserBean userBean = masterList.get(getAdapterPosition());
            UserDetailActivity_.intent(v.getContext()).extra("userBean", userBean).start();
        }
    }
}
