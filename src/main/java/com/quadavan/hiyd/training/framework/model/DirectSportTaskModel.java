/*
 * Drives mission requests: fetching a submit token, reporting a finished mission, claiming its
 * reward and getting a share link. The constants pair each task id with a task type id. Ids and
 * type ids match up to 4 but diverge after that, and several ids have no type constant.
 * submitFinished takes the submit token as a plain string, while getSubmitToken is the call here
 * that returns a TaskSubmitToken. All requests are GETs enqueued on a newly built OKHttp client
 * with cache type 0.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.ReceivedGold;
import com.quadavan.hiyd.training.db.remote.TaskSubmitToken;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.Des;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONObject;

public class DirectSportTaskModel implements IModel {

    // 随机课程任务
    public final static long TYPE_TASK_ID_DZ = 1;
    public final static int TYPE_TASK_TYPE_ID_DZ = 1;

    // 锻炼
    public final static long TYPE_TASK_ID_TRAINING = 2;
    public final static int TYPE_TASK_TYPE_ID_TRAINING = 2;

    // 步行
    public final static long TYPE_TASK_ID_STEP = 3;
    public final static int TYPE_TASK_TYPE_ID_STEP = 3;

    // 分享战绩
    public final static long TYPE_TASK_ID_SHARE_INFO = 4;
    public final static int TYPE_TASK_TYPE_ID_DO = 4;

    // 写日记
    public final static long TYPE_TASK_ID_WRITE_NOTE = 5;

    // 邀请好友
    public final static long TYPE_TASK_ID_INVITE_FRIEND = 6;

    // 签到
    public final static long TYPE_TASK_ID_SIGNIN = 7;

    // 跑步
    public final static long TYPE_TASK_ID_RUN = 8;
    /**
     * TYPE_TASK_ID_RUN is 8 but its type id is 5, so ids and type ids cannot be used
     * interchangeably.
     */
    public final static int TYPE_TASK_TYPE_ID_RUN = 5;

    // 成就墙
    public final static long TYPE_TASK_ID_ACHIEVEMENT = 9;

    // 玩游戏
    public final static long TYPE_TASK_ID_PLAY_GAME = 10;
    /**
     * Likewise, TYPE_TASK_ID_PLAY_GAME is 10 while its type id is 6.
     */
    public final static int TYPE_TASK_TYPE_ID_PLAY_GAME = 6;

    public void getSubmitToken(Context context, ResponseCallback<TaskSubmitToken> callback, long missionId) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/mission/getSubmitToken.do").newBuilder();
        builder.addQueryParameter("missionId", String.valueOf(missionId));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }

    /**
     * Packs the four values into one JSON object, runs its text through Des.encode and sends the
     * result as the single missionJson query parameter.
     */
    public void submitFinished(Context context, ResponseCallback<String> callback, long missionId, String deviceToken, String submitToken, int param) {

        // JSONObject.put throws a checked JSONException. Any failure in this block is only
        // printed: no request is sent and the callback is never called, so the caller hears
        // nothing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("missionId", missionId);
            jsonObject.put("deviceToken", deviceToken);
            jsonObject.put("submitToken", submitToken);
            jsonObject.put("param", param);
            String encodeParam = Des.encode(jsonObject.toString());
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/mission/submitFinished.do").newBuilder();
            builder.addQueryParameter("missionJson", encodeParam);
            Request request = new Request.Builder().url(builder.build()).build();
            new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void received(Context context, ResponseCallback<ReceivedGold> callback, long missionId){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/mission/received.do").newBuilder();
        builder.addQueryParameter("missionId", String.valueOf(missionId));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }

    public void getShareUrl(Context context, ResponseStringCallback callback, long recordId){
        // Unlike the other calls, this one goes to DOMAIN_M with a path lacking .do, and it takes
        // a ResponseStringCallback instead of a typed callback.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/shareUrl").newBuilder();
        builder.addQueryParameter("recordId", String.valueOf(recordId));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }
}
