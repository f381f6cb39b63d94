/*
 * Runs a running-workout screen: an AMap map with a bottom sheet of live stats, a start button
 * that plays a circular reveal and a five-second countdown before tracking begins, and pause,
 * continue and stop controls. Tracking is the data source. This activity starts, pauses, resumes
 * and stops it, and receives its callbacks (start position, location changes, track lists, stats,
 * finish). It uses them to redraw the markers, the red route polyline and the kilometre labels,
 * and to refresh the stat text. The map is set up lazily in setUpMapIfNeeded, and most map
 * callbacks return early while mMap is still null. The flow runs onAfterViews (map, permissions,
 * total-distance fetch), then startRun, preCountdown, countdown and startTrack, then Tracking
 * callbacks until onTrackFinish closes the screen.
 */
package com.quadavan.hiyd.training.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.training.Tracking;
import com.quadavan.hiyd.training.db.entity.Track;
import com.quadavan.hiyd.training.db.remote.RunTrackListResponse;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ResourceUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class RunActivity extends ToolbarBaseActivity implements Tracking.Listener {
    /**
     * Number of seconds shown by the pre-run countdown; preCountdown passes it to countdown on
     * both the reveal and the no-reveal paths.
     */
    final int COUNTDOWN = 5;
    final long animDuration = 500l;
    @ViewById
    MapView map;
    @ViewById
    View cover;
    @ViewById
    View content;
    @ViewById
    View dataLayout;
    @ViewById
    TextView countdown;
    @ViewById
    View startRun;
    @ViewById
    View info;
    @ViewById
    View bottom;
    @ViewById
    View bottomSheet;
    @ViewById
    TextView distanceTotal;
    @ViewById
    TextView distance;
    @ViewById
    TextView distance1;
    @ViewById
    TextView duration;
    @ViewById
    TextView duration1;
    @ViewById
    TextView pace;
    @ViewById
    TextView calorie;
    @ViewById
    ImageView broadcast;

    @ViewById
    View pauseBtn;
    @ViewById
    View continueBtn;
    @ViewById
    View stopBtn;

    @ViewById
    TextView gps;
    @ViewById
    TextView gpsTips;
    @ViewById
    View lock;

    /**
     * Start-point marker and current-position marker. Both are created lazily and rebuilt after
     * each mMap.clear(), so they are null whenever the map has just been cleared.
     */
    private Marker startMarker;
    private Marker marker;
    @Bean
    Tracking tracking;

    /**
     * Centre of the tapped start button in its parent's coordinates, saved by startRun and used by
     * preCountdown as the centre of the circular reveal.
     */
    int vx, vy;
    private BottomSheetBehavior sheetBehavior;
    private CountDownTimer timer;
    private AMap mMap;
    /**
     * One GPS-strength icon per level 0 to 4; updateDataUI clamps levels above 4 so the index
     * stays within these five entries.
     */
    private final int[] icons = new int[]{R.mipmap.training_run_gps_0, R.mipmap.training_run_gps_1, R.mipmap.training_run_gps_2, R.mipmap.training_run_gps_3, R.mipmap.training_run_gps_4};

    @AfterViews
    void onAfterViews() {
        // MapView needs its lifecycle calls forwarded. This create call must come before getMap in
        // setUpMapIfNeeded, and onResume, onPause and onDestroy forward the rest.
        map.onCreate(null);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The lock button expands the sheet and turns off map scrolling; this callback turns
        // scrolling back on only once the sheet is collapsed again.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@androidx.annotation.NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mMap != null) {
                        mMap.getUiSettings().setScrollGesturesEnabled(true);
                    }
                }
            }

            @Override
            public void onSlide(@androidx.annotation.NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The saved broadcast choice (default 1) is appended to "training_run_b" to pick the icon,
        // so choices 0 to 3 from the broadcast dialog map to four mipmaps.
        broadcast.setImageResource(ResourceUtils.getMipmap("training_run_b" + String.valueOf(SharedPrefUtils.get("run_broadcast", 1))));
        // Clears every notification this app has posted before a new run screen is set up.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }

        setUpMapIfNeeded();
        // From API 29, background location is a separate permission, so it is requested together
        // with coarse and fine location. The first runnable starts locating through
        // tracking.location and the second calls SettingsUtils.needGps.
        if (Build.VERSION.SDK_INT >= 29) {
            requestPermission(0x1, new Runnable() {
                @Override
                public void run() {
                    tracking.location(RunActivity.this);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    SettingsUtils.needGps(getActivity());
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            requestPermission(0x1, new Runnable() {
                @Override
                public void run() {
                    tracking.location(RunActivity.this);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    SettingsUtils.needGps(getActivity());
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        }
        // Fetches the all-time total distance for the header; it doesn't depend on the permission
        // result.
        getData();
    }

    /**
     * Hides the start button, info panel and app bar and starts the reveal and countdown. The
     * stats layout appears after a fixed 2000 ms, while the countdown is still running.
     */
    @Click
    void startRun(View v) {
        // Left or top plus half the size gives the button's centre. For example, left 400 and
        // width 280 give vx = 540.
        vx = v.getLeft() + v.getWidth() / 2;
        vy = v.getTop() + v.getHeight() / 2;
        v.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
        if (null != appBarLayout) {
            appBarLayout.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        preCountdown();
        v.postDelayed(() -> {
            dataLayout.setVisibility(View.VISIBLE);
        }, 2000l);
    }

    /**
     * Opens the run history list; it does not affect the run in progress.
     */
    @Click
    void history() {
        RunListActivity_.intent(RunActivity.this).start();
    }

    /**
     * Expanding the sheet covers the map, so scroll gestures are turned off here. The map click
     * listener also ignores clicks while the sheet is expanded.
     */
    @Click
    void lock() {
        if (sheetBehavior != null) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (mMap != null) {
                mMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        }
    }

    /**
     * Pauses tracking, then swaps the single pause button for continue and stop. Continue slides
     * in from one own width to the right and stop from one width to the left, both fading in over
     * 500 ms. Lock and broadcast shrink to their centres.
     */
    @Click
    void pauseBtn() {
        if (tracking != null) {
            tracking.pause();
        }
        pauseBtn.setVisibility(View.INVISIBLE);
        AnimationSet as = new AnimationSet(true);
        as.setDuration(500l);
        TranslateAnimation tansla = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation ala = new AlphaAnimation(0f, 1f);
        as.addAnimation(tansla);
        as.addAnimation(ala);
        continueBtn.setVisibility(View.VISIBLE);
        continueBtn.startAnimation(as);

        AnimationSet as1 = new AnimationSet(true);
        as1.setDuration(500l);
        TranslateAnimation tansla1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation ala1 = new AlphaAnimation(0f, 1f);
        as1.addAnimation(tansla1);
        as1.addAnimation(ala1);
        stopBtn.setVisibility(View.VISIBLE);
        stopBtn.startAnimation(as1);

        ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500l);
        lock.startAnimation(sa);
        lock.setVisibility(View.INVISIBLE);

        ScaleAnimation sa1 = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(500l);
        broadcast.startAnimation(sa1);
        broadcast.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses pauseBtn's animations: continue slides out right and stop slides out left while
     * fading. Lock and broadcast grow back from zero size.
     */
    @Click
    void continueBtn() {

        if (tracking != null) {
            tracking.resume();
        }

        AnimationSet as = new AnimationSet(true);
        as.setDuration(500l);
        TranslateAnimation tansla = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation ala = new AlphaAnimation(1f, 0f);
        as.addAnimation(tansla);
        as.addAnimation(ala);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pause button reappears only once continue's 500 ms slide-out has finished,
                // so the two never show at the same moment.
                pauseBtn.setVisibility(View.VISIBLE);
                continueBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        continueBtn.startAnimation(as);

        AnimationSet as1 = new AnimationSet(true);
        as1.setDuration(500l);
        TranslateAnimation tansla1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation ala1 = new AlphaAnimation(1f, 0f);
        as1.addAnimation(tansla1);
        as1.addAnimation(ala1);


        as1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stopBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        stopBtn.startAnimation(as1);


        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500l);
        lock.startAnimation(sa);
        lock.setVisibility(View.VISIBLE);

        ScaleAnimation sa1 = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(500l);
        broadcast.startAnimation(sa1);
        broadcast.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a single-choice dialog with the saved index checked. The chosen index is stored under
     * "run_broadcast" and also selects the button icon, the same key and naming as in
     * onAfterViews.
     */
    @Click
    void broadcast() {
        final String[] items = new String[]{"不播放", "1公里", "2公里", "5公里"};
        int which = SharedPrefUtils.get("run_broadcast", 1);
        new AlertDialog.Builder(this).setTitle("语音设置").setSingleChoiceItems(items, which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefUtils.put("run_broadcast", which);
                broadcast.setImageResource(ResourceUtils.getMipmap("training_run_b" + which));
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Runs where the total distance is below 10 offer only ending without saving or continuing.
     * Otherwise the user confirms a stop that saves. Nothing happens while tracking is null.
     */
    @Click
    void stopBtn() {
        if (tracking != null) {
            if (tracking.getTotalDistance() < 10) {
                new AlertDialog.Builder(this).setMessage("跑步距离太短，无法保存记录")
                        .setPositiveButton("结束运动", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tracking != null) {
                                    tracking.stop();
                                }
                                // On the short-run path the activity finishes here directly,
                                // whereas the saving path below does not call finish.
                                finish();
                            }
                        }).setNegativeButton("继续运动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing from the too-short dialog runs the full continue flow, which
                        // resumes tracking and restores the pause button.
                        continueBtn();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(this).setMessage("结束运动了？")
                        .setPositiveButton("结束并保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tracking != null) {
                                    tracking.stop();
                                }
                            }
                        }).setNegativeButton("继续运动", null).show();
            }
        }
    }


    /**
     * Fills whichever stats panel is visible: the full panel shows distance, duration, pace and
     * calories, and the compact panel in the bottom bar shows only distance and duration. It also
     * updates the GPS indicator. Any exception is printed and the rest of the update is skipped.
     */
    void updateDataUI(float distance, long duraction, int gpsLevel) {
        // The incoming duration is divided by 1000 into whole seconds before formatting, so 65400
        // becomes 65.
        duraction = duraction / 1000;
        try {
            if (dataLayout.getVisibility() == View.VISIBLE) {
                this.distance.setText(RunUtils.calDistance(distance));
                this.duration.setText(setTextValue(RunUtils.formatTime(duraction), "时长", 1.2f, false, true));
                // Pace comes from RunUtils.calPace with seconds and distance / 1000, truncated to
                // a long number of seconds. The next line splits it into minutes and seconds, so
                // 330 shows as 5′ 30″.
                long pace = (long) RunUtils.calPace(duraction, distance / 1000);
                this.pace.setText(setTextValue(String.format("%d′ %d″", pace / 60, pace % 60), "配速", 1.2f, false, true));
                // Calories are distance / 0.5 * 0.03, cast to int. For example, distance 5000
                // gives 5000 / 0.5 = 10000, then 10000 * 0.03 = 300.
                this.calorie.setText(setTextValue(String.format("%d千卡", (int) (distance / 0.5 * 0.03)), "卡路里", 1.2f, false, true));
            } else {
                this.distance1.setText(setTextValue(RunUtils.calDistance(distance), "公里", 2f, true, true));
                this.duration1.setText(setTextValue(RunUtils.formatTime(duraction), "时长", 2f, false, true));
            }

            if (gpsLevel > 4) {
                gpsLevel = 4;
            }
            // The GPS warning text shows only at level 0 or below; any level of 1 or more hides
            // it.
            gpsTips.setVisibility(gpsLevel < 1 ? View.VISIBLE : View.GONE);
            gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, icons[gpsLevel], 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "value\nlabel", where only the value gets the dark colour, the size scale and
     * optional bold. The spans are set before the append, and as SPAN_EXCLUSIVE_EXCLUSIVE they do
     * not grow over the appended newline and label, so the label keeps the TextView's own style.
     */
    private SpannableStringBuilder setTextValue(String value, String anme, float scale, boolean isTypeface, boolean isEnter) {
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(value);
        ssbuilder.setSpan(new ForegroundColorSpan(0xff1f1f1f), 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A scale of exactly 1.0 skips the size span, since it would change nothing.
        if (scale != 1.0f) {
            ssbuilder.setSpan(new RelativeSizeSpan(scale), 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isTypeface) {
            ssbuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isEnter) {
            ssbuilder.append("\n");
        }
        ssbuilder.append(anme);
        return ssbuilder;
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        // The map may still be unset if the activity is resumed before it, so setup is retried
        // here. A running track restarts location updates on return to the foreground.
        setUpMapIfNeeded();
        if (tracking != null && tracking.isRunning()) {
            tracking.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onFinish from calling startTrack after the screen is gone.
        // Setting tracking to null makes the later null checks in click handlers and callbacks
        // skip their work.
        if (timer != null) {
            timer.cancel();
        }
        if (tracking != null) {
            tracking.destory();
        }
        tracking = null;
        map.onDestroy();
    }

    /**
     * While a run is active, back is blocked whenever the pause button (running) or the stop
     * button (paused) is visible, so leaving goes through the stop dialog. Back works normally
     * when not running.
     */
    @Override
    public void onBackPressed() {
        if (tracking != null && tracking.isRunning()) {
            if (pauseBtn.getVisibility() == View.VISIBLE) {
                ToastUtils.showToast("请点击暂停按钮，结束运动");
                return;
            }

            if (stopBtn.getVisibility() == View.VISIBLE) {
                ToastUtils.showToast("请先结束运动");
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the start and current markers on the first fix and moves both to it. The camera
     * zooms to one level below the map's maximum.
     */
    @Override
    public void onStartLatLng(LatLng target) {
        if (mMap == null) {
            return;
        }
        if (startMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_location));
            options.anchor(0.5f, 0.5f);
            startMarker = mMap.addMarker(options);
        }
        startMarker.setPosition(target);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, mMap.getMaxZoomLevel() - 1.0f));

        if (marker == null) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_now));
            marker = mMap.addMarker(options);
        }
        marker.setPosition(target);
    }

    /**
     * The track argument is not used; each change redraws the whole map from tracking's stored
     * lists.
     */
    @Override
    public void onLocationChanged(Track track, LatLng target) {
        if (mMap == null) {
            return;
        }
        updateMap();
    }

    /**
     * Redraws everything from tracking's list: it clears the map, draws the polyline, follows the
     * last point and adds one labelled marker per kilometre entry. An empty or null list leaves
     * only the start and current-position markers.
     */
    void updateMap() {
        if (mMap == null) {
            return;
        }
        if (tracking == null) {
            return;
        }
        // mMap.clear() removes every marker, so their positions are read first and the two markers
        // are re-added afterwards.
        LatLng startPos = startMarker != null ? startMarker.getPosition() : null;
        LatLng nowPos = marker != null ? marker.getPosition() : null;
        mMap.clear();
        startMarker = null;
        marker = null;
        if (startPos != null) {
            MarkerOptions startOptions = new MarkerOptions();
            startOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_location));
            startOptions.anchor(0.5f, 0.5f);
            startOptions.position(startPos);
            startMarker = mMap.addMarker(startOptions);
        }
        if (nowPos != null) {
            MarkerOptions nowOptions = new MarkerOptions();
            nowOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_now));
            nowOptions.position(nowPos);
            marker = mMap.addMarker(nowOptions);
        }
        List<Track> trackList = tracking.getTrackList();
        if (trackList == null || trackList.isEmpty()) {
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        for (Track track : trackList) {
            latLngList.add(new LatLng(track.latitude, track.longitude));
        }
        // The camera follows the newest point, and the current-position marker is moved onto it.
        LatLng target = latLngList.get(latLngList.size() - 1);

        PolylineOptions options = new PolylineOptions();
        options.width(8).color(0xffe74c3c);
        options.addAll(latLngList);
        mMap.addPolyline(options);

        mMap.animateCamera(CameraUpdateFactory.changeLatLng(target));

        if (marker != null) {
            marker.setPosition(target);
        }

        // Each map entry becomes a marker built from an inflated layout showing the key as its
        // label, placed at that entry's coordinates.
        Map<Integer, Track> kms = tracking.getTrackKms();
        if (kms == null || kms.isEmpty()) {
            return;
        }

        ArrayList<MarkerOptions> markerOptionsArray = new ArrayList();
        for (Map.Entry<Integer, Track> entry : kms.entrySet()) {
            MarkerOptions markerOptions = new MarkerOptions();
            View v = LayoutInflater.from(this).inflate(R.layout.training_layout_run_km, null);
            ((TextView) v.findViewById(R.id.text)).setText(String.valueOf(entry.getKey()));
            markerOptions.icon(BitmapDescriptorFactory.fromView(v));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(new LatLng(entry.getValue().latitude, entry.getValue().longitude));
            markerOptionsArray.add(markerOptions);
        }

        mMap.addMarkers(markerOptionsArray, false);
    }

    /**
     * Shows the message followed by the numeric error code, for example "msg 12".
     */
    @Override
    public void onLocationError(int errorCode, String msg) {
        ToastUtils.showToast(String.format("%s %d", msg, errorCode));
    }


    @Override
    public void onTrackInfo(float distance, long duraction, int gpsLevel) {
        updateDataUI(distance, duraction, gpsLevel);
    }

    /**
     * A non-empty record id opens its detail screen before this screen closes. An empty or null id
     * only closes the screen.
     */
    @Override
    public void onTrackFinish(String historyDetailId) {
        if (!TextUtils.isEmpty(historyDetailId)) {
            RunDetailActivity_.intent(getActivity()).output(historyDetailId).addResult(true).start();
        }
        finish();
    }

    /**
     * Stops tracking through the overload taking true; this callback does not finish the activity.
     */
    @Override
    public void onAutoTrackFinish() {
        if (tracking != null) {
            tracking.stop(true);
        }
    }

    /**
     * Shows the cover and, from Lollipop on, reveals it in a circle from the start button's
     * centre. The countdown starts only when the reveal ends; older versions show the content and
     * start counting at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void preCountdown() {
        cover.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal is posted so it runs after the now-visible cover has been laid out, which
            // the circular reveal needs.
            cover.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Each axis takes the larger of vx and its distance to a screen edge, with
                        // the larger screen side for x and the smaller for y. With sides 1920 and
                        // 1080, vx 540 and vy 1600: x = 1920 - 540 = 1380, y stays 1600, and the
                        // radius is hypot(1380, 1600), about 2113.
                        int x = vx < Math.max(UIUtils.screenWidth, UIUtils.screenHeight) / 2 ? Math.max(UIUtils.screenWidth, UIUtils.screenHeight) - vx : vx;
                        int y = vy < Math.min(UIUtils.screenWidth, UIUtils.screenHeight) / 2 ? Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - vy : vy;
                        float radius = (float) Math.hypot(x, y);


                        Animator anim = ViewAnimationUtils.createCircularReveal(cover, vx, vy, 0, radius);
                        anim.setDuration(500l);
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                content.setVisibility(View.VISIBLE);
                                countdown(COUNTDOWN);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();
                    }

                }
            });
        } else {
            content.setVisibility(View.VISIBLE);
            countdown(COUNTDOWN);
        }
    }

    /**
     * The timer runs one extra second, (5 + 1) * 1000 ms in 1000 ms steps, so each displayed
     * number gets its own tick. Integer division truncates, so a remaining 5999 ms shows 5.
     */
    private void countdown(int second) {
        timer = new CountDownTimer((second + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // isDestroyed only exists from API 17; ticks after destruction or during finishing
                // are dropped so they don't touch dead views.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                Integer time = (int) (millisUntilFinished / 1000);
                if (RunActivity.this.isFinishing()) {
                    return;
                }
                countdown.setText(String.valueOf(time));
                animationCountDown(time);
            }

            @Override
            public void onFinish() {
                // When the count ends the number is hidden and tracking starts; onDestroy cancels
                // the timer so this does not run after the screen is gone.
                countdown.setVisibility(View.INVISIBLE);
                startTrack();
            }
        };
        timer.start();
    }

    /**
     * Each tick's animation lasts 1000 ms, matching the tick interval. It fades in while shrinking
     * from 3x over 400 ms, holds, then from 800 ms fades out over 200 ms while growing 2x, or 4x
     * on the last second.
     */
    @UiThread
    void animationCountDown(int time) {
        // Clears the previous tick's animation so the new number's animation starts from its
        // beginning.
        countdown.clearAnimation();
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(400);
        as.addAnimation(aa);
        ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(400);
        as.addAnimation(sa);

        AlphaAnimation aa1 = new AlphaAnimation(1f, 0f);
        aa1.setDuration(200);
        aa1.setStartOffset(800l);
        as.addAnimation(aa1);
        //最后一秒放大更快
        ScaleAnimation sa1 = new ScaleAnimation(1f, time == 1 ? 4f : 2f, 1f, time == 1 ? 4f : 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(200);
        sa1.setStartOffset(800l);
        as.addAnimation(sa1);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                countdown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countdown.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        countdown.startAnimation(as);
    }

    /**
     * Removes the cover, warns if the GPS provider is off and offers the location settings screen.
     * Tracking starts either way, even if the user cancels the dialog.
     */
    private void startTrack() {
        cover.setVisibility(View.GONE);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsTips.setText("定位服务不可用");
            new AlertDialog.Builder(getActivity()).setTitle("定位服务未开启").setMessage("开启定位服务，Hi运动才可以记录你的运动数据").setPositiveButton("开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    v.dismiss();
                }
            }).setNegativeButton("取消", null).show();
        }
        if (tracking != null) {
            tracking.start(this);
        }
    }

    /**
     * Requests the track list from the server and shows only its totalSpace through
     * RunUtils.calDistance. A null response leaves the header unchanged.
     */
    public void getData() {
        String url = HiApplication.DOMAIN + "/track/list.do";
        Request request = new Request.Builder().url(url).build();
        new OKHttp.Builder(this).cacheType(4).build().enqueue(request, new ResponseCallback<RunTrackListResponse>() {
            @Override
            public void onResponse(int i, RunTrackListResponse runTrackListResponse) throws Exception {
                if (runTrackListResponse != null) {
                    distanceTotal.setText(RunUtils.calDistance(runTrackListResponse.totalSpace));
                }
            }
        });
    }

    /**
     * Runs its setup only on the first call with a map, so the repeated calls from onAfterViews
     * and onResume add one click listener and move the camera once.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = map.getMap();
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.setMyLocationEnabled(false);
            mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Map taps toggle between the full stats panel and the bottom bar, but only
                    // while the sheet is collapsed and a run is active or tracking is null.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        return;
                    }

                    if (tracking != null && !tracking.isRunning()) {
                        return;
                    }

                    if (dataLayout.getVisibility() == View.VISIBLE) {
                        dataLayout.setVisibility(View.GONE);
                        bottom.setVisibility(View.VISIBLE);
                    } else {
                        dataLayout.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                    }
                    if (tracking != null) {
                        // updateDataUI writes only to the panel that is visible, so the panel just
                        // shown would have stale values until tracking notifies again.
                        tracking.notifyUpdate();
                    }
                }
            });
            UserPrefs_ prefs = new UserPrefs_(this);
            // A zero default means "never saved"; a stored position is used only when both
            // latitude and longitude are non-zero.
            if (prefs.lastLatitude().getOr(0.0f) != 0 && prefs.lastLongitude().getOr(0.0f) != 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(prefs.lastLatitude().get(), prefs.lastLongitude().get()), mMap.getMaxZoomLevel() - 1.0f));
            }
        }
    }

    /**
     * Redraws from the list passed in rather than tracking's own list. The start marker goes on
     * the first point, the current marker and camera on the last, with the same red 8-width
     * polyline as updateMap. An empty or null list leaves the map unchanged.
     */
    @Override
    public void onTracking(List<Track> trackList) {
        if (trackList != null && !trackList.isEmpty()) {
            mMap.clear();
            marker = null;
            List<LatLng> latLngList = new ArrayList<>();
            for (Track track : trackList) {
                latLngList.add(new LatLng(track.latitude, track.longitude));
            }
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_location));
            options.anchor(0.5f, 0.5f);
            options.position(latLngList.get(0));
            startMarker = mMap.addMarker(options);

            if (marker == null) {
                MarkerOptions now = new MarkerOptions();
                now.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_now));
                marker = mMap.addMarker(now);
            }
            marker.setPosition(latLngList.get(latLngList.size() - 1));

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(8).color(0xffe74c3c);
            polylineOptions.addAll(latLngList);
            mMap.addPolyline(polylineOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(latLngList.size() - 1), mMap.getMaxZoomLevel() - 1f));
        }
    }
}
