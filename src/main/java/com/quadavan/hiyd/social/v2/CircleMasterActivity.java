/*
 * Shows a paged ranking of a circle's members fetched from the server. onAfterViews sets up a
 * vertical list with MasterAdapter and gives the list, the adapter and the pull-to-refresh layout
 * to a TimelinePtrHelper, with this activity as its listener. onRefresh builds each page request
 * from circleId and the timeline it receives. The response callback gets both the helper and the
 * StatefulLayout. MasterHolder draws each row with its rank from list position and opens the
 * member's page on tap. onDestroy releases the helper.
 */
package com.quadavan.hiyd.social.v2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.social.v2.model.CircleMaster;
import com.quadavan.hiyd.social.v2.model.CircleMasterResponse;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The circle's masters: its members ranked by score, each opening the member's page.
 */
@EActivity(R.layout.social_v2_activity_circle_master)
public class CircleMasterActivity extends ToolbarBaseActivity implements RefreshPtrHelper.Listener {

    /**
     * The circle whose ranking is requested. It stays 0 when the launch intent carried no
     * circleId.
     */
    @Extra
    long circleId;
    @ViewById(R.id.refresh_ptr_layout)
    PtrFrameLayout ptrFrameLayout;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    RecyclerView recyclerView;

    /**
     * Created in onAfterViews and null before that, which is why onDestroy checks it.
     */
    private TimelinePtrHelper ptrHelper;

    @AfterViews
    void onAfterViews() {
        setTitleName("圈子达人");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        MasterAdapter adapter = new MasterAdapter();
        recyclerView.setAdapter(adapter);
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, this);
        ptrHelper.attach();
    }

    @Override
    public void onRefresh(String timeline, boolean refresh) {
        // Always asks for 20 entries. An empty or null timeline omits the parameter, giving a
        // query such as circleId=7&count=20; a non-empty one is appended as timeline.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/circle/masterRank.do").newBuilder()
                .addQueryParameter("circleId", String.valueOf(circleId))
                .addQueryParameter("count", "20");
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }
        Request request = new Request.Builder().url(builder.build()).build();
        // A refresh uses cacheType 3 and a page load uses 0.
        new OKHttp.Builder(this)
                .cacheType(refresh ? 3 : 0)
                .build()
                .enqueue(request, new ResponsePageCallBack<CircleMasterResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before onAfterViews created the helper.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }

    /**
     * Rows come from the items list kept by RefreshAdapter; this class only creates holders and
     * binds them.
     */
    class MasterAdapter extends RefreshAdapter<CircleMaster, MasterHolder> {

        @Override
        public MasterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MasterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_v2_item_circle_master, parent, false));
        }

        @Override
        public void onBindViewHolder(MasterHolder holder, int position) {
            // The rank shown is list position plus one, so the first row shows 1. The rank
            // reflects the order of items in the list, not a field of CircleMaster.
            holder.bind(items.get(position), position + 1);
        }
    }

    class MasterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView rankTextView;
        ImageView avatarImageView;
        TextView nickTextView;
        TextView scoreTextView;
        /**
         * The item last bound to this holder. It is read when clicked, so a recycled holder opens
         * the member it currently shows.
         */
        CircleMaster master;

        MasterHolder(View itemView) {
            super(itemView);
            rankTextView = itemView.findViewById(R.id.rankTextView);
            avatarImageView = itemView.findViewById(R.id.avatarImageView);
            nickTextView = itemView.findViewById(R.id.nickTextView);
            scoreTextView = itemView.findViewById(R.id.scoreTextView);
            itemView.setOnClickListener(this);
        }

        void bind(CircleMaster master, int rank) {
            this.master = master;
            rankTextView.setText(String.valueOf(rank));
            // A score of 35 shows as "活跃度 35". The %d format needs score to be an integral type.
            scoreTextView.setText(String.format("活跃度 %d", master.score));
            // Nick and avatar are set only when the item has a user; onClick makes the same check
            // before navigating.
            if (master.user != null) {
                nickTextView.setText(master.user.nick);
                // The avatar is cropped to a circle. Glide.with(itemView) ties the load to the
                // view's lifecycle.
                Glide.with(itemView).load(master.user.head).apply(RequestOptions.circleCropTransform()).into(avatarImageView);
            }
        }

        @Override
        public void onClick(View v) {
            if (master != null && master.user != null) {
                UserDetailActivity_.intent(v.getContext()).userBean(master.user).start();
            }
        }
    }
}
