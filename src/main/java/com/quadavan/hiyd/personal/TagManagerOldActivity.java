/*
 * Variant of the tag manager with its own endpoints, target label and row layout, for a screen the
 * user leaves through saving. Back presses are ignored, a submit button starts the save, and a
 * successful save reports RESULT_OK to the caller and closes.
 */
package com.quadavan.hiyd.personal;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.model.UpdateTagsResponse;
import com.quadavan.hiyd.social.v2.model.TagGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.personal_activity_tag_manager_old)
public class TagManagerOldActivity extends TagManagerActivity{

    @AfterViews
    void onViews(){
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.divider_personal_info_fill)
                .create());
    }

    @Override
    public void onBackPressed() {
       
    }

    @Click
    void submit(){
        save();
    }

    @Override
    protected void onSaveSucc(UpdateTagsResponse response) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void customBindViewHolder(TagGroup tagGroup, RecyclerView.ViewHolder holder) {
        View itemView = holder.itemView;

        // A group with visible false takes no space; insertItem sets it to true for every loaded
        // group.
        itemView.setVisibility(tagGroup.visible?View.VISIBLE:View.GONE);

        TextView textView = itemView.findViewById(R.id.textView);
        com.quadavan.hiyd.common.widget.TagGroup tagGroupView = itemView.findViewById(R.id.tagGroup);

        textView.setCompoundDrawablesWithIntrinsicBounds(0,tagGroup.resIcon,0,0);

        SpannableStringBuilder tagLabel = new SpannableStringBuilder(tagGroup.name);
        // start is the length before appending, so the grey span covers the newline and the hint;
        // a 4-character name gives a span from 4 to 10.
        if(tagGroup.method != 0){
            int start = tagLabel.length();
            tagLabel.append("\n").append("(可多选)");
            tagLabel.setSpan(new ForegroundColorSpan(0xff8a8a8a), start, tagLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(tagLabel);
        tagGroupView.setItemLayout(R.layout.common_item_tag_soild);
        // Passes 0 in place of the group's moreLimit.
        tagGroupView.setTags(tagGroup.tags,tagGroup.method==0,0);
    }

    @Override
    protected String getLoadUrl() {
        return "/user/manageTag4Old.do";
    }

    @Override
    protected String getSaveUrl() {
        return "/user/updateTags4Old.do";
    }

    @Override
    protected String getTagTargetLabel() {
        return "健身疑难";
    }

    @Override
    public int layout(){
        return R.layout.welcome_item_tag_group;
    }

}
