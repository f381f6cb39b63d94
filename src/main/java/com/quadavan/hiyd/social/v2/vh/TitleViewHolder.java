/*
 * Binds a title row whose item view is itself the TextView, setting the title text directly; a
 * null value leaves the view empty.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.social.v2.model.PostTitleItem;

public class TitleViewHolder extends PostItemBaseViewHolder<PostTitleItem> {

    TextView textView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
    }

    public void bind(PostTitleItem item) {
        textView.setText(item.value);
    }
}
