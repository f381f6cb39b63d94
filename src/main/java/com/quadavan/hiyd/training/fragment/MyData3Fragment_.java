/*
 * Lifecycle wiring for MyData3Fragment, matching MyData2Fragment_ and reusing the
 * training_fragment_my_data2 layout. onCreate registers with this instance's notifier and injects
 * the report argument. onViewChanged binds linearLayout and calls doAfterViews, which resolves to
 * MyData3Fragment's strongBody version. The builder puts the report into the arguments, and build
 * returns this subclass.
 */
package com.quadavan.hiyd.training.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.HealthReport;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyData3Fragment_ extends MyData3Fragment
    implements HasViews, OnViewChangedListener
{

    public final static String REPORT_ARG = "report";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap routes init_'s registration to this instance; the notifier it replaced
        // is reinstated after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Same layout as the sBody page, since both pages only need the linearLayout
            // container.
            contentView_ = inflater.inflate(R.layout.training_fragment_my_data2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references after super.onDestroyView keeps the detached views from being
        // held by the fragment.
        contentView_ = null;
        linearLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public static MyData3Fragment_.FragmentBuilder_ builder() {
        return new MyData3Fragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        linearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linearLayout));
        // Runs the strongBody override, so this page reads a different list of the same report.
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Read once per onCreate; a missing key leaves report unchanged.
            if (args_.containsKey(REPORT_ARG)) {
                report = ((HealthReport) args_.getSerializable(REPORT_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyData3Fragment_.FragmentBuilder_, MyData3Fragment>
    {

        @Override
        public MyData3Fragment build() {
            MyData3Fragment_ fragment_ = new MyData3Fragment_();
            // The arguments collected by report() travel with the fragment, so
            // injectFragmentArguments_ finds them again in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyData3Fragment_.FragmentBuilder_ report(HealthReport report) {
            args.putSerializable(REPORT_ARG, report);
            return this;
        }

    }

}
