/*
 * Shows the posts of a topic. The title is the topic wrapped in # marks, and a post-list fragment
 * loads from "/postV2/getDongtai.do" filtered by that topic name.
 */
package com.quadavan.hiyd.social;

import androidx.fragment.app.FragmentManager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.fragment.PostListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The posts of one #topic#, in the feed's list.
 */
@EActivity(R.layout.common_activity_page)
public class HotTopicActivity extends ToolbarBaseActivity {

    @Extra
    String topic;

    @AfterViews
    void onAfterViews() {
        // For example, the topic "run" gives the title "#run#". A missing extra formats as
        // "#null#".
        setTitleName(String.format("#%s#", topic));
        FragmentManager manager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container. Adding a fragment only when the container is empty avoids a second list
        // on top of it.
        if (manager.findFragmentById(R.id.container) == null) {
            manager.beginTransaction()
                    .add(R.id.container, PostListFragment_.builder().requestUrl("/postV2/getDongtai.do").topicName(topic).build())
                    .commit();
        }
    }
}
