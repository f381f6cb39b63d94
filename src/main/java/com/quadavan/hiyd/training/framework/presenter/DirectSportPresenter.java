/*
 * Drives the training and task screen. loadData fires three independent requests, keeps their
 * results in mMySports, mUserTarget and mTodayUserTarget, and pushes them to the view. Both header
 * callbacks go through showHeader, which asks the view which page is showing and re-enters
 * getLevelInfo or getTodayTarget with isRender true. That call renders the cached target for the
 * visible page, or fetches it if it is still missing. loadTasks and refreshTasks build the task
 * list from the missions response. The submit methods chain a token request, a completion submit
 * and, for steps, a reward claim, then announce the outcome over EventBus.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.StepsCounterTask;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.db.remote.MySports;
import com.quadavan.hiyd.training.db.remote.ReceivedGold;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.hiyd.training.db.remote.TaskSubmitToken;
import com.quadavan.hiyd.training.event.TaskCallbackEvent;
import com.quadavan.hiyd.training.event.TaskGetCoinEvent;
import com.quadavan.hiyd.training.event.TaskListRefreshEvent;
import com.quadavan.hiyd.training.framework.model.DirectSportModel;
import com.quadavan.hiyd.training.framework.model.DirectSportTaskModel;
import com.quadavan.hiyd.training.framework.view.IDirectSportView;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 直接训练
 */

public class DirectSportPresenter extends BasePresenter<IDirectSportView> {

    public DirectSportPresenter(Context context, IDirectSportView mView) {
        super(context, mView);
    }

    DirectSportModel model = new DirectSportModel();
    MySports mMySports;
    Summarize.UserTarget mUserTarget;
    Summarize.TodayUserTarget mTodayUserTarget;
    /**
     * Uptime of the last accepted loadData call; starting at 0 lets the first call through unless
     * the device has been up for under a second.
     */
    long loadTime = 0;

    public void loadData(){
        // Debounce: a call within 1000 ms of the last accepted one is dropped, e.g. loadTime 5000
        // and now 5600 gives 600 < 1000, so nothing reloads; uptimeMillis is not affected by
        // wall-clock changes.
        if(SystemClock.uptimeMillis() - loadTime < 1000)
            return;
        loadTime = SystemClock.uptimeMillis();
        loadlijiqudongPage();
        getLevelInfo(false);
        getTodayTarget(false);
    }

    public void loadlijiqudongPage() {
        model.sport(mContext, new ResponseCallback<MySports>() {
            @Override
            public void onResponse(int status, final MySports response) throws Exception {
                if (response != null) {
                    // Carries _dSTraining over from the previous response, so that value survives
                    // a refresh instead of taking whatever the new response holds.
                    if(mMySports != null)
                        response._dSTraining = mMySports._dSTraining;
                    mMySports = response;
                    mView.refreshTraining(response);
                }
            }
        });
    }

    public MySports getmMySports() {
        return mMySports;
    }

    /**
     * With isRender true and a cached target, this renders without a request; otherwise, including
     * isRender true with nothing cached, it fetches. The callback goes through showHeader rather
     * than rendering directly, so a level response that arrives while the other page is shown
     * renders, or fetches, the today target instead.
     */
    public void getLevelInfo(boolean isRender){
        if(isRender && mUserTarget != null){
            mView.renderHeader(mUserTarget);
        } else {
            model.getLevelInfo(mContext, new ResponseCallback<Summarize.UserTargetOuter>() {
                @Override
                public void onResponse(int status, Summarize.UserTargetOuter response) throws Exception {
                    // A null response or a missing obj leaves the cached target and the header as
                    // they were.
                    if(response == null || response.obj == null)
                        return;
                    mUserTarget = response.obj;
                    showHeader(mView.isTrainingPage());
                }
            });
        }
    }

    /**
     * Single entry point for the header: the level target for the training page, the today target
     * otherwise. Each call either renders from cache or fetches and comes back here once the data
     * is cached.
     */
    public void showHeader(boolean isTraingPage){
        if(isTraingPage)
            getLevelInfo(true);
        else
            getTodayTarget(true);
    }

    /**
     * Mirror of getLevelInfo for the today target; its callback also re-enters showHeader, so the
     * page shown at arrival time decides what is rendered.
     */
    public void getTodayTarget(boolean isRender){
        if(isRender && mTodayUserTarget != null){
            mView.renderHeader(mTodayUserTarget);
        } else {
            model.getTodayTarget(mContext, new ResponseCallback<Summarize.UserTodayTargetOuter>() {
                @Override
                public void onResponse(int status, Summarize.UserTodayTargetOuter response) throws Exception {
                    if(response == null || response.obj == null)
                        return;
                    mTodayUserTarget = response.obj;
                    showHeader(mView.isTrainingPage());
                }
            });
        }
    }

