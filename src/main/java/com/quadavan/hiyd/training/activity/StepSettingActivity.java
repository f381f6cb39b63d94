/*
 * Switches step counting on or off and keeps the choice in shared preferences under
 * StepsCounterTask.STEP_OPEN, where an absent value counts as on.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.StepsCounterService_;
import com.quadavan.hiyd.training.StepsCounterTask;
import com.quadavan.hiyd.training.StepsCounterTask_;
import com.quadavan.library.util.SharedPrefUtils;

/**
 * Step counting settings: counting on or off. Turning it on starts the counter at once, turning it
 * off stops it.
 */
public class StepSettingActivity extends ToolbarBaseActivity {

    SwitchCompat stepSwitch;

    void onAfterViews() {
        setTitleName("计步设置");
        stepSwitch.setChecked(SharedPrefUtils.get(StepsCounterTask.STEP_OPEN, true));
        // The listener is attached after setChecked, so showing the stored state neither rewrites
        // it nor starts or stops anything; only a user change does. The preference is saved before
        // the counter is started or its service is stopped.
        stepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefUtils.put(StepsCounterTask.STEP_OPEN, isChecked);
                if (isChecked) {
                    StepsCounterTask_.getInstance_(StepSettingActivity.this).startJob(StepSettingActivity.this);
                } else {
                    stopService(new Intent(StepSettingActivity.this, StepsCounterService_.class));
                }
            }
        });
    }
}
