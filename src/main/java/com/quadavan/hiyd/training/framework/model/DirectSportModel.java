/*
 * Fetches the home sport data, level info, today's target and current missions, and posts a state
 * change carrying one integer. Each method builds a request on HiApplication.DOMAIN and enqueues
 * it on a newly built OKHttp client. Results come back only through the typed callback the caller
 * supplies.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.db.remote.MySports;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.FormBody;
import okhttp3.Request;

public class DirectSportModel implements IModel {

    public void sport(Context context, ResponseCallback<MySports> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/sport.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    /**
     * Level info and today's target are parsed into nested types of Summarize, so both depend on
     * that model class.
     */
    public void getLevelInfo(Context context, ResponseCallback<Summarize.UserTargetOuter> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/getLevelInfo.do")
                .get()
                .build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void getTodayTarget(Context context, ResponseCallback<Summarize.UserTodayTargetOuter> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/getTodayTarget.do")
                .get()
                .build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void missions(Context context, ResponseCallback<Missions> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/mission/getCurrent.do").get().build();
        // Missions use cache type 0, like the write below, rather than the type 4 of the other
        // reads.
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }

    /**
     * Posts wad as the openMDay form field; for example, wad 3 sends openMDay=3.
     */
    public void auntGo(ResponseCallback<String> callback, int wad){
        String url = HiApplication.DOMAIN + "/user/changeMState.do";
        FormBody body = new FormBody.Builder()
                .add("openMDay", String.valueOf(wad))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, callback);
    }

}
