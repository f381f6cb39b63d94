/*
 * Records an outdoor run from AMap location fixes, stores each accepted point as a Track row
 * through TrackDao, and keeps running totals of distance and time. location(Listener) must run
 * first: it restores totals from stored points or resets them, sets previousLatlng and the time
 * base, creates the player and starts location updates. start then begins a one-second task that
 * counts active or paused time and pushes totals to the Listener, while km() speaks split
 * announcements as distance thresholds are crossed. EventBus events switch background location on
 * and off. stop writes a run summary file, deletes the stored points and releases the client,
 * player and audio focus.
 */
package com.quadavan.hiyd.training;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.db.dao.TrackDao;
import com.quadavan.hiyd.training.db.entity.Track;
import com.quadavan.hiyd.training.db.local.TrackVo;
import com.quadavan.hiyd.training.db.remote.RunTrackDetailResponse;
import com.quadavan.hiyd.training.player.MediaPlayer;
import com.quadavan.library.event.ActivityEvent;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SerializableUtils;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the AMap location listener itself, so each fix from mLocationClient arrives in
 * onLocationChanged.
 */
public class Tracking extends Binder implements AMapLocationListener {

    /**
     * Channel id and name used for the ongoing notification built when background location is
     * enabled by onEvent(ActivityEvent).
     */
    public static final String id_gps = "channel_hiyd_tracking_gps";
    public static final String name_gps = "channel_hiyd_name_tracking_gps";

    Context context;
    AudioManager audioManager;
    /**
     * In-memory copy of the stored points, loaded from dao on the first accepted fix and then
     * appended to alongside each dao.create.
     */
    private List<Track> trackList;
    TrackDao dao;

    /**
     * Wall-clock start of the run, persisted under "trackStart" so that a later start() reuses the
     * same value.
     */
    long startTime;
    /**
     * Timestamp of the last accepted point; each new Track stores the milliseconds since this
     * value.
     */
    long time;

    LatLng previousLatlng;
    /**
     * Whole-kilometre count at the last announcement; km() speaks only when the current count
     * differs from it.
     */
    int broadcastDistance;
    int firstStep;

    public String lastKmUseTimeFormat;

    /**
     * Set by the first fix with accuracy under 15 metres, or by location() when stored points
     * exist; until then fixes only report the start position.
     */
    private boolean gpsReady;
    private boolean tracking;
    /**
     * Grows by 1000 on each countdown tick while tracking.
     */
    long totalTime = 0;
    /**
     * Sum of accepted segment lengths in metres.
     */
    float totalDistance = 0;

    /**
     * Maps each whole kilometre to the first point at which the running distance reached it; for
     * example, distance going from 998 to 1003 at point P stores 1 → P.
     */
    private Map<Integer, Track> trackKms = new HashMap<>();

    private AMapLocationClient mLocationClient;
    private MediaPlayer mediaPlayer;

    int jobId = 1890;
    public Tracking() {

    }

    public Map<Integer, Track> getTrackKms() {
        return trackKms;
    }

    public void setListenerState(ListenerState listenerState) {
        this.listenerState = listenerState;
    }

