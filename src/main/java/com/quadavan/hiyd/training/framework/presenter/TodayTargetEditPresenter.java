/*
 * Loads every selectable daily target for the edit view and saves the chosen one, then posts
 * RefreshSummarizeEvent on the default EventBus so subscribers can reload.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.training.db.remote.AllTargets;
import com.quadavan.hiyd.training.db.remote.TodayTarget;
import com.quadavan.hiyd.training.event.RefreshSummarizeEvent;
import com.quadavan.hiyd.training.framework.model.TodayTargetModel;
import com.quadavan.hiyd.training.framework.view.ITodayTargetEditView;
import com.quadavan.library.net.extend.ResponseCallback;

import de.greenrobot.event.EventBus;

public class TodayTargetEditPresenter extends BasePresenter<ITodayTargetEditView> {

    TodayTargetModel model = new TodayTargetModel();

    public TodayTargetEditPresenter(Context context, ITodayTargetEditView v) {
        super(context,v);
    }

    public void loadData(){
        model.allTargets(mContext,new ResponseCallback<AllTargets>() {
            @Override
            public void onResponse(int statusCode, AllTargets data) throws Exception {
                // The whole response goes to the view unchanged.
                mView.renderToView(data);
            }
        });
    }

    public void updateTarget(final TodayTarget todayTarget) {
        // A null target is ignored, and only its value is sent to the server.
        if(todayTarget!=null) {
            model.updateTarget(mContext, new ResponseCallback<Void>() {
                @Override
                public void onResponse(int statusCode, Void data) throws Exception {
                    // The event is posted only after the update succeeds, so listeners reload
                    // saved data.
                    EventBus.getDefault().post(new RefreshSummarizeEvent());
                }
            }, todayTarget.value);
        }
    }
}
