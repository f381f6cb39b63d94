/*
 * Binds the reply-area header row, showing the comment count as text.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.PostReplySpaceItem;

public class ReplySpaceViewHolder extends PostItemBaseViewHolder<PostReplySpaceItem> {
    TextView count;

    public ReplySpaceViewHolder(View itemView) {
        super(itemView);
        count = (TextView) itemView.findViewById(R.id.count);
    }

    public void bind(final PostReplySpaceItem item) {
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        count.setText(String.valueOf(item.commentCount));
    }
}
