/*
 * Drives the mission index screen. loadData fetches the user's gold and mission list through
 * TradeIndexModel and turns them into typed ViewItemData rows for the IView. inviteFriend fetches
 * a share link and opens the share flow, with a progress dialog around the request.
 * submitTaskResult runs two requests in a chain through DirectSportTaskModel: it first fetches a
 * submit token, then reports the finished mission with it, and reloads the list through loadData
 * when the report succeeds.
 */
package com.quadavan.hiyd.trade.framework.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.trade.activity.MissionIndexActivity;
import com.quadavan.hiyd.trade.db.local.MissionsIndexHeader;
import com.quadavan.hiyd.trade.db.remote.TradeMissionIndex;
import com.quadavan.hiyd.trade.framework.model.TradeIndexModel;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.TaskSubmitToken;
import com.quadavan.hiyd.training.framework.model.DirectSportTaskModel;
import com.quadavan.hiyd.training.framework.presenter.BasePresenter;
import com.quadavan.hiyd.training.framework.presenter.DirectSportPresenter;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

public class TradeMissionsIndexPresenter extends BasePresenter<IView> {
    TradeIndexModel model = new TradeIndexModel();


    public TradeMissionsIndexPresenter(Context context, IView view) {
        super(context, view);
    }

    public void loadData(){
        model.getInGold(mContext, new ResponseCallback<TradeMissionIndex>(){
            @Override
            public void onResponse(int statusCode, TradeMissionIndex data) throws Exception {
                if(data != null){

                    // Rows come in a fixed order: one header with gold and text, then the allowed
                    // missions, then one description row and one ranking row; nothing is rendered
                    // when data is null.
                    List<ViewItemData> d = new ArrayList<>();
                    MissionsIndexHeader mih = new MissionsIndexHeader();
                    mih.gold =  data.gold;
                    mih.text = data.text;
                    d.add(new ViewItemData(TradeIndexModel.MISSION_TYPE_HEADER, mih));

                    if(AmahUtils.isNotEmpty(data.missions)) {
                        // Only missions whose id is 1 through 9 are shown, in server order, and
                        // the rest are dropped. The set holds Long values, so a match depends on
                        // m.id comparing equal to a Long.
                        HashSet set = new HashSet();
                        set.addAll(Arrays.asList(new Long[]{1L, 2L, 3L, 4L, 5L, 6L, 7L,8L,9L}));
                        for (TradeMissionIndex.Mission m : data.missions) {
                            if (set.contains(m.id)) {
                                d.add(new ViewItemData(TradeIndexModel.MISSION_TYPE_MISSION, m));
                            }
                        }
                    }

                    d.add(new ViewItemData(TradeIndexModel.MISSION_TYPE_DESC, ""));
                    d.add(new ViewItemData(TradeIndexModel.MISSION_TYPE_RANK, ""));

                    mView.renderToRecycleView(d);
                }
            }
        });

    }



    public void inviteFriend(){
        model.shareUrl2(mContext, new ResponseStringCallback() {
            @Override
            public void onResponse(String response) throws Exception {
                try {
                    // The share link is the "data" string of the JSON response.
                    JSONObject json = JSON.parseObject(response);
                    // The cast needs mContext to be a MissionIndexActivity; a ClassCastException
                    // or a parse error is caught below and only printed.
                    Utils.share((MissionIndexActivity)mContext, Utils.SHARE_INVITE, "来Hi运动，肥肉也能赚钱？！","来Hi运动燃烧脂肪，把你的肥肉变成礼物吧！", json.getString("data"), null);
                } catch (Throwable t){
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onStart() {
                super.onStart();
                if(mContext instanceof BaseActivity){
                    ((BaseActivity) mContext).showProgressDialog("加载中...");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(mContext instanceof BaseActivity){
                    ((BaseActivity) mContext).dismissProgressDialog();
                }
            }
        });
    }

    public void submitTaskResult(final long missId, final int type) {

        // This local model shadows the field; DirectSportTaskModel, not TradeIndexModel, handles
        // both the token and the submission.
        DirectSportTaskModel model = new DirectSportTaskModel();
        model.getSubmitToken(mContext, new ResponseCallback<TaskSubmitToken>() {
            @Override
            public void onResponse(int statusCode, TaskSubmitToken data) throws Exception {
                // The log tag is DirectSportPresenter's simple name, not this class's.
                Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request.");
                // An empty or null token ends the chain after logging, so nothing is submitted and
                // the list is not reloaded.
                if (TextUtils.isEmpty(data.token)) {
                    Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request empty.");
                } else {
                    DirectSportTaskModel model = new DirectSportTaskModel();


                    model.submitFinished(mContext, new ResponseCallback<String>() {
                        @Override
                        public void onResponse(int statusCode, String data) throws Exception {
                            // Reloads so the header gold and the mission rows reflect the
                            // submitted mission.
                            loadData();
                        }
                    }, missId, DeviceUtils.deviceToken(mContext), data.token, type);
                }
            }
        }, missId);
    }


}
