/*
 * Runs continuous location tracking as a started service: each start command starts an AMap
 * location client that reports every 2 s, and each successful fix is passed to the Tracking
 * object, which is also what onBind returns. A repeating alarm sends a start to the service every
 * 60 s. That start runs startLocation again, which uses gpsLocationTime to stop and restart a
 * client that has gone quiet, or builds a new one after an error dropped it. EventBus events
 * switch the client in and out of background-location mode with its own notification, and the main
 * ongoing notification keeps the service in the foreground on Android O and later. A start intent
 * with a "stop" extra, or onDestroy, runs release, which stops location, destroys the Tracking and
 * cancels the alarm.
 */
package com.quadavan.hiyd.training;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.library.event.ActivityEvent;
import com.quadavan.library.event.OnForegroundEvent;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class TrackingService extends Service implements AMapLocationListener {
    HiApplication application;
    Tracking tracking;
    /**
     * Notification ID of the main ongoing tracking notification; ID_GPS belongs to the
     * notification shown while the client is in background-location mode, and onDestroy cancels
     * both.
     */
    private final int ID = 3399;
    private final int ID_GPS = 3398;

    /**
     * Channel id and name for the main notification; the _gps pair is a second channel used only
     * for the background-location notification, and createNotification registers whichever pair it
     * is given on Android O and later.
     */
    public static final String id = "channel_hiyd_tracking";
    public static final String name = "channel_hiyd_name_tracking";

    public static final String id_gps = "channel_hiyd_tracking_gps";
    public static final String name_gps = "channel_hiyd_name_tracking_gps";

    /**
     * Binding clients receive the Tracking object itself, so Tracking must be an IBinder; while
     * tracking is null, binding yields no interface.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return tracking;
    }

    /**
     * Null until the first startLocation, and set back to null after an error fix and in
     * onDestroy, which makes the next startLocation build a fresh client.
     */
    private AMapLocationClient mLocationClient;//GPS取点

    //开始定位
    public void startLocation() {
        // Rebuilds the client when there is none, no fix has arrived yet or the last one is at least
        // 10 s old. For example, a fix 4 s ago skips the rebuild and just restarts the existing client.
        if (mLocationClient == null || gpsLocationTime == 0 || System.currentTimeMillis() - gpsLocationTime >= 10000) {
            // Stops the current client first; a new client is built only when the field is null,
            // so a stale but existing client keeps its options and is simply started again below.
            stopLocation();
            if (null == mLocationClient) {
                mLocationClient = new AMapLocationClient(getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                //设置定位监听
                mLocationClient.setLocationListener(this);
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置连续定位的间隔ms
                option.setInterval(2000);
                //设置是否模拟定位
                option.setMockEnable(false);
                //GPS优先，首次结果超时10秒
                option.setGpsFirst(true);
                option.setGpsFirstTimeout(10 * 1000);

                option.setNeedAddress(false);
                //设置是否开启缓存
                option.setLocationCacheEnable(false);
                //关闭wifi
                option.setWifiScan(false);

                // A static setter on the option class, so it is not tied to the option object
                // passed to setLocationOption.
                AMapLocationClientOption.setOpenAlwaysScanWifi(false);

                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(option);
            }
        }
        //启动定位
        mLocationClient.startLocation();
    }

    //停止定位
    private void stopLocation() {
        if (mLocationClient != null) {
            // Leaves the background-location mode entered in onEvent(ActivityEvent) before
            // stopping, so a stopped client is not left in that mode.
            mLocationClient.disableBackgroundLocation(true);
            mLocationClient.stopLocation();
        }
    }

    /**
     * On Android O and later the notification promotes the service to the foreground; on older
     * versions it is only posted under the same ID, and the service stays an ordinary background
     * service.
     */
    private void startNotification() {
        Notification notification = createNotification("HI\u8fd0\u52a8", "\u6237\u5916\u8fd0\u52a8\u4e2d...", id, name);
        // createNotification returns null when no NotificationManager is available, in which case
        // nothing is shown and startForeground is not called.
        if (notification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(ID, notification);
            } else {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.notify(ID, notification);
                }
            }
        }
    }

    /**
     * Builds an ongoing, silent notification on channel id, registering that channel first on
     * Android O and later; tapping it opens RunActivity_. Returns null when the
     * NotificationManager lookup fails.
     */
    private Notification createNotification(String title, String content, String id, String name) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = null;
        if (nm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists does not fail, so this can run
                // on every call; IMPORTANCE_HIGH with a null sound keeps it prominent but silent.
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(null, null); //no sound
                mChannel.enableLights(true); // 开启指示灯
                mChannel.setLightColor(Color.BLUE);// 指示灯颜色
                mChannel.setShowBadge(true); // 在桌面图标上显示角标
                nm.createNotificationChannel(mChannel);
            }
            Intent intent = new Intent(this, RunActivity_.class);
            // The request code is a random value from 0 to 99; with FLAG_UPDATE_CURRENT a matching
            // pending intent already held by the system is reused with this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            notification = new NotificationCompat.Builder(this, id)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.logo_small)
                    .setLargeIcon(icon)
                    .setOngoing(true) //持久化通知
                    .setAutoCancel(false)
                    .setSound(null)  //no sound
                    .setContentIntent(pendingIntent)
                    .build();
        }
        return notification;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The timestamp is updated even on error; a client dropped here is still rebuilt by the
        // next startLocation.
        gpsLocationTime = System.currentTimeMillis();
        // Error code 0 marks a successful fix; only those reach Tracking, and only when tracking
        // is set.
        if (location.getErrorCode() == 0) {
            if (tracking != null) {
                tracking.onLocationChanged(location);
            }
        } else {
            stopLocation();
            mLocationClient = null;
        }
    }

    /**
     * EventBus calls this by its onEvent name when an ActivityEvent is posted; it puts an existing
     * client into background-location mode under notification ID_GPS on the separate GPS channel,
     * and with no client the event is ignored.
     */
    public void onEvent(ActivityEvent event) {
        if (mLocationClient != null) {
            mLocationClient.enableBackgroundLocation(ID_GPS, createNotification("GPS\u5b9a\u4f4d\u670d\u52a1", "\u6b63\u5728\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f...", id_gps, name_gps));
        }
    }

    /**
     * Undoes onEvent(ActivityEvent) when an OnForegroundEvent is posted; does nothing when no
     * client exists.
     */
    public void onEvent(OnForegroundEvent event) {
        if (mLocationClient != null) {
            mLocationClient.disableBackgroundLocation(true);
        }
    }

    /**
     * Kept together with pendSender so release can cancel the repeating restart alarm.
     */
    AlarmManager alarmManager;

    private PendingIntent pendSender;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (HiApplication) getApplication();
        EventBus.getDefault().register(this);

        //注册alarm计时，每分钟重新启动本服务
        pendSender = PendingIntent.getService(this, 0, new Intent(this, TrackingService.class), 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Clears any alarm for the same pending intent first, so a repeated onCreate leaves a
        // single schedule.
        alarmManager.cancel(pendSender);
        // Fires at once and then about every 60 s, waking the device; each firing delivers a start
        // with no extras to onStartCommand, which calls startLocation. Example: with the last
        // callback 12 s old, that call stops the client and starts it again.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000, pendSender);
        startNotification();
        // Hands release to Tracking as a callback when a Tracking is already present.
        if (tracking != null)
            tracking.setListenerState(this::release);
    }

    /**
     * Wall-clock time in ms of the last location callback, successful or not; it is 0 until the
     * first one, and startLocation treats 0 as stale.
     */
    long gpsLocationTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the presence of the stop extra is checked, not its value; a null intent falls to
        // the else branch and starts location.
        if (intent != null && intent.hasExtra("stop")) {
            release();
            // stopSelf ends the service once no client is bound, and onDestroy then calls release
            // a second time.
            stopSelf();
            Logger.i("stop location");
        } else {
            Logger.i("start location");
            startLocation();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Both IDs are cancelled because below Android O the main notification was posted with
            // notify rather than startForeground, and the GPS notification may still be showing.
            try {
                nm.cancel(ID);
                nm.cancel(ID_GPS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Runs after EventBus unregistration, so no later event can put the stopping client back
        // into background mode; the client is then dropped.
        this.release();
        mLocationClient = null;
    }

    /**
     * Public so Tracking can call it back through setListenerState; it may run more than once
     * (stop command, then onDestroy), and each step checks its field for null first.
     */
    public void release() {
        stopLocation();
        if (this.tracking != null)
            this.tracking.destory();
        if (this.alarmManager != null && this.pendSender != null) {
            this.alarmManager.cancel(this.pendSender);
        }
    }
}
