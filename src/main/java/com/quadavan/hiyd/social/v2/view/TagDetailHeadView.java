/*
 * Header for a tag detail screen showing a cover image, name, follower count, description and a
 * follow button. A subclass binds the child views after inflating the layout, so the setters only
 * work once that has happened.
 */
package com.quadavan.hiyd.social.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class TagDetailHeadView extends LinearLayout {
    @ViewById
    ImageView imageView;
    @ViewById
    TextView nameTextView;
    @ViewById
    TextView followCountTextView;
    @ViewById
    TextView contentTextView;
    /**
     * Public, so code outside the class can reach the follow button directly.
     */
    @ViewById
    public TextView followTextView;

    public TagDetailHeadView(Context context) {
        super(context);
    }


    public TagDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCover(String cover) {
        Glide.with(this).load(cover).into(imageView);
    }

    public void setTagDetail(String name, int joinCount, String content, int followMark) {
        nameTextView.setText(name);
        contentTextView.setText(content);
        setFollowCount(joinCount);
        setFollowing(followMark);
    }

    public void setFollowCount(int followCount) {
        followCountTextView.setText(String.format("%d人关注", followCount));
    }

    public void setFollowing(int followMark) {
        // Only 1 counts as followed; any other value shows the unfollowed label, and the selected
        // state lets state-based drawables restyle the button.
        if (followMark == 1) {
            followTextView.setText("已关注");
            followTextView.setSelected(true);
        } else {
            followTextView.setText("关注标签");
            followTextView.setSelected(false);
        }
    }
}
