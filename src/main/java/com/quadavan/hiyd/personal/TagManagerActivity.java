/*
 * Lets the user review and change their profile tag choices. Once the views exist it fetches tag
 * groups from the load endpoint, keeps the non-empty ones in a fixed order, drops tags meant for
 * the other gender, and shows each group as a RecyclerView row. Saving checks that every required
 * group has a checked tag, then posts all groups as one JSON form field to the save endpoint and
 * passes the reply to onSaveSucc. Subclasses can override the three protected path and label
 * getters, layout() and customBindViewHolder to reuse the same load, validate and save flow with
 * other endpoints and row views.
 */
package com.quadavan.hiyd.personal;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.model.UpdateTagsResponse;
import com.quadavan.hiyd.social.v2.event.FollowTagChangeEvent;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.hiyd.social.v2.model.TagGroup;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.welcome.model.AllTagOptionsResponse;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.personal_activity_tag_manager)
public class TagManagerActivity extends ToolbarBaseActivity {

    /**
     * Path appended to HiApplication.DOMAIN to build the GET in onAfterViews; subclasses return
     * their own path.
     */
    protected String getLoadUrl(){
        return "/user/manageTag.do";
    }

    /**
     * Path appended to HiApplication.DOMAIN for the POST in save().
     */
    protected String getSaveUrl(){
        return "/user/updateTags.do";
    }

    /**
     * Display name given only to the response's target group in insertItem, so a subclass can
     * relabel that one group.
     */
    protected String getTagTargetLabel(){
        return "锻炼目标";
    }

    @ViewById
    StatefulLayout statefulLayout;

    @ViewById
    RecyclerView recyclerView;

    /**
     * Row layout inflated for every group by the adapter; it must contain the textView and
     * tagGroup ids read in customBindViewHolder.
     */
    public int layout(){
        return R.layout.personal_item_tag_manager;
    }

