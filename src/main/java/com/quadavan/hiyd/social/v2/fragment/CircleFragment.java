/*
 * Shows a pull-to-refresh list of circles by fetching one response and flattening it into
 * circleList, adding synthetic header and placeholder rows whose type picks the row layout. A
 * fetch starts on lazy load, on pull-to-refresh, on a join event, on the offline or empty retry
 * taps, and from onAfterViews when page is set. circleList is shared by the adapter, the item
 * decoration and the click handler, and each successful response clears and refills it. The view
 * fields must be assigned before onAfterViews runs; CircleFragment_ does this and also nulls them
 * again when the view is destroyed.
 */
package com.quadavan.hiyd.social.v2.fragment;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.fragment.ScrollToTop;
import com.quadavan.hiyd.social.v2.CircleDetailActivity_;
import com.quadavan.hiyd.social.v2.event.CircleJoinEvent;
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.social.v2.model.CircleListResponse;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class CircleFragment extends BaseLazyFragment implements ScrollToTop {
    /**
     * When true, onAfterViews fetches at once instead of waiting for onLazyLoad; CircleFragment_
     * sets it from the "page" fragment argument.
     */
    boolean page;

    PtrFrameLayout ptrFrameLayout;

    RecyclerView recyclerView;

    StatefulLayout statefulLayout;

    /**
     * Rows in display order, where type 0 is a circle, 1 the my-circles header, 2 the recommended
     * header and 3 the empty placeholder; the adapter reads it by position.
     */
    private final ArrayList<Circle> circleList = new ArrayList<>();

    private CircleAdapter mainAdapter;

    /**
     * Needs ptrFrameLayout, recyclerView and statefulLayout already found;
     * CircleFragment_.onViewChanged assigns them and then calls this.
     */
    void onAfterViews() {
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                bindData();
            }
        });
        ptrFrameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mainAdapter = new CircleAdapter();
        // The decoration below asks mainAdapter, not the wrapper, for view types.
        WrapAdapter wrapAdapter = new WrapAdapter(mainAdapter);
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A position outside circleList (for example -1 while a view is detached) makes
                // circleList.get throw; the exception is swallowed and that row simply gets no
                // offset.
                try {
                    int position = parent.getChildLayoutPosition(view);
                    int viewType = mainAdapter.getItemViewType(position);
                    // extra top spacing above the recommended-circles header
                    if (viewType == 2) {
                        outRect.top = UIUtils.dip2px(10);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Both retry taps go through autoRefresh, which calls onRefreshBegin and so bindData.
        statefulLayout.setOfflineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrFrameLayout.autoRefresh();
            }
        });
        statefulLayout.setEmptyClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrFrameLayout.autoRefresh();
            }
        });
        // Progress stays until a response calls showContent or a failure calls showOffline.
        statefulLayout.showProgress();

        // Without page, the first fetch waits for onLazyLoad.
        if (page) {
            bindData();
        }
    }

    /**
     * Issues a GET and rebuilds circleList from the response; for example 2 of my circles and 3
     * recommended give 7 rows: header 1, two circles, header 2, three circles, while a response
     * with neither list gives one placeholder row.
     */
    private void bindData() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/circle/someting.do").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder okBuilder = new OKHttp.Builder(this);
        okBuilder.cacheType(4)
                .build().enqueue(request, new ResponseCallback<CircleListResponse>() {
            @Override
            public void onResponse(int code, CircleListResponse response) throws Exception {
                // Clearing before refilling keeps repeated refreshes from duplicating rows.
                circleList.clear();
                if (response.myCircles != null && !response.myCircles.isEmpty()) {
                    // Synthetic rows have a non-zero type, so onBindViewHolder sends them to
                    // LabelViewHolder; res supplies the drawable used when the row has an empty
                    // view.
                    Circle temp = new Circle();
                    temp.type = 1;
                    temp.name = "我的圈子";
                    temp.res = R.mipmap.icon_my_circle;
                    circleList.add(temp);
                    circleList.addAll(response.myCircles);
                } else {
                    Circle temp = new Circle();
                    temp.type = 3;
                    temp.name = "你还没有加入任何圈子哦~";
                    temp.res = R.mipmap.empty_circle;
                    circleList.add(temp);
                }
                if (response.recommendCircles != null && !response.recommendCircles.isEmpty()) {
                    Circle temp = new Circle();
                    temp.type = 2;
                    temp.name = "热圈推荐";
                    temp.res = R.mipmap.icon_hot_circle;
                    circleList.add(temp);
                    circleList.addAll(response.recommendCircles);
                }
                // Pull is re-enabled once content has been loaded.
                ptrFrameLayout.setEnabled(true);
                mainAdapter.notifyDataSetChanged();
                statefulLayout.showContent();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation started by onRefreshBegin or autoRefresh.
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // The offline view covers the list; circleList keeps its previous rows.
                statefulLayout.showOffline();
            }
        });
    }

    /**
     * Both event fields are ignored; any such event refetches the whole list.
     */
    public void onEventMainThread(CircleJoinEvent event) {
        bindData();
    }

    @Override
    protected void onLazyLoad() {
        bindData();
    }

    /**
     * recyclerView is null between onDestroyView and the next onViewChanged, so the check avoids
     * scrolling a destroyed view.
     */
    @Override
    public void start() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The view type of each row is exactly its Circle.type.
     */
    public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Also called by the item decoration to give header type 2 a 10dp top margin.
            Circle circle = circleList.get(position);
            return circle.type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Types 1 and 2 share the header layout, 3 uses the placeholder layout, and every
            // other type gets a circle row.
            if (viewType == 1) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_my_circle_head, parent, false);
                LabelViewHolder viewHolder = new LabelViewHolder(item);
                return viewHolder;
            } else if (viewType == 2) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_my_circle_head, parent, false);
                LabelViewHolder viewHolder = new LabelViewHolder(item);
                return viewHolder;
            } else if (viewType == 3) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_circle_empty, parent, false);
                LabelViewHolder viewHolder = new LabelViewHolder(item);
                return viewHolder;
            } else {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_my_circle, parent, false);
                CircleViewHolder viewHolder = new CircleViewHolder(item);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Circle circle = circleList.get(position);
            // Only type 0 rows are bound as circles; headers and the placeholder were created as
            // LabelViewHolder.
            if (circle.type == 0) {
                CircleViewHolder viewHolder = (CircleViewHolder) holder;
                viewHolder.bindData(circle);
            } else {
                LabelViewHolder viewHolder = (LabelViewHolder) holder;
                viewHolder.bindData(circle);
            }
        }

        @Override
        public int getItemCount() {
            return circleList != null ? circleList.size() : 0;
        }
    }

    /**
     * Serves headers and the placeholder, and whether R.id.empty exists in the inflated layout
     * decides which mode it uses.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder {
        TextView empty;
        TextView text;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            empty = itemView.findViewById(R.id.empty);
        }

        public void bindData(Circle circle) {
            text.setText(circle.name);
            // With an empty view, the name and res drawable show there and the plain text view is
            // hidden so the name appears once.
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
                empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, circle.res, 0, 0);
                empty.setText(circle.name);
                text.setVisibility(View.GONE);
            }else{
                // Header layouts have no empty view, so only the plain text is shown.
                text.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CircleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView nameTextView;
        TextView memberTextView;
        TextView postCountTextView;

        public CircleViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            memberTextView = itemView.findViewById(R.id.memberTextView);
            postCountTextView = itemView.findViewById(R.id.postCountTextView);
        }

        public void bindData(Circle circle) {
            // Glide loads circle.icon into the row's image view.
            Glide.with(imageView).load(circle.icon).into(imageView);
            nameTextView.setText(circle.name);
            // Appending "" turns the counts into strings; passing a bare int to setText would be
            // read as a string resource id.
            memberTextView.setText(circle.userCount + "");
            postCountTextView.setText(circle.articleCount + "");
            // The listener reads the row position at click time, not at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition can return -1 or a stale index after the list changes, and
                // getActivity can be null once detached; either exception is caught and printed
                // instead of crashing.
                Circle circle = circleList.get(getAdapterPosition());
                // Passes the circle's id, name, icon and counts to the detail screen.
                CircleDetailActivity_.intent(getActivity()).circleId(circle.id).circleName(circle.name).logo(circle.icon).memberCount(circle.userCount).articleCount(circle.articleCount).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
