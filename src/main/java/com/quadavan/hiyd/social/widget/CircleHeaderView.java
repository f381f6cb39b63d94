/*
 * Header for a circle screen with a logo, name, member and post counts, a cover with three
 * featured post titles, and a horizontal row of master avatars. Callers fill it through the
 * setters after the subclass has inflated the layout and bound the fields. A featured title opens
 * its post, the cover opens the essence list, and the master row or any avatar opens the master
 * list, each for the circle id passed to the setters. The avatar adapter reads masterList and
 * takes the circle id from the RecyclerView's tag.
 */
package com.quadavan.hiyd.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.v2.CircleMasterActivity_;
import com.quadavan.hiyd.social.v2.EssencePostActivity_;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.hiyd.social.v2.model.CircleDetailResponse;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EView
public class CircleHeaderView extends LinearLayout {
    @ViewById
    ImageView logoImageView;
    @ViewById
    TextView nameTextView;
    @ViewById
    TextView memberTextView;
    @ViewById
    TextView postCountTextView;
    @ViewById
    RelativeLayout catalogLayout;
    @ViewById
    ImageView coverImageView;
    @ViewById
    TextView essenceOne;
    @ViewById
    TextView essenceTwo;
    @ViewById
    TextView essenceThree;
    @ViewById
    LinearLayout masterLayout;
    @ViewById
    RecyclerView recyclerView;
    private MasterListAdapter masterListAdapter;
    public CircleHeaderView(Context context) {
        super(context);
    }

    public CircleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogo(String logo) {
        Glide.with(logoImageView).load(logo).into(logoImageView);
    }

    public void setCircleName(String name) {
        nameTextView.setText(name);
    }

    public void setMemberCount(int memberCount) {
        memberTextView.setText("成员：" + memberCount);
    }

    public void setPostCount(int postCount) {
        postCountTextView.setText("文章：" + postCount);
    }

    public void setEssenceAndCover(final long circleId, CircleDetailResponse.Cover cover) {
        // The section needs at least three posts. With fewer, or no cover, it is hidden and
        // nothing else is updated, so any earlier titles and listeners stay in place.
        if (cover == null || cover.posts == null || cover.posts.size() < 3) {
            catalogLayout.setVisibility(GONE);
            return;
        } else {
            catalogLayout.setVisibility(VISIBLE);
        }
        TextView[] essences = {
            essenceOne,
            essenceTwo,
            essenceThree
        };
        // Only the first three posts are shown; with five posts, indices 3 and 4 are ignored.
        for (int i = 0; i < essences.length; i++) {
            // Declared final so each click listener captures its own post.
            final CircleDetailResponse.Post post = cover.posts.get(i);
            essences[i].setText(post.name);
            essences[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity_.intent(v.getContext()).postId(post.id).start();
                }
            });
        }
        Glide.with(coverImageView).load(cover.pic).into(coverImageView);
        coverImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EssencePostActivity_.intent(v.getContext()).circleId(circleId).start();
            }
        });
    }

    /**
     * Backing list for the adapter; setMasters copies the caller's entries into it, so the
     * caller's list is not read afterwards.
     */
    private ArrayList<UserBean> masterList = new ArrayList<>();
    public void setMasters(final long circleId, ArrayList<UserBean> masters) {
        masterList.clear();
        // A null list hides the row, while an empty non-null list keeps it visible with no
        // avatars.
        if (masters != null) {
            masterLayout.setVisibility(VISIBLE);
            masterList.addAll(masters);
        } else {
            masterLayout.setVisibility(GONE);
        }
        // The circle id is stored on the RecyclerView as a boxed Long, so view holders read the
        // current id at click time instead of capturing it.
        recyclerView.setTag(circleId);
        // The adapter is attached once; later calls only refresh it with the new contents of
        // masterList.
        if (masterListAdapter == null) {
            masterListAdapter = new MasterListAdapter();
            recyclerView.setAdapter(masterListAdapter);
        } else {
            masterListAdapter.notifyDataSetChanged();
        }
        // The listener is replaced on each call, so it always opens the list for the latest circle
        // id.
        masterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleMasterActivity_.intent(v.getContext()).circleId(circleId).start();
            }
        });
    }

    class MasterListAdapter extends RecyclerView.Adapter  {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // 49x44dp with 10dp side padding and 7.5dp top and bottom padding leaves a 29x29dp
            // square for the circular avatar.
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dip2px(49), UIUtils.dip2px(44)));
            view.setPadding(UIUtils.dip2px(10), UIUtils.dip2px(7.5f), UIUtils.dip2px(10), UIUtils.dip2px(7.5f));
            view.setBackgroundResource(R.drawable.common_bg_transparent);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).bindData(masterList.get(position));
        }

        @Override
        public int getItemCount() {
            return masterList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }

            public void bindData(UserBean userBean) {
                // Each holder handles clicks for whichever user it is currently bound to.
                itemView.setOnClickListener(this);
                Glide.with(itemView).load(userBean.head).apply(RequestOptions.circleCropTransform()).into(imageView);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Without a tag no circle id was stored, so nothing opens.
                    if (recyclerView.getTag() == null) {
                        return;
                    }
                    // Unboxing the tag to long expects the Long stored by setMasters; any
                    // exception here is printed and the click dropped.
                    CircleMasterActivity_.intent(v.getContext()).circleId((long) recyclerView.getTag()).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
