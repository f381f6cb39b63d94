/*
 * Wraps the trade and mission HTTP endpoints. Each method builds a GET request for a fixed path,
 * then hands it and the caller's callback to an OKHttp client built from the caller's Context, and
 * returns at once. No state is kept between calls, so the methods can be called in any order, and
 * results arrive only through the callbacks. Every path is built on HiApplication.DOMAIN except
 * shareUrl2, which uses DOMAIN_M. Apart from the path, the methods differ only in the cacheType
 * they pass and in the response type their callback expects.
 */
package com.quadavan.hiyd.trade.framework.model;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.trade.db.remote.TradeList;
import com.quadavan.hiyd.trade.db.remote.TradeMissionIndex;
import com.quadavan.hiyd.trade.db.remote.TradeRankList;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.db.remote.TradeSignResult;
import com.quadavan.hiyd.training.framework.model.IModel;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class TradeIndexModel implements IModel{

    /**
     * Sign states that the presenters compare against TradeSign.signType; TradeIndexPresenter
     * opens the sign panel only for SIGNIN_TYPE_ING.
     */
    public static final int SIGNIN_TYPE_ING = 0;
    public static final int SIGNIN_TYPE_ED = 1;
    public static final int SIGNIN_TYPE_NOT = 2;
    public static final int SIGNIN_TYPE_OVERDUE = -1;

    /**
     * View types for the rows built in TradeMissionsIndexPresenter.loadData, which adds them in
     * the order header, missions, description, ranking.
     */
    public static final int MISSION_TYPE_HEADER = 1;
    public static final int MISSION_TYPE_MISSION = 2;
    public static final int MISSION_TYPE_DESC = 3;
    public static final int MISSION_TYPE_RANK = 4;

    public void signDetail(Context context, final ResponseCallback<TradeSign> callback) {
        // Month and day without zero padding, so 5 March gives "35" and 21 November gives "1121".
        String time = new SimpleDateFormat("Md").format(new Date());

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so DOMAIN
        // must form one before the path is appended.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/sign/detail.do")
                .newBuilder().addQueryParameter("time", time);
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void scoreGoods(Context context, final ResponseCallback<TradeList> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/shop/scoreGoods.do")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void sign(Context context, final ResponseCallback<TradeSignResult> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/sign/sign.do")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        // sign passes cacheType 0, where signDetail and the listing calls pass 4; shareUrl2 also
        // uses 0.
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }


    public void getInGold(Context context, final ResponseCallback<TradeMissionIndex> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/mission/getInGold.do")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }



    public void todayGold(Context context, final ResponseCallback<TradeRankList> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/ranking/todayGold.do")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }

    public void totalGold(Context context, final ResponseCallback<TradeRankList> callback) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/ranking/totalGold.do")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(4).build().enqueue(request, callback);
    }


    public void shareUrl2(Context context, final ResponseStringCallback callback) {
        // Unlike the other calls, this reads from DOMAIN_M, and its callback receives the raw
        // response string instead of a parsed object.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/shareUrl2")
                .newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(context).cacheType(0).build().enqueue(request, callback);
    }
}
