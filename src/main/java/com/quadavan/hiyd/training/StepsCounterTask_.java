/*
 * Keeps a single StepsCounterTask_ per process, created on the first request.
 */
package com.quadavan.hiyd.training;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StepsCounterTask_
        extends StepsCounterTask {

    private static StepsCounterTask_ instance_;
    private Context context_;

    private StepsCounterTask_(Context context) {
        context_ = context;
    }

    public static StepsCounterTask_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the instance is built, so nothing done during
            // construction registers on a notifier that an activity has in place.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context, so the static instance holds no reference to an
            // Activity.
            instance_ = new StepsCounterTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