    /**
     * Does nothing on a null context; otherwise registers with EventBus so both onEvent handlers
     * receive events, then starts timing and (re)applies the location options.
     */
    public void start(Context context) {
        if (context == null) {
            return;
        }
        EventBus.getDefault().register(this);
        start();
        startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {

            // The CSV log file in the external cache directory is opened lazily on the first fix;
            // if opening fails, rows are skipped but the fix is still processed.
            if (writer == null) {
                File f = new File(this.context.getExternalCacheDir(), "gps" + System.currentTimeMillis() + ".csv");
                try {
                    writer = new BufferedWriter(new FileWriter(f));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                Calendar calendar = Calendar.getInstance();
                // Columns are hour (12-hour field), minute, second, error code, error info,
                // location type, GPS accuracy status, satellites, accuracy, speed, latitude and
                // longitude; every fix is logged, including failed ones.
                String content = String.format("%d, %d, %d, %d, %s, %d, %d, %d, %f, %f, %f, %f \n",
                        calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                        amapLocation.getErrorCode(), amapLocation.getErrorInfo(), amapLocation.getLocationType(),
                        amapLocation.getGpsAccuracyStatus(), amapLocation.getSatellites(), amapLocation.getAccuracy(), amapLocation.getSpeed(),
                        amapLocation.getLatitude(), amapLocation.getLongitude());
                Logger.d(content);
                try {
                    writer.write(content);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only fixes with error code 0 reach onLocation.
            if (amapLocation.getErrorCode() == 0) {
                onLocation(amapLocation);
            }
        }
    }

    public void onEvent(ActivityEvent e) {
        if (mLocationClient != null) {
            mLocationClient.enableBackgroundLocation(ID_GPS, createNotification("HI运动", "户外运动中...", id_gps, name_gps));
        }
    }

    public void onEvent(OnForegroundEvent e) {
        if (mLocationClient != null) {
            mLocationClient.disableBackgroundLocation(true);
        }
    }

    /**
     * Returns null when no NotificationManager is available. On API 26 and above a silent,
     * high-importance channel is created first, because the builder's channelId must already exist
     * there. Tapping the ongoing notification opens RunActivity_; the request code is random in
     * 0–99.
     */
    private Notification createNotification(String title, String content, String channelId, String name) {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, RunActivity_.class);
        PendingIntent appIntent = PendingIntent.getActivity(context, new Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.logo_small)
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(appIntent).build();
        return notification;
    }

    /**
     * The reported time is wall-clock time since startTime minus accumulated pauseTime, not the
     * ticked totalTime.
     */
    void updateData() {
        if (listener != null) {
            listener.onTrackInfo(totalDistance, System.currentTimeMillis() - startTime - pauseTime, satellites);
        }
    }
    private final int ID_GPS = 3398;
    private ListenerState listenerState;
    private ScheduledExecutorService scheduledExecutorService;
    int times = 0;
    /**
     * Replaces any running executor and ticks every second, starting immediately. Because times is
     * post-incremented and onLocation resets it to 0, location is re-armed on the first tick after
     * each error-free fix and then every 30 ticks without one.
     */
    private void startCountdown() {
        stopCountdown();
        times = 0;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.i("startCountdown: %d", totalTime);
                if (tracking) {
                    totalTime += 1000;

                    updateData();

                    if (times++ % 30 == 0) {
                        startLocation();

                    }
                } else {
                    // While paused, each tick adds to the total pause time and to the pause time
                    // since the last start or resume.
                    pauseTime += 1000;
                    pauseOverTime += 1000;

                    // Exactly 1,800,000 ms (30 minutes) of continuous pause stops the ticks and
                    // asks the listener to finish the run.
                    if (pauseOverTime == 30 * 60 * 1000) {
                        stopCountdown();
                        if (listener != null) {
                            listener.onAutoTrackFinish();
                        }
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * After shutdown no further ticks start; nulling the field lets startCountdown build a fresh
     * executor.
     */
    private void stopCountdown() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = null;

    }

    /**
     * Plays one clip only when audio focus is granted and a player exists; focus is released when
     * playback completes.
     */
    private void play(String filepath) {
        if (requestAudioFocus() && mediaPlayer != null) {
            mediaPlayer.play(filepath, new MediaPlayer.OnComplateListener() {
                @Override
                public void onComplate(long duration) {
                    if (audioManager != null) {
                        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                    }
                }
            });
        }
    }

    /**
     * The "run_broadcast" preference (default 1) picks the announcement interval: 0 turns
     * announcements off, and 1, 2 and 3 mean every 1, 2 and 5 km. For example, with interval 2,
     * broadcastDistance 2 and totalDistance 4010, km is 4, which differs from 2 and is even, so an
     * announcement is spoken.
     */
    private synchronized void km() {

        int kmType = SharedPrefUtils.get("run_broadcast", 1);
        if (kmType == 0) {
            return;
        }
        
        int kmTypeInt = 0;
        switch (kmType){
            case 1:
                kmTypeInt = 1;
                break;
            case 2:
                kmTypeInt = 2;
                break;
            case 3:
                kmTypeInt = 5;
                break;
        }

        int km = (int) (totalDistance / 1000);
        if (km != broadcastDistance && km % kmTypeInt == 0) {
            long totalKmTime = 0;
            long kmTimeBef = 0;
            float distanceCount = 0;
            // totalKmTime sums the time of every stored point. kmTimeBef sums only the points
            // whose cumulative distance is past the previously announced kilometre, which gives
            // the time since the last announcement.
            List<Track> trackList = dao.queryForAll();
            for (Track track : trackList) {
                totalKmTime += track.time;
                distanceCount += track.distance;
                if (distanceCount / 1000 > broadcastDistance) {
                    kmTimeBef += track.time;
                }
            }
            // Updated before the clips are queued, so further calls within the same kilometre stay
            // silent.
            broadcastDistance = km;

            // The clip queue is a chime, the intro, the kilometre number, then the total time as
            // hour, minute and second clips, skipping any zero part.
            ArrayList<String> paths = new ArrayList<>();
            paths.add("run/dingdong");
            paths.add("run/t1");
            paths.add(sound(km));
            paths.add("run/km");
            paths.add("run/use");

            // Example: 3,725,000 ms gives ss 3725, s 5, ms 62, m 2 and h 1, so the hour 1, minute
            // 2 and second 5 clips are queued.
            long ss = totalKmTime / 1000;
            long s = ss % 60;
            long ms = ss / 60;
            long m = ms % 60;
            long h = ms / 60;
            if (h > 0) {
                paths.add(sound(h));
                paths.add("run/hour");
            }
            if (m > 0) {
                paths.add(sound(m));
                paths.add("run/m");
            }
            if (s > 0) {
                paths.add(sound(s));
                paths.add("run/s");
            }
            // Holds the total time, and is overwritten with the split time when the split section
            // below runs.
            lastKmUseTimeFormat = RunUtils.formatTime(totalKmTime / 1000);

            // Split section: added past the first kilometre when time has accrued since the last
            // announcement; it speaks the interval length, kmTypeInt, and that split time.
            if (km > 1 && kmTimeBef > 0) {
                paths.add("run/last");
                paths.add(sound(kmTypeInt));
                paths.add("run/km");
                paths.add("run/use");

                long ss2= kmTimeBef / 1000;
                long s2 = ss2 % 60;
                long ms2 = ss2 / 60;
                long m2 = ms2 % 60;
                long h2 = ms2/ 60;
                if (h2 > 0) {
                    paths.add(sound(h2));
                    paths.add("run/hour");
                }
                if (m2 > 0) {
                    paths.add(sound(m2));
                    paths.add("run/m");
                }
                if (s2 > 0) {
                    paths.add(sound(s2));
                    paths.add("run/s");
                }
                lastKmUseTimeFormat = RunUtils.formatTime(kmTimeBef / 1000);
            }
            if (requestAudioFocus() && mediaPlayer != null) {
                mediaPlayer.play4run(paths, new MediaPlayer.OnComplateListener() {
                    @Override
                    public void onComplate(long duration) {
                        if (audioManager != null) {
                            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                        }
                    }
                });

            }
        }
    }

    /**
     * Maps a number to its clip path; 2 has a dedicated clip, and any other value uses number/<n>.
     */
    String sound(long m) {
        return m == 2 ? "run/two": String.format("number/%d", m);
    }

    /**
     * True only when an AudioManager exists and transient, duck-allowed focus on the music stream
     * is granted; callers skip playback otherwise.
     */
    boolean requestAudioFocus() {
        return audioManager != null
                && audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    /**
     * Does nothing on focus changes; the single instance lets requests and abandons refer to the
     * same listener.
     */
    private final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Accumulates distance and time point by point. Each time the whole-kilometre count rises, it
     * computes the pace over the kilometres gained with RunUtils.calPace and returns false at the
     * first value below 131. An empty list, or one that never reaches a kilometre, returns true.
     */
    private boolean checkPace(List<Track> trackList){
        float dis=0;
        long spend=0L;
        long lastSpend=0L;
        int lastKm=0;
        for (Track track:trackList){
            dis+=track.distance;
            spend+=track.time;
            int km=(int) (dis / 1000);
            if(km>lastKm){ //公里数增加了，计算这公里配速
                long kmSpend=spend-lastSpend;
                float kmPace= RunUtils.calPace(kmSpend/1000,km-lastKm);//这公里的配速
                if(kmPace<131){
                    return false;
                }
                lastKm=km;
                lastSpend=spend;
            }
        }
        return true;
    }

    /**
     * Every error-free fix resets the re-arm counter, even if it is later filtered out.
     */
    void onLocation(AMapLocation location) {
        times = 0;

        LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
        Logger.d("getLocationType: %d - %d", location.getLocationType(), location.getGpsAccuracyStatus());
        if (!gpsReady) {
            // The first fix under 15 m accuracy is stored as a zero-distance, zero-time anchor
            // point and starts the time base.
            if (location.getAccuracy() < 15.0) {
                gpsReady = true;
                time = System.currentTimeMillis();
                Track track = new Track(current.latitude, current.longitude, location.getSpeed(), location.getBearing(), 0, 0);
                previousLatlng = current;
                dao.create(track);
            }
            if (listener != null) {
                listener.onStartLatLng(current);
            }
            return;
        }

        // Once GPS is ready, fixes are dropped while paused, when identical to the previous point,
        // when speed is 0, when accuracy is worse than 30 m, or when closer than 3 m to the
        // previous point.
        if (!tracking) {
            return;
        }

        if (previousLatlng.equals(current)) {
            return;
        }

        // Halved and updated before the speed and accuracy checks, so rejected fixes still refresh
        // it.
        this.satellites = location.getSatellites() / 2;

        if (location.getSpeed() == 0 || location.getAccuracy() > 30) {
            return;
        }

        float distance = AMapUtils.calculateLineDistance(previousLatlng, current);
        if (distance < 3) {
            return;
        }

        long current_time = System.currentTimeMillis();
        final Track track = new Track(current.latitude, current.longitude, location.getSpeed(), location.getBearing(), distance, current_time - time);

        // Loads the stored points before appending, so points restored from the database come
        // ahead of the new one.
        if (trackList == null) {
            trackList = dao.queryForAll();
        }
        trackList.add(track);
        dao.create(track);

        if (listener != null) {
            listener.onLocationChanged(track, previousLatlng);
        }

        // Totals and the time base are advanced after the listener callback, and km() then sees
        // the distance including this segment.
        totalDistance += distance;
        time = current_time;

        km();
        int k = (int) (totalDistance / 1000);
        if (k > 0 && !trackKms.containsKey(k)){
            trackKms.put(k, track);
        }
        // Advanced last, so the distance and the listener both used the old point.
        previousLatlng = current;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    /**
     * Total paused milliseconds, subtracted from wall-clock elapsed time in updateData and stop.
     */
    private long pauseTime;

    /**
     * Reuses a persisted "trackStart" if one exists, so a restarted run keeps its original start,
     * and writes it back. It then plays the start clip, pushes initial totals and begins ticking.
     */
    private void start() {
        tracking = true;
        pauseOverTime = 0;
        firstStep = StepsCounterTask.steps;
        startTime = SharedPrefUtils.get("trackStart", System.currentTimeMillis());
        SharedPrefUtils.put("trackStart", startTime);

        play("run/start");
        updateData();
        startCountdown();

    }

    /**
     * Re-arms location, which now picks the tracking mode, and clears the continuous-pause counter
     * so auto-finish restarts from zero.
     */
    public void resume() {
        tracking = true;
        pauseOverTime = 0;
        startLocation();
        play("run/resume");
    }

    /**
     * Only flips the flag: ticks keep counting paused seconds, and onLocation drops fixes until
     * resume.
     */
    public void pause() {
        tracking = false;

        play("run/pause");
    }

    public void stop() {
        stop(false);
    }

    /**
     * When stored points exist and totalDistance is at least 10 m, a summary is built from those
     * points and serialized to a file named by a random UUID. The listener then gets that path, or
     * null when clear is set or the distance is too short. The stored points are deleted whatever
     * happens, and resources and the persisted start time are released.
     */
    public void stop(boolean clear) {
        tracking = false;
        stopCountdown();

        String filepath = null;
        List<Track> trackList = dao.queryForAll();
        if (trackList != null && !trackList.isEmpty()) {
            if (getTotalDistance() >= 10) {
                float space = 0;
                List<TrackVo> trackListVo = new ArrayList<>();
                for (Track track : trackList) {
                    trackListVo.add(new TrackVo(track));
                    space += track.distance;
                }
                // The first stored point is saved as the user's last known latitude and longitude.
                Track track = trackList.get(0);
                new UserPrefs_(context).edit()
                        .lastLatitude().put((float) track.latitude)
                        .lastLongitude().put((float) track.longitude)
                        .apply();

                long endTime = System.currentTimeMillis();
                // Wall-clock duration minus pauses; the fallback below uses the ticked totalTime
                // when this is not positive.
                long costTime = endTime - startTime - pauseTime;
                float pace = RunUtils.calPace(costTime /1000, space / 1000);
                RunTrackDetailResponse.Detail detail = new RunTrackDetailResponse.Detail();
                // Example: 5000 m gives 5000 / 0.5 × 0.03 = 300.
                detail.calorie = (int) ((space / 0.5) * 0.03);
                detail.content = JSON.toJSONString(trackListVo);
                detail.space = (int) space;
                detail.pace = (int) pace * 1000;
                detail.costTime = costTime <= 0 ? totalTime /1000 : costTime /1000;
                detail.uid = HiApplication.APP_UID;
                detail.uuid = UUID.randomUUID().toString();
                detail.startTime = startTime;
                detail.endTime = endTime;
                detail.state = checkPace(trackList)?1:0;  //记录是否超配速
                File file = new File(FileUtils.getFileDir(context, "run"), detail.uuid);
                filepath = file.getAbsolutePath();
                SerializableUtils.output(file, detail);
            }
            if (listener != null) {
                if (clear) {
                    listener.onTrackFinish(null);
                } else {
                    listener.onTrackFinish(filepath);
                }
            }
        }
        // Errors while clearing stored points are only printed, so shutdown continues.
        try {
            dao.deleteBuilder().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReportFinishService_.intent(context).post().start();
        // Teardown order: release resources, stop receiving EventBus events, then remove the
        // persisted start time.
        destory();
        EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * onTracking receives restored points, onStartLatLng each fix before GPS is ready,
     * onLocationChanged each accepted point, onTrackInfo each tick, onTrackFinish the summary path
     * or null, and onAutoTrackFinish the 30-minute pause timeout.
     */
    public interface Listener {
        void onTracking(List<Track> trackList);

        void onStartLatLng(LatLng latLng);

        void onLocationError(int code, String msg);

        void onLocationChanged(Track track, LatLng previousLatlng);

        void onTrackInfo(float totalDistance, long totalTime, int satellites);

        void onTrackFinish(String filepath);

        void onAutoTrackFinish();
    }

    public interface ListenerState {
        void onStop();
    }

    private Listener listener;
    private int satellites = 0;

    /**
     * Paused milliseconds since the last start or resume; it triggers auto-finish at 30 minutes.
     */
    private long pauseOverTime = 0;

    private BufferedWriter writer = null;

    /**
     * Removing "trackStart" makes the next start() take a fresh timestamp. The priority reset
     * failing with either exception is only printed.
     */
    public void finish() {
        SharedPrefUtils.remove("trackStart");
        try {
            android.os.Process.setThreadPriority(android.os.Process.myPid(), android.os.Process.THREAD_PRIORITY_DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops ticking, drops the listener so no more callbacks fire, releases the player and audio
     * focus, and stops location. It does not unregister from EventBus or delete stored points;
     * stop does both.
     */
    public void destory() {
        tracking = false;
        stopCountdown();
        listener = null;

        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
        mediaPlayer = null;

        if (audioManager != null) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        audioManager = null;
        stopLocation();
    }

    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.disableBackgroundLocation(true);
            mLocationClient.stopLocation();
        }
    }

    public void notifyUpdate() {
        updateData();
    }

    /**
     * With stored points, it rebuilds totals and the kilometre map, resumes from the last point
     * and sets the time base to trackStart plus the summed point times. For example, a start of
     * 1,000,000 with points totalling 60,000 gives 1,060,000. Otherwise all state is reset and GPS
     * must become ready again.
     */
    public void location(Listener l) {
        this.listener = l;
        List<Track> trackList = dao.queryForAll();
        if (trackList != null && !trackList.isEmpty()) {

            totalTime = 0;
            totalDistance = 0;
            Track t = null;
            for (Track track : trackList) {
                totalDistance += track.distance;
                int k = (int) (totalDistance / 1000);
                if (k >0 && !trackKms.containsKey(k)){
                     trackKms.put(k, track);
                }
                totalTime += track.time;
                t = track;
            }

            previousLatlng = new LatLng(t.latitude, t.longitude);
            time = SharedPrefUtils.get("trackStart", System.currentTimeMillis()) + totalTime;

            if (l != null) {
                l.onTracking(trackList);
            }
            gpsReady = true;
        } else {
            totalTime = 0;
            totalDistance = 0;
            lastKmUseTimeFormat = null;
            previousLatlng = null;
            gpsReady = false;
            time = System.currentTimeMillis();
        }

        // Reset to 0 on restore, so the next km() call may announce the current kilometre again.
        broadcastDistance = 0;
        mediaPlayer = new MediaPlayer(context) {
            @Override
            protected float getDefaultVolume() {
                return 0.8f;
            }
        };

        startLocation();
    }


    /**
     * The client is created once with this object as listener. Each call applies fresh options,
     * using device-sensor mode while tracking and high-accuracy mode otherwise, with a 2-second
     * interval, mock locations refused, and no address or cache. It then starts or restarts
     * location.
     */
    public void startLocation() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationClient.setLocationListener(this);
        }

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(tracking ? AMapLocationClientOption.AMapLocationMode.Device_Sensors : AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(2000);
        locationOption.setMockEnable(false);
        locationOption.setNeedAddress(false);
        locationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.startLocation();
    }

    public long getTotalTime() {
        return totalTime;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public boolean isRunning() {
        return tracking;
    }

}
