/*
 * Wires up ChooseDayFragment by reading the url, id and courseExtInfo arguments in onCreate, and
 * inflating training_fragment_choose_day when the parent supplies no view. After onViewCreated it
 * binds four view fields and calls doAfterViews, and it clears those fields in onDestroyView.
 * renderToRecycleView and showHead are overridden to run the parent's version on the main thread,
 * so the presenter can call them from any thread. The nested builder creates instances that carry
 * the argument bundle.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseDayFragment_
    extends ChooseDayFragment
    implements HasViews, OnViewChangedListener
{

    public final static String COURSE_EXT_INFO_ARG = "courseExtInfo";
    public final static String ID_ARG = "id";
    public final static String URL_ARG = "url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so init_ registers the fragment on it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, so fields looked up outside the view's lifetime come
        // back null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only if the parent's onCreateView returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.training_fragment_choose_day, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view fields lets the destroyed view tree be collected while the fragment
        // may still be kept.
        contentView_ = null;
        customTitleName = null;
        toolbar = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every new view, so onViewChanged and doAfterViews repeat each time the view is
        // recreated, for example on return from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChooseDayFragment_.FragmentBuilder_ builder() {
        return new ChooseDayFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // doAfterViews is called only after all four fields are set, and it relies on toolbar,
        // recyclerView and customTitleName being present.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Keys that are absent keep the field defaults: url null, id 0 and courseExtInfo null.
        if (args != null) {
            if (args.containsKey(URL_ARG)) {
                url = args.getString(URL_ARG);
            }
            if (args.containsKey(COURSE_EXT_INFO_ARG)) {
                courseExtInfo = ((CourseExtInfo) args.getSerializable(COURSE_EXT_INFO_ARG));
            }
            if (args.containsKey(ID_ARG)) {
                id = args.getLong(ID_ARG);
            }
        }
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> viewItemDatas) {
        // The parent call is scheduled on the main thread with no delay instead of running inline,
        // so the views are touched only on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Because this runs later, the parent's isCreated check sees the state at run
                // time, not at the moment of the call.
                ChooseDayFragment_.super.renderToRecycleView(viewItemDatas);
            }

        }, 0L);
    }

    @Override
    public void showHead(final CourseDetailSimple courseDetail) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The same deferral applies here, so customTitleName is updated on the main
                // thread.
                ChooseDayFragment_.super.showHead(courseDetail);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChooseDayFragment_.FragmentBuilder_, ChooseDayFragment>
    {


        @Override
        public ChooseDayFragment build() {
            ChooseDayFragment_ fragment_ = new ChooseDayFragment_();
            // The bundle filled by the setter methods becomes the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ChooseDayFragment_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public ChooseDayFragment_.FragmentBuilder_ courseExtInfo(CourseExtInfo courseExtInfo) {
            // courseExtInfo is stored as Serializable, and injectFragmentArguments_ casts it back
            // to CourseExtInfo.
            args.putSerializable(COURSE_EXT_INFO_ARG, courseExtInfo);
            return this;
        }

        public ChooseDayFragment_.FragmentBuilder_ id(long id) {
            args.putLong(ID_ARG, id);
            return this;
        }

    }

}
