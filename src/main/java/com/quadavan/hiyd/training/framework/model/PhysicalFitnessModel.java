/*
 * Handles the physical-fitness test flow: entry data, test detail, submitting results, past
 * records, recent finishers and their posts, and a user status update. It is the only model here
 * with state: testItems holds the per-item results, which the caller fills before finish reads
 * them. Most calls are GETs keyed by cid or recordId and enqueued on a newly built OKHttp client,
 * with updateUserStatus using cache type 0. latestFinishedPostPage switches its cache type
 * depending on whether a timeline is given.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.db.remote.PFTestRecord;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PhysicalFitnessModel implements IModel {

    /**
     * Public and mutable. finish reads it by position, so entries must be added in the order
     * upper, leg, abdomen, cardiorespiratory endurance, flexibility.
     */
    public ArrayList<PFTest> testItems = new ArrayList<>();

    public void getPhysicalFitness(Context context, ResponseCallback<PFEnter> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/getPhysicalFitness.do").get().build();
        new OKHttp.Builder(context).cacheType(2).build().enqueue(request, callback);
    }

    public void detail(Context context, long cid, ResponseCallback<PhysicalFitness> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/detail.do").newBuilder();
        builder.addQueryParameter("cid",String.valueOf(cid));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void recordDetail(Context context, ResponseCallback<PFResultTotal> callback, long recordId) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/recordDetail.do").newBuilder();
        builder.addQueryParameter("recordId",String.valueOf(recordId));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void finish(Context context, ResponseCallback<PFResultTotal> callback, long cid) {
        // Only a list of exactly five entries is sent; with four or six entries the method returns
        // without a request and the callback never fires.
        if (testItems != null && testItems.size() == 5) {
            FormBody body = new FormBody.Builder()
                    .add("cid", String.valueOf(cid))
                    .add("upperNum", testItems.get(0).testResult)
                    .add("legNum", testItems.get(1).testResult)
                    .add("abdomenNum", testItems.get(2).testResult)
                    .add("cardiorespiratoryEnduranceNum", testItems.get(3).testResult)
                    .add("flexibility", testItems.get(4).testResult)
                    .build();
            Request request = new Request.Builder()
                    .url(HiApplication.DOMAIN + "/physicalFitness/finish.do")
                    .post(body)
                    .build();
            // The submit is sent with cache type 4, the same type the reads here use.
            new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
        }
    }

    public void myRecords(Context context, ResponseCallback<PFTestRecord> callback) {
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/physicalFitness/myRecords.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void latestFinishedPeople(Context context, long cid, ResponseCallback<TrainingJoinPeople> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/latestFinishedPeople.do").newBuilder();
        builder.addQueryParameter("cid",String.valueOf(cid));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    /**
     * Same endpoint as latestFinishedPostPage below, but without a timeline and with a plain
     * ResponseCallback.
     */
    public void latestFinishedPost(Context context, long cid, ResponseCallback<TrainingPosts> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/latestFinishedPost.do").newBuilder();
        builder.addQueryParameter("cid",String.valueOf(cid));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    /**
     * A null timeline requests the list with no timeline parameter, while a non-null one is added
     * as the timeline parameter. The callback is a ResponsePageCallBack tied to TimelinePtrHelper.
     */
    public void latestFinishedPostPage(Context context, String timeline, long cid, ResponsePageCallBack<TrainingPosts, TimelinePtrHelper> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/latestFinishedPost.do").newBuilder();
        builder.addQueryParameter("cid",String.valueOf(cid));
        if (timeline != null) {
            builder.addQueryParameter("timeline", timeline);
        }
        Request request = new Request.Builder().url(builder.build()).build();
        // A null or empty timeline uses cache type 4 and any other uses 0. An empty, non-null
        // timeline is still sent as timeline= while taking the type 4 path.
        new OKHttp.Builder(context).cacheType(
                TextUtils.isEmpty(timeline) ?
                        4
                        : 0)
                .build().enqueue(request, callback);
    }

    public void updateUserStatus(Context context, ResponseCallback<Void> callback, int status) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/updateUserStatus.do").newBuilder();
        // status goes out as a query parameter on a GET, so status 1 gives status=1.
        builder.addQueryParameter("status", String.valueOf(status));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }
}
