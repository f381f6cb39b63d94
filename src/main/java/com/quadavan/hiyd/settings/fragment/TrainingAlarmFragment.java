/*
 * Settings screen for the daily training reminder. It has a switch that turns the reminder on or
 * off and, when on, a row showing the reminder time in 12-hour form. Toggling the switch stores
 * the flag, then sets or cancels the alarm through SettingsUtils and redraws the row. Tapping the
 * row opens a TrainingAlarmHandler dialog. While attached, the fragment listens on the default
 * EventBus and redraws when a TrainingAlarmSaveEvent arrives.
 */
package com.quadavan.hiyd.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.fragment.ToolbarFragment;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.settings.event.TrainingAlarmSaveEvent;
import com.quadavan.hiyd.settings.pref.TrainingAlarm_;
import com.quadavan.hiyd.settings.support.ui.TrainingAlarmHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

@EFragment(R.layout.settings_fragment_training_alarm)
public class TrainingAlarmFragment extends ToolbarFragment {

    @ViewById
    SwitchCompat switchCompat;
    @ViewById
    TextView time;
    @ViewById
    View timeLayout;

    @AfterViews
    void doAfterViews() {
        // Casts the host to PageActivity_; any other host activity throws ClassCastException here.
        PageActivity_ activity = (PageActivity_) getActivity();
        activity.setTitleName("时间提醒");
        refreshTime();
    }

    void refreshTime() {
        TrainingAlarm_ trainingAlarm = new TrainingAlarm_(getContext());
        // If the stored flag differs from the switch's state, setChecked fires the checked-change
        // handler. That handler writes the same value back, sets or cancels the alarm, and calls
        // refreshTime again; the second pass sees no change and stops.
        switchCompat.setChecked(trainingAlarm.isOpen().get());
        if (switchCompat.isChecked()) {
            timeLayout.setVisibility(View.VISIBLE);
            int hour = trainingAlarm.hour().get();
            int min = trainingAlarm.min().get();
            // Falls back to the current time when no time was saved, or when hour plus minute is
            // 0, as with a stored 00:00.
            if(hour + min == 0 || !trainingAlarm.isSet().get()){
                Calendar calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                min = calendar.get(Calendar.MINUTE);
            }
            // Converts to 12-hour form: hours 0 and 12 show as 12, and 13 shows as 1.
            int h = hour % 12;
            if (h == 0) h = 12;
            String result = String.format("%s\u3000%s%d:%s%d", hour < 12 ? "上午" : "下午", h < 10 ? "0" : "", h, min >= 10 ? "" : "0", min);
            SpannableString disName = new SpannableString(result);
            // Greys only the two-character prefix before the time.
            disName.setSpan(new ForegroundColorSpan(0xFF8A8B8A), 0, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            time.setText(disName);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
    }

    @CheckedChange
    void switchCompat(CompoundButton compoundButton, boolean b) {
        TrainingAlarm_ trainingAlarm = new TrainingAlarm_(getContext());
        TrainingAlarm_.TrainingAlarmEditor_ editor_ = trainingAlarm.edit();
        // Stored before the start call, which re-reads isOpen and returns early when it is false.
        editor_.isOpen().put(b);
        editor_.apply();
        if (b) {
            SettingsUtils.tryStartTrainingAlarmNotify(getContext());
        } else {
            SettingsUtils.cancelTrainingAlarmNotify(getContext());
        }
        refreshTime();
    }

    @Click
    void timeLayout() {
        open(getContext());
    }

    public static void open(Context context) {
        // Passes a dismiss listener that does nothing and no left-button listener.
        open(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        }, null);
    }

    public static void open(Context context, DialogInterface.OnDismissListener dismissListener, View.OnClickListener left) {
        TrainingAlarmHandler trainingAlarmHandler = new TrainingAlarmHandler();
        trainingAlarmHandler.open(context, dismissListener, left);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach. EventBus rejects a second registration of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread, so
     * it can touch views directly.
     */
    public void onEventMainThread(TrainingAlarmSaveEvent event) {
        refreshTime();
    }
}
