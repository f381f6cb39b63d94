/*
 * Builds the training summary screen: a collapsing header shows the user's calorie level and
 * target text, and a pull-to-refresh list shows plan, course and entry cards supplied by a
 * SummarizePresenter. Every full reload goes through the PtrFrameLayout handler. It calls
 * presenter.loadData with a Runnable that stops the spinner and records today's date in
 * currentDate. The presenter pushes rows back through renderToRecycleView and the notifyItem
 * methods, and each row's view type chooses one of the nested holder classes. Holder clicks either
 * call presenter navigation methods or start activities directly. EventBus-style onEventMainThread
 * handlers, and a return to the foreground on a new calendar day, start another auto-refresh.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.fragment.AppBarLayoutListener;
import com.quadavan.hiyd.training.activity.NewStepTestActivity_;
import com.quadavan.hiyd.training.activity.PlanDetailActivity_;
import com.quadavan.hiyd.training.activity.PlanShareActivity_;
import com.quadavan.hiyd.training.activity.ReportActivity_;
import com.quadavan.hiyd.training.activity.SearchActivity_;
import com.quadavan.hiyd.training.activity.StartPlanActivity_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.hiyd.training.event.PFJoinAndQuitEvent;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.event.RefreshSummarizeEvent;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.DirectSportModel;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.presenter.SummarizePresenter;
import com.quadavan.hiyd.training.framework.view.ISummarizeView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.CalorieProgressBar;
import com.quadavan.hiyd.training.view.CalorieProgressLayout;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.training_fragment_summarize)
public class SummarizeFragment extends BaseFragment implements ISummarizeView, IRecyclerViewOpt,AppBarLayoutListener {

    /**
     * These views are injected by AndroidAnnotations, which matches each field name to a view id
     * once the layout is inflated. They can be used from doAfterViews onward.
     */
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    PtrFrameLayout ptrFrameLayout;
    @ViewById
    CalorieProgressLayout calorieProgress;
    @ViewById
    CalorieProgressBar calorieProgressBar;
    @ViewById
    TextView desc;
    @ViewById
    TextView levelDesc;
    @ViewById
    ImageView dietImageView;
    @ViewById
    TextView dietTextView;

    /**
     * Entry views for all courses and all tools. showNewCourseTips and showNewToolTips toggle a
     * child with id red_flag inside them, while their click handlers hide a child tagged redflag.
     */
    @ViewById
    View allcourse;
    @ViewById
    View alltools;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    StatefulLayout statefulLayout;
    /**
     * Injected as an AndroidAnnotations bean. In this class it is used only to fetch the level
     * info shown in the header.
     */
    @Bean
    DirectSportModel model;

    /**
     * The last offset the app bar reported. Zero means fully expanded, and more negative values
     * mean more collapsed. Pull-to-refresh is allowed only while this is at least zero.
     */
    int mVerticalOffset;
    /**
     * True when the latest offset change moved the bar toward expanded, for example from -200 to
     * -120. It is set only by the offset listener in doAfterViews.
     */
    boolean expandAppBar;

    /**
     * Created in doAfterViews. It loads the summary rows and carries out most click navigation.
     */
    SummarizePresenter presenter;

    /**
     * Starts as 140dp in pixels and is replaced in doAfterViews by the action bar height plus
     * 80dp. For example, a 112px action bar plus 160px (80dp on a 2x screen) gives 272px.
     */
    int minHeight = UIUtils.dip2px(140);
    /**
     * Holds a yyyyMMdd string written when a pull refresh completes. The foreground handler
     * compares it with the current date.
     */
    String currentDate;//一天不退出刷新

    /**
     * Returns the generated subclass SummarizeFragment_, which inflates the layout and performs
     * the view and bean injection. Constructing SummarizeFragment itself would skip both steps.
     */
    public static Fragment newInstance() {
        return new SummarizeFragment_();
    }


    /**
     * Runs once the views are injected. It wires the header, the refresh handler and the list,
     * starts the first refresh, and then asks the model for the header's level info.
     */
    @AfterViews
    void doAfterViews() {

        // Resolves the theme's action bar size. If the attribute cannot be resolved,
        // actionBarHeight stays 0 and minHeight becomes just 80dp.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        minHeight = actionBarHeight + UIUtils.dip2px(80);

        // Shows the loading state until the presenter reports back. The offline click retries the
        // same load a pull does, but its Runnable does not update currentDate.
        statefulLayout.showProgress();
        statefulLayout.setOfflineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadData(statefulLayout, new Runnable() {
                    @Override
                    public void run() {
                        if (ptrFrameLayout != null)
                            ptrFrameLayout.refreshComplete();
                    }
                });
            }
        });

        // Tracks the app bar offset for the pull check below and for expandAppBar.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Only a repeated nonzero offset is skipped. A repeated 0 still falls through and
                // sets expandAppBar to false, because 0 > 0 is false.
                if (mVerticalOffset != 0 && mVerticalOffset == verticalOffset)
                    return;

                if (verticalOffset > mVerticalOffset)
                    expandAppBar = true;
                else
                    expandAppBar = false;

                mVerticalOffset = verticalOffset;
            }
        });
        // This handler is the only place that starts a reload with the spinner. onRefresh, the
        // events and the first load all reach it through autoRefresh.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the header is fully expanded (offset 0 or more) and
                // the default handler's own check also passes. A drag inside a partly collapsed
                // header therefore does not refresh.
                return mVerticalOffset >= 0 && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadData(statefulLayout, new Runnable() {
                    @Override
                    public void run() {

                        if (ptrFrameLayout != null)
                            ptrFrameLayout.refreshComplete();
                        // Records the day of this refresh, so a foreground event later the same
                        // day does not reload again.
                        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    }
                });
            }
        });

        // The presenter is assigned after the listeners above that use it, but before autoRefresh
        // below. The first refresh and any later click therefore find it set.
        presenter = new SummarizePresenter(getActivity(), this);
        recyclerView.setTag("training");
        // Starts with an adapter that is given null items. Rows arrive later through
        // renderToRecycleView, which casts the adapter back to ListAdapter.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds spacing around the cards: a 5dp gap above each card, 10dp on both sides, and 10dp
        // below the last one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int gapDp = UIUtils.dip2px(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Holds the child's layout position, not a view type. Any laid-out child (position
                // 0 or more) gets the top and side gaps.
                int itemType = parent.getChildLayoutPosition(view);
                if (itemType >= 0) {
                    outRect.top = gapDp;
                    outRect.left = gapDp * 2;
                    outRect.right = gapDp * 2;
                }
                // Only the last position also gets a bottom gap. For example, with 6 items,
                // position 5 meets 5 >= 6 - 1.
                if (itemType >= state.getItemCount() - 1) {
                    outRect.bottom = gapDp * 2;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

        });
        // Starts the first load through the refresh handler, so the header animates and
        // onRefreshBegin calls the presenter.
        ptrFrameLayout.autoRefresh();

        // The header is filled from a separate request, independent of the list load. It is not
        // repeated by pull-to-refresh.
        model.getLevelInfo(getActivity(), new ResponseCallback<Summarize.UserTargetOuter>() {
            @Override
            public void onResponse(int code, Summarize.UserTargetOuter result) throws Exception {
                // A missing response or payload leaves the header as it is.
                if (result == null || result.obj == null)
                    return;
                Summarize.UserTarget userTarget = result.obj;
                String calroie = String.valueOf(userTarget.currentCalorie);
                // The number is placed after the two-character prefix, so every span starts at
                // index 2 and covers exactly the number's digits. For example, currentCalorie 350
                // gives spans over indices 2 to 5, drawn 1.5x larger, bold and opaque black.
                SpannableString ss = new SpannableString(String.format("累计%s千卡", calroie));
                ss.setSpan(new RelativeSizeSpan(1.5f), 2, 2 + calroie.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + calroie.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置字体（正常，粗体，斜体等）
                ss.setSpan(new ForegroundColorSpan(0xff000000), 2, 2 + calroie.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                levelDesc.setText(ss);
                // The same getCalorieProgress value drives both calorie widgets, so they always
                // agree.
                calorieProgress.setLevel(userTarget.level, userTarget.getCalorieProgress());
                calorieProgressBar.setProgress(userTarget.getCalorieProgress());
                desc.setText(userTarget.text);
            }
        });

    }


    /**
     * Called through ISummarizeView. The drawable resource id is also stored as the image's tag,
     * so the current icon can be read back from the view.
     */
    @Override
    public void setDietIconAndText(int drawableResId, String text) {
        dietImageView.setImageResource(drawableResId);
        dietImageView.setTag(drawableResId);
        dietTextView.setText(text);
    }

    /**
     * Opens the report screen with a scale-up animation that grows from the clicked view's own
     * bounds, from 0,0 to its width and height. It does nothing when the fragment has no activity.
     */
    @Click(resName = "profile")
    void statLayout(View self){
        if(getActivity()==null)
            return;
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeScaleUpAnimation(
                        self,
                        0,
                        0,
                        self.getWidth(), self.getHeight());
        ActivityCompat.startActivity(getActivity(), ReportActivity_.intent(this).get(), options.toBundle());
    }
    @Click(resName = "eat")
    void eatLayout(){
        presenter.toEat();
    }
    /**
     * Starts the search screen directly, without going through the presenter.
     */
    @Click(resName = "search")
    void searchLayout(){
        SearchActivity_.intent(getContext()).start();
    }

    /**
     * Hides the clicked view's child tagged redflag, then lets the presenter open all courses. The
     * more link on the view type 4 title row also lands here, passing the allcourse view itself.
     */
    @Click
    void allcourse(View self){
        View v = self.findViewWithTag("redflag");
        if (v != null)
            v.setVisibility(View.INVISIBLE);;
        presenter.toAllCourses();
    }

    /**
     * Works the same way as allcourse, but for the tools entry.
     */
    @Click
    void alltools(View self){
        View v = self.findViewWithTag("redflag");
        if (v != null)
            v.setVisibility(View.INVISIBLE);;
        presenter.toTools();
    }


    /**
     * Inflates a title row against a throwaway LinearLayout without attaching it. The LinearLayout
     * only supplies layout params, and the row is later wrapped in a CommonHolder.
     */
    View getItemTitleLayout(String title) {
        View clickView = LayoutInflater.from(getActivity()).inflate(R.layout.training_item_title, new LinearLayout(getContext()), false);
        TextView titleView = (TextView) clickView.findViewById(R.id.item_title);
        titleView.setText(title);
        return clickView;
    }

    /**
     * Works like getItemTitleLayout, and adds a more link that shows the given text and sends
     * clicks to the given listener.
     */
    View getItemTitleLayoutMore(String title, String more, View.OnClickListener onClickListener) {
        View clickView = LayoutInflater.from(getActivity()).inflate(R.layout.training_item_title_more, new LinearLayout(getContext()), false);
        TextView titleView = (TextView) clickView.findViewById(R.id.item_title);
        titleView.setText(title);
        TextView moreText = (TextView) clickView.findViewById(R.id.item_more);
        moreText.setText(more);
        moreText.setOnClickListener(onClickListener);
        return clickView;
    }


    /**
     * Adapter for the nested list inside a current-course card. Every view type produces a
     * CourseSubHolder with the same layout.
     */
    public class ListAdapterSub extends BaseListAdapter {

        public ListAdapterSub(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            switch (i) {
                default:
                    return new CourseSubHolder(getActivity(), R.layout.training_item_current_course_sub, viewGroup);
            }
        }
    }

    /**
     * Maps each row's view type to a holder class and layout. Types 13/14 and 15/16 share a holder
     * with multi or single layouts, and types 10 and 21 use the same layout with different
     * holders.
     */
    public class ListAdapter extends BaseListAdapter {
        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (i) {
                case 2:
                    viewHolder = new EmptyTrainingHolder(getActivity(), R.layout.training_item_book_plan_enter, viewGroup);
                    break;
                case 11:
                    viewHolder = new BookCourseHolder(getActivity(), R.layout.training_item_book_course_enter, viewGroup);
                    break;
                case 23:
                    viewHolder = new DZCourseMainHolder(getActivity(), R.layout.training_item_index_dz, viewGroup);
                    break;
                case 24:
                    viewHolder = new DZLoopCourseMainHolder(getActivity(), R.layout.training_item_index_loop_unlock, viewGroup);
                    break;
                // Type 4 is the training title row. Its more link calls allcourse with the
                // allcourse entry view, so it also clears that entry's redflag child before
                // navigating.
                case 4: {
                    viewHolder = new CommonHolder(getItemTitleLayoutMore("我的训练", "全部训练", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allcourse(allcourse);
                        }
                    }));
                }
                break;
                // Type 17 is a plain title row with no link.
                case 17: {
                    viewHolder = new CommonHolder(getItemTitleLayout("我的定制课程"));
                }
                break;
                case 10:
                    viewHolder = new CurrentCourseHolder(getActivity(), R.layout.training_item_current_course, viewGroup);
                    break;
                case 21:
                    viewHolder = new CurrentCourseTestHolder(getActivity(), R.layout.training_item_current_course, viewGroup);
                    break;
                case 18:
                    viewHolder = new CurrentCourseRestHolder(getActivity(), R.layout.training_item_current_course_rest, viewGroup);
                    break;
                case 19:
                    viewHolder = new CurrentCourseAuntHolder(getActivity(), R.layout.training_item_current_course_aunt, viewGroup);
                    break;
                case 15:
                    viewHolder = new RecommendCourseHolder(getActivity(), R.layout.training_item_courselist_multi, viewGroup);
                    break;
                case 16:
                    viewHolder = new RecommendCourseHolder(getActivity(), R.layout.training_item_courselist_single, viewGroup);
                    break;
                case 13:
                    viewHolder = new CourseHolder(getActivity(), R.layout.training_item_list_mytraining_multi, viewGroup);
                    break;
                case 14:
                    viewHolder = new CourseHolder(getActivity(), R.layout.training_item_list_mytraining_single, viewGroup);
                    break;
            }
            return viewHolder;
        }
    }

    /**
     * Wraps a prebuilt view, such as the title rows. Nothing is bound, so initView and toView do
     * nothing.
     */
    class CommonHolder extends BaseViewHolder {

        public CommonHolder(View v) {
            super(v);
        }

        public CommonHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        @Override
        public void initView() {

        }

        @Override
        public void toView(Object itemValue) {

        }
    }

    /**
     * Type 2 card. Tapping anywhere opens all courses through the presenter. Binding ignores the
     * string value and only draws an enlarged plus sign.
     */
    class EmptyTrainingHolder extends BaseViewHolder<String> implements View.OnClickListener {
        TextView book_plan;
        TextView text1;

        ImageView image;

        public EmptyTrainingHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        @Override
        public void initView() {
            book_plan = (TextView) itemView.findViewById(R.id.book_plan);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            image = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(String recommendValue) {
            // Guarded so a layout without text1 binds without error. The 1.3x span covers the
            // single character, from 0 to 1.
            if (text1 != null) {
                SpannableString ss = new SpannableString("+");
                ss.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                text1.setText(ss);
            }
        }

        @Override
        public void onClick(View v) {
            presenter.toAllCourses();
        }
    }

    /**
     * Type 11 card, bound to an image URL string. Tapping anywhere books the user's course through
     * the presenter.
     */
    class BookCourseHolder extends BaseViewHolder<String> implements View.OnClickListener {

        ImageView image;
        View book_plan;

        public BookCourseHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }


        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            book_plan = itemView.findViewById(R.id.book_plan);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void toView(String itemValues) {
            // Glide loads the URL into the image. A missing image view skips loading.
            if (image != null)
                Glide.with(itemView).load(itemValues).into(image);
        }

        @Override
        public void onClick(View v) {
            presenter.bookMyCourse();
        }

    }


    /**
     * Type 23 card with two actions: text1 books the user's course and text2 books the loop
     * course. Binding loads the plan picture and prefixes the plan name in the title.
     */
    class DZCourseMainHolder extends BaseViewHolder<Summarize.Plan> {
        TextView text1, text2, desc,title;
        ImageView background;
        public DZCourseMainHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }


        @Override
        public void initView() {
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            desc = (TextView) itemView.findViewById(R.id.desc);
            title = (TextView) itemView.findViewById(R.id.title);
            background = (ImageView) itemView.findViewById(R.id.background);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.bookMyCourse();
                }
            });
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.bookLoopCourse();
                }
            });
        }

        @Override
        public void toView(Summarize.Plan itemValue) {
            // A null plan leaves the previous contents in place on this recycled holder.
            if(itemValue !=null){
                Glide.with(itemView).load(itemValue.planPic).into(background);
                desc.setText("恭喜你完成本课程所有的训练，你可以");
                title.setText("已完成"+itemValue.planName);
            }
        }
    }

    /**
     * Type 24 card with the same two actions as DZCourseMainHolder. Binding only loads the
     * background picture and sets no text.
     */
    class DZLoopCourseMainHolder extends BaseViewHolder<Summarize.Plan> {
        TextView text1, text2, desc;
        ImageView background;
        public DZLoopCourseMainHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }


        @Override
        public void initView() {
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            desc = (TextView) itemView.findViewById(R.id.desc);
            background = (ImageView) itemView.findViewById(R.id.background);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.bookMyCourse();
                }
            });
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.bookLoopCourse();
                }
            });
        }

        @Override
        public void toView(Summarize.Plan itemValue) {
            if(itemValue !=null){
                Glide.with(itemView).load(itemValue.planPic).into(background);
            }
        }

    }



    /**
     * Type 19 card. Tapping the card opens the calendar view of the course. The start button
     * passes planSub to presenter.toSubCourse, and planSub is rebuilt on every bind.
     */
    class CurrentCourseAuntHolder extends BaseViewHolder<Summarize.Plan> {
        View calender;
        TextView text1, text2, desc, rest_text,start_text;
        ImageView background;

        public CurrentCourseAuntHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        @Override
        public void initView() {
            calender = itemView.findViewById(R.id.calender);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            desc = (TextView) itemView.findViewById(R.id.desc);
            rest_text = (TextView) itemView.findViewById(R.id.rest_text);
            start_text = (TextView) itemView.findViewById(R.id.start_text);
            background = (ImageView) itemView.findViewById(R.id.background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toCalenderCourse();
                }
            });
            start_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (planSub != null)
                        presenter.toSubCourse(planSub);
                }
            });
        }

        /**
         * The sub-course is built only when an aunt plan is present. The start button does nothing
         * while the row is bound to a plan without one.
         */
        Summarize.PlanSub planSub=null;
        @Override
        public void toView(Summarize.Plan itemValue) {
            // Without an aunt plan, shows the day's progress and name over the rest picture. It
            // also clears planSub, so a sub-course from an earlier bind of this recycled holder
            // cannot be started.
            if (itemValue.auntPlan == null) {
                planSub = null;
                text2.setText(itemValue.getProgressStr());
                text1.setText(itemValue.dayName);
                Glide.with(itemView).load(itemValue.restPic).into(background);
            } else {
                // With an aunt plan, builds a one-day sub-course (courseDay 1) from the aunt
                // plan's course id, name, time and calorie, plus the plan's joinId. The start
                // button hands it to the presenter.
                planSub = new Summarize.PlanSub();
                planSub.courseId = itemValue.auntPlan.courseId;
                planSub.name = itemValue.auntPlan.courseName;
                planSub.joinId = itemValue.joinId;
                planSub.courseDay = 1;
                planSub.trainingTime = itemValue.auntPlan.trainingTime;
                planSub.calorie = itemValue.auntPlan.calorie;
                text2.setText(itemValue.auntPlan.courseName);
                text1.setText("");
                desc.setText(itemValue.auntPlan.text);
                Glide.with(itemView).load(itemValue.auntPlan.pic).into(background);
            }
        }
    }

    /**
     * Type 18 card. Both the card and rest_text open the calendar. Binding handles plan types 2
     * and 3, and any other type leaves the previous contents.
     */
    class CurrentCourseRestHolder extends BaseViewHolder<Summarize.Plan> {
        View calender;
        TextView text1, text2, desc, rest_text;
        ImageView background;

        public CurrentCourseRestHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        @Override
        public void initView() {
            calender = itemView.findViewById(R.id.calender);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            desc = (TextView) itemView.findViewById(R.id.desc);
            rest_text = (TextView) itemView.findViewById(R.id.rest_text);
            background = (ImageView) itemView.findViewById(R.id.background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toCalenderCourse();
                }
            });
            rest_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toCalenderCourse();
                }
            });
        }

        @Override
        public void toView(Summarize.Plan itemValue) {
            if (itemValue.type == 2) {
                text2.setText(itemValue.getProgressStr());
                text1.setText(itemValue.dayName);
                Glide.with(itemView).load(itemValue.restPic).into(background);
            } else if (itemValue.type == 3) {
                // For type 3, an aunt plan replaces the rest-day view with its own title, text and
                // picture.
                if (itemValue.auntPlan == null) {
                    text2.setText(itemValue.getProgressStr());
                    text1.setText(itemValue.dayName);
                    Glide.with(itemView).load(itemValue.restPic).into(background);
                } else {
                    text2.setText(itemValue.auntPlan.title);
                    text1.setText("");
                    desc.setText(itemValue.auntPlan.text);
                    Glide.with(itemView).load(itemValue.auntPlan.pic).into(background);
                }
            }
        }
    }

    /**
     * Type 21 card. It reuses CurrentCourseHolder's views, nested list and long press, but shows a
     * phase test: one nested row names the day, and the start button launches the step test with
     * the plan's joinId, phase and testId.
     */
    class CurrentCourseTestHolder extends CurrentCourseHolder {

        public CurrentCourseTestHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }
        @Override
        public void toView(final Summarize.Plan itemValue) {
            // The share link is always hidden for a test card.
            shareMyTraining.setVisibility(View.GONE);
            text2.setText(itemValue.getProgressStr());
            text1.setText("阶段测试");
            Glide.with(itemView).load(itemValue.testPic).into(background);
            // The single nested row gets only the day name. Its time and calorie are whatever a
            // new PlanSub holds.
            List<ViewItemData> viewItemDatas = new ArrayList<>();
            Summarize.PlanSub planSub = new Summarize.PlanSub();
            planSub.name = itemValue.dayName;
            viewItemDatas.add(new ViewItemData(0, planSub));
            ((ListAdapterSub) recyclerView.getAdapter()).resetItems(viewItemDatas);
            // Hides desc when there is no day text for this test.
            if (TextUtils.isEmpty(itemValue.dayText)) {
                desc.setVisibility(View.GONE);
            } else
                desc.setText(itemValue.dayText);
            start_text.setText("开始测试");
            start_text.setBackgroundResource(R.drawable.welcome_selector_btn);
            start_text.setTextColor(0xffffffff);
            // Uses the same 24dp-padded filled button style as the type 1 start button.
            start_text.setPadding(UIUtils.dip2px(24), 0, UIUtils.dip2px(24), 0);
            start_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewStepTestActivity_.intent(getActivity()).planJoinId(itemValue.joinId)
                            .phase(itemValue.phase).testId(itemValue.testId).start();
                }
            });
        }
    }

    /**
     * Type 10 card for the active plan. It shows day and progress, up to two of the day's
     * sub-courses in a nested list, and a start button whose label, style and action depend on
     * whether today is done and on the plan type. A long press offers to quit the plan.
     */
    class CurrentCourseHolder extends BaseViewHolder<Summarize.Plan> {
        View calender;
        protected TextView text1, text2, desc, start_text,shareMyTraining;
        protected RecyclerView recyclerView;
        ImageView background;

        public CurrentCourseHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        @Override
        public void initView() {
            calender = itemView.findViewById(R.id.calender);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            desc = (TextView) itemView.findViewById(R.id.desc);
            start_text = (TextView) itemView.findViewById(R.id.start_text);
            shareMyTraining = (TextView) itemView.findViewById(R.id.share_my_training);
            background = (ImageView) itemView.findViewById(R.id.background);
            // Each card owns its own ListAdapterSub. Nested scrolling is off, so only the outer
            // list scrolls.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setAdapter(new ListAdapterSub(null));
            recyclerView.setNestedScrollingEnabled(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toCalenderCourse();
                }
            });
            // The long-press handler reads the holder's inherited itemValue field when pressed, so
            // a recycled holder always quits the plan it currently shows.
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(itemValue==null)
                        return true;
                    if (getActivity() == null)
                        return true;
                    new AlertDialog.Builder(getActivity())
                            .setTitle("退出课程")
                            .setMessage(R.string.quit_plan)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (itemValue == null) {
                                        return;
                                    }
                                    // Quits by joinId, passing true when _trainingGrade is 2. When
                                    // the action is 0 a PlanJoinEvent is posted, and this
                                    // fragment's own PlanJoinEvent handler turns it into a full
                                    // refresh.
                                    new TrainingModel().planQuit(itemValue.joinId,itemValue._trainingGrade == 2, new ResponseCallback<BaseResponse>() {
                                        @Override
                                        public void onResponse(int action, BaseResponse result) throws Exception {
                                            if (action == 0)
                                                EventBus.getDefault().post(new PlanJoinEvent());
                                        }
                                    });
                                }
                            }).setNegativeButton("不，再想想", null).show();

                    return true;
                }
            });
        }

        @Override
        public void toView(final Summarize.Plan itemValue) {
            // getPic picks the background. Progress and day name fill the two text lines.
            text2.setText(itemValue.getProgressStr());
            text1.setText(itemValue.dayName);
            Glide.with(itemView).load(itemValue.getPic()).into(background);
            // Copies at most the first two sub-courses into the nested list. For example, with
            // three items daynum is 0 and 1 for the first two, and the check at 2 stops the loop.
            // When items is null, the nested list keeps its previous rows.
            if (itemValue.items != null) {
                List<ViewItemData> viewItemDatas = new ArrayList<>();
                int daynum = 0;
                for (Summarize.PlanSub planSub : itemValue.items) {
                    if (daynum++ >= 2)
                        break;
                    // This sets joinId on the plan's own PlanSub objects, which are the same
                    // objects the nested rows then display.
                    planSub.joinId = itemValue.joinId;
                    viewItemDatas.add(new ViewItemData(0, planSub));
                }
                ((ListAdapterSub) recyclerView.getAdapter()).resetItems(viewItemDatas);
            }

            if (TextUtils.isEmpty(itemValue.dayText)) {
                desc.setVisibility(View.GONE);
            } else
                desc.setText(itemValue.dayText);
            // A day finished today takes priority over the plan type. Type 1 and 4 plans done
            // today still get the finished button and the share link.
            if (itemValue.isTodayFinish()) {
                start_text.setText("赞！今日已完成训练");
                start_text.setBackgroundResource(R.drawable.bg_btn_white);
                start_text.setTextColor(0xff666666);
                start_text.setPadding(UIUtils.dip2px(12), 0, UIUtils.dip2px(12), 0);
                start_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.toCalenderCourse();
                    }
                });
                if (shareMyTraining != null) {
                    shareMyTraining.setVisibility(View.VISIBLE);
                    shareMyTraining.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the plan bound at click time. The share uses type 2, and the
                            // subtitle joins progress and day name with a full-width space. The
                            // message fills in plan name, currentIndex as the day number, and day
                            // name.
                            Summarize.Plan plan = CurrentCourseHolder.this.itemValue;
                            PlanShareActivity_
                                    .intent(getActivity())
                                    .type(2)
                                    .planId(plan.planId)
                                    .planName(plan.planName)
                                    .titleVal(plan.planName)
                                    .subtitleVal(plan.getProgressStr()+"　"+plan.dayName)
                                    .contentVal(String.format("我顺利完成%s第%d日的%s训练，身材越来越好了！", plan.planName,plan.currentIndex,plan.dayName))
                                    .start();
                        }
                    });
                }
            } else if (itemValue.type == 1) {
                // Type 1 start button. On click it takes the PlanSub from getLastProgressPlanSub,
                // fills a joinId of 0 from the plan, and opens it through the presenter. Nothing
                // happens when there is no such sub-course.
                start_text.setText("开始今日训练");
                start_text.setBackgroundResource(R.drawable.welcome_selector_btn);
                start_text.setTextColor(0xffffffff);
                start_text.setPadding(UIUtils.dip2px(24), 0, UIUtils.dip2px(24), 0);
                start_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Summarize.Plan plan = CurrentCourseHolder.this.itemValue;
                        Summarize.PlanSub sub = plan.getLastProgressPlanSub();
                        if (sub != null) {
                            if (sub.joinId == 0)
                                sub.joinId = plan.joinId;
                            presenter.toSubCourse(sub);
                        }

                    }
                });
                // The share link only belongs to the finished state, so it is hidden here.
                if (shareMyTraining != null)
                    shareMyTraining.setVisibility(View.GONE);
            } else if (itemValue.type == 4) {
                start_text.setText("开始测试");
                start_text.setBackgroundResource(R.drawable.welcome_selector_btn);
                start_text.setTextColor(0xffffffff);
                start_text.setPadding(UIUtils.dip2px(24), 0, UIUtils.dip2px(24), 0);
                start_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.toCalenderCourse();
                    }
                });
            }
        }
    }


    /**
     * Types 13 and 14, a row for one of the user's courses. Tapping opens the start screen when
     * currentIndex is above 0, and the detail screen otherwise. A long press offers to quit the
     * course.
     */
    class CourseHolder extends BaseViewHolder<Course> implements View.OnClickListener, View.OnLongClickListener {
        DifficultyView difficultyFlag;
        TextView name, difficulty, durationDesc, equipment, bodyPart, joinCnt,calorie_desc;
        ImageView image;
        public CourseHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        public void initView() {
            itemView.setOnClickListener(this);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(this);
            difficultyFlag = (DifficultyView) itemView.findViewById(R.id.difficulty_flag);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            durationDesc = (TextView) itemView.findViewById(R.id.duration_desc);
            bodyPart = (TextView) itemView.findViewById(R.id.body_part);
            calorie_desc = (TextView) itemView.findViewById(R.id.calorie_desc);
            joinCnt = (TextView) itemView.findViewById(R.id.join_cnt);
        }

        public void toView(Course course) {
            Glide.with(itemView).load(course.getPic()).into(image);
            name.setText(course.getName());
            difficulty.setText(course.getDifficultyDesc());
            // The difficulty flag is drawn on a scale of 5.
            difficultyFlag.setValue(5, course.difficulty);
            equipment.setText(course.getEquipmentsStr());
            bodyPart.setText(course.getTrainningPointsStr());
            joinCnt.setText(String.format("%d人参与", course.pioneer));

            // A course of one day or less reads as a single session. Otherwise the label shows day
            // X of N, with X forced to at least 1 and enlarged 1.6x. For example, currentIndex 12
            // of 30 days gives a span from 1 to 3 covering the digits 12.
            if(course.getDays()<=1){
                durationDesc.setText("单次");
            }else {
                int currentIndex = course.currentIndex<1?1:course.currentIndex;
                SpannableString ss = new SpannableString(String.format("第%d/%d天", currentIndex,course.getDays()));
                ss.setSpan(new RelativeSizeSpan(1.6f), 1, 1 + String.valueOf(currentIndex).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                durationDesc.setText(ss);
            }
            // The label shows the course training time followed by a minutes suffix.
            calorie_desc.setText(course.getTrainingTime()+"分钟");
        }

        @Override
        public void onClick(View v) {
            if (itemValue == null) {
                return;
            }
            if(itemValue.currentIndex>0)
                StartPlanActivity_.intent(getActivity()).course(itemValue).start();
            else
                PlanDetailActivity_.intent(getActivity()).course(itemValue).start();
        }


        @Override
        public boolean onLongClick(View v) {
            if (itemValue == null) {
                return true;
            }
            if (getActivity() == null)
                return true;
            new AlertDialog.Builder(getActivity())
                    .setTitle("退出训练")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CourseBusiness courseBusiness = new CourseBusiness(getActivity());
                            // Quits by course id with the flag false. Nothing in this dialog
                            // refreshes the list itself.
                            courseBusiness.quitCourse(itemValue.id, false);
                        }
                    }).setNegativeButton("取消", null).show();

            return true;
        }
    }

    /**
     * Types 15 and 16, a recommended course row. Tapping always opens the detail screen when an
     * activity is present.
     */
    class RecommendCourseHolder extends BaseViewHolder<Course> implements View.OnClickListener {
        DifficultyView difficultyFlag;
        TextView name, difficulty, durationDesc, equipment, bodyPart, joinCnt;
        ImageView image, join_flag;

        public RecommendCourseHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
        }

        public void initView() {
            itemView.setOnClickListener(this);
            difficultyFlag = (DifficultyView) itemView.findViewById(R.id.difficulty_flag);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            durationDesc = (TextView) itemView.findViewById(R.id.duration_desc);
            bodyPart = (TextView) itemView.findViewById(R.id.body_part);
            joinCnt = (TextView) itemView.findViewById(R.id.join_cnt);
            join_flag = (ImageView) itemView.findViewById(R.id.join_flag);
        }

        public void toView(Course course) {
            Glide.with(itemView).load(course.getPic()).into(image);
            name.setText(course.getName());
            difficulty.setText(course.getDifficultyDesc());
            durationDesc.setText(course.getDays() + "天");
            difficultyFlag.setValue(5, course.difficulty);
            joinCnt.setText(String.format("%d人参与", course.pioneer));
            join_flag.setVisibility(View.GONE);
            equipment.setText(course.getEquipmentsStr());
            bodyPart.setText(course.getTrainningPointsStr());
            // The join flag is tagged with the bound course id as a string and ends up invisible,
            // so it keeps its space in the row.
            join_flag.setTag(String.valueOf(itemValue.id));
            join_flag.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            PlanDetailActivity_.intent(getActivity()).course(itemValue).start();
        }

    }

    /**
     * One sub-course line in a card's nested list. The radio button is checked when status is 1.
     * Any tap opens the calendar through the presenter.
     */
    class CourseSubHolder extends BaseViewHolder<Summarize.PlanSub> implements View.OnClickListener {
        TextView name;
        TextView calorie;
        RadioButton image;


        public CourseSubHolder(Context context, int layoutRes, ViewGroup container) {
            super(context, layoutRes, container);
            // The click listener is attached in the constructor, right after the base constructor
            // builds itemView.
            itemView.setOnClickListener(this);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
            image = (RadioButton) itemView.findViewById(R.id.image);
            calorie = (TextView) itemView.findViewById(R.id.calorie);
        }

        @Override
        public void toView(Summarize.PlanSub itemValue) {
            image.setChecked(itemValue.status == 1);
            name.setText(itemValue.name);
            // trainingTime is divided by 60000 and rounded to minutes. For example, 1,530,000
            // gives 25.5, which rounds to 26, and with calorie 180 the label reads 26 minutes /
            // 180 kcal. The line is blank unless both values are positive.
            if(itemValue.trainingTime>0&&itemValue.calorie>0)
            calorie.setText(String.format("%d分钟/%d千卡", Math.round(itemValue.trainingTime / (60 * 1000f)), itemValue.calorie));
            else
            calorie.setText("");
        }

        @Override
        public void onClick(View v) {
            presenter.toCalenderCourse();
        }
    }


    /**
     * Replaces all rows of the main list. The null checks make a call after onDestroy do nothing.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> viewItemDatas) {
        if(recyclerView!=null&& recyclerView.getAdapter()!=null) {
            ((ListAdapter) recyclerView.getAdapter()).resetItems(viewItemDatas);
            if(recyclerView.getAdapter().getItemCount()>0){
                showGuide();
            }
        }
    }

    /**
     * Inserts into the adapter's backing list and notifies only that position. pos must be between
     * 0 and the current size, or List.add throws.
     */
    @Override
    public void notifyItemInserted(Object object, int pos) {
        if(recyclerView!=null&& recyclerView.getAdapter()!=null) {
            ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
            adapter.getItems().add(pos,object);
            adapter.notifyItemInserted(pos);
        }
    }

    /**
     * Replaces the row at an existing index (0 to size - 1) and redraws only that row.
     */
    @Override
    public void notifyItemChanged(Object object, int pos) {
        if(recyclerView!=null&& recyclerView.getAdapter()!=null) {
            ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
            adapter.getItems().set(pos,object);
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Shows or hides the courses entry's red_flag child. INVISIBLE keeps its space in the layout.
     */
    @Override
    public void showNewCourseTips(boolean show) {
        allcourse.findViewById(R.id.red_flag).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same as showNewCourseTips, for the tools entry.
     */
    @Override
    public void showNewToolTips(boolean show) {
        alltools.findViewById(R.id.red_flag).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isTop() {
        return true;
    }

    @Override
    public String getTitle() {
        // The screen title is the app name.
        return getString(R.string.app_name);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void showGuide() {

    }

    /**
     * On returning to the foreground, reloads only when the date has changed since the last
     * recorded refresh. If no refresh has recorded a date yet, today is stored first and the
     * comparison cannot trigger. If the app returns after midnight, the two yyyyMMdd strings
     * differ and onRefresh runs.
     */
    @Override
    public void onEventMainThread(OnForegroundEvent event) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (TextUtils.isEmpty(currentDate))
            currentDate = sdf.format(new Date());
        String now = sdf.format(new Date());
        if (!now.equals(currentDate))
            onRefresh();
    }

    public void onEventMainThread(RefreshSummarizeEvent event) {
        // Reloads through the presenter's refresh-mode path with no completion Runnable. The pull
        // spinner is not used, and currentDate is not updated.
        presenter.loadDataByRefreshMode(statefulLayout, null, true);
    }

    /**
     * These events each re-run the full pull-to-refresh flow, which also records currentDate.
     */
    public void onEventMainThread(TrainingReportEvent event) {
        onRefresh();
    }
    public void onEventMainThread(TrainingJoinAndQuit event) {
        onRefresh();
    }
    public void onEventMainThread(PFJoinAndQuitEvent event) {
        onRefresh();
    }
    public void onEventMainThread(PlanJoinEvent event) {
        onRefresh();
    }

    /**
     * Goes through autoRefresh, so the header animates and onRefreshBegin does the loading. It is
     * skipped when the refresh view is absent.
     */
    public void onRefresh() {
        if (ptrFrameLayout != null)
            ptrFrameLayout.autoRefresh();
    }


    /**
     * Releases the presenter, then detaches the adapter and clears recyclerView.
     * renderToRecycleView and the notifyItem methods check for that null and do nothing after
     * this.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDestroy();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroy();
    }
}
