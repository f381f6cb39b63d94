/*
 * Handles actions on task cards. It opens the course chooser through CardBusiness, claims a
 * mission reward and broadcasts it over EventBus, and fetches a share link to open the invite
 * share sheet.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.training.db.remote.ReceivedGold;
import com.quadavan.hiyd.training.event.TaskGetCoinEvent;
import com.quadavan.hiyd.training.event.TaskListRefreshEvent;
import com.quadavan.hiyd.training.framework.bs.CardBusiness;
import com.quadavan.hiyd.training.framework.model.DirectSportTaskModel;
import com.quadavan.hiyd.training.framework.view.IDirectSportTaskModuleView;
import com.quadavan.hiyd.training.support.widget.ChooseCourseDialog;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Call;

public class DirectSportTaskPresenter extends BasePresenter<IDirectSportTaskModuleView> {

    public DirectSportTaskPresenter(Context context, IDirectSportTaskModuleView mView) {
        super(context, mView);
    }

    DirectSportTaskModel model = new DirectSportTaskModel();
    /**
     * Field initializers run after the super constructor call, so this sees mContext as
     * BasePresenter's constructor leaves it.
     */
    CardBusiness cardBusiness = new CardBusiness(mContext);

    public void showChooseDialog(ChooseCourseDialog dialog){
        cardBusiness.showChooseCourseDialog(dialog);
    }

    /**
     * Claims the reward for missionId, copies the returned gold into the caller's event and posts
     * it, then posts TaskListRefreshEvent so subscribed lists reload.
     */
    public void getReward(final long missionId, final TaskGetCoinEvent event){
        model.received(mContext, new ResponseCallback<ReceivedGold>() {
            @Override
            public void onResponse(int status, ReceivedGold response) throws Exception {
                event.gold = response.gold;
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new TaskListRefreshEvent());
            }
        }, missionId);
    }

    /**
     * The response is parsed as JSON and its "data" string is used as the share link, with a fixed
     * title and description. mContext is cast to MainActivity, so this has to run from that
     * activity. A bad cast or parse error is caught and only printed, and a failed request does
     * nothing.
     */
    public void inviteFriend(long missionId){
        model.getShareUrl(mContext, new ResponseStringCallback() {
            @Override
            public void onResponse(String response) throws Exception {
                try{
                    JSONObject res = JSON.parseObject(response);
                    Utils.share(((MainActivity)mContext), Utils.SHARE_INVITE,
                            "来Hi运动，肥肉也能赚钱？！",
                            "来Hi运动燃烧脂肪，把你的肥肉变成礼物吧！",
                            res.getString("data"), null);
                } catch(Throwable e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        }, missionId);
    }

}
