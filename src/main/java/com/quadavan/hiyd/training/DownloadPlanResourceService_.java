/*
 * Concrete form of DownloadPlanResourceService: onCreate sets the notification manager, and
 * onHandleIntent turns a "download" intent carrying a Plan.Phase extra into a download(Plan.Phase)
 * call. IntentBuilder_ builds such intents, setting the action and putting the phase under the
 * "phase" key.
 */
package com.quadavan.hiyd.training;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavan.hiyd.training.db.remote.Plan;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DownloadPlanResourceService_ extends DownloadPlanResourceService {
    public static final String ACTION_DOWNLOAD = "download";
    public static final String PHASE_EXTRA = "phase";

    private void init_() {
        nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate() {
        // nm is assigned before super.onCreate, so it exists before any intent is handled.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Intents with any other action, or with no extras, are ignored.
        if (ACTION_DOWNLOAD.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // A missing "phase" extra yields null, which download(Plan.Phase) returns on at
                // once.
                super.download(((Plan.Phase) extras_.getSerializable(PHASE_EXTRA)));
            }
        }
    }

    public static DownloadPlanResourceService_.IntentBuilder_ intent(Context context) {
        return new DownloadPlanResourceService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<DownloadPlanResourceService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DownloadPlanResourceService_.class);
        }

        /**
         * The phase is stored as a Serializable extra, which onHandleIntent reads back with
         * getSerializable under the same key.
         */
        public DownloadPlanResourceService_.IntentBuilder_ download(Plan.Phase phase) {
            action(ACTION_DOWNLOAD);
            super.extra(PHASE_EXTRA, phase);
            return this;
        }

    }

}
