/*
 * Picks the main layout for the move-up child view from a MySports record and sends the user's
 * aunt choice. loadData caches the record and renders layout 5 when it has an auntPlan, otherwise
 * layout 1. auntGo reports the choice, then broadcasts plan events and stores the value.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.training.db.remote.MySports;
import com.quadavan.hiyd.training.event.DirectSportTrainingEvent;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.framework.model.DirectSportModel;
import com.quadavan.hiyd.training.framework.view.IDSMoveUpChildView;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

public class DirectSportMoveupPresenter extends BasePresenter<IDSMoveUpChildView> {

    MySports mMySports;

    DirectSportModel model = new DirectSportModel();

    public DirectSportMoveupPresenter(Context context, IDSMoveUpChildView iDSMoveUpChildView) {
        super(context, iDSMoveUpChildView);
    }

    /**
     * Null re-renders the cached record; the same instance with the same _dSTraining returns
     * without rendering.
     */
    public void loadData(MySports mySports) {
        if (mySports != null) {
            if (mMySports != null
                    && mMySports == mySports
                    && (mMySports._dSTraining == mySports._dSTraining)) {
                return;
            }
            mMySports = mySports;
        }
        if (mMySports == null) {
            return;
        }
        if (mMySports.auntPlan != null) {
             mView.renderMain(5);
        } else {
               mView.renderMain(1);
        }
    }

    public void auntGo(final int aunt) {
        model.auntGo(new ResponseCallback<String>() {
            @Override
            public void onResponse(int code, String response) throws Exception {
                // These steps run only after a response: two EventBus events, then the value
                // stored under "AUNT" in shared preferences.
                EventBus.getDefault().post(new PlanJoinEvent());
                EventBus.getDefault().post(new DirectSportTrainingEvent());
                SharedPrefUtils.put("AUNT", aunt);
            }
        }, aunt);
    }
}