    public void loadTasks(){
        model.missions(mContext, new ResponseCallback<Missions>() {
            @Override
            public void onResponse(int status, Missions response) throws Exception {
                HiApplication.MISSION_1_FINISHED_PERCENT = response.mission1FinishedPercent;
                mView.showGoldTips(response.gold);
                List<ViewItemData> result = new ArrayList<>();
                if(response.missions != null) {
                    HashSet<Long> ids = new HashSet<>();
                    // Only missions with these ids reach the list; any other id in the response is
                    // dropped.
                    ids.addAll(Arrays.asList(1l, 2l, 3l, 4l, 5l, 6l, 8l, 10l));
                    for(Missions.Mission task : response.missions){
                        if(ids.contains(task.id)){
                            result.add(new ViewItemData(0,task));
                            // Mission 3 supplies the step goal through its param; mission 1 marks
                            // MISSION_1_FINISHED true for any status other than 0.
                            if(task.id == 3l) {
                                StepsCounterTask.target = task.param;
                            } else if(task.id == 1l){
                                HiApplication.MISSION_1_FINISHED = task.status != 0;
                            }
                        }
                    }
                }
                // Rendered even when missions is null, in which case the view gets an empty list.
                mView.renderToRecycleView(result);
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                super.onFailure(call, exception);
                // On a network failure the view still receives a result, an empty list, after the
                // base handler has run.
                List<ViewItemData> result = new ArrayList<>();
                mView.renderToRecycleView(result);
            }
        });
    }

    /**
     * Unlike loadTasks, this applies no id filter and sets no global flags; a null missions list
     * leaves the currently shown list untouched.
     */
    public void refreshTasks(){
        model.missions(mContext, new ResponseCallback<Missions>() {
            @Override
            public void onResponse(int status, Missions response) throws Exception {
                mView.showGoldTips(response.gold);
                if(response.missions != null) {
                    List<ViewItemData> result = new ArrayList<>();
                    for(Missions.Mission task : response.missions)
                        result.add(new ViewItemData(0, task));
                    mView.renderToRecycleView(result);
                }
            }
        });
    }

    /**
     * Percentage of the way from quantityCalorie to nextLevelCalorie, clamped to 0..100 with
     * integer division. Example: quantity 200, next 700, current 450 gives total 500 and 250 * 100
     * / 500 = 50. A span below 1 returns 0 before any division by zero.
     */
    public int getCalorieProgress(){
        if(mUserTarget != null){
            int total = mUserTarget.nextLevelCalorie - mUserTarget.quantityCalorie;
            if(total < 1)
                return 0;
            int result = (mUserTarget.currentCalorie - mUserTarget.quantityCalorie) * 100 / total;
            if(result > 100){
                return 100;
            } else if(result < 0){
                return 0;
            }
            return result;
        }
        return 0;
    }

    public boolean checkStepSensor(){
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // True when the device reports either a step counter or a step detector; getDefaultSensor
        // returns null for a sensor type that is absent.
        return stepCounter != null || stepDetector != null;
    }

    /**
     * Requests a submit token for missionId; an empty token only logs and stops. With a token, it
     * submits completion with the device token and param, then on success reloads the list through
     * refreshTasks and posts TaskCallbackEvent carrying missionId.
     */
    public void submitTaskResult(final long missionId, final int param){
        new DirectSportTaskModel().getSubmitToken(mContext, new ResponseCallback<TaskSubmitToken>() {
            @Override
            public void onResponse(int status, TaskSubmitToken response) throws Exception {
                Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request.");
                if(TextUtils.isEmpty(response.token)){
                    Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request empty.");
                } else {
                    new DirectSportTaskModel().submitFinished(mContext, new ResponseCallback<String>() {
                        @Override
                        public void onResponse(int status, String response) throws Exception {
                            refreshTasks();
                            EventBus.getDefault().post(new TaskCallbackEvent(missionId));
                        }
                    }, missionId, DeviceUtils.deviceToken(mContext),response.token, param);
                }
            }
        }, missionId);
    }

    /**
     * Same token-then-submit chain as submitTaskResult, followed by a reward claim. The gold
     * returned is written into the caller's event, which is posted along with
     * TaskListRefreshEvent. The list is not refreshed locally here; that is left to subscribers of
     * the refresh event.
     */
    public void submitStepTaskResult(final long missionId, final int param, final TaskGetCoinEvent event){
        new DirectSportTaskModel().getSubmitToken(mContext, new ResponseCallback<TaskSubmitToken>() {
            @Override
            public void onResponse(int status, TaskSubmitToken response) throws Exception {
                Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request.");
                if(TextUtils.isEmpty(response.token)){
                    Log.i(DirectSportPresenter.class.getSimpleName(), "mission token request empty.");
                } else {
                    new DirectSportTaskModel().submitFinished(mContext, new ResponseCallback<String>() {
                        @Override
                        public void onResponse(int status, String response) throws Exception {
                            new DirectSportTaskModel().received(mContext, new ResponseCallback<ReceivedGold>() {
                                @Override
                                public void onResponse(int status, ReceivedGold response) throws Exception {
                                    event.gold = response.gold;
                                    EventBus.getDefault().post(event);
                                    EventBus.getDefault().post(new TaskListRefreshEvent());
                                }
                            }, missionId);
                        }
                    }, missionId, DeviceUtils.deviceToken(mContext),response.token, param);
                }
            }
        }, missionId);
    }

}
