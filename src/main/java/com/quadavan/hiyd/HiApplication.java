/*
 * Holds process-wide static state (server hosts, user body data, training flags, last location)
 * and sets up libraries when the process starts. onCreate registers for EventBus events and adds
 * an OkHttp interceptor that appends client parameters to every request. It then starts push and
 * overwrites the host fields, so any code that reads DOMAIN before onCreate sees the test hosts
 * given at declaration. A LogoutEvent posted on the bus arrives in onEvent.
 */
package com.quadavan.hiyd;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.event.LogoutEvent;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.push.Push;
import com.quadavan.library.util.SerializableUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HiApplication extends BaseApplication {

    /**
     * These test hosts are the values only until onCreate reassigns them.
     */
    public static String DOMAIN = "http://test.api.backend.example";
    public static String DOMAIN_M = "http://test.fitness.vendor.example";

    public static String DOMAIN_MALL = "http://test.m.shop.fitness-site.example";

    public static final String FEEDBACK_ID = "1";

    public static String TEMP_SHARE;

    public static boolean MISSION_1_FINISHED = false;
    public static float MISSION_1_FINISHED_PERCENT = 0.6f;

    public static float USER_WEIGHT = 60;
    public static float USER_HEIGHT = 170;

    public static int USER_GENDER;//用户性别
    public static long TEMP_POST_ID;
    public static int isHasFoodRecommend; // 有无饮食推荐
    public static int addMeal;// 是否增加凌晨加餐
    public static String lastClip;
    public static boolean IS_TRAINING = false;
    public static String lastLocation;
    public static int COACH_GENDER;

    public static final String H5_GAME = "http://game.11h5.com/?chid=995";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes from the secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets onEvent(LogoutEvent) receive posted logout events for the lifetime of
        // the process.
        EventBus.getDefault().register(this);
        Logger.init();
        AuthApi.refreshPrefs();
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String old = request.url().toString();
                if (!old.contains("?")) {
                    old = old + "?";
                }
                // The APP_* values are read on each request, so a changed APP_UID or APP_TOKEN
                // applies from the next call onward.
                old += String.format("&ver=%s&os=%s&channel=%s&uid=%s&token=%s&osver=%d", APP_VERSION, APP_OS, APP_CHANNEL, APP_UID, APP_TOKEN, Build.VERSION.SDK_INT);
                return chain.proceed(request.newBuilder().url(old).build());
            }
        });
        OKHttp.init(this, null, interceptors, true, 10000L, 200, false);
        Push.DEBUG = false;
        Push.init(this, "hiyd", "ws://push.fitness-site.example");
        DOMAIN = "http://sns.api.fitness-site.example";
        DOMAIN_M = APP_PRODUCTION ? "http://fitness.vendor.example" : "http://test.fitness.vendor.example";

        DOMAIN_M = "http://fitness.vendor.example";

        DOMAIN_MALL = APP_PRODUCTION ? "http://m.shop.fitness-site.example" : "http://test.m.shop.fitness-site.example";

        DOMAIN_MALL = "http://m.shop.fitness-site.example";

        // 16 / 9f is float division, about 1.778; 16 / 9 would be integer division and give 1.
        GSYVideoType.setScreenScaleRatio(16 / 9f);

        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

        // The load runs off the main thread, so lastLocation stays null until it finishes, and
        // screens that read it early at startup can see null.
        new Thread(() -> {
            lastLocation = SerializableUtils.load(app, "location", String.class);
        }).start();
    }

    /**
     * The foreground state picks the handling: a visible app goes through AuthApi.logout, while a
     * backgrounded one only calls AuthApi.clear.
     */
    public void onEvent(LogoutEvent event) {
        if (isForeground()) {
            AuthApi.logout(this);
        } else {
            AuthApi.clear(this);
        }
    }

    // Names the older screens use: the main API host (the value onCreate gives DOMAIN) and the id
    // of the last finished report.
    public static String serverUrl = "http://sns.api.fitness-site.example", apiHost = serverUrl;
    public static long reportId;
}
