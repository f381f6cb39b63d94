/*
 * Shows tools as a three-column grid of tiles inside a toolbar activity. After the views are
 * bound, it creates a TrainingToolsPresenter with itself as the IView, installs an empty adapter,
 * tile spacing and the grid, and then asks the presenter to load. renderToRecycleView is the IView
 * entry that swaps a list into that adapter. Tiles are built by the fragment's tile holder, which
 * borrows this activity's presenter for its clicks.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Tool;
import com.quadavan.hiyd.training.framework.presenter.TrainingToolsPresenter;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity(R.layout.training_activity_training_tools)
public class TrainingToolsActivity extends ToolbarBaseActivity implements IView {

    @ViewById
    RecyclerView recyclerView;

    TrainingToolsPresenter presenter;

    @AfterViews
    void doAfterViews() {
        // This runs in the after-views hook, so recyclerView is already bound. onCreateViewHolder
        // hands this same presenter to every tile.
        presenter = new TrainingToolsPresenter(this, this);

        // The adapter starts with a null list. Tiles appear only once renderToRecycleView resets
        // the items, and that method's cast depends on this adapter type.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                parent.getChildLayoutPosition(view);
                // Each tile gets 5dp, converted to pixels, on all four sides. Neighbouring tiles
                // therefore sit 10dp apart and the outer tiles sit 5dp from the edge.
                int offest = UIUtils.dip2px(5);
                outRect.left = offest;
                outRect.right = offest;
                outRect.top = offest;
                outRect.bottom = offest;
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        // Every position takes one of the three spans, so three tiles fill each row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // This is called last, so whatever the presenter renders lands in a list that already has
        // its adapter and layout manager.
        presenter.loadData();
        AuthApi.loadLastShape();
    }



    /**
     * The cast holds only while the adapter is still the ListAdapter installed in doAfterViews.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        ((ListAdapter)recyclerView.getAdapter()).resetItems(items);
    }




    public class ListAdapter extends BaseListAdapter {


        public ListAdapter(List items) {
            super(items);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type uses the same tile layout. The tiles are tab 2's, which read _type as
            // TrainingToolsPresenter sets it, so each opens what it opens there.
            TrainingToolsFragment tab = new TrainingToolsFragment();
            // This fragment instance is never attached, so its own doAfterViews never sets
            // presenter. Without this copy, a PF test tile's click would call gotoPfPage on null.
            tab.presenter = presenter;
            // The holder is an inner class of the fragment, so it has to be created through that
            // instance to reach the fragment's presenter field.
            return tab.new ToolsHolder(getActivity(), R.layout.training_item_trainint_tools, parent);
        }




    }


    class ToolsHolder extends BaseViewHolder<Tool> {

        ImageView image;
        TextView title;
        View flag;
        public ToolsHolder(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }



        @Override
        public void initView() {
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }


        @Override
        public void toView(Tool value) {
            // A _type of 0 shows the bundled icon. Any other value loads value.icon through Glide,
            // scaled to fit.
            if(value._type == 0) {//PF
                image.setImageResource(R.mipmap.icon_ds_pf_test);
            } else {
                Glide.with(itemView)
                        .load(value.icon)
                        .fitCenter()
                        .into(image);
            }
            title.setText(value.name);
        }

        @Override
        public void onClick(View v) {
            if(itemValue._type == 0) {//PF
                presenter.gotoPfPage();
            } else {
                // Any other tool opens its url in the in-app web page, with a top bar and the
                // tool's name as the title.
                WebActivity_.intent(v.getContext())
                        .url(itemValue.url)
                        .needTopBar(true)
                        .title(itemValue.name)
                        .start();
            }
        }
    }

}
