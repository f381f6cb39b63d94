/*
 * Binds a comment row: the author's nick and circle-cropped avatar, a floor label, the formatted
 * creation time and the text. A tap on the head posts a PostAtEvent carrying the comment's author
 * on the default EventBus.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.social.event.PostAtEvent;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.v2.model.PostComment;

import de.greenrobot.event.EventBus;

public class ReplyViewHolder extends PostItemBaseViewHolder<PostComment> {

    public ImageView head;
    public ImageView more;

    TextView name;
    TextView time;
    TextView text;
    TextView floor;

    public ReplyViewHolder(View itemView) {
        super(itemView);
        head = (ImageView) itemView.findViewById(R.id.head);
        more = (ImageView) itemView.findViewById(R.id.more);
        name = (TextView) itemView.findViewById(R.id.name);
        time = (TextView) itemView.findViewById(R.id.time);
        text = (TextView) itemView.findViewById(R.id.text);
        floor = (TextView) itemView.findViewById(R.id.floor);
    }

    public void bind(final PostComment item) {
        // With no user the name, head and head tap are cleared.
        if (item.user != null) {
            name.setText(item.user.nick);
            Glide.with(itemView).load(item.user.head).apply(RequestOptions.circleCropTransform()).into(head);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is dropped while the head view has no tag set.
                    if(v.getTag()==null) return;
                    UserBean user = item.user;
                    EventBus.getDefault().post(new PostAtEvent(user));
                }
            });
        } else {
            name.setText(null);
            // Clearing the Glide request keeps a recycled row from showing a previous author's
            // avatar.
            Glide.with(itemView).clear(head);
            head.setOnClickListener(null);
        }
        // For example, floor 3 renders as "3楼".
        floor.setText(String.format("%d楼", item.floor));
        time.setText(TimeFormatter.format(item.createTime));
        text.setText(item.content);
    }
}
