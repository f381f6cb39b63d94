/*
 * Shows one training plan: header stats, a pager of phases, and a start button that either joins
 * the plan or opens the current course or test. The plan comes from the `plan` extra when one is
 * given, and otherwise from `getMyPlan`. In either case `firstFillInfo` fills the header, builds
 * the pager and sets up the menu. A join, a toggle of `auntCheckBox`, a `TrainingReportEvent` or a
 * day change all call `getMyPlan` again; its response replaces `plan` and sets `canStartGo`, and
 * its `onFinish` always reruns `showAuntDialog`. `isLoop`, `inMenstruation`, `currentDate` and
 * `dialog` are state shared across these callbacks.
 */
package com.quadavan.hiyd.training.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.DownloadPlanResourceService_;
import com.quadavan.hiyd.training.db.remote.CustomCourseJoin;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.hiyd.training.fragment.PlanCustomPhaseFragment_;
import com.quadavan.hiyd.training.fragment.PlanCustomPreviewFragment_;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.log.ClickLog;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 计划Activity
 */
@EActivity(resName = "training_activity_plan_custom")
public class PlanCustomActivity extends ToolbarBaseActivity {
    /**
     * AndroidAnnotations binds each view below by the id that matches its field name, so none of
     * them may be used before onAfterViews runs.
     */
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    CollapsingToolbarLayout collapsingToolbar;
    @ViewById
    ImageView backgroundImageView;
    @ViewById
    TextView shortDesc;
    @ViewById
    ViewPager viewpager;
    @ViewById
    TextView phase_title;
    @ViewById
    View leftArrow;
    @ViewById
    View rightArrow;
    @ViewById
    TextView courseTime;
    @ViewById
    TextView courseKcal;
    @ViewById
    TextView courseAvg;
    @ViewById
    View startLayout;
    @ViewById
    TextView startText;
    @ViewById
    TextView startGo;
    @ViewById
    View root;
    @ViewById
    TextView name;
    @ViewById
    View phase_title_layout;

    /**
     * Shown only when `HiApplication.USER_GENDER` is 2, and hidden otherwise by showAuntDialog.
     */
    @ViewById
    View auntLayout;

    /**
     * Its checked state mirrors `plan.inMenstruation == 1`, and each click sends the new state to
     * the server through auntIsCome.
     */
    @ViewById
    CheckBox auntCheckBox;

    /**
     * Day stamp in yyyyMMdd form, set when the plan is first filled in. The foreground event
     * compares it with today's stamp to decide whether to refetch.
     */
    String currentDate;

    /**
     * Chooses between the /loopPlan/ and /planV2/ endpoints for join and myPlan, and is passed to
     * planQuit.
     */
    boolean isLoop;

    /**
     * -1 means no value has been captured yet. showAuntDialog stores the first
     * `plan.inMenstruation` it sees, and onDestroy compares that value with the latest plan to
     * decide whether to post PlanJoinEvent.
     */
    int inMenstruation = -1;

    /**
     * When true, the start button launches training; when false, it joins the plan. The onResponse
     * of getMyPlan sets it to true on every response.
     */
    @Extra
    boolean canStartGo;

    @Extra
    long id;

    @Extra
    long missionId;

    /**
     * Shown directly when passed in. Otherwise, and after each refresh, getMyPlan replaces the
     * whole object.
     */
    @Extra
    Plan plan;

    @Click
    void leftArrow() {
        switchPage(false);
    }

    /**
     * Moves one page in either direction with a smooth scroll. ViewPager clamps a target outside
     * 0..count-1, and setupPhaseTitle hides the arrow at each end.
     */
    public void switchPage(boolean next) {
        final int current = viewpager.getCurrentItem();
        final int target = next ? current + 1 : current - 1;
        viewpager.setCurrentItem(target, true);
    }

