/*
 * Shows a course's days in a RecyclerView and lets the user pick one, then reports the pick
 * through EventBus as a TrainingChooseDayEvent. doAfterViews creates a CourseChooseDayPresenter
 * from the id, url and courseExtInfo arguments, starts loading, sets up the list, seeds chooseDay
 * from courseExtInfo.currentIndex and only then sets isCreated and asks the presenter to render.
 * The presenter calls back through renderToRecycleView and showHead, which do nothing until
 * isCreated is true. setChooseDay moves the selection highlight between visible rows. The chosen
 * day is posted at most once, from the toolbar back action or onDetach. onPause and onResume post
 * ViewShowEvent.
 */
package com.quadavan.hiyd.training.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.event.TrainingChooseDayEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.CourseChooseDayPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseChooseDayView;
import com.quadavan.hiyd.training.framework.view.ICourseChooseView;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.support.holder.PhaseHolderChoose;
import com.quadavan.hiyd.training.support.holder.PhaseNewHolder;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "training_fragment_choose_day")
public class ChooseDayFragment extends BaseFragment implements IPlanView, ICourseView, ICourseChooseView, ICourseChooseDayView {
    @ViewById
    Toolbar toolbar;

    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    RecyclerView recyclerView;

    @FragmentArg
    String url;

    @FragmentArg
    long id;

    @FragmentArg
    CourseExtInfo courseExtInfo;

    boolean isNotified = false;
    boolean isCreated = false;

    CourseChooseDayPresenter presenter;

    @ViewById
    TextView customTitleName;
    /**
     * Adapter position of the currently highlighted row; setChooseDay uses it to clear the old row
     * before updating it.
     */
    int mChoosePosition = 0;

    @AfterViews
    void doAfterViews() {
        presenter = new CourseChooseDayPresenter(getContext(), this);
        presenter.setCourseExtInfo(courseExtInfo);
        // Loading starts before isCreated is set, so any render callback that arrives early is
        // ignored; the tryRenderView call at the end of this method covers that case.
        presenter.loadData(id, url);

        setupToolbar();

        // The adapter starts with no data; renderToRecycleView later swaps in items through
        // resetItems and casts getAdapter to ListAdapter, so this adapter must stay in place.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildLayoutPosition(view);
                // Every item except the first gets an 8dp gap above it, and the last item also
                // gets 8dp below. For example, with 3 items, item 0 gets no top gap, items 1 and 2
                // get 8dp on top, and item 2 gets 8dp at the bottom.
                if (position > 0)
                    outRect.top = UIUtils.dip2px(8);
                if (position >= state.getItemCount() - 1)
                    outRect.bottom = UIUtils.dip2px(8);

            }
        });


        // courseExtInfo is dereferenced without a check, so the argument must be supplied or this
        // throws NullPointerException.
        chooseDay = courseExtInfo.currentIndex;
        isCreated = true;
        presenter.tryRenderView();
    }

    void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before navigating back so it goes out while the fragment is
                // still attached; onDetach calling notifyChoose again is absorbed by isNotified.
                notifyChoose();
                getActivity().onBackPressed();
            }
        });
    }

    void notifyChoose() {
        // Nothing is posted for a day of 0 or less, and isNotified limits posting to once per
        // instance even though both the back action and onDetach call this method.
        if (chooseDay > 0 && !isNotified) {
            isNotified = true;
            EventBus.getDefault().post(new TrainingChooseDayEvent(chooseDay));
        }
    }

    @Override
    public void playVideo(TextureVideoView videoView, @Nullable CircleDLProgressView cancelView, Exercise exercise) {
        presenter.playVideo(videoView, cancelView, exercise);
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    public int getDifficulty() {
        return presenter.getDifficulty();
    }

    @Override
    public void onLoadedExtInfo(CourseExtInfo extInfo) {

    }

    @Override

    public void renderToRecycleView(List<ViewItemData> viewItemDatas) {
        // Calls that arrive before doAfterViews finishes are dropped, because the views and
        // adapter may not be ready yet.
        if (!isCreated)
            return;
        presenter.countPresenterRender();
        ((ListAdapter)recyclerView.getAdapter()).resetItems(viewItemDatas);
    }

    @Override
    public void showHead(final CourseDetailSimple courseDetail) {
        if (!isCreated)
            return;
        presenter.countPresenterRender();
        customTitleName.setText(courseDetail.getName());

    }

    @Override
    public void fillExtInfo(CourseDetail courseDetail) {

    }

    @Override
    public int getChooseDay() {
        return chooseDay;
    }
    /**
     * Shared selection state: seeded in doAfterViews, updated by setChooseDay, read by
     * getChooseDay and notifyChoose.
     */
    int chooseDay;
    @Override
    public void setChooseDay(int positon, int day) {
        chooseDay = day;
        presenter.setSelectDay(day);
        // The previous and new positions are both visited. Example: with the highlight on 2 and a
        // tap on 5, holder 2 gets selectDay(false) and holder 5 gets selectDay(true). If both
        // positions are equal, the row is selected twice.
        int[] poss = new int[]{mChoosePosition, positon};
        mChoosePosition = positon;
        for (int i=0; i<poss.length; i++) {
            // This returns null for rows that are not laid out on screen, so those rows are
            // skipped and rely on rebinding to show their state.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(poss[i]);
            if (holder != null && holder instanceof PhaseNewHolder) {
                ((PhaseNewHolder)holder).selectDay(poss[i] == positon);
            }
        }

    }

    @Override
    public void changeCoachGender(int gender) {

    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup importantExeriseGroup) {
        presenter.toImportantExecrisePage(importantExeriseGroup);
    }

    @Override
    public void toChangeExecrisePage(ExerciseGroup exerciseGroup, int[] courseGroupId) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This covers leaving the screen without using the toolbar, for example the system back
        // key, so the choice is still posted.
        notifyChoose();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        courseExtInfo = null;
        presenter.onDestroy();
        presenter = null;
        if (recyclerView != null) {
            // Removing the adapter triggers ListAdapter.onDetachedFromRecyclerView, which lets the
            // visible holders release their resources.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    public class ListAdapter extends BaseListAdapter {
        public ListAdapter(List data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // Only view type 2 produces a holder; any other type returns null, so the items
            // supplied must use type 2.
            switch (viewType) {
                case 2:
                    vh = new PhaseHolderChoose(getActivity(), R.layout.training_item_plan_phase, parent);
                    ((PhaseHolderChoose)vh).setHost(ChooseDayFragment.this);
                    break;
            }
            return vh;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // Only holders currently attached as children are visited; holders that were recycled
            // or are off screen are not.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (viewHolder instanceof BaseViewHolder) {
                    ((BaseViewHolder) viewHolder).onDestroy();
                }
            }
            super.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
