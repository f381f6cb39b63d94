/*
 * Concrete fragment for TrainingAlarmFragment. It inflates the layout, binds the view fields and
 * forwards clicks and switch changes to the parent's handlers. In onCreate it installs its own
 * OnViewChangedNotifier, registers itself with it and then restores the previous notifier.
 * onViewCreated later fires that notifier, which calls onViewChanged to look up views, attach
 * listeners, set up the toolbar and run doAfterViews. onDestroyView clears every view reference,
 * and FragmentBuilder_ creates instances with arguments.
 */
package com.quadavan.hiyd.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrainingAlarmFragment_
    extends TrainingAlarmFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in init_ apply to this instance's
        // notifier. Restoring it afterwards leaves whatever notifier was current before untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times
        // yield null fields.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout itself only when the parent returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.settings_fragment_training_alarm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed view tree be released while the fragment
        // instance lives on.
        contentView_ = null;
        toolbar = null;
        switchCompat = null;
        time = null;
        timeLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrainingAlarmFragment_.FragmentBuilder_ builder() {
        return new TrainingAlarmFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        switchCompat = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchCompat));
        time = ((TextView) hasViews.internalFindViewById(R.id.time));
        timeLayout = hasViews.internalFindViewById(R.id.time_layout);
        // Listeners are attached before doAfterViews runs. A setChecked call in refreshTime that
        // changes the state therefore already reaches the switchCompat handler.
        if (timeLayout!= null) {
            timeLayout.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TrainingAlarmFragment_.this.timeLayout();
                }

            }
            );
        }
        if (switchCompat!= null) {
            switchCompat.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    TrainingAlarmFragment_.this.switchCompat(compoundButton, b);
                }

            }
            );
        }
        setupToolbar();
        // Runs last, once every field is bound and both listeners are in place.
        doAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TrainingAlarmFragment_.FragmentBuilder_, TrainingAlarmFragment>
    {


        @Override
        public TrainingAlarmFragment build() {
            TrainingAlarmFragment_ fragment_ = new TrainingAlarmFragment_();
            // args is the arguments bundle kept by FragmentBuilder, handed to the new instance.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
