/*
 * Renders a comment-input row for a User, with the user's avatar, a text box and a send button.
 * Binding stores the user as the send button's tag, and a click reads it back and posts the typed
 * text as a form to the Post endpoint. On success it clears the box, builds a Comment locally from
 * the user's nick and avatar, and posts a PostCreateEvent so listeners can show it without
 * reloading. It then hides the keyboard and drops focus, which hides the send button again.
 */
package com.quadavan.hiyd.bb.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.event.PostCreateEvent;
import com.quadavan.hiyd.bb.resp.Comment;
import com.quadavan.hiyd.welcome.model.User;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.ToastUtils;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.FormBody;
import okhttp3.Request;

public class CommentCreateItemBinder extends ItemViewBinder<User, CommentCreateItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.bb_item_detail_comment_create, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull User item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mine;
        EditText editText;
        View send;

        public ViewHolder(View itemView) {
            super(itemView);
            mine = (ImageView) itemView.findViewById(R.id.mine);
            editText = (EditText) itemView.findViewById(R.id.editText);
            send = itemView.findViewById(R.id.send);
            // The send button is shown only while the text box has focus, so clearing focus after
            // a send also hides it.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    send.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            });
            send.setOnClickListener(this);
        }

        void bind(User item) {
            Glide.with(itemView).load(item.head).apply(RequestOptions.circleCropTransform()).into(mine);
            // onClick reads this tag back to know who is posting; before the first bind the tag is
            // null and clicks are ignored.
            send.setTag(item);
        }

        @Override
        public void onClick(View v) {
            User item = (User) v.getTag();
            if (item == null) return;
            // TextUtils.isEmpty only rejects null or zero-length text, so text made only of spaces
            // still gets sent.
            final String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast("发送内容为空！");
                return;
            }
            String URL = HiApplication.DOMAIN_M + "/BbApi/Post";
            // The target key is "bb_" followed by the user's inCity value, so comments are grouped
            // under that key.
            FormBody body = new FormBody.Builder()
                    .add("app_id", "2")
                    .add("comment_target", "bb_" + item.inCity)//目标键值
                    .add("content", content)
                    .build();

            Request request = new Request.Builder().url(URL).post(body).build();

            OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
            okHttp.enqueue(request, new ResponseCallback<BaseResponse>() {
                @Override
                public void onResponse(int code, BaseResponse response) throws Exception {
                    // The Comment is built from the captured content and the bound user rather
                    // than from the response, with a fixed display time.
                    editText.getText().clear();
                    ToastUtils.showToast("发送成功");
                    Comment comment = new Comment();
                    comment.nick = item.nick;
                    comment.head = item.head;
                    comment.content = content;
                    comment.createTime = "刚刚";
                    // Posting the event lets whichever list shows comments insert this one
                    // immediately.
                    EventBus.getDefault().post(new PostCreateEvent(comment));
                    // Hiding the keyboard is wrapped so that a failure only prints a stack trace
                    // and does not skip the focus clearing below.
                    try {
                        InputMethodManager imm = (InputMethodManager) editText.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clearing focus is queued on the view rather than run inline, and it fires
                    // the focus listener above, which hides the send button.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.clearFocus();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }
}
