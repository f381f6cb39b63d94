/*
 * Hosts a pull-to-refresh, paged vertical list of training posts inside one row. The first
 * non-null toView builds the adapter, picking its type from the host's page type. It wraps the
 * list in a TimelinePtrHelper whose refresh callback asks the host to load a page by token,
 * passing along the helper and the StatefulLayout. Every later non-null bind reuses that helper
 * and starts a refresh. setHost must run before toView, with a host that is both an ICourseView
 * and an ILoadTimelinePage, because both are reached through casts.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.local.BaseTrainingPostRecord;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.training.framework.view.base.ILoadTimelinePage;
import com.quadavan.hiyd.training.support.adapter.TrainingPostAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class TrainingPostListHolder extends BaseViewHolder<List<BaseTrainingPostRecord>> {
    PtrFrameLayout ptrFrameLayout;
    RecyclerView recyclerView;
    TimelinePtrHelper ptrHelper;
    StatefulLayout statefulLayout;
    /**
     * The host is cast to ICourseView to read the page type and to ILoadTimelinePage to load
     * pages.
     */
    IView mHost;

    public TrainingPostListHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    public void setHost(IView host) {
        mHost = host;
    }

    @Override
    public void initView() {
        ptrFrameLayout = (PtrFrameLayout) itemView.findViewById(R.id.refresh_ptr_layout);
        statefulLayout = (StatefulLayout) itemView.findViewById(R.id.statefulLayout);
        recyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every entry gets 5dp above and below; the first gets 10dp on top and the last
                // gets 50dp at the bottom. A single-entry list therefore gets 10dp top and 50dp
                // bottom.
                int pos = parent.getChildLayoutPosition(view);
                int bottom = UIUtils.dip2px(5);
                outRect.top  = bottom;
                outRect.bottom = bottom;

                if(pos == 0) {
                    outRect.top = bottom * 2;
                }
                if(pos >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
    }

    @Override
    public void toView(List<BaseTrainingPostRecord> postRecords) {
        // A null value leaves the list and helper untouched.
        if(postRecords == null) {
            return;
        }
        // A null helper marks the first bind; later binds skip the setup.
        if(ptrHelper == null) {
            TrainingPostAdapter adapter = new TrainingPostAdapter(null);
            // Page type 3 sets adapter type 2 and page type 4 sets type 1; any other page type
            // keeps the adapter's default.
            if(((ICourseView)mHost).getPageType() == 3) {
                adapter.type = 2;
            }
            else if(((ICourseView)mHost).getPageType() == 4){
                adapter.type = 1;
            }
            recyclerView.setAdapter(adapter);
            // The adapter read back from recyclerView is the one just set, so the helper and the
            // list share one adapter.
            ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView,(TrainingPostAdapter)recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
                @Override
                public void onRefresh(String pageToken, boolean fromUser) {
                    ((ILoadTimelinePage)mHost).loadTimeLinePage(pageToken,ptrHelper, statefulLayout);
                }
            });
            // The helper is attached before the first refresh below.
            ptrHelper.attach();
        }
        // Each non-null bind starts a refresh, which reaches the host's loadTimeLinePage through
        // the listener above.
        ptrHelper.onRefresh();
    }
}
