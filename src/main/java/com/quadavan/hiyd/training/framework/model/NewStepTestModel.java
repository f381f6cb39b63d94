/*
 * Requests one step test for a plan by sending planId and testId as query parameters in a GET
 * enqueued with cache type 4.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.NewStepTest;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class NewStepTestModel implements IModel {

    public void getTest(Context context, long planId, long testId, ResponseCallback<NewStepTest> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/planV2/getTest.do").newBuilder();
        // Both ids are sent as decimal strings, so planId 12 and testId 3 produce
        // planId=12&testId=3.
        builder.addQueryParameter("planId", String.valueOf(planId));
        builder.addQueryParameter("testId", String.valueOf(testId));

        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }
}
