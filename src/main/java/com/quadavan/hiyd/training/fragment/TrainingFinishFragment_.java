/*
 * Subclass of TrainingFinishFragment that inflates its layout, binds its views and moves its
 * fields through bundles. onCreate installs its own notifier while init_ registers it and reads
 * arguments, then saved state. onCreateView keeps a reference to the root view. onViewCreated
 * notifies, and onViewChanged then finds the pager, button and indicator and calls setupViews.
 * FragmentBuilder_ writes the same argument keys that restoreArguments reads back.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.view.Indicator;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingFinishFragment_ extends TrainingFinishFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as the activity: registration in init_ targets this fragment's
        // notifier, and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // rootView is null before onCreateView and after onDestroyView, so lookups at those times
        // return null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; the layout is inflated only when the
        // superclass returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.training_fragment_finish, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so later lookups do not reach the old view tree.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so after recreation the saved reports
        // and exerciseTotalTime replace the argument values. joinId, dayIndex and trainingId come
        // only from arguments.
        restoreArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the view exists, so the lookups in onViewChanged go through
        // rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainingFinishFragment_.FragmentBuilder_ builder() {
        return new TrainingFinishFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        nextBtn = ((Button) hasViews.internalFindViewById(R.id.nextBtn));
        indicator = ((Indicator) hasViews.internalFindViewById(R.id.indicator));
        // setupViews runs after all three fields are assigned, because it uses each of them.
        setupViews();
    }

    private void restoreArguments() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is read only when its key is present; a missing key leaves the field's
            // default, such as 0 or the initial empty list.
            if (args_.containsKey("joinId")) {
                joinId = args_.getLong("joinId");
            }
            if (args_.containsKey("dayIndex")) {
                dayIndex = args_.getInt("dayIndex");
            }
            if (args_.containsKey("reports")) {
                reports = ((ArrayList<TrainingReport> ) args_.getSerializable("reports"));
            }
            if (args_.containsKey("mExerciseTotalTime")) {
                exerciseTotalTime = args_.getLong("mExerciseTotalTime");
            }
            if (args_.containsKey("id")) {
                trainingId = args_.getLong("id");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Only reports and exerciseTotalTime are saved. The other fields are rebuilt from the
        // arguments, which the fragment keeps across recreation.
        bundle_.putSerializable("reports", reports);
        bundle_.putLong("mExerciseTotalTime", exerciseTotalTime);
    }

    private void restoreState(Bundle savedInstanceState) {
        // savedInstanceState is null on first creation, so the argument values stand.
        if (savedInstanceState!= null) {
            reports = ((ArrayList<TrainingReport> ) savedInstanceState.getSerializable("reports"));
            exerciseTotalTime = savedInstanceState.getLong("mExerciseTotalTime");
        }
    }

    /**
     * Fluent builder: each with method stores one argument and returns the builder for chaining,
     * and build applies the collected args.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TrainingFinishFragment_.FragmentBuilder_, TrainingFinishFragment>
    {


        @Override
        public TrainingFinishFragment build() {
            // Each build call creates a new TrainingFinishFragment_ carrying the args collected so
            // far.
            TrainingFinishFragment_ fragment_ = new TrainingFinishFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TrainingFinishFragment_.FragmentBuilder_ withJoinId(long joinId) {
            args.putLong("joinId", joinId);
            return this;
        }

        public TrainingFinishFragment_.FragmentBuilder_ withDayIndex(int dayIndex) {
            args.putInt("dayIndex", dayIndex);
            return this;
        }

        public TrainingFinishFragment_.FragmentBuilder_ withReports(ArrayList<TrainingReport> reports) {
            args.putSerializable("reports", reports);
            return this;
        }

        public TrainingFinishFragment_.FragmentBuilder_ withExerciseTotalTime(long mExerciseTotalTime) {
            args.putLong("mExerciseTotalTime", mExerciseTotalTime);
            return this;
        }

        /**
         * Stored under "id", the key restoreArguments maps back to trainingId.
         */
        public TrainingFinishFragment_.FragmentBuilder_ withTrainingId(long id) {
            args.putLong("id", id);
            return this;
        }

    }

}