    @Click
    void rightArrow() {
        switchPage(true);
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * Sends the plan's joinId only when canTest is set, and 0 otherwise; startLayout always passes
     * true. The loop flag comes from `planType == 3` rather than from the `isLoop` field.
     */
    public void toStartPlanForBuildActivity(long cid, int day, boolean canTest) {
        if (plan == null)
            return;
        StartPlanForBuildActivity_
                .intent(getActivity())
                .cid(cid).day(day)
                .joinId(canTest ? plan.joinId : 0)
                .isLoop(plan.planType == 3)
                .start();
    }

    /**
     * `phase` is the phase's sortNum as recorded by getCurrentCourse, and testId is the item's
     * testId.
     */
    public void toPlanTestActivity(long testId, int phase) {
        if (plan == null)
            return;
        NewStepTestActivity_
                .intent(this)
                .planJoinId(plan.joinId)
                .phase(phase)
                .testId(testId).start();

    }

    /**
     * In start mode, `mDayInfo` takes precedence over the current course and forces that course at
     * day 1. Otherwise a rest day or a missing course shows a snackbar, and a test opens the test
     * screen. Example: an item of type 3 with testId 57 in the phase with sortNum 2 gives cid 57
     * and cday -2, so the code calls toPlanTestActivity(57, 2). A null course keeps cid -1 and
     * shows "今天休息".
     */
    @Click
    void startLayout(View view) {
        if (plan == null)
            return;
        if (canStartGo) {
            String cname = "今天休息";
            Plan.Phase.Item.Course course = getCurrentCourse(plan);
            long cid = -1;
            int cday = -1;
            int phase = 0;
            if (course != null) {
                cname = course.name;
                cid = course.courseId;
                cday = course.cday;
                phase = course.phase;
            }
            boolean canTest = true;
            if (this.plan.mDayInfo != null) {
                cid = this.plan.mDayInfo.courseId;
                cday = 1;
            } else if (cid == -1 || cday == -1) {
                // The snackbar text is the course name: "今日休息" for a rest item, or the default
                // name when no course was found.
                Snackbar snackbar = Snackbar.make(root, cname, Snackbar.LENGTH_LONG);
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                if (tv != null) {
                    tv.setSingleLine(true);
                    tv.setGravity(Gravity.CENTER);
                    // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), so older devices
                    // rely on the gravity setting alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                snackbar.show();
                return;
            } else if (cid > 0 && cday == -2) {
                toPlanTestActivity(cid, phase);
                return;
            }
            toStartPlanForBuildActivity(cid, cday, canTest);
            return;
        } else {
            // Join mode: posts planId to the chosen join endpoint with cacheType 0. On code 0 the
            // new joinId is stored before setGo and before the refresh, so menu items and later
            // launches can use it.
            showProgressDialog("加入训练计划中");
            String url = HiApplication.DOMAIN + (isLoop ? "/loopPlan/join.do" : "/planV2/join.do");
            FormBody formBody = new FormBody.Builder()
                    .add("planId", String.valueOf(plan.planId))
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<CustomCourseJoin>() {
                @Override
                public void onResponse(int i, CustomCourseJoin customCourseJoin) throws Exception {
                    dismissProgressDialog();
                    if (i == 0) {
                        plan.joinId = customCourseJoin.joinId;
                        setGo();
                        EventBus.getDefault().post(new PlanJoinEvent());
                        PlanShareActivity_.intent(getActivity())
                                .planId(plan.planId).planName(plan.name).type(1)
                                .titleVal(String.format("成功加入%s", plan.name))
                                .subtitleVal("你的改变已开始，向朋友展示不一样的你")
                                .start();
                        // This refresh replaces `plan` and sets canStartGo, which switches the
                        // button from joining to starting.
                        getMyPlan();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
            });
        }
    }


    /**
     * Returns true for every item, so the toolbar treats each click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            return true;
        }
        if (item.getItemId() == R.id.download) {
            Plan.Phase phase = null;
            try {
                // The current page index selects the phase. A null phaseList or an index past its
                // end is caught and leaves phase null, and downloadPhase then does nothing.
                phase = plan.phaseList.get(viewpager.getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadPhase(phase);
        } else if (item.getItemId() == R.id.quit) {
            if (plan == null)
                return true;
            // Captured when the dialog opens, so the quit request uses this id even if getMyPlan
            // replaces `plan` before the user confirms.
            final long joinId = plan.joinId;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.quit_plan)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (plan != null) {
                                try {
                                    // The log call sits in its own try block so that a formatting
                                    // or logging failure cannot stop the quit request.
                                    ClickLog.e("user_quit_plan", String.format("id=%d&gender=%d&phaseIndex=%d&name=%s",
                                            joinId, HiApplication.USER_GENDER, plan.phaseIndex, plan.name));
                                } catch (Exception e) {
                                }
                            }
                            showProgressDialog("退出...");
                            new TrainingModel().planQuit(joinId, isLoop, new ResponseCallback<BaseResponse>() {
                                @Override
                                public void onResponse(int i, BaseResponse baseResponse) throws Exception {
                                    // Only on code 0 is the local joinId cleared, listeners
                                    // notified through PlanJoinEvent and the main screen opened.
                                    // The progress dialog closes in onFinish either way.
                                    if (i == 0) {
                                        if (plan != null) {
                                            plan.joinId = 0;
                                        }
                                        EventBus.getDefault().post(new PlanJoinEvent());
                                        MainActivity_.intent(getActivity()).start();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dismissProgressDialog();
                                }
                            });
                        }
                    })
                    .setNegativeButton("不，再想想", null)
                    .show();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startLayout != null)
            startLayout.setTag(null);
    }

    @Override
    protected void onDestroy() {
        // Detaches the pager's fragments before the activity goes away.
        viewpager.setAdapter(null);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Acts only when a starting value was captured and the current plan differs from it. It
        // then notifies listeners and sets the AUNT preference to 1, so the next myPlan fetch uses
        // cacheType 3.
        if (plan != null && inMenstruation != -1) {
            if (inMenstruation != plan.inMenstruation) {
                EventBus.getDefault().post(new PlanJoinEvent());
                SharedPrefUtils.put("AUNT", 1);
            }
        }
        super.onDestroy();
    }

    /**
     * On Wi-Fi the download starts at once; otherwise the user must confirm a mobile download
     * first. A null phase is ignored.
     */
    private void downloadPhase(final Plan.Phase phase) {
        if (phase != null) {
            if (NetworkUtils.isWifi()) {
                DownloadPlanResourceService_.intent(getActivity()).download(phase).start();
                ToastUtils.showToast("已开始后台下载课程视频");
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage("是否使用移动网络下载？")
                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadPlanResourceService_.intent(getActivity()).download(phase).start();
                                ToastUtils.showToast("已开始后台下载课程视频");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }

    /**
     * The cache type is 3 when the AUNT preference is 1 and 4 otherwise. A response replaces the
     * plan, sets canStartGo, refills the screen and resets AUNT to 0. An error closes the
     * activity. onFinish runs showAuntDialog in both cases.
     */
    private void getMyPlan() {
        String url = HiApplication.DOMAIN + (isLoop ? "/loopPlan/myPlan.do" : "/planV2/myPlan.do");
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(PlanCustomActivity.this)
                .cacheType(SharedPrefUtils.get("AUNT", 0) == 1 // 判断姨妈逻辑是否变更
                        ? 3
                        : 4)
                .build()
                .enqueue(request, new ResponseCallback<Plan>() {
                    @Override
                    public void onResponse(int i, Plan plan) throws Exception {
                        // The response code is not checked here, so every delivered Plan replaces
                        // the current one.
                        PlanCustomActivity.this.plan = plan;
                        canStartGo = true;
                        firstFillInfo();
                        SharedPrefUtils.put("AUNT", 0);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorMessage) throws Exception {
                        super.onResponseError(errorCode, errorMessage);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        showAuntDialog();
                    }
                });
    }

    private Dialog dialog;

    /**
     * The whole body is wrapped in a try block, so a null plan or a missing view only logs a stack
     * trace. The click listener is set again on each call, which keeps only one listener attached.
     */
    private void showAuntDialog() {
        try {
            boolean isWoman = HiApplication.USER_GENDER == 2;
            auntLayout.setVisibility(isWoman ? View.VISIBLE : View.GONE);
            auntCheckBox.setChecked(plan.inMenstruation == 1);
            if (inMenstruation == -1) { // 保存一下初始的姨妈值
                inMenstruation = plan.inMenstruation;
            }
            // When the box is already checked, the mDayInfo dialog opens at once, before any user
            // action.
            if (auntCheckBox.isChecked()) {
                showMDayInfo();
            }
            auntCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckBox toggles its state before it calls the click listener, so isChecked
                    // already gives the new value: ticking sends 1 and unticking sends 0.
                    int openMDay = auntCheckBox.isChecked() ? 1 : 0;
                    auntIsCome(openMDay);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts openMDay with cacheType 0. On code 0 it sets AUNT to 1 so the next fetch uses
     * cacheType 3, clears any open dialog and refetches. showAuntDialog then rebuilds the checkbox
     * from the new plan.
     */
    private void auntIsCome(int openMDay) {
        showProgressDialog("请稍候...");
        String url = HiApplication.DOMAIN + "/user/changeMState.do";
        FormBody formBody = new FormBody.Builder()
                .add("openMDay", String.valueOf(openMDay))
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<Plan>() {
            @Override
            public void onResponse(int i, Plan plan) throws Exception {
                if (i == 0) {
                    SharedPrefUtils.put("AUNT", 1);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    dialog = null;
                    getMyPlan();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }


    /**
     * Called once the plan is joined. It inflates the toolbar menu and labels the start button as
     * a test when the current course has cday -2, or as training otherwise.
     */
    private void setGo() {
        fillMenu();
        Plan.Phase.Item.Course course = getCurrentCourse(plan);
        if (course != null && course.cday == -2) {
            startText.setText("开始测试");
        } else {
            startText.setText("开始训练");
        }
        startGo.setVisibility(View.VISIBLE);
    }

    /**
     * Counts from 0 up to the value, cast to int, over 500 ms. Each frame draws the number at 20
     * dp followed by the suffix, and colors the number plus the first `index` characters of the
     * suffix. Example: at animated value 5 with "日\n总课时" and index 1, the color span covers 0..2,
     * which is "5日".
     */
    private void setTrainingData(final TextView tv, long data, final String contnet, final int index) {
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) data);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                SpannableString valueStr = new SpannableString(String.valueOf(animation.getAnimatedValue()));
                valueStr.setSpan(new AbsoluteSizeSpan(20, true), 0, valueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(valueStr).append(contnet);
                stringBuilder.setSpan(new ForegroundColorSpan(0xFF424242), 0, valueStr.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(stringBuilder);
            }
        });
        animator.start();
    }

    /**
     * Stamps today's date before anything else, so the foreground check starts from the day of
     * this fill.
     */
    private void firstFillInfo() {
        if (plan == null)
            return;
        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        fillInfo();
        setupViewpager();
        if (plan.joinId != 0) {
            setGo();
        } else {
            // An unjoined plan has no menu, so download and quit are not offered before a joinId
            // exists.
            toolbar.getMenu().clear();
        }
    }

    private void fillMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_training_calendar);
        toolbar.setOnMenuItemClickListener(this);
    }

    private void fillInfo() {
        if (plan == null)
            return;
        setTitleName(plan.name);
        name.setText(plan.name);
        shortDesc.setText(plan.description);
        Glide.with(this).load(plan.pic).into(backgroundImageView);
        // `index` counts the suffix characters that stay in the number's color: 1 for "日" and 2
        // for "千卡".
        setTrainingData(courseTime, this.plan.totalDays, "日\n总课时", 1);
        setTrainingData(courseKcal, this.plan.totalKcal, "千卡\n总消耗", 2);
        setTrainingData(courseAvg, this.plan.avgKcal, "千卡\n日均", 2);
        // The phase title row with its arrows is shown only after joining, because an unjoined
        // plan shows a single preview page.
        if (plan.joinId == 0) {
            phase_title_layout.setVisibility(View.GONE);
        } else {
            phase_title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null `mDayInfo` closes the activity. Otherwise it shows a non-cancelable dialog whose
     * button opens `mDayInfo.courseId` at day 1. Its back view finishes the activity, and its
     * underlined auntoff text sends 0 through auntIsCome. Any open dialog is dismissed first so
     * the dialogs do not stack.
     */
    private void showMDayInfo() {
        if (plan == null) {
            return;
        }
        if (plan.mDayInfo == null) {
            finish();
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new AlertDialog.Builder(this)
                .setView(R.layout.training_layout_plan_aunt)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The views are looked up only after show(), because the AlertDialog's content view is set
        // up by then.
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        TextView textView = (TextView) dialog.findViewById(R.id.textView);
        Glide.with(this).load(plan.mDayInfo.pic).into(imageView);
        textView.setText(plan.mDayInfo.text);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartPlanForBuildActivity_
                        .intent(getActivity())
                        .cid(plan.mDayInfo.courseId)
                        .day(1)
                        .joinId(plan.joinId)
                        .start();
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView auntoff = (TextView) dialog.findViewById(R.id.auntoff);
        auntoff.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        auntoff.getPaint().setAntiAlias(true);
        auntoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auntIsCome(0);
            }
        });

    }

    /**
     * Does nothing without phases. An unjoined plan gets one preview page; a joined plan gets one
     * phase fragment per phase and opens on phaseIndex. `count` is fixed here, while getCount
     * checks joinId on each call.
     */
    private void setupViewpager() {
        if (plan == null || plan.phaseList == null || plan.phaseList.isEmpty())
            return;
        final int currentIndex = plan.joinId != 0 ? plan.phaseIndex : 0;
        final int count = plan.phaseList.size();
        // Clearing the adapter first drops the previous adapter's fragments before the new one
        // attaches.
        viewpager.setAdapter(null);
        viewpager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (plan.joinId == 0) {
                    return PlanCustomPreviewFragment_.builder().plan(plan).build();
                }
                try {
                    Plan.Phase phase = plan.phaseList.get(position);
                    return PlanCustomPhaseFragment_.builder().phase(phase).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed phase lookup logs the error and returns null for that page.
                    return null;
                }
            }

            @Override
            public int getCount() {
                if (plan != null && plan.joinId == 0)
                    return 1;
                return count;
            }
        });

        viewpager.setCurrentItem(currentIndex);
        // Called directly so the arrows and the title match the starting page.
        setupPhaseTitle();
    }

    /**
     * The left arrow hides on the first page and the right arrow on the last. Example: with 3
     * phases on page 2 the left arrow shows and the right one hides; a single preview page hides
     * both. The title comes from the phase at the current index, and a lookup failure is only
     * logged.
     */
    private void setupPhaseTitle() {
        int currentItem = viewpager.getCurrentItem();
        leftArrow.setVisibility(currentItem == 0
                ? View.INVISIBLE
                : View.VISIBLE);
        rightArrow.setVisibility(currentItem == (viewpager.getAdapter().getCount() - 1)
                ? View.INVISIBLE
                : View.VISIBLE);
        try {
            Plan.Phase phase = plan.phaseList.get(currentItem);
            phase_title.setText(phase.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The collapsed title appears once the toolbar has scrolled past half the app bar's height
     * minus 100 px. For a 600 px bar, that means an offset beyond 200 px. The plan is then shown
     * at once if it arrived as an extra, or fetched otherwise.
     */
    @AfterViews
    void onAfterViews() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (Math.abs(i) > appBarLayout.getHeight() / 2 - 100) {
                    customTitleName.setVisibility(View.VISIBLE);
                } else {
                    customTitleName.setVisibility(View.INVISIBLE);
                }
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After onDestroy sets the adapter to null, page events must not reach
                // setupPhaseTitle, which reads the adapter's count.
                if (viewpager.getAdapter() == null) {
                    return;
                }
                setupPhaseTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (plan != null) {
            firstFillInfo();
        } else {
            getMyPlan();
        }
    }

    /**
     * A training report can change course states, so the plan is fetched again.
     */
    public void onEventMainThread(TrainingReportEvent reportEvent) {
        getMyPlan();
    }

    /**
     * If no stamp has been set yet, it is set to today and no refetch happens. A stamp from an
     * earlier day triggers a refetch. This compares calendar days, not elapsed time.
     */
    @Override
    public void onEventMainThread(OnForegroundEvent onForegroundEvent) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        if (TextUtils.isEmpty(currentDate)) {
            currentDate = simpleDateFormat.format(new Date());
        }
        String today = simpleDateFormat.format(new Date());
        if (!today.equals(currentDate)) {
            getMyPlan();
        }
    }

    /**
     * Walks the phases and their items in order and stops at the first item with iconState of 2 or
     * more. For type 1 it returns the first course with state 0, or the last course when every
     * course has another state; an empty list moves on to the next item. Types 2 and 3 return a
     * synthetic course: rest has ids -1/-1, and a test has cday -2 plus the phase's sortNum. Other
     * types are skipped, and null is returned when nothing matches.
     */
    private Plan.Phase.Item.Course getCurrentCourse(Plan plan) {
        if (plan.phaseList == null || plan.phaseList.isEmpty())
            return null;
        for (Plan.Phase phase : plan.phaseList) {
            if (phase.items == null || phase.items.isEmpty())
                continue;
            for (Plan.Phase.Item item : phase.items) {
                if (item.iconState < 2)//查找第一个未完成
                    continue;
                if (item.type == 1) {
                    if (item.courses != null && !item.courses.isEmpty()) {
                        for (Plan.Phase.Item.Course course : item.courses) {
                            if (course.state == 0) {//第一个未完成
                                return course;
                            }
                        }
                        if (item.courses != null && !item.courses.isEmpty()) {
                            return item.courses.get(item.courses.size() - 1);
                        }
                    }
                } else if (item.type == 2) {
                    Plan.Phase.Item.Course course = new Plan.Phase.Item.Course();
                    course.courseId = -1;
                    course.cday = -1;
                    course.name = "今日休息";
                    return course;
                } else if (item.type == 3) {
                    Plan.Phase.Item.Course course = new Plan.Phase.Item.Course();
                    course.courseId = item.testId;
                    course.cday = -2;
                    course.phase = phase.sortNum;
                    course.name = "测试";
                    return course;
                }

            }
        }
        return null;
    }


}
