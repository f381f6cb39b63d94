/*
 * Shows the server's tag categories as a list of rows, each with a group name and its tags, lets
 * the user pick tags, and hands the picked tags back to the caller. onAfterViews builds one click
 * handler that every row shares. It also sets up the adapter and fetches the categories for the
 * user's gender. The response fills both the list and the gold label. Tapping the finish menu item
 * runs nextBtn, which gathers every tag whose checked flag is 1 and returns them as the activity
 * result.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.hiyd.social.v2.model.TagGroup;
import com.quadavan.hiyd.social.v2.model.TagsResponse;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Describe：帖子添加标签页面
 */

public class PostCreateTagActivity extends ToolbarBaseActivity {
    /**
     * Bound from the layout in onViewChanged before onAfterViews runs, so they are non-null during
     * setup unless the layout lacks the id.
     */
    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    TextView gold;

    RefreshAdapter<TagGroup, RecyclerView.ViewHolder> adapter;

    /**
     * Number of tags currently picked across all groups, kept between 0 and 3 by the shared click
     * handler; nextBtn ignores it and reads each tag's checked flag instead.
     */
    int selected = 0;

    void onAfterViews() {

        // One handler instance is set on every row's tag widget, so the limit of 3 counts picks
        // across all groups together, not per group.
        final com.quadavan.hiyd.common.widget.TagGroup.OnClick onClick = new com.quadavan.hiyd.common.widget.TagGroup.OnClick() {
            @Override
            public boolean onClick(Tag tag, boolean isCancel) {
                if (!isCancel) {
                    // Example: with 3 picked, a fourth tap shows the limit toast and returns true
                    // without counting it; cancelling one drops the count to 2, and the next pick
                    // is counted again.
                    if (selected >= 3) {
                        ToastUtils.showToast(String.format("最多可选择%d个标签", 3));
                        return true;
                    }
                    selected++;
                } else {
                    selected--;
                    // Clamp so a cancel arriving when nothing is counted cannot push the count
                    // below zero.
                    if (selected < 0) {
                        selected = 0;
                    }
                }
                return false;
            }

            @Override
            public boolean clear(long id) {
                return false;
            }
        };

        adapter = new RefreshAdapter<TagGroup, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_post_tag, parent, false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TagGroup data = items.get(position);
                View itemView = holder.itemView;
                TextView textView = itemView.findViewById(R.id.textView);
                com.quadavan.hiyd.common.widget.TagGroup tagGroup = itemView.findViewById(R.id.tagGroup);
                // Handler and tags are set on every bind, so a recycled row always shows this
                // position's group.
                tagGroup.setOnClick(onClick);
                textView.setText(data.name);
                tagGroup.setTags(data.tags, false, 0);

            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        String url = HiApplication.DOMAIN + "/other/getTags.do";
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        // USER_GENDER is sent as a string query parameter, so the server decides which tag groups
        // this user sees.
        builder.addQueryParameter("gender", String.valueOf(HiApplication.USER_GENDER));
        Request request = new Request.Builder()
                .url(builder.build())
                .get()
                .build();
        // Progress shows until the response arrives; only the success callback switches to
        // content.
        statefulLayout.showProgress();
        new OKHttp.Builder(this)
                .cacheType(4)
                .build()
                .enqueue(request, new ResponseCallback<TagsResponse>() {
                    @Override
                    public void onResponse(int code, TagsResponse response) throws Exception {
                        // reset true replaces any earlier list; items are set before showContent
                        // and the full notify, so the redraw reads the new groups.
                        adapter.setItems(response.categories, true);
                        statefulLayout.showContent();
                        adapter.notifyDataSetChanged();
                        // Formats essenceGold with Missions.getGoldStr and appends the gold label
                        // text.
                        gold.setText(String.format("%s金币", Missions.getGoldStr(response.essenceGold)));
                    }
                });
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_finish;
    }

    void nextBtn() {
        ArrayList<Tag> tags = new ArrayList<>();
        for (TagGroup tagGroup : adapter.items) {
            for (Tag tag : tagGroup.tags) {
                // Reads checked from the Tag objects themselves, so the result reflects whatever
                // the tag widget marked, regardless of the selected counter.
                if (tag.checked == 1) {
                    tags.add(tag);
                }
            }
        }
        final Intent intent = new Intent();
        // The list goes in as a Serializable ArrayList extra under key tags, so every Tag in it
        // must be serializable for the intent to be delivered.
        intent.putExtra("tags", tags);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the finish action returns the result; any other item falls through to the base
        // handler.
        if (item.getItemId() == R.id.action_finish) {
            nextBtn();
            return true;
        }
        return super.onMenuItemClick(item);
    }
}
