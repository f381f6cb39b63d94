/*
 * Routes intents to ReportFinishService: an intent whose action is "post" makes onHandleIntent
 * call post on the worker thread, and IntentBuilder_ builds that intent.
 */
package com.quadavan.hiyd.training;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ReportFinishService_
    extends ReportFinishService
{

    public final static String ACTION_POST = "post";

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent, or one with another action, is ignored.
        if (intent == null) {
            return ;
        }
        final String action = intent.getAction();
        if (ACTION_POST.equals(action)) {
            super.post();
        }
    }

    public static ReportFinishService_.IntentBuilder_ intent(Context context) {
        return new ReportFinishService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<ReportFinishService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ReportFinishService_.class);
        }

        public ReportFinishService_.IntentBuilder_ post() {
            action(ACTION_POST);
            return this;
        }

    }

}
