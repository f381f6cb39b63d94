/*
 * Loads the default hot list and runs paged course searches, both as GETs with cache type 3, and
 * returns a SearchCourseResponse through the caller's callback.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.SearchCourseResponse;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class SearchModel implements IModel {

    public void loadDefHit(Context context, ResponseCallback<SearchCourseResponse> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/other/hotList.do").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(3).build().enqueue(request, callback);
    }

    public void courseSearch(Context context, String keyword, String page, ResponseCallback<SearchCourseResponse> callback){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/course/search.do").newBuilder();
        // keyword and page are passed exactly as given, with page already a string. count is
        // fixed, so a search for page "2" sends page=2&count=80 along with the keyword.
        builder.addQueryParameter("keyword", keyword);
        builder.addQueryParameter("page", page);
        builder.addQueryParameter("count", String.valueOf(80));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(3).build().enqueue(request, callback);
    }
}
