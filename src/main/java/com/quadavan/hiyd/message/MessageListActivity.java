/*
 * Shows one message group's conversation in a reverse-ordered list whose rows are read in pages of
 * 50 from the local message table. It marks the group's messages as read and posts the new unread
 * count on the event bus. When the group id is numeric it also lets the user send text or picked
 * images. onAfterViews wires the views, resolves the group and triggers the first loadData. Later
 * pages come from scroll-to-end, and live Message events arrive through onEventMainThread, which
 * inserts them at index 0 or swaps a pending outgoing entry in place. getItemViewType routes each
 * row to one of three holder classes.
 */
package com.quadavan.hiyd.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.TextLink;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.dao.MessageDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.hiyd.message.entity.User;
import com.quadavan.hiyd.message.event.MessageCountEvent;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

public class MessageListActivity extends ToolbarBaseActivity {
    /**
     * Used to look up the group only when groupId is 0.
     */
    String orgGroupId;

    EditText commentEt;
    TextView postCommentTv;
    RecyclerView recyclerView;
    ViewGroup inputLayout;

    /**
     * 0 means no id was given; it is then filled from the group found by orgGroupId, and it
     * filters both page queries and incoming events.
     */
    long groupId;
    Group group;

    private LinearLayoutManager layoutManager;

    MessageDao messageDao;
    GroupDao groupDao;

    /**
     * Cleared once a page comes back null or empty, after which scroll-triggered loads return at
     * once.
     */
    boolean next = true;
    /**
     * Starts at 0 and loadData increments it before querying, so the first query asks for page 1.
     */
    long page;
    /**
     * Pixel bounds used by IMViewHolder.bind to size image bubbles.
     */
    int maxWidth = UIUtils.dip2px(150);
    int minWidth = UIUtils.dip2px(100);