    /**
     * Runs after a save reply. It always posts FollowTagChangeEvent first, then finishes at once
     * if the server suggests no courses, or otherwise shows a dialog listing them.
     */
    protected void onSaveSucc(final UpdateTagsResponse response){
        EventBus.getDefault().post(new FollowTagChangeEvent());
        if(response.list == null || response.list.isEmpty()){
            ToastUtils.showToast("保存成功");
            finish();
            return;
        }

        // setCancelable(false) together with setCanceledOnTouchOutside(false) leaves join and
        // cancel as the only ways out, and both finish the activity.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(R.layout.personal_layout_tag_update_course).setCancelable(false).show();
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout courseList = dialog.findViewById(R.id.course_list);
        int dp15 = UIUtils.dip2px(14);
        // One centered TextView per suggested course, added in list order.
        for (UpdateTagsResponse.Course course : response.list) {
            TextView text = new TextView(courseList.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp15,dp15,dp15,dp15);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setTextColor(0xff424242);
            text.setText(course.getName());
            courseList.addView(text);
        }
        View join = dialog.findViewById(R.id.join);
        // Sends one joinCourse request per course without waiting for any reply, then posts
        // TrainingJoinAndQuit carrying the id of the last course in the list; with courses 7 then
        // 9 the event carries 9.
        if(join != null) join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingModel model = new TrainingModel();
                // The list is known to be non-empty here because of the early return above, so
                // this value always ends up as a real course id.
                long lastCourseId = 0;
                for (UpdateTagsResponse.Course course : response.list) {
                    long courseId = course.id;
                    lastCourseId = courseId;
                    model.joinCourse(getActivity(),courseId, new ResponseCallback<CourseExtInfo>() {
                        @Override
                        public void onResponse(int code, CourseExtInfo courseExtInfo) throws Exception {
                        }
                    });
                }
                EventBus.getDefault().post(new TrainingJoinAndQuit(lastCourseId,1));
                dialog.dismiss();
                finish();
            }
        });
        View cancel = dialog.findViewById(R.id.cancel);
        if(cancel != null) cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Fills the header with the group name, and the tag view with the tags, a flag that is true
     * when method is 0, and the group's moreLimit.
     */
    public void customBindViewHolder(TagGroup tagGroup,RecyclerView.ViewHolder holder){
        View itemView = holder.itemView;
        TextView textView = itemView.findViewById(R.id.textView);
        com.quadavan.hiyd.common.widget.TagGroup tagGroupView = itemView.findViewById(R.id.tagGroup);
        textView.setText(tagGroup.name);
        tagGroupView.setTags(tagGroup.tags,tagGroup.method==0,tagGroup.moreLimit);
    }

    /**
     * Created in onAfterViews; save() returns early while it is still null.
     */
    RefreshAdapter<TagGroup, RecyclerView.ViewHolder> adapter;

    @AfterViews
    void onAfterViews() {
        // Defers to layout() and customBindViewHolder, so a subclass can change rows without
        // touching this wiring.
        adapter = new RefreshAdapter<TagGroup, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                TagGroup group = items.get(i);
                customBindViewHolder(group,viewHolder);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Plain GET with no query parameters; the progress state stays up until onFinish switches
        // to content.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + getLoadUrl()).newBuilder();
        Request request = new Request.Builder().url(builder.build()).get().build();
        statefulLayout.showProgress();
        new OKHttp.Builder(this).cacheType(3).build().enqueue(request, new ResponseCallback<AllTagOptionsResponse>() {
            @Override
            public void onResponse(int code, AllTagOptionsResponse tagManagerResponse) throws Exception {
                // Groups are added in this fixed order, which becomes the row order; insertItem
                // skips any group that is null or has no tags, so the list holds from zero to six
                // groups.
                ArrayList<TagGroup> list = new ArrayList<>();

                insertItem(list, tagManagerResponse.base, R.mipmap.icon_tag_base, "健身基础", "base", true);

                insertItem(list, tagManagerResponse.target, R.mipmap.icon_tag_target, getTagTargetLabel(), "target", true);

                insertItem(list, tagManagerResponse.information, R.mipmap.icon_tag_information, "兴趣资讯", "information", true);

                insertItem(list, tagManagerResponse.exerciseType, R.mipmap.icon_tag_exercise, "活动指数", "exerciseType", true);

                insertItem(list, tagManagerResponse.userType, R.mipmap.icon_tag_user_type, "我的描述", "userType", true);

                insertItem(list, tagManagerResponse.favoritSport, R.mipmap.icon_tag_favorit, "喜爱运动", "favoritSport", true);


                // Keeps only tags for the current user's gender or for gender 0.
                List<TagGroup> tagGroups = filterGender(list);

                adapter.setItems(tagGroups,true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                statefulLayout.showContent();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                statefulLayout.showOffline();
            }
        });

    }

    /**
     * Validates and uploads the current selection. It reads check state from the same TagGroup
     * objects the adapter shows, so it reflects what the user toggled.
     */
    void save(){
        FormBody.Builder formParams = new FormBody.Builder();
        HashMap<String, TagGroup> map = new HashMap<>();
        if(adapter == null)return;
        ArrayList<TagGroup> items = adapter.items;
        if(items == null)return;
        // A group whose must is 1 needs at least one tag whose checked is 1. The first group that
        // fails shows a toast with its name and stops the save, so nothing is sent.
        for (TagGroup item : items) {
            if(item.must==1){
                boolean select = false;
                for (Tag tag : item.tags) {
                    if(tag.checked == 1){
                        select = true;
                        break;
                    }
                }
                if(!select){
                    ToastUtils.showToast(String.format("请选择%s",item.name));
                    return ;
                }
            }
            // Keyed by the per-group key set in insertItem, and each group gets a distinct key, so
            // no entry overwrites another; base and target become {"base":{...},"target":{...}} in
            // optionJson.
            map.put(item.tag,item);
        }

        formParams.add("optionJson", JSON.toJSONString(map));

        Request request = new Request.Builder().url(HiApplication.DOMAIN + getSaveUrl()).post(formParams.build()).build();
        showProgressDialog("请稍候...");
        // The progress dialog is removed in onFinish, and the reply goes to onSaveSucc, which
        // subclasses may override.
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<UpdateTagsResponse>() {
            @Override
            public void onResponse(int code, final UpdateTagsResponse response) throws Exception {
                onSaveSucc(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            save();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_save;
    }

    /**
     * Sets icon, display name, JSON key and visibility on the server's group object in place, then
     * appends it. Null or tagless groups are dropped, so later code can walk tags without null
     * checks.
     */
    private void insertItem(ArrayList<TagGroup> arrayList, TagGroup tagGroup, int iconRes, String name, String tag, boolean visible) {
        if (tagGroup == null || tagGroup.tags == null || tagGroup.tags.isEmpty())
            return;
        tagGroup.resIcon = iconRes;
        tagGroup.name = name;
        tagGroup.tag = tag;
        tagGroup.visible = visible;
        arrayList.add(tagGroup);
    }

    /**
     * Replaces each group's tags list in place and also returns the groups in a new list; null or
     * empty input is returned as is. With USER_GENDER 2, tags with gender 0 and 2 stay and gender
     * 1 is removed; a group left with no tags is still kept.
     */
    public List<TagGroup> filterGender(ArrayList<TagGroup> items) {
        if (items == null || items.isEmpty())
            return items;
        int gender = HiApplication.USER_GENDER;
        List<TagGroup> tagGroups = new ArrayList<>();
        for (TagGroup item : items) {
            ArrayList<Tag> tags = new ArrayList<>();
            for (Tag tag : item.tags) {
                if (tag.gender == 0 || tag.gender == gender) {
                    tags.add(tag);
                }
            }
            item.tags = tags;
            tagGroups.add(item);
        }
        return tagGroups;
    }
}
