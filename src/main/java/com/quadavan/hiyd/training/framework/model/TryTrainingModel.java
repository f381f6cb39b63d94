/*
 * Fetches the guide with one asynchronous GET to /other/guide.do with no parameters and keeps no
 * state; the callback gets the result as a list of TryTrainingDetail items.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseListDataCallBack;

import okhttp3.Request;

public class TryTrainingModel implements IModel {

    public void guide(Context ctx, ResponseListDataCallBack<TryTrainingDetail> callBack){
        String url = HiApplication.DOMAIN + "/other/guide.do";
        Request build = new Request.Builder()
                .url(url).get().build();
        new OKHttp.Builder(ctx).cacheType(4).build().enqueue(build,callBack);
    }
}
