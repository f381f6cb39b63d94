/*
 * Binds one training post: a circular avatar loaded through Glide, the remark, the content and an
 * optional reply line. Tapping the row opens the poster's user detail screen unless the guest
 * check stops it.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.local.BaseTrainingPostRecord;
import com.quadavan.hiyd.welcome.api.AuthApi;

public class TrainingPostHolder extends BaseViewHolder<BaseTrainingPostRecord> {

    ImageView head;
    TextView score;
    TextView text;
    TextView reply;

    public TrainingPostHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
        // The click listener is registered once per holder. onClick reads itemValue, so it always
        // acts on the record bound last.
        itemView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        head = (ImageView) itemView.findViewById(R.id.head);
        score = (TextView) itemView.findViewById(R.id.score);
        text = (TextView) itemView.findViewById(R.id.text);
        reply = (TextView) itemView.findViewById(R.id.reply);
    }


    @Override
    public void toView(BaseTrainingPostRecord post) {
        Glide.with(itemView).load(post.getHead()).apply(RequestOptions.circleCropTransform()).into(head);
        score.setText(post.getRemark());
        text.setText(post.getContent());
        // An empty or null reply hides the line, so a recycled row does not show an earlier reply.
        if(TextUtils.isEmpty(post.replyContent)) {
            reply.setVisibility(View.GONE);
        }
        else {
            reply.setVisibility(View.VISIBLE);
            // Each U+FFFC object replacement character, which marks an embedded object in rich
            // text, becomes the "[图片]" (image) placeholder before trimming.
            reply.setText(post.replyContent.replaceAll("\uFFFC","[图片]").trim());
        }
    }

    @Override
    public void onClick(View v) {
        // When checkGuest returns true, navigation stops here.
        if(AuthApi.checkGuest(v.getContext())){
            return;
        }
        UserBean userBean = itemValue.user;
        // The poster's UserBean goes to the detail screen under the "userBean" extra.
        UserDetailActivity_.intent(v.getContext()).extra("userBean", userBean).start();
    }

}
