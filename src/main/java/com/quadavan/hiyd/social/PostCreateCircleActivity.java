/*
 * Shows the user's own circles and recommended circles as titled groups of tags. On the finish
 * menu action it returns every checked tag to the caller. The adapter's items hold all selection
 * state: the shared tag handler's clear method rewrites the checked flag on tags of every group,
 * and nextBtn reads those flags back. Loading goes through the pull-to-refresh frame's handler,
 * started once by autoRefresh at the end of onAfterViews and again on each pull. Each load
 * rebuilds the groups from the response.
 */
package com.quadavan.hiyd.social;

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
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.social.v2.model.CircleListResponse;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.hiyd.social.v2.model.TagGroup;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostCreateCircleActivity extends ToolbarBaseActivity {

    StatefulLayout statefulLayout;

    RecyclerView recyclerView;

    PtrFrameLayout ptrFrameLayout;

    /**
     * Each row is one TagGroup model; the list is rebuilt from new Tag objects on every load.
     */
    RefreshAdapter<TagGroup, RecyclerView.ViewHolder> adapter;


    /**
     * Expects statefulLayout, recyclerView and ptrFrameLayout already assigned.
     */
    void onAfterViews(){

        // One handler instance is given to the tag widget of every row, so clear called from any
        // row reaches the tags of all groups.
        com.quadavan.hiyd.common.widget.TagGroup.OnClick onClick = new com.quadavan.hiyd.common.widget.TagGroup.OnClick() {
            @Override
            public boolean onClick(Tag tag, boolean long_click) {
                return false;
            }

            // Unchecks every tag except the one whose id equals exclude.
            @Override
            public boolean clear(long exclude) {
                // Returns false only before the adapter exists; with null or empty items it still
                // redraws and returns true.
                if(adapter != null){
                    if(adapter.items != null && !adapter.items.isEmpty()){
                        Iterator<TagGroup> tagGroupIterator = adapter.items.iterator();
                        while(tagGroupIterator.hasNext()){
                            TagGroup item = tagGroupIterator.next();
                            Iterator<Tag> iterator = item.tags.iterator();
                            while(iterator.hasNext()){
                                Tag tag = iterator.next();
                                tag.checked = 0;
                                // Example: exclude 7 over tags with ids 3, 7 and 9 gives checked
                                // 0, 1, 0. If id 7 also appears in the other group, that tag is
                                // checked as well, since every group is scanned.
                                if(exclude == tag.id) tag.checked = 1;
                            }
                        }
                    }
                    // Rebinding every row calls setTags again, so the widgets show the rewritten
                    // flags.
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        };

        adapter = new RefreshAdapter<TagGroup, RecyclerView.ViewHolder>(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.social_item_post_tag, parent, false);
                return new RecyclerView.ViewHolder(itemView){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TagGroup item = items.get(position);
                View view = holder.itemView;
                TextView textView = (TextView) view.findViewById(R.id.textView);
                com.quadavan.hiyd.common.widget.TagGroup tagGroup = (com.quadavan.hiyd.common.widget.TagGroup) view.findViewById(R.id.tagGroup);
                tagGroup.setGap(3);
                // The shared handler is set on each bind, so recycled rows keep it.
                tagGroup.setOnClick(onClick);
                textView.setText(item.name);
                tagGroup.setTags(item.tags, true, 0);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Progress stays up until onFinish of the first request shows the content.
        statefulLayout.showProgress();

        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The only query parameter is the user's gender from HiApplication.USER_GENDER.
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/circle/someting.do").newBuilder()
                        .addQueryParameter("gender", String.valueOf(HiApplication.USER_GENDER));


                Request request = new Request.Builder()
                        .url(builder.build())
                        .get().build();

                OKHttp.Builder okBuilder = new OKHttp.Builder(PostCreateCircleActivity.this);
                OKHttp okHttp = okBuilder.cacheType(4).build();
                okHttp.enqueue(request, new ResponseCallback<CircleListResponse>(){
                    @Override
                    public void onResponse(int code, CircleListResponse response) throws Exception {

                        // A group is added only when its list is non-null and non-empty. Example:
                        // two own circles and no recommended ones give one group of two tags; a
                        // null response gives an empty list.
                        List<TagGroup> items = new ArrayList<TagGroup>();

                        if(response != null){
                            if(response.myCircles != null && !response.myCircles.isEmpty()){
                                TagGroup item = new TagGroup();
                                // Own circles come first and recommended circles second, which
                                // sets their order on screen and in nextBtn's result.
                                item.name="我的圈子";
                                item.tags = new ArrayList<Tag>();
                                for(Circle x : response.myCircles){
                                    Tag tag = new Tag();
                                    // Only id and name are copied from each Circle into a new Tag.
                                    tag.id = x.id;
                                    tag.name = x.name;
                                    item.tags.add(tag);
                                }
                                items.add(item);
                            }

                            if(response.recommendCircles != null && !response.recommendCircles.isEmpty()){
                                TagGroup item = new TagGroup();
                                item.name="推荐圈子";
                                item.tags = new ArrayList<Tag>();
                                for(Circle x : response.recommendCircles){
                                    Tag tag = new Tag();
                                    tag.id = x.id;
                                    tag.name = x.name;
                                    item.tags.add(tag);
                                }
                                items.add(item);
                            }
                        }

                        // The adapter gets the new groups and every row is redrawn.
                        adapter.setItems(items, true);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        statefulLayout.showContent();
                        ptrFrameLayout.refreshComplete();
                    }
                });

            }
        });


        // Starts the first load through onRefreshBegin without a pull.
        ptrFrameLayout.autoRefresh();

    }

    /**
     * Collects tags whose checked value is 1 from all groups in list order; with none checked the
     * caller gets an empty list. Assumes that items and each group's tags are set, as they are
     * after a load.
     */
    void nextBtn() {
        ArrayList<Tag> checkedTags = new ArrayList<Tag>();
        Iterator<TagGroup> tagGroupIterator = adapter.items.iterator();
        while(tagGroupIterator.hasNext()){
            TagGroup item = tagGroupIterator.next();
            Iterator<Tag> iterator = item.tags.iterator();
            while(iterator.hasNext()){
                Tag tag = iterator.next();
                if(tag.checked == 1){
                    checkedTags.add(tag);
                }
            }
        }

        Intent intent = new Intent();
        // The ArrayList goes in as a Serializable extra, so Tag values must be serializable for
        // the intent to be delivered.
        intent.putExtra("tags", checkedTags);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // action_finish comes from menu_finish; any other item goes to the parent handler.
        if(item.getItemId() == R.id.action_finish){
            nextBtn();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_finish;
    }
}
