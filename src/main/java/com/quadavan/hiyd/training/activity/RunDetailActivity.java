/*
 * Shows the result of one finished run. getData loads the run's detail either from the server by
 * id or from a serialized file at the output path. handleDetail runs on the UI thread after a 300
 * ms delay: it fills the summary fields, draws the route on the AMap map and hands off to addPace
 * to build the per-kilometre pace table. The map itself is only obtained in onResume via
 * setUpMapIfNeeded, and handleDetail skips the route and pace table while mMap is still null. uuid
 * and shareContent are set by handleDetail and later read by the sync-event handler and by
 * share(), which renders the content view with a logo footer into a JPEG before passing it to
 * Utils.share.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.ReportFinishService_;
import com.quadavan.hiyd.training.db.entity.Track;
import com.quadavan.hiyd.training.db.remote.RunTrackDetailResponse;
import com.quadavan.hiyd.training.event.ReportFinishRunEvent;
import com.quadavan.hiyd.training.player.MediaPlayer;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SerializableUtils;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.training_activity_run_detail)
public class RunDetailActivity extends ToolbarBaseActivity {
    @ViewById
    MapView map;
    @ViewById
    View appBarLayout;
    @ViewById
    View bottomSheet;
    @ViewById
    View content;
    @ViewById
    TextView distance;
    @ViewById
    TextView pace;
    @ViewById
    TextView duration;
    @ViewById
    TextView calorie;
    @ViewById
    View paceLayout;
    @ViewById
    TableLayout paceList;
    @ViewById
    TextView date;
    @ViewById
    TextView finishBtn;
    @ViewById
    TextView share;

    /**
     * A non-zero id makes getData fetch the detail from the server; zero falls back to the output
     * file.
     */
    @Extra
    long id;
    @Extra
    boolean addResult;
    /**
     * Path of a serialized Detail file, read only when id is 0.
     */
    @Extra
    String output;

    /**
     * Built in handleDetail and passed as the share text; stays null until a detail has been
     * shown.
     */
    @InstanceState
    String shareContent;
    /**
     * Taken from the displayed detail and matched against incoming ReportFinishRunEvent uuids.
     */
    @InstanceState
    String uuid;
    /**
     * Null until the first onResume calls setUpMapIfNeeded.
     */
    private AMap mMap;
    private BottomSheetBehavior sheetBehavior;
    private MediaPlayer mediaPlayer;

    /**
     * The toast appears only for the run shown here; an empty uuid, meaning no detail loaded yet,
     * suppresses it, and equals tolerates a null event uuid.
     */
    public void onEventMainThread(ReportFinishRunEvent event) {
        if (!TextUtils.isEmpty(uuid) && uuid.equals(event.uuid)) {
            ToastUtils.showToast("跑步数据已同步至Hi运动");
        }
    }

    @AfterViews
    void onAfterViews() {
        // MapView needs its lifecycle forwarded by hand; passing null restores no saved map state.
        map.onCreate(null);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Both callbacks are empty; the sheet state changes only through dataLayout.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Set when the screen opens straight after a run: the app bar is hidden, the finish and
        // share buttons are shown and an audio cue plays.
        if (addResult) {
            appBarLayout.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            try {
                // The anonymous subclass lowers the default volume to 0.8. Any exception while
                // creating or playing is logged and ignored, so the details still load.
                mediaPlayer = new MediaPlayer(this) {
                    @Override
                    protected float getDefaultVolume() {
                        return 0.8f;
                    }
                };
                mediaPlayer.play("run/stop", new MediaPlayer.OnComplateListener() {
                    @Override
                    public void onComplate(long id) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getData();
    }

    @Click
    void dataLayout() {
        // Any state other than expanded, including collapsed, hidden or mid-drag, leads to
        // expanded.
        sheetBehavior.setState(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                ? BottomSheetBehavior.STATE_COLLAPSED
                : BottomSheetBehavior.STATE_EXPANDED);
    }


    @Click
    void finishBtn() {
        // Going through onBackPressed means the finish button also starts the report service.
        onBackPressed();
    }


    @Click
    void share() {
        File path = null;
        try {
            // The finish button is hidden only while the drawing cache is captured, which keeps it
            // out of the shared image.
            finishBtn.setVisibility(View.GONE);
            content.setDrawingCacheEnabled(true);
            content.buildDrawingCache();
            // This local Bitmap shadows the content field, so the view is reached through
            // this.content.
            Bitmap content = Bitmap.createBitmap(this.content.getDrawingCache());
            this.content.setDrawingCacheEnabled(false);
            finishBtn.setVisibility(View.VISIBLE);
            int logoHeight = 114;
            int padding = 20;
            int contentHeight = content.getHeight();
            int canvasWidth = content.getWidth();
            // For example, a 1080×1600 capture gives a 1080×1754 canvas, leaving a 154 px footer
            // band under the content.
            int canvasHeight = contentHeight + logoHeight + padding * 2;

            Bitmap scaleBitamp = Bitmap.createBitmap(canvasWidth,
                    canvasHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(scaleBitamp);
            // Anti-aliasing and bitmap filtering are added for every draw on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The dark grey shows only in the footer band, since the capture covers the area above
            // it.
            canvas.drawColor(0xff424242);
            canvas.drawBitmap(content, 0, 0, null);
            content.recycle();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            //绘制logoRect
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_about);
            // The logo is scaled to 114 px high while keeping its aspect ratio; a 200×100 logo
            // becomes 228 px wide. The destination rect spans contentHeight+20 to canvasHeight−20,
            // exactly 114 px.
            int logoBitmapWidth = (int) ((float) logoHeight / logoBitmap.getHeight() * logoBitmap.getWidth());
            Rect srcLogoRect = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
            Rect dstLogoRect = new Rect(padding, contentHeight + padding, logoBitmapWidth + padding, canvasHeight - padding);
            canvas.drawBitmap(logoBitmap, srcLogoRect, dstLogoRect, paint);
            logoBitmap.recycle();
            //绘制logo文字
            paint.setColor(0xffffffff);
            paint.setTextSize(30);
            int textPadding = 30;
            // Text starts 20 px after the logo, at 268 px for a 228 px logo, with baselines at
            // contentHeight+60 and contentHeight+120.
            int textPaddingLeft = logoBitmapWidth + padding * 2;
            canvas.drawText("Hi运动，您的健身管理专家", textPaddingLeft, contentHeight + textPadding * 2, paint);
            canvas.drawText("长按图片，扫描二维码下载", textPaddingLeft, contentHeight + textPadding * 4, paint);
            //绘制二维码
            Bitmap qrcode = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_qrcode);
            // The QR code gets the same 114 px height and is right-aligned with a 20 px margin.
            int qrcodeWidth = (int) ((float) logoHeight / qrcode.getHeight() * qrcode.getWidth());
            Rect srcQrcodeRect = new Rect(0, 0, qrcode.getWidth(), qrcode.getHeight());
            int left = canvasWidth - padding - qrcodeWidth;
            Rect dstQrcodeRect = new Rect(left, contentHeight + padding, left + qrcodeWidth, canvasHeight - padding);
            canvas.drawBitmap(qrcode, srcQrcodeRect, dstQrcodeRect, paint);
            qrcode.recycle();
            //保存至文件
            File dir = FileUtils.getFileDir(this, "temp", true);
            // Each share writes a new file named by the current millisecond timestamp.
            path = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(path);
            scaleBitamp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            scaleBitamp.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showToast("分享失败");
            return;
        }
        Utils.share(this, "", shareContent, "", path.getAbsolutePath());
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_share;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The share menu item reuses share(), and the call still falls through to the superclass
        // handler.
        if (menuItem.getItemId() == R.id.share) {
            share();
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The report service is started after every back press, on both the server-id and file
        // paths.
        ReportFinishService_.intent(getApplicationContext()).post().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setUpMapIfNeeded runs after the MapView resumes. Because handleDetail is posted with a
        // delay, mMap is normally set by the time it runs.
        map.onResume();
        setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    private void setUpMapIfNeeded() {
        // The guard makes setup run once, so later resumes keep the current camera.
        if (mMap == null) {
            mMap = map.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            mMap.setMyLocationEnabled(false);
            UserPrefs_ prefs = new UserPrefs_(this);
            // getOr(0F) treats a missing preference and an exact 0 the same way; the camera then
            // stays at its default. Otherwise it zooms to one level below the maximum.
            if (prefs.lastLatitude().getOr(0F) != 0 && prefs.lastLongitude().getOr(0F) != 0) {
                double latitude = prefs.lastLatitude().get();
                double longitude = prefs.lastLongitude().get();
                Logger.d("setUpMapIfNeeded %f, %f", latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude, longitude), mMap.getMaxZoomLevel() - 1));
            }
        }
    }

    void updateDataUI(float distance, long duration, long pace, int kcal) {
        try {
            this.distance.setText(setTextValue(RunUtils.calDistance(distance), "公里", 3f, true, false));
            this.duration.setText(setTextValue(RunUtils.formatTime(duration), "时长", 1f, false, true));
            // pace is split into minutes and seconds, so 330 is shown as 5′ 30″.
            this.pace.setText(setTextValue(String.format("%d′ %d″", pace / 60, pace % 60), "配速", 1f, false, true));
            this.calorie.setText(setTextValue(String.format("%d千卡", kcal), "卡路里", 1f, false, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is styled white and optionally scaled and bolded. The optional newline and the tag
     * are appended afterwards, and because the spans are EXCLUSIVE_EXCLUSIVE the appended text
     * does not inherit the styling.
     */
    private SpannableStringBuilder setTextValue(String value, String tag, float scale, boolean isBold, boolean break_line) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (scale != 1.0f) {
            spannableStringBuilder.setSpan(new RelativeSizeSpan(scale), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isBold){
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (break_line){
            spannableStringBuilder.append("\n");
        }
        spannableStringBuilder.append(tag);
        return spannableStringBuilder;
    }

    private void getData() {
        // id takes precedence over output; when neither is set, nothing loads.
        if (id != 0) {
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/track/detail.do").newBuilder()
                    .addQueryParameter("id", String.valueOf(id));
            Request request = new Request.Builder().url(builder.build()).build();
            OKHttp okHttp = new OKHttp.Builder(this).cacheType(2).build();
            okHttp.enqueue(request, new ResponseCallback<RunTrackDetailResponse>() {
                @Override
                public void onResponse(int code, RunTrackDetailResponse response) throws Exception {
                    // response.obj may be null; handleDetail returns early in that case.
                    RunDetailActivity.this.handleDetail(response.obj);
                }
            });
        } else if (!TextUtils.isEmpty(output)) {
            // The file path loads synchronously and then starts the report service, just as
            // leaving the screen does.
            RunTrackDetailResponse.Detail detail = SerializableUtils.load(new File(output), RunTrackDetailResponse.Detail.class);
            handleDetail(detail);
            ReportFinishService_.intent(getApplicationContext()).post().start();
        }
    }

    /**
     * The UiThread delay lets the network callback call this from any thread; the UI work happens
     * 300 ms later on the main thread.
     */
    @UiThread(delay = 300)
    void handleDetail(RunTrackDetailResponse.Detail detail) {
        if (detail == null) {
            return;
        }
        // uuid is stored before anything else, so a sync event arriving later can match this run.
        uuid = detail.uuid;
        date.setText(new SimpleDateFormat("M月d日 HH:mm").format(new Date(detail.endTime)));
        // The integer division happens before display, so 330500 becomes 330 and is shown as 5′
        // 30″.
        updateDataUI(detail.space, detail.costTime, (detail.pace / 1000), detail.calorie);
        // The minutes are truncated: a costTime of 1950000 gives 1950 seconds, then 32 minutes.
        shareContent = String.format("我用Hi运动跑步%s公里，用时%d分钟，消耗%d千卡", RunUtils.calDistance(detail.space), detail.costTime / 1000 / 60, detail.calorie);

        // The route needs both a ready map and a non-empty content string, parsed as a JSON array
        // of Track.
        if (mMap != null && !TextUtils.isEmpty(detail.content)) {
            List<Track> tracks = JSON.parseArray(detail.content, Track.class);
            List<LatLng> points = new ArrayList<>();
            // build() is called only when at least one point was included.
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
            if (tracks != null && !tracks.isEmpty()) {
                for (Track point : tracks) {
                    LatLng latLng = new LatLng(point.latitude, point.longitude);
                    points.add(latLng);
                    boundsBuilder.include(latLng);
                }
            }
            if (!points.isEmpty()) {
                MarkerOptions startMarker = new MarkerOptions();
                startMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_start));
                startMarker.anchor(0.5F, 0.5F);
                startMarker.position(points.get(0));
                mMap.addMarker(startMarker);

                MarkerOptions endMarker = new MarkerOptions();
                endMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.training_run_end));
                endMarker.anchor(0.5F, 0.5F);
                endMarker.position(points.get(points.size() - 1));
                mMap.addMarker(endMarker);

                PolylineOptions mOptions = new PolylineOptions();
                mOptions.width(8).color(0xffE74C3C);
                mOptions.addAll(points);
                mMap.addPolyline(mOptions);

                LatLngBounds bounds = boundsBuilder.build();
                // The 100 px padding keeps the start and end markers inside the view.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
            // addPace is called even for null or empty tracks; it returns early itself and runs a
            // further 300 ms later.
            addPace(detail, tracks);
        }
        // A state of 0 opens the error dialog over the drawn route; its ok button only dismisses
        // it.
        if (detail.state == 0) {
            AlertDialog dialog = new AlertDialog.Builder(RunDetailActivity.this)
                    .setView(R.layout.training_layout_run_error).show();
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @UiThread(delay = 300)
    void addPace(RunTrackDetailResponse.Detail detail, List<Track> tracks) {
        if (detail == null) {
            return;
        }
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        // Distance and time are accumulated track by track. Each time the whole-kilometre count
        // rises, the time since the previous boundary is stored under the new count. With
        // distances 600, 600, 900 and times 200, 200, 300, km 1 gets 400 and km 2 gets 300. A
        // single track crossing two boundaries stores only the higher km.
        int km = 0;
        float sumDistance = 0;
        long sumDuration = 0;
        long time = 0;
        HashMap<Integer, Long> paces = new HashMap<>();
        for (Track track : tracks) {
            sumDistance = sumDistance + track.distance;
            sumDuration += track.time;
            int currentKm = (int) (sumDistance / 1000);
            if (currentKm > km) {
                long pace = sumDuration - time;
                Logger.d("km %d, %d", currentKm, pace);
                paces.put(currentKm, pace);
                km = currentKm;
                time = sumDuration;
            }
        }
        // A run shorter than one kilometre shows no pace table.
        if (paces.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        paceLayout.setVisibility(View.VISIBLE);
        // Row 0 is kept, and rows left from any earlier call are removed so they are not
        // duplicated.
        if (paceList.getChildCount() > 1) {
            paceList.removeViews(1, paceList.getChildCount() - 1);
        }
        // The slowest kilometre sets the full-length bar.
        long maxPace = 0;
        for (Long pace : paces.values()) {
            if (pace > maxPace) {
                maxPace = pace;
            }
        }
        List<Integer> kmList = new ArrayList<>(paces.keySet());
        Collections.sort(kmList);
        int lastKm = kmList.get(kmList.size() - 1);

        // Kilometres skipped by a multi-boundary jump still get a row, with pace 0 and an empty
        // bar.
        for (int i = 1; i <= lastKm; i++) {
            Long pace = 0l;
            if (paces.containsKey(i)) {
                pace = paces.get(i);
            }
            final View paceLayout = inflater.inflate(R.layout.training_layout_run_pace, null);
            TextView kmView = (TextView) paceLayout.findViewById(R.id.km);
            TextView paceView = (TextView) paceLayout.findViewById(R.id.pace);
            ProgressBar paceProgressView = (ProgressBar) paceLayout.findViewById(R.id.progressBar);
            kmView.setText(String.valueOf(i));
            float p = RunUtils.calPace(pace / 1000, 1F);
            int m = (int) (p / 60);
            int s = (int) (p % 60);
            paceView.setText(String.format("%d′ %d″", m, s));
            // For example, 300 against a maximum of 400 gives progress 75.
            float progress = pace * 1F / maxPace;
            paceProgressView.setProgress((int) (progress * 100));
            paceList.addView(paceLayout);
        }
    }
}
