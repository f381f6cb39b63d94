/*
 * Shows a dialog holding a 24-hour time picker for the training reminder. The picker starts at the
 * stored time, or at the current time while none has been chosen. Saving writes hour, minute and
 * both flags in one chain before scheduling and posting, so the code that runs after it sees the
 * new values. The caller's dismiss listener runs however the dialog closes, and the optional left
 * action replaces the cancel button's behaviour.
 */
package com.quadavan.hiyd.settings.support.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.settings.event.TrainingAlarmSaveEvent;
import com.quadavan.hiyd.settings.pref.TrainingAlarm_;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * The time picker of the training reminder. Saving stores the chosen time, turns the reminder on,
 * schedules its alarm and posts TrainingAlarmSaveEvent; the left button runs the caller's action.
 */
public class TrainingAlarmHandler {

    /**
     * Each call builds a new dialog and a new preferences reader. dismissListener may be null, and
     * left may be null to keep a plain cancel button.
     */
    public void open(final Context context, DialogInterface.OnDismissListener dismissListener, final View.OnClickListener left) {
        final TrainingAlarm_ trainingAlarm = new TrainingAlarm_(context);
        final TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        int hour = trainingAlarm.hour().get();
        int min = trainingAlarm.min().get();
        // Without a chosen time, the stored 0 and 0 would open the picker at midnight, so the
        // current time is shown instead. For example, at 18:40 the picker opens at 18 and 40.
        if (!trainingAlarm.isSet().get()) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
        }
        picker.setHour(hour);
        picker.setMinute(min);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("设置运动提醒时间")
                .setView(picker)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // apply updates the in-memory preferences at once, so the scheduling call
                        // and the event handlers that follow read the new hour and minute. isOpen
                        // is set too, because saving a time also turns the reminder on.
                        trainingAlarm.edit()
                                .hour().put(picker.getHour())
                                .min().put(picker.getMinute())
                                .isSet().put(true)
                                .isOpen().put(true)
                                .apply();
                        // Runs only after the values are stored, so the alarm is scheduled for the
                        // time just picked.
                        SettingsUtils.tryStartTrainingAlarmNotify(context);
                        EventBus.getDefault().post(new TrainingAlarmSaveEvent());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // Runs for every close: save, cancel, the left action, or a back press.
        dialog.setOnDismissListener(dismissListener);
        // Dialog buttons exist only once the dialog is shown, so the cancel button is rewired here
        // rather than after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (left != null) {
                    // A View.OnClickListener on the button replaces the dialog's own
                    // close-on-click behaviour. For that reason the dialog is dismissed by hand
                    // after the caller's action.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            left.onClick(v);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
