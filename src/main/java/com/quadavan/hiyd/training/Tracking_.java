/*
 * Supplies the concrete Tracking: each getInstance_ call builds a new object whose init_ fills the
 * inherited audioManager, context and dao fields from the given Context, and rebind repeats that
 * with a new Context.
 */
package com.quadavan.hiyd.training;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.training.db.dao.TrackDao;
import com.quadavan.hiyd.training.db.entity.Track;

import java.sql.SQLException;

public final class Tracking_ extends Tracking {

    private Context context_;
    private DatabaseHelper databaseHelper_;

    private Tracking_(Context context) {
        context_ = context;
        init_();
    }

    public static Tracking_ getInstance_(Context context) {
        return new Tracking_(context);
    }

    private void init_() {
        audioManager = (AudioManager) context_.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        context = context_;
        databaseHelper_ = (DatabaseHelper) OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // On a SQLException the error is logged and dao keeps its previous value, which is
            // null on the first init.
            dao = new TrackDao(databaseHelper_.getDao(Track.class));
        } catch (SQLException e) {
            Log.e("Tracking_", "Could not create DAO dao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
