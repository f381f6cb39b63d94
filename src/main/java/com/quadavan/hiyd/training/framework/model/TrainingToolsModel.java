/*
 * Fetches the /home/index.do summary from DOMAIN as a parsed Summarize, and the /app/tools page
 * from the separate DOMAIN_M host as raw text. Both use plain GET requests with no parameters, and
 * no state is kept.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.Request;

public class TrainingToolsModel implements IModel {
    public void index(Context ctx, ResponseCallback<Summarize> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/index.do").get().build();
        new OKHttp.Builder(ctx).cacheType(4).build().enqueue(request,callback);
    }
    public void tools(Context ctx, ResponseCallback<String> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN_M + "/app/tools").get().build();
        new OKHttp.Builder(ctx).cacheType(4).build().enqueue(request,callback);
    }
}
