/*
 * Issues the read-only course requests: courses by category, new courses, joined courses, the
 * category list and the physical-fitness entry. Every method builds a GET from
 * HiApplication.DOMAIN, passes it with the callback to a newly built OKHttp client and returns at
 * once. The typed callback decides what the response is parsed into, and nothing is stored between
 * calls.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.AllCategory;
import com.quadavan.hiyd.training.db.remote.CourseList;
import com.quadavan.hiyd.training.db.remote.JoiningCourseList;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class CourseListModel implements IModel {

    public void all(Context context, long categoryId, ResponseCallback<CourseList> callback){
        // HttpUrl.parse returns null when DOMAIN plus the path is not a valid URL, and in that
        // case newBuilder would throw a NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/course/all.do").newBuilder();
        // A negative id leaves out the filter, so all(ctx, -1, cb) requests every category while
        // all(ctx, 7, cb) adds categoryId=7.
        if(categoryId >= 0) {
            builder.addQueryParameter("categoryId", String.valueOf(categoryId));
        }

        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void newCourses(Context context, ResponseCallback<CourseList> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/course/newCourses.do").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void getPhysicalFitness(Context context, ResponseCallback<PFEnter> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/getPhysicalFitness.do").get().build();
        // This entry uses cache type 2, unlike the type 4 used by the other reads here.
        new OKHttp.Builder(context).cacheType(2).build().enqueue(request, callback);
    }

    public void joining(Context context, ResponseCallback<JoiningCourseList> callback) {
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/joining.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void allCategory(Context context, ResponseCallback<AllCategory> callback) {
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/allCategoryV2.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }
}
