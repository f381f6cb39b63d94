/*
 * Loads a circle's essence and flattens it into one list. For each catalog that has posts, the
 * list gets a name row with viewType CATALOG followed by that catalog's posts. load shows progress
 * and fetches by circleId. Its callback fills the description and the shared items list in
 * onResponse, then onFinish picks between offline with retry, empty and content. Adapter reads the
 * same items list, choosing the row layout by viewType and making post rows open the post's detail
 * page.
 */
package com.quadavan.hiyd.social.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.v2.model.CircleEssenceResponse;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The circle's essence: its description, then each catalog's name over its posts' titles; a title
 * opens the post.
 */
@EActivity(R.layout.social_v2_activity_essence_post)
public class EssencePostActivity extends ToolbarBaseActivity {

    /**
     * viewType of a catalog name row; post rows keep 0.
     */
    private static final int CATALOG = 1;

    /**
     * Sent as the circleId query parameter, and 0 when the launch intent carried none.
     */
    @Extra
    long circleId;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView descriptionTextView;

    /**
     * Shared by the response callback and Adapter. Catalog name rows are stored as Post objects
     * with only title and viewType set.
     */
    private final ArrayList<CircleEssenceResponse.Catalog.Post> items = new ArrayList<>();

    @AfterViews
    void onAfterViews() {
        setTitleName("精华");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new Adapter());
        load();
    }

    void load() {
        statefulLayout.showProgress();
        HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN + "/circle/essence.do").newBuilder()
                .addQueryParameter("circleId", String.valueOf(circleId))
                .build();
        new OKHttp.Builder(this).cacheType(3).build().enqueue(new Request.Builder().url(url).build(), new ResponseCallback<CircleEssenceResponse>() {
            // A fresh flag for each load call, so a retry starts as not loaded until a good
            // response arrives.
            boolean loaded;

            @Override
            public void onResponse(int code, CircleEssenceResponse response) throws Exception {
                // A non-zero code or a null body leaves loaded false and the old items in place.
                // onFinish then shows the offline state with retry.
                if (code != 0 || response == null) {
                    return;
                }
                loaded = true;
                descriptionTextView.setText(response.description);
                items.clear();
                // A null catalogs list yields an empty items list, which onFinish shows as the
                // empty state.
                if (response.catalogs != null) {
                    for (CircleEssenceResponse.Catalog catalog : response.catalogs) {
                        // Catalogs with null or empty posts add nothing, not even a name row.
                        // Catalog A with 2 posts and catalog B with none give 3 rows: A, then A's
                        // two posts.
                        if (catalog.posts == null || catalog.posts.isEmpty()) {
                            continue;
                        }
                        CircleEssenceResponse.Catalog.Post name = new CircleEssenceResponse.Catalog.Post();
                        name.title = catalog.name;
                        name.viewType = CATALOG;
                        items.add(name);
                        items.addAll(catalog.posts);
                    }
                }
                // The list is rebuilt from scratch on every good response, so a full refresh is
                // signalled rather than ranged changes.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after each request ends. loaded tells a failed request from one that
                // succeeded with no rows.
                if (!loaded) {
                    statefulLayout.showOffline();
                    statefulLayout.setOfflineClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry calls load again, which shows progress and sends a new
                            // request with a new loaded flag.
                            load();
                        }
                    });
                } else if (items.isEmpty()) {
                    statefulLayout.showEmpty();
                } else {
                    statefulLayout.showContent();
                }
            }
        });
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any viewType other than CATALOG gets the post layout.
            int layout = viewType == CATALOG ? R.layout.social_v2_item_essence_catalog : R.layout.social_v2_item_essence_post;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CircleEssenceResponse.Catalog.Post post = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.titleTextView)).setText(post.title);
            if (post.viewType == CATALOG) {
                // Catalog rows return before any click listener is set. Since they use their own
                // view type, their holders are never rebound as post rows.
                return;
            }
            ((TextView) holder.itemView.findViewById(R.id.nickTextView)).setText(post.userNick);
            // A new listener is set on every bind and captures this position's post, so a recycled
            // row opens the post it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity_.intent(v.getContext()).postId(post.id).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
