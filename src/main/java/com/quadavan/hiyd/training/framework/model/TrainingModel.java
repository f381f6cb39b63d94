/*
 * Wraps the course and plan endpoints on HiApplication.DOMAIN as asynchronous OKHttp calls, one
 * method per endpoint. Each method builds an okhttp3 Request and enqueues it on a fresh OKHttp
 * instance built from the given context with its own cacheType. The request is either a GET with
 * query parameters added through HttpUrl.Builder or a POST with a FormBody, and the result goes to
 * the caller's callback. No state is kept between calls, so the methods can be called in any
 * order. getCourseDays and getExercisePic only read data the caller already holds and make no
 * request.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class TrainingModel implements IModel {

    public void courseGetExtInfo(Context ctx, long cid, ResponseCallback<CourseExtInfo> responseCallback){
        String url = HiApplication.DOMAIN + "/course/getExtInfo.do";

        HttpUrl parse = HttpUrl.parse(url);
        HttpUrl.Builder builder = parse.newBuilder();
        builder.addQueryParameter("cid",String.valueOf(cid));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(ctx).cacheType(3).build().enqueue(request,responseCallback);
    }
    /**
     * Sends the user's exercise choices for one day as the main exercise ids of the groups, in
     * list order; a null or empty list sends nothing.
     */
    public void courseSetCustom(Context ctx, ArrayList<ExerciseGroup> exerciseGroups, long cid, int currentDay){
        if(exerciseGroups==null|| exerciseGroups.isEmpty()){
            return;
        }

        Iterator<ExerciseGroup> iterator = exerciseGroups.iterator();
        // Seeding the text with the first id puts commas only between ids: groups with ids 5, 9
        // and 12 give "5,9,12", and a single group gives just its id.
        StringBuilder customString = new StringBuilder(String.valueOf(iterator.next().getMainExerciseId()));
        while (iterator.hasNext()) {
            customString.append(",").append(iterator.next().getMainExerciseId());
        }

        FormBody formBody = new FormBody.Builder()
                .add("cid",String.valueOf(cid))
                .add("courseDay",String.valueOf(currentDay + 1))
                .add("custom",customString.toString())
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/setCustom.do").post(formBody).build();
        // The result is dropped here, so the caller learns nothing about success or failure.
        new OKHttp.Builder(ctx).cacheType(0).build().enqueue(request,new ResponseCallback<Void>(){

            @Override
            public void onResponse(int responseCode, Void response) throws Exception {
            }
        });
    }

    /**
     * Posts the course id as cid; quitCourse below posts the same form to the delete endpoint.
     */
    public void joinCourse(Context ctx, long cid, ResponseCallback<CourseExtInfo> responseCallback){
        FormBody formBody = new FormBody.Builder()
                .add("cid",String.valueOf(cid))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/join.do").post(formBody).build();
        new OKHttp.Builder(ctx).cacheType(0).build().enqueue(request,responseCallback);
    }

    public void quitCourse(Context ctx, long cid, ResponseCallback<CourseExtInfo> responseCallback){
        FormBody formBody = new FormBody.Builder()
                .add("cid",String.valueOf(cid))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/delete.do").post(formBody).build();
        new OKHttp.Builder(ctx).cacheType(0).build().enqueue(request,responseCallback);
    }

    /**
     * The caller supplies the full URL, so no domain or parameters are added here, and the body
     * reaches the callback as a string.
     */
    public void getTrainingPlan(Context ctx,String url, ResponseStringCallback responseCallback){
        Request request = new Request.Builder().url(url).get().build();
        new OKHttp.Builder(ctx).cacheType(2).build().enqueue(request,responseCallback);
    }

    /**
     * Sends the id as courseId rather than the cid used by the endpoints above, together with the
     * gender value.
     */
    public void getTrainingSimple(Context ctx, long cid, int gender, ResponseStringCallback responseCallback){
        String url = HiApplication.DOMAIN + "/course/getSimpleInfo.do";

        HttpUrl parse = HttpUrl.parse(url);
        HttpUrl.Builder builder = parse.newBuilder();
        builder.addQueryParameter("courseId",String.valueOf(cid));
        builder.addQueryParameter("gender",String.valueOf(gender));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(ctx).cacheType(4).build().enqueue(request,responseCallback);
    }

    /**
     * The day is sent exactly as given, with no offset.
     */
    public void getTrainingDay(Context ctx, long cid, int day, ResponseStringCallback responseCallback){
        String url = HiApplication.DOMAIN + "/course/getDayInfo.do";

        HttpUrl parse = HttpUrl.parse(url);
        HttpUrl.Builder builder = parse.newBuilder();
        builder.addQueryParameter("courseId",String.valueOf(cid));
        builder.addQueryParameter("day",String.valueOf(day));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(ctx).cacheType(4).build().enqueue(request,responseCallback);
    }

    /**
     * courseDay is posted unchanged, unlike courseSetCustom, which adds one.
     */
    public void chooseDay(Context ctx,long courseId,int courseDay,ResponseCallback<Void> responseCallback){
        FormBody formBody = new FormBody.Builder()
                .add("courseDay",String.valueOf(courseDay))
                .add("cid",String.valueOf(courseId))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/course/setCurrentIndex.do").post(formBody).build();
        new OKHttp.Builder(ctx).cacheType(0).build().enqueue(request,responseCallback);
    }

    /**
     * Makes no request and returns the days already held by the given detail, which must not be
     * null.
     */
    public List<CourseDetail.CourseDay> getCourseDays(Context context, CourseDetail courseDetail){
        return courseDetail.getCourseDays();
    }

    /**
     * Returns an empty string when the group has no exercise; otherwise returns the exercise's
     * picture as is, including null.
     */
    public String getExercisePic(Context context, ExerciseGroup group, int day) {
        String pic = "";
        Exercise exercise = group.getExercise();
        if (exercise == null)
            return pic;
        pic =exercise.getPic();
        return pic;
    }

    /**
     * 最近完成该课程的人
     */
    public void latestFinishedPeople(Context context, ResponseCallback<TrainingJoinPeople> callback, long courseId,int currentDay){
        String url = HiApplication.DOMAIN + "/course/latestFinishedPeople.do";

        HttpUrl parse = HttpUrl.parse(url);
        HttpUrl.Builder builder = parse.newBuilder();
        builder.addQueryParameter("cid",String.valueOf(courseId));
        builder.addQueryParameter("day", String.valueOf(currentDay));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(3).build().enqueue(request,callback);
    }

    /**
     * 最近完成该课程的人发的贴子
     */
    public void latestFinishedPost(Context context, String timeLine, long courseId, int currentDay, ResponsePageCallBack<TrainingPosts, TimelinePtrHelper> callback){
        String url = HiApplication.DOMAIN + "/course/latestFinishedPost.do";

        HttpUrl parse = HttpUrl.parse(url);
        HttpUrl.Builder builder = parse.newBuilder();
        builder.addQueryParameter("cid",String.valueOf(courseId));
        builder.addQueryParameter("day", String.valueOf(currentDay));
        // The timeline parameter is added only when a value is given, so a null timeLine sends the
        // request without it.
        if(timeLine!=null)
            builder.addQueryParameter("timeline", timeLine);
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(3).build().enqueue(request,callback);
    }

    /**
     * Quits by join id; isLoop picks /loopPlan/quit.do, otherwise /plan/quit.do, and both get the
     * same form.
     */
    public void planQuit(long joinId, boolean isLoop, ResponseCallback responseCallBack ){
        String url = HiApplication.DOMAIN ;
        if(isLoop){
            url += "/loopPlan/quit.do";
        }else{
            url += "/plan/quit.do";
        }

        FormBody formBody = new FormBody.Builder()
                .add("joinId",String.valueOf(joinId))
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request,responseCallBack);
    }
}
