/*
 * Wraps three HTTP calls for exercises: fetching the full exercise list, recording a finished
 * custom exercise and deleting one by id. Each method builds an OkHttp request on
 * HiApplication.DOMAIN and hands it, with the caller's callback, to a newly built OKHttp client.
 * Results therefore arrive only through that callback, and the class keeps no state.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.CalorieBigItemList;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.FormBody;
import okhttp3.Request;

public class AddFireModel implements IModel {

    public void allExercise(Context context, ResponseCallback<CalorieBigItemList> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/custom/allExercise.do").get().build();
        // The read uses cache type 4 while both writes below use 0; a new client is built on every
        // call, so no setting carries over between calls.
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void finishOtherExercise(Context context, ResponseCallback<Void> callback, CalorieItem otherItem) {
        // Sends the item's exerciseName, calorie and _min as form fields, with the numbers sent in
        // their String.valueOf form.
        FormBody body = new FormBody.Builder()
                .add("exercise", otherItem.exerciseName)
                .add("calorie", String.valueOf(otherItem.calorie))
                .add("minute", String.valueOf(otherItem._min))
                .build();

        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/custom/finishOtherExercise.do")
                .post(body).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }

    public void delOtherExercise(Context context, ResponseCallback<Void> callback, long id) {
        FormBody body = new FormBody.Builder()
                .add("id", String.valueOf(id))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/custom/delOtherExercise.do")
                .post(body)
                .build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }
}
