/*
 * Gives StepsCounterService a StepsCountDao taken from the app's ORMLite DatabaseHelper, and
 * releases the helper when the service ends. IntentBuilder_ builds the intent that starts this
 * subclass.
 */
package com.quadavan.hiyd.training;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.training.db.dao.StepsCountDao;
import com.quadavan.hiyd.training.db.entity.StepsCount;

import java.sql.SQLException;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class StepsCounterService_
    extends StepsCounterService
{

    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate() {
        // init_ must run before super.onCreate, because the parent reads today's row through
        // stepsCountDao there.
        init_();
        super.onCreate();
    }

    public static StepsCounterService_.IntentBuilder_ intent(Context context) {
        return new StepsCounterService_.IntentBuilder_(context);
    }

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            this.stepsCountDao = new StepsCountDao(databaseHelper_.getDao(StepsCount.class));
        } catch (SQLException e) {
            // A failure only writes a log entry, and stepsCountDao stays unset.
            Log.e("StepsCounterService_", "Could not create DAO stepsCountDao", e);
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_. OpenHelperManager counts its users and closes the
        // helper once the count drops to zero.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<StepsCounterService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, StepsCounterService_.class);
        }

    }

}
