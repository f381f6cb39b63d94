/*
 * Reads all targets with a GET and saves a chosen target with a POST, each enqueued on a newly
 * built OKHttp client. The read uses cache type 4 and the write uses 0.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.AllTargets;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.FormBody;
import okhttp3.Request;

public class TodayTargetModel implements IModel {

    public void allTargets(Context context, ResponseCallback<AllTargets> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/allTargets.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void updateTarget(Context context, ResponseCallback<Void> callback, int target) {
        // The target integer is sent as a form field, so target 8000 posts target=8000, and the
        // callback is typed Void.
        FormBody body = new FormBody.Builder()
                .add("target", String.valueOf(target))
                .build();
        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/user/updateTarget.do")
                .post(body)
                .build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }
}
