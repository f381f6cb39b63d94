/*
 * Shows a physical fitness test page: a header with name, cover, description and participant
 * count, plus a list of phase, card and score items, with paged loading of joined users' scores
 * and actions to start or quit the test. doAfterViews builds the presenter, list adapter, spacing
 * decoration, app bar listener and paging helper, then asks the presenter to load data; the
 * presenter answers through rendToView, renderToRecycleView and the notifyItem methods. Starting
 * runs doStartCourse, then downloadForStart, which checks whether a download is needed and whether
 * storage is free, then presenter.downloadCourse, and finally startCourse. onDestroy tears down
 * the presenter, adapter and paging helper, and the null checks in the notify methods cover calls
 * that arrive afterwards.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTestPostRecord;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.event.PFOnFinishEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.PhysicalFitnessPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPFView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.support.holder.PhaseHolderPF;
import com.quadavan.hiyd.training.support.holder.PokerHolder;
import com.quadavan.hiyd.training.support.holder.TrainingPostHolder;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SDCardUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhysicalFitnessActivity extends BaseActivity implements IPFView, ICourseView,IRecyclerViewOpt {

    Toolbar toolbar;
    RecyclerView recyclerView;
    AppBarLayout appBarLayout;
    ImageView background;
    TextView join_cnt;
    TextView name;
    TextView customTitleName;
    TextView short_desc;
    TextView start_text;
    View mytest;
    View cover_layout;

    StatefulLayout statefulLayout;

    /**
     * Passed to the presenter for loading data, paging scores, showing the user's tests and
     * joining the plan.
     */
    long cid;

    int[] viewPositon = new int[2];
    TrainingDLProgressView trainingDLProgressView;

    void doAfterViews() {
        // Fills the header from enterSub when one was set; setEnterSub returns at once on null.
        setEnterSub(enterSub);
        presenter = new PhysicalFitnessPresenter(getActivity(),this);
        // The adapter starts with null items, which is why setItems and clear in ListAdapter check
        // mItems for null.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    // ignore inconsistent adapter state during layout
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A score item (type 4) after the first row gets a 10dp bottom gap when the next
                // item is not a score. For types [2,4,4,3], position 2 gets 10dp and position 3,
                // the last, gets 50dp. Both holders must already be laid out, or no gap is added.
                int idx = parent.getChildLayoutPosition(view);
                if(idx < state.getItemCount()-1){
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(idx);
                    if(holder != null && idx > 0 && holder.getItemViewType() == 4){
                        RecyclerView.ViewHolder nextHolder = parent.findViewHolderForAdapterPosition(idx+1);
                        if(nextHolder != null && nextHolder.getItemViewType() != 4)
                            outRect.bottom = UIUtils.dip2px(10);
                    }
                }

                // Runs after the type-4 check, so the last item always ends with a 50dp bottom
                // gap.
                if(idx >= state.getItemCount()-1)
                    outRect.bottom = UIUtils.dip2px(50);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The toolbar title shows once the bar has scrolled past half its height; for a
                // 600px bar, an offset of -301 shows it and -300 hides it.
                if(Math.abs(i) > appBarLayout.getHeight()/2){
                    customTitleName.setVisibility(View.VISIBLE);
                }else{
                    customTitleName.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Item animations are turned off, so item changes redraw without animating.
        recyclerView.setItemAnimator(null);
        // The ListAdapter is the paging helper's data store. The rest of the class reads
        // recyclerView.getAdapter() as a WrapAdapter around that ListAdapter.
        ptrHelper = new TimelinePtrHelper(null, recyclerView, (RefreshPtrHelper.DataStore)recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String timeline, boolean pullToRefresh) {
                // The timeline given by the helper is passed on so the presenter can fetch the
                // next page of scores.
                presenter.loadJoinScorePage(timeline, cid, ptrHelper, statefulLayout);
            }
        });
        // Auto refresh is off because the first content comes from presenter.loadData below.
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();
        presenter.loadData(statefulLayout, cid);
    }

    public void doStartCourse(View v) {
        // Taps are ignored while the download progress view is shown. The button stays disabled
        // until low storage or onResume enables it again.
        if(!trainingDLProgressView.isShown()){
            v.setEnabled(false);
            showProgressDialog("下载中...");
            downloadForStart();
        }
    }

    public void showMytest(View v){
        presenter.showMytest(cid);
    }

    void setupToolbar(){

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_training_pf);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.quit :
                        // Code 0 asks the presenter to quit the test, and the activity closes only
                        // in the completion callback.
                        presenter.joinOrQuitTest(0,new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        break;
                }
                // Every menu click counts as handled, including ids that no case matches.
                return true;
            }
        });
    }
    void startCourse(){
        if(presenter == null)return;
        // Joins the plan, then the test with code 1; the progress dialog from doStartCourse closes
        // when the join completes.
        presenter.joinPlan(null,cid);
        presenter.joinOrQuitTest(1, new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }
    void downloadForStart(){
        // When the course needs no download, it starts at once with no storage check.
        if(!presenter.checkCourseDayNeedDL()){
            startCourse();
            return;
        }
        // free space in MB
        long count = SDCardUtils.getFreeBytes(FileUtils.getFileDir(HiApplication.app, "", true).getAbsolutePath()) >> 20;
        // Under 20 MB free, the start is dropped. The dialog is dismissed and the start button
        // enabled again so the user can retry after freeing space.
        if (count < 20) {
            dismissProgressDialog();
            start_text.setEnabled(true);
            new AlertDialog.Builder(this).setMessage(getString(R.string.sdcard_free, count))
                    .setPositiveButton("知道了", null)
                    .show();
            return;
        }
        // startCourse runs only from the download completion callback, so the course starts after
        // its files are present.
        presenter.downloadCourse(trainingDLProgressView, new Runnable() {
            @Override
            public void run() {
                startCourse();
            }
        });
    }
    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        // Any exception from the casts or the reset is printed and swallowed, leaving the list as
        // it was.
        try {
            ((ListAdapter)((WrapAdapter)recyclerView.getAdapter()).getWrapped()).resetItems(items);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void playVideo(TextureVideoView textureVideoView, CircleDLProgressView videoView, Exercise exercise) {
        presenter.playVideo(textureVideoView, videoView, exercise);
    }

    @Override
    public int getDifficulty() {
        return 0;
    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup group) {
        presenter.toImportantExecrisePage(group);
    }

    @Override
    public int getPageType() {
        return 4;
    }

    @Override
    public void toChangeExecrisePage(ExerciseGroup tc_view, int[] viewLocation) {
    }

    PhysicalFitnessPresenter presenter;
    public void setEnterSub(PFEnter.PFEnterSub sub){
        if(sub == null){
            return;
        }
        name.setText(sub.name);
        customTitleName.setText(sub.name);
        Glide.with(this).load(sub.pic).into(background);
    }
    @Override
    public void rendToView(PhysicalFitness sub) {
        setupToolbar();
        name.setText(sub.name);
        customTitleName.setText(sub.name);
        short_desc.setText(sub.description);
        // Shows the pioneer count as an integer in the participants label.
        join_cnt.setText(String.format("%d人已参与", sub.pioneer));
        // The entry to the user's own tests is shown only when they have at least one record.
        mytest.setVisibility(sub.userRecordNum > 0 ? View.VISIBLE : View.GONE);
        Glide.with(this).load(sub.getCover()).into(background);
    }

    public void notifyItemInserted(Object post, int idx) {
        if(recyclerView == null || recyclerView.getAdapter() == null) return;
        ((ListAdapter)((WrapAdapter)recyclerView.getAdapter()).getWrapped()).getItems().add(idx, post);
        if(ptrHelper==null)return;
        ptrHelper.reset();
        ptrHelper.loadMore();
    }

    @Override
    public void notifyItemChanged(Object tc, int idx) {
        if(recyclerView == null || recyclerView.getAdapter() == null) return;
        ListAdapter aptr = (ListAdapter)((WrapAdapter)recyclerView.getAdapter()).getWrapped();
        // Replaces the item at idx and redraws that row only; an idx outside the list throws from
        // set.
        aptr.getItems().set(idx,tc);
        aptr.notifyItemChanged(idx);
    }

    TimelinePtrHelper ptrHelper;
    PFEnter.PFEnterSub enterSub;
    /**
     * EventBus calls this on the main thread for each PFOnFinishEvent, reloading the whole page.
     */
    public void onEventMainThread(PFOnFinishEvent event){
        presenter.loadData(statefulLayout, cid);
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed before the activity pauses; the visibility event then
        // tells subscribers the page is hidden, and onResume sends true.
        dismissProgressDialog();
        super.onPause();
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
        // Enables the start button again, undoing the disable done in doStartCourse.
        start_text.setEnabled(true);
    }


    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore{

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps view types to holders: 2 for phases, 3 for cards, 4 for scores. Any other type
            // returns a null holder.
            BaseViewHolder holder = null;
            switch (viewType){
                case 2:
                    holder = new PhaseHolderPF(getActivity(), R.layout.training_item_physicalfitness_phase, parent);
                    ((PhaseHolderPF)holder).setHost(PhysicalFitnessActivity.this);
                    break;
                case 3:
                    holder = new PokerHolder(getActivity(), R.layout.training_item_join_poker, parent);
                    break;
                case 4:
                    holder = new TrainingPostHolder(parent.getContext(), R.layout.training_item_pf_test_score, parent);
                    break;
            }
            return holder;
        }

        @Override
        public void setItems(List items,boolean isRefresh) {
            // Each page item must be a TrainingPosts.Post, or the cast throws. Its user and total
            // score are copied into a type-4 record and appended, so pages add to the list rather
            // than replace it. Nothing is added while mItems is null.
            if(mItems != null){
                List postList =new ArrayList<>();
                for (Object post : items) {
                    PFTestPostRecord pfTestPostRecord = new PFTestPostRecord();
                    pfTestPostRecord.user = ((TrainingPosts.Post)post).user;
                    pfTestPostRecord.score=((TrainingPosts.Post) post).totalScore;
                    postList.add(new ViewItemData(4,pfTestPostRecord));
                }
                if(!postList.isEmpty())
                    mItems.addAll(postList);
            }
        }

        @Override
        public void clear() {
            if(mItems != null)
                mItems.clear();
        }

        @Override
        public int getCount() {
            // Reports the adapter's item count to the paging helper.
            return  getItemCount();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // When the adapter leaves the RecyclerView, each visible child's BaseViewHolder is
            // destroyed so its resources are freed.
            super.onDetachedFromRecyclerView(recyclerView);
            // The holder of each attached child view is released.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof BaseViewHolder) {
                    ((BaseViewHolder) holder).onDestroy();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The presenter, adapter and paging helper are released. Nulling recyclerView and
        // ptrHelper makes the notifyItem methods return early on late calls.
        super.onDestroy();
        if(presenter != null){
            presenter.onDestroy();
        }
        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if(ptrHelper != null){
            ptrHelper.destroy();
            ptrHelper = null;
        }
    }
}
