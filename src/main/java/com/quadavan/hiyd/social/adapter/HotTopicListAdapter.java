/*
 * Lists hot topics as rows of a cover image and a hashtag-style name, and opens the topic's screen
 * on tap. Each holder records the position it was bound at and reads topicList by that index,
 * while taps look up the holder's current adapter position instead.
 */
package com.quadavan.hiyd.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.HotTopicActivity_;
import com.quadavan.hiyd.social.model.HotTopic;

import java.util.ArrayList;

public class HotTopicListAdapter extends RecyclerView.Adapter {
    /**
     * Must be non-null, since getItemCount reads its size directly; the adapter keeps the caller's
     * list reference.
     */
    private ArrayList<HotTopic> topicList;

    public HotTopicListAdapter(ArrayList<HotTopic> topicList) {
        this.topicList = topicList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.social_item_hot_topic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).boundPosition = position;
        ((ViewHolder)holder).bindData();
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView;
        /**
         * Set in onBindViewHolder just before bindData, which reads it.
         */
        private int boundPosition;

        public ViewHolder(View v) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.imageView);
            textView = (TextView) v.findViewById(R.id.textView);
        }

        public void bindData() {
            // Reads by the bound position, so the index passed to the bind
            // is used.
            HotTopic topic = topicList.get(boundPosition);
            // A null entry returns early, leaving the views and listener from the holder's
            // previous binding.
            if(topic == null){
                return;
            }

            itemView.setOnClickListener(this);
            Glide.with(itemView).load(topic.cover).into(imageView);
            String text = topic.name;
            // Names longer than 7 characters are cut to 7 plus an ellipsis, e.g. "ABCDEFGHIJ"
            // shows as "#ABCDEFG...#"; a 7-character name is shown whole.
            if(text.length() > 7){
                text = text.substring(0,7) + "...";
            }
            textView.setText("#" + text + "#");
        }

        @Override
        public void onClick(View v) {
            // Uses the current adapter position rather than boundPosition, and passes only the
            // topic name to the topic screen.
            HotTopic topic = topicList.get(getAdapterPosition());
            HotTopicActivity_.intent(v.getContext()).topic(topic.name).start();
        }
    }
}
