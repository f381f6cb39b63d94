/*
 * Binds a text row whose item view is itself the TextView. The content passes through
 * AtTopicUtils.categoryAt into a span builder, and TextLink.setLink is then applied to the view.
 */
package com.quadavan.hiyd.social.v2.vh;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.common.TextLink;
import com.quadavan.hiyd.social.AtTopicUtils;
import com.quadavan.hiyd.social.v2.model.PostContentItem;

public class ContentViewHolder extends PostItemBaseViewHolder<PostContentItem> {

    TextView textView;

    public ContentViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
        // LinkMovementMethod lets clickable spans in the bound text respond to taps; it is set
        // once here rather than on every bind.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    public void bind(PostContentItem item) {
        if(!TextUtils.isEmpty(item.value)){
            String atstr = item.value;
            SpannableStringBuilder atstrBuilder = new SpannableStringBuilder(atstr);
            // Spans are added to the builder before setText, so the view receives the styled text.
            AtTopicUtils.categoryAt(atstrBuilder, atstr);
            textView.setText(atstrBuilder);
            TextLink.setLink(textView);
        }else{
            // Empty content is set explicitly, so a recycled row does not keep a previous item's
            // text.
            textView.setText("");
        }
    }
}
