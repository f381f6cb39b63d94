/*
 * Shows a trial training course: a collapsing header with name, description and picture, above a
 * RecyclerView of phase, poker and score rows (view types 2, 3 and 4). Setup happens in
 * doAfterViews, which builds the presenter, the list adapter, the row spacing and the
 * pull-to-refresh helper, then asks the presenter to load the course for cid. The presenter
 * answers through renderHeader, renderToRecycleView, notifyItemInserted and notifyItemChanged. The
 * list methods reach the inner ListAdapter by unwrapping the RecyclerView's WrapAdapter. Exercise
 * taps record a position pair in viewPositon so that a later TrainingChooseLevelEvent can refresh
 * the matching row.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTestPostRecord;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.TryTrainingDetailPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.ITryTrainingDetailView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.support.adapter.ActionListAdapter;
import com.quadavan.hiyd.training.support.holder.PhaseHolder;
import com.quadavan.hiyd.training.support.holder.PhaseHolderTryTraining;
import com.quadavan.hiyd.training.support.holder.PokerHolder;
import com.quadavan.hiyd.training.support.holder.TrainingPostHolder;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TryTrainingDetailActivity extends BaseActivity implements ITryTrainingDetailView, ICourseView ,IRecyclerViewOpt {

    /**
     * The subclass assigns these view fields from the layout before doAfterViews runs; this class
     * never assigns them itself.
     */
    TextView customTitleName;
    Toolbar toolbar;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;
    TextView name;
    TextView short_desc;
    ImageView background;
    View mytest;
    View cover_layout;
    AppBarLayout appBarLayout;
    TextView join_cnt;

    /**
     * Course id passed to presenter.loadData; it stays 0 when the launching intent carries no cid
     * extra.
     */
    long cid;
    TryTrainingDetailPresenter presenter;

    TimelinePtrHelper ptrHelper;

    /**
     * Must run after the view fields are bound, because every step dereferences them. The adapter
     * starts with no list, and items arrive later through resetItems or setItems.
     */
    void doAfterViews() {
      presenter = new TryTrainingDetailPresenter(this.getActivity(),this);
      recyclerView.setAdapter(new ListAdapter((List) null));
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
          try {
            super.onLayoutChildren(recycler, state);
          } catch (IndexOutOfBoundsException e) {
            // layout races with adapter updates are ignored
          }
        }
      });
        // extra spacing after the last score row of a block and below the final item
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example with rows of types [2,4,4,3]: position 2 is a type 4 row followed by a
                // type 3 row, so it gets 10dp below it, and position 3 is last, so it gets 50dp. A
                // type 4 row at position 0 never gets the gap. Both neighbours are looked up among
                // bound view holders, so if the next row is not laid out yet, holder2 is null and
                // no gap is added.
                int p = parent.getChildLayoutPosition(view);
                if (p < state.getItemCount() - 1) {
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(p);
                    if (holder != null && p > 0 && holder.getItemViewType() == 4) {
                        RecyclerView.ViewHolder holder2 = parent.findViewHolderForAdapterPosition(p + 1);
                        if (holder2 != null && holder2.getItemViewType() != 4) {
                            outRect.bottom= UIUtils.dip2px(10);
                            return;
                        }
                    }
                }

                if (p >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
      appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          // verticalOffset is zero or negative while the bar collapses, hence abs. Example: with a
          // 600px bar, the toolbar title appears past 200px of scroll and hides again below that.
          if(Math.abs(verticalOffset) > appBarLayout.getHeight()/3) {
            customTitleName.setVisibility(View.VISIBLE);
          } else {
            customTitleName.setVisibility(View.INVISIBLE);
          }
        }
      });

      recyclerView.setItemAnimator(null);
      // The helper is handed the ListAdapter itself as its DataStore, before attach. Its refresh
      // callback does nothing and auto refresh is off, so within this class it only moves when
      // notifyItemInserted calls reset and loadMore.
      ptrHelper = new TimelinePtrHelper(null,recyclerView,(RefreshPtrHelper.DataStore) recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
        @Override
        public void onRefresh(String origine, boolean isCache) {

        }
      });
      ptrHelper.setAutoRefresh(false);
      ptrHelper.attach();
      // Loading is started last, so the presenter's callbacks find the adapter and helper already
      // in place.
      presenter.loadData(statefulLayout,cid);
    }

    /**
     * Passes the course detail the presenter currently holds to TryTrainingActivity. The subclass
     * wires this method to the start_text click.
     */
    public void doStartCourse(View view) {
        TryTrainingActivity_.intent(this).tryTrainingDetail(presenter.getCourseDetail()).start();
    }

    @Override
    public int getPageType() {
        return 5;
    }

    @Override
    public int getDifficulty() {
        return 0;
    }


    /**
     * Called only from renderHeader, so the back navigation handler is installed once the header
     * data has arrived.
     */
    void setupToolbar() {
        toolbar.getMenu().clear();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Replaces the whole list. Any exception is printed and swallowed, for example a
     * ClassCastException when the adapter is not a WrapAdapter.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> viewItems) {
        try {
            ListAdapter listAdapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
            listAdapter.resetItems(viewItems);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is an adapter position in recyclerView; index 1 is a position inside that row's
     * nested exercise list. onEventMainThread reads both.
     */
    int[] viewPositon = new int[2];

    @Override
    public void playVideo(TextureVideoView videoView, CircleDLProgressView progressView, Exercise exercise) {
      presenter.playVideo(videoView,progressView,exercise);
    }

    @Override
    public void toChangeExecrisePage(ExerciseGroup group, int[] p) {
        // A null p keeps the previously stored pair, so the next level event refreshes the row
        // recorded earlier.
        if(p!=null){
            viewPositon = p;
        }
        presenter.toChangeExecrisePage(group);
    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup group) {
        presenter.toImportantExecrisePage(group);
    }

    @Override
    public void renderHeader(TryTrainingDetail d) {

        setupToolbar();

        name.setText(d.name);
        customTitleName.setText(d.name);
        short_desc.setText(d.description);
        join_cnt.setText(String.format("%d人已参与",0));
        // Glide binds the image request to this activity's lifecycle.
        Glide.with(this).load(d.pic).into(background);
    }

    @Override
    public void notifyItemInserted(Object obj, int p) {
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) this.recyclerView.getAdapter()).getWrapped();
        adapter.getItems().add(p, obj);
        if (this.ptrHelper == null) {
            return;
        }
        this.ptrHelper.reset();
        this.ptrHelper.loadMore();
    }

    @Override
    public void notifyItemChanged(Object obj, int p) {
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) this.recyclerView.getAdapter()).getWrapped();
        adapter.getItems().set(p, obj);
        adapter.notifyItemChanged(p);
    }

    /**
     * Holds the rows and serves as the refresh helper's DataStore, receiving pages through
     * setItems and clear.
     */
    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {

        public ListAdapter(List items) {
            super(items);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType){
                case 2:{
                    PhaseHolderTryTraining fill = new PhaseHolderTryTraining(TryTrainingDetailActivity.this.getActivity(), R.layout.training_item_plan_phase_start,parent);
                    fill.setHost(TryTrainingDetailActivity.this);
                    holder=fill;
                }break;
                case 3:{
                    holder = new PokerHolder(TryTrainingDetailActivity.this.getActivity(), R.layout.training_item_join_poker,parent);
                }
                    break;
                case 4:{
                    return new TrainingPostHolder(parent.getContext(), R.layout.training_item_pf_test_score,parent);
                }
            }
            return holder;
        }

        @Override
        public void setItems(List items, boolean notifyDataSetChanged) {
            if (mItems != null) {
                List<ViewItemData> postlist = new ArrayList();
                for (Object obj : items) {
                    PFTestPostRecord item = new PFTestPostRecord();
                    TrainingPosts.Post itemdata = (TrainingPosts.Post) obj;
                    item.user = itemdata.user;
                    item.score = itemdata.totalScore;
                    postlist.add(new ViewItemData(4, item));
                }
                if(!postlist.isEmpty()) {
                    mItems.addAll(postlist);
                }
            }
        }

        @Override
        public void clear() {
            if (mItems != null)
                mItems.clear();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }
    }

    /**
     * EventBus calls this on the main thread for each TrainingChooseLevelEvent. After the
     * presenter updates its data, the row stored at viewPositon[0] refreshes entry viewPositon[1]
     * of its nested ActionListAdapter. If that row is off screen, no holder is found and only the
     * presenter is updated.
     */
    public void onEventMainThread(TrainingChooseLevelEvent event){
        presenter.notifyChangeExecrise(event.exerciseGroupId,event.exerciseId);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewPositon[0]);
        if(holder instanceof PhaseHolder){
            ActionListAdapter adapter = (ActionListAdapter) ((PhaseHolder) holder).recyclerView.getAdapter();
            adapter.changeItem(viewPositon[1]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells other subscribers that this page is hidden; onResume posts true when it shows
        // again.
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter, detaches the adapter and destroys the helper. Nulling both
        // fields makes a repeated call skip those steps.
        presenter.onDestroy();
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
            this.recyclerView = null;
        }
        if (this.ptrHelper != null) {
            this.ptrHelper.destroy();
            this.ptrHelper = null;
        }
    }
}