    void onAfterViews() {
        // The third argument turns on reverse layout, so adapter position 0, where new messages
        // are inserted, is drawn at the bottom of the list.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10dp above and below every row.
                int margin = UIUtils.dip2px(10);
                outRect.set(0, margin, 0, margin);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter();
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, final int adapterPosition, long id, RecyclerView.ViewHolder vh) {
                try {
                    Message item = adapter.items.get(adapterPosition);
                    if (TextUtils.isEmpty(item.uri))
                        return;
                    RedirectUtils.routeUrl(getActivity(), item.uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(new LoadMoreOnScrollListener.Listener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                loadData();
            }
        }));
        // The send button is shown and scaled up to 1 while the field has text, and scaled to 0
        // and set GONE when it is emptied, which includes the clear after sending.
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    postCommentTv.setVisibility(View.VISIBLE);
                    postCommentTv.animate().scaleY(1).scaleX(1).setDuration(150).start();
                } else {
                    postCommentTv.animate().scaleY(0).scaleX(0).setDuration(150).start();
                    postCommentTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // groupId takes priority; otherwise the group is found by orgGroupId and its id copied
        // back. If neither resolves, group stays null, so the title, read marking and reply input
        // are skipped while loadData still runs with the current groupId.
        if (groupId != 0) {
            group = groupDao.queryForId(groupId);
        } else if (!TextUtils.isEmpty(orgGroupId)) {
            group = groupDao.findGroup(orgGroupId);
            if (group != null)
                groupId = group.id;
        }

        if (group != null) {
            setTitleName(group.name);
            try {
                // mark every message of this group as read
                UpdateBuilder<Message, Long> updateBuilder = messageDao.updateBuilder();
                // One UPDATE sets is_read to 1 for every row of the group; an SQL failure is
                // printed and the unread count below is posted anyway.
                updateBuilder.updateColumnValue("is_read", 1)
                        .where().eq("group_id", group.id);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The count is computed after the update, so subscribers receive the figure without
            // this group's messages.
            MessageCountEvent event = new MessageCountEvent();
            event.unread = messageDao.unreadCount(getApplicationContext());
            EventBus.getDefault().post(event);
            try {
                // only numeric group ids accept replies
                Long.parseLong(group.groupId);
                inputLayout.setVisibility(View.VISIBLE);
                MessageClient_.getInstance_(getApplicationContext()).send(group, 0L);
            } catch (NumberFormatException e) {
            }
        }
        // Starting at scale 0 lets the first keystroke animate the button from nothing to full
        // size.
        postCommentTv.setScaleX(0);
        postCommentTv.setScaleY(0);
        postCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only visible while the field has text, so this sends the typed
                // content as a "text" message, clears the field and hides the keyboard.
                String content = commentEt.getText().toString();
                MessageClient_.getInstance_(getApplicationContext()).send(group, content, "text", null);
                commentEt.getText().clear();
                InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
            }
        });
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the input has focus, a touch on the list only clears focus and hides the
                // keyboard, and returning true consumes it so it neither scrolls nor clicks a row;
                // otherwise the touch passes through.
                if (commentEt.isFocused()) {
                    commentEt.clearFocus();
                    InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mImm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        loadData();
    }

    /**
     * Each call fetches the next 50 rows of the group, for example page 0 becomes 1 and rows 1–50
     * are requested, until a page comes back empty.
     */
    void loadData() {
        if (!next)
            return;
        page++;
        List<Message> list = messageDao.findByGroup(groupId, page, 50);
        notifyAdapter(list);
    }

    /**
     * A null or empty page still reaches setItems, which gets true as its second argument only for
     * the first page; next is cleared so no further page is requested.
     */
    void notifyAdapter(List<Message> list) {
        if (adapter != null) {
            if (list == null || list.isEmpty())
                next = false;
            adapter.setItems(list, page == 1);
            adapter.notifyDataSetChanged();
        }
    }

    void photo() {
        // Request code 1 is matched in onActivityResult.
        CreateActivity_.intent(this).extra("select", true).startForResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned non-empty "file" extra is wrapped in a Bundle and sent as an "image" message
        // with empty text; a missing intent or empty path sends nothing.
        if (requestCode == 1) {
            if (data != null) {
                String file = data.getStringExtra("file");
                if (!TextUtils.isEmpty(file)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("file", file);
                    MessageClient_.getInstance_(getApplicationContext()).send(group, "",
                            "image", bundle);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Posting the count again on exit reflects incoming messages that onEventMainThread marked
        // read during the visit.
        if (messageDao != null) {
            MessageCountEvent event = new MessageCountEvent();
            event.unread = messageDao.unreadCount(this);
            EventBus.getDefault().post(event);
        }
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread for each posted Message
     * while this object is registered; events before the adapter exists, without a group, or for
     * another group are dropped.
     */
    public void onEventMainThread(Message msg) {
        if (adapter == null) {
            return;
        }
        if (msg.group == null) {
            return;
        }
        if (msg.group.id != groupId) {
            return;
        }


        // A type 2 event whose state is not 1 searches the list from the end for an entry with the
        // same id and replaces it in place. If none matches it falls through and is inserted like
        // a new message, and a type 2 event with state 1 is always inserted.
        if (msg.type == 2) {
            // an outgoing message that finished sending replaces its pending entry
            if (msg.state != 1) {
                if (adapter.items == null) {
                    return;
                }
                for (int i = adapter.items.size() - 1; i >= 0; i--) {
                    Message m = adapter.items.get(i);
                    if (msg.id == m.id) {
                        adapter.items.set(i, msg);
                        if (recyclerView.getAdapter() != null) {
                            // The RecyclerView's own adapter, the wrapper, is notified first. A
                            // visible ToViewHolder is then updated directly, with state -1 showing
                            // the failure icon and any other state rebinding, and otherwise the
                            // inner adapter is told the row changed.
                            recyclerView.getAdapter().notifyItemChanged(i);
                        }
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder == null || !(viewHolder instanceof ToViewHolder)) {
                            adapter.notifyItemChanged(i);
                        } else {
                            if (msg.state == -1) {
                                ((ToViewHolder) viewHolder).fail();
                            } else {
                                ((ToViewHolder) viewHolder).ok(m);
                            }
                        }
                        return;
                    }
                }
            }
        } else {
            // Incoming messages seen here are marked read and saved; a failed save is ignored and
            // the message is still shown.
            msg.isRead = 1;
            try {
                messageDao.update(msg);
            } catch (Exception e) {
            }
        }


        // Index 0 is the bottom row in the reversed layout. The list scrolls there for the user's
        // own type 2 messages, or when the bottom row was already the first visible one, so
        // reading older history is not interrupted.
        adapter.items.add(0, msg);
        adapter.notifyItemInserted(0);
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (msg.type == 2
                || firstVisibleItem == 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    private Adapter adapter = null;

    class Adapter extends RefreshAdapter<Message, ViewHolder> {

        /**
         * View type 2 gets the outgoing layout with send-state views, 11 and 31 share the From11
         * layout, and every other type uses the plain incoming layout.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 2: {
                    return new ToViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_message_to, parent, false));
                }
                case 11:
                case 31: {
                    return new From11ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_message_from_11, parent, false));
                }
                default: {
                    return new FromViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_message_from, parent, false));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            Message message = items.get(position);
            if (message.type == 3 && (message.mType == 11 || message.mType == 31)) {
                return message.mType;
            }
            return message.type;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Message message = items.get(position);
            holder.bind(message);
        }
    }

    /**
     * nick and portrait are optional in the row layouts and are null-checked, while time and
     * content must exist.
     */
    class ViewHolder<T extends Message> extends RecyclerView.ViewHolder {
        TextView nick;
        TextView time;
        ImageView portrait;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            nick = (TextView) itemView.findViewById(R.id.nick);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            portrait = (ImageView) itemView.findViewById(R.id.portrait);
            if (portrait != null) {
                portrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter == null) {
                            return;
                        }
                        // The tapped row is read by adapter position, and the user's string id
                        // must parse as a long to build the UserBean passed to the profile screen.
                        Message item = adapter.items.get(getAdapterPosition());
                        if (item != null && item.user != null) {
                            UserBean userBean = new UserBean();
                            // parseLong throws on a user id that is not numeric, and such a tap
                            // is ignored.
                            try {
                                userBean.id = Long.parseLong(item.user.id);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            userBean.nick = item.user.nick;
                            userBean.head = item.user.head;
                            UserDetailActivity_.intent(getActivity()).userBean(userBean).start();
                        }
                    }
                });
            }
        }

        /**
         * Subclasses call this first and then override the content text or add their own views.
         */
        void bind(T message) {
            setUser(message.user);
            time.setText(TimeFormatter.format(message.createTime));
            content.setText(message.content);
            TextLink.setLink4feedback(content);
        }

        void setUser(User user) {
            if (user != null) {
                if (portrait != null)
                    Glide.with(itemView).load(user.head)
                            .apply(RequestOptions.circleCropTransform())
                            .into(portrait);
                if (nick != null)
                    nick.setText(user.nick);
            }
        }
    }

    class FromViewHolder extends IMViewHolder {
        public FromViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Rows of mType 31 show the title as content and the content in the uri line, while mType 11
     * shows the content and a fixed label.
     */
    class From11ViewHolder extends ViewHolder<Message> {

        TextView uri;

        public From11ViewHolder(View itemView) {
            super(itemView);
            uri = (TextView) itemView.findViewById(R.id.uri);
        }

        @Override
        void bind(Message message) {
            super.bind(message);

            if (message.mType == 11) {
                content.setText(message.content);
            } else if (message.mType == 31) {
                content.setText(message.title);
            } else {
                content.setText(message.content);
            }
            TextLink.setLink4feedback(content);
            if (uri != null) {
                // Hidden by default so a recycled row never keeps a previous message's link; it is
                // shown only when the message has a uri.
                uri.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message.uri)) {
                    if (message.mType == 11) {
                        uri.setText("查看详情");
                        uri.setVisibility(View.VISIBLE);
                    } else if (message.mType == 31) {
                        uri.setText(message.content);
                        uri.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Unlike the base class, the photo view is required here and is used without a null check.
     */
    class IMViewHolder extends ViewHolder {
        ImageView photo;

        public IMViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure while reading the tapped row or opening the photo screen is only
                    // printed.
                    try {
                        int adapterPosition = getAdapterPosition();
                        Message message = adapter.items.get(adapterPosition);
                        PhotoActivity_.intent(getActivity()).extra("url", message.image).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        void bind(Message message) {
            super.bind(message);
            // When the message has an image, the text is blanked and the photo view is sized and
            // loaded; otherwise the photo is hidden.
            if (!TextUtils.isEmpty(message.image())) {
                content.setText("");
                photo.setVisibility(View.VISIBLE);
                // scale the longer side down to maxWidth, keep both sides at least minWidth
                int w = message.width;
                int h = message.height;
                if (w != 0 && h != 0) {
                    float zoom;
                    if (message.width >= message.height) {
                        zoom = (float) (maxWidth) / message.width;
                        if (zoom < 1) {
                            w = (int) (message.width * zoom);
                            h = (int) (message.height * zoom);
                        }
                    } else {
                        zoom = (float) (maxWidth) / message.height;
                        if (zoom < 1) {
                            w = (int) (message.width * zoom);
                            h = (int) (message.height * zoom);
                        }
                    }

                    if (w < minWidth) {
                        w = minWidth;
                    }
                    if (h < minWidth) {
                        h = minWidth;
                    }

                    // The cast requires the photo's parent to be a RelativeLayout; these params
                    // are only changed when both stored dimensions are non-zero.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photo.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                }

                String image = message.image();
                // When a dimension is 0 the decode size falls back to 300 for that side, and
                // corners are rounded by 10dp.
                Glide.with(itemView).load(image)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtils.dip2px(10)))
                                .override(w > 0 ? w : 300, h > 0 ? h : 300))
                        .into(photo);
            } else {
                photo.setVisibility(View.GONE);
            }
        }

        @Override
        void setUser(User user) {
            if (user != null) {
                Glide.with(itemView).load(user.head)
                        .apply(RequestOptions.circleCropTransform())
                        .into(portrait);
                if (nick != null)
                    nick.setText(user.nick);
            }
        }
    }

    class ToViewHolder extends IMViewHolder {

        /**
         * warn is shown for state -1 and progressBar for state 1, matching the event states
         * handled in onEventMainThread.
         */
        ImageView warn;
        ProgressBar progressBar;

        public ToViewHolder(View itemView) {
            super(itemView);
            warn = (ImageView) itemView.findViewById(R.id.warn);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

        @Override
        void bind(Message message) {
            super.bind(message);
            warn.setVisibility(message.state == -1 ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(message.state == 1 ? View.VISIBLE : View.GONE);
            // The message id is kept as the row's tag in string form.
            itemView.setTag(String.valueOf(message.id));
        }

        /**
         * Rebinding refreshes the content, and both indicators are then hidden whatever the bound
         * state was.
         */
        public void ok(Message message) {
            bind(message);
            warn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        public void fail() {
            warn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        void setUser(User user) {
        }
    }
}
