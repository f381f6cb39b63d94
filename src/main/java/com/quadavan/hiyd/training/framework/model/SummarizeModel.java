/*
 * Loads the home summary, choosing between the guest and the registered endpoint, and fetches the
 * physical-fitness entry. It also picks a random exercise with a repetition count.
 * getSummarizePage reads the guest flag from UserPrefs_ on each call and delegates to
 * indexNotRegister or index, which share the Summarize callback type. getRandowChargeAction is
 * static and sends no request.
 */
package com.quadavan.hiyd.training.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Request;

public class SummarizeModel implements IModel {

    public void getUserStatus(Context context, ResponseCallback callback){
        FormBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder().url("").post(body).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    /**
     * 获取首页用户概估信息
     */
    public void getSummarizePage(Context context, ResponseCallback<Summarize> callback){
        // A missing guest value defaults to 0, so only a stored 1 sends the guest request; any
        // other value takes the registered path.
        boolean isGuest = new UserPrefs_(context).guest().getOr(0) == 1;
        if (isGuest) {
            indexNotRegister(context, callback);
        } else {
            index(context, callback);
        }
    }

    /**
     * 获取首页用户概估信息-未注册用户
     */
    public void indexNotRegister(Context context, ResponseCallback<Summarize> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/indexNotRegister.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    /**
     * 获取首页用户概估信息-已注册用户
     */
    public void index(Context context, ResponseCallback<Summarize> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/indexV3.do").get().build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void getPhysicalFitness(Context context, ResponseCallback<PFEnter> callback){
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/home/getPhysicalFitness.do").get().build();
        new OKHttp.Builder(context).cacheType(2).build().enqueue(request, callback);
    }

    /**
     * Picks one of three actions uniformly at random and divides distance by that action's factor,
     * truncating the result to an int. For distance 100 and index 1, the factor 0.5 gives
     * {actions[1], "200"}.
     */
    public static String[] getRandowChargeAction(int distance) {
        String actions[] = new String[]{"深蹲","俯卧撑","仰卧起坐"};
        float k[] = new float[]{0.6f,0.5f,0.4f};
        Random r = new Random();
        int index = r.nextInt(actions.length);
        // distance is converted to float before dividing, so a zero distance gives "0" and a
        // negative one gives a negative count.
        return new String[]{actions[index], String.valueOf((int)(distance/k[index]))};
    }
}
