/*
 * Renders one daily-task card for a pager. `refresh` takes a `Missions.Mission`, picks a holder
 * subclass and layout by the mission's `cid`, binds it, and styles the holder's root `CardView`.
 * Every holder gets the shared view lookups and the status-driven button text from `HolderBase`.
 * Each holder then overrides `doAfterToView` to add its own text and `onClick` to decide what the
 * action button does: start an activity, ask the `DirectSportTaskPresenter` for a reward, or post
 * an EventBus event. The presenter is rebuilt around each new holder, and the image height chosen
 * in the constructor is read by every holder's `initView`.
 */
package com.quadavan.hiyd.training.support.widget.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.MainActivity;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.common.social.event.ShareCallbackEvent;
import com.quadavan.hiyd.training.StepsCounterTask;
import com.quadavan.hiyd.training.activity.PlanCustomActivity_;
import com.quadavan.hiyd.training.activity.PlanCustomBuildActivity_;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.activity.RunListActivity_;
import com.quadavan.hiyd.training.activity.StepSettingActivity_;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.base.viewpagercards.ICard;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.event.StepTaskFinishEvent;
import com.quadavan.hiyd.training.event.TaskGetCoinEvent;
import com.quadavan.hiyd.training.framework.presenter.DirectSportTaskPresenter;
import com.quadavan.hiyd.training.framework.view.IDirectSportTaskModuleView;
import com.quadavan.hiyd.training.support.widget.ChooseCourseDialog;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *
 *
 * 每日必练or每日必走
 *
 */


public class DSTaskChildView extends FrameLayout implements ICard {
    /**
     * The mission currently shown. `refresh` replaces it and `getCId` reads its id.
     */
    Missions.Mission mission;
    DirectSportTaskPresenter presenter;
    CardView cardView;
    HolderBase mHolder;
    /**
     * Default image height is 120dp. The constructor may lower it to 60dp before any holder's
     * `initView` reads it.
     */
    int imageHeight = UIUtils.dip2px(120);

    public DSTaskChildView(Context context) {
        super(context);
        // Multiplying by 1.0f makes this a float division. For example, 1080x1920 gives 0.5625,
        // which keeps 120dp unless a navigation bar reports a height, while 1200x1920 gives 0.625
        // and switches to 60dp.
        if (getNavigationBarHeight(context) > 0 || UIUtils.screenWidth * 1.0f/UIUtils.screenHeight > 0.6f) {
            imageHeight = UIUtils.dip2px(60);
        }
    }
    /**
     * 检查是否存在虚拟按键栏
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's `config_showNavigationBar` boolean, looked up by name. An id
        // of 0 means the resource was not found, and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // `SystemProperties` is reached by reflection. Any exception is swallowed, which leaves
        // the resource-based answer in place.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The property overrides the resource: "1" forces false and "0" forces true. Any other
            // value, including null, keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    /**
     * 获得虚拟按键栏高度
     */
    private static int getNavigationBarHeight(Context context) {
        // Returns 0 unless the dimension resource exists and a bar is reported as shown. This lets
        // the constructor simply test for a value greater than 0.
        int result = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && checkDeviceHasNavigationBar(context)) {
            result = rs.getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Called by the generated subclass once its views are ready. It does nothing here.
     */
    void doAfterViews() {
    }

    @Override
    public CardView getCardView() {
        // Returns null until the first `refresh` that reaches a non-null mission.
        return cardView;
    }

    @Override
    public long getCId() {
        // 0 stands for "no mission bound yet".
        if(mission == null){
            return 0;
        }
        return mission.id;
    }

    /**
     * The value passed in is ignored, because the id always comes from the bound mission.
     */
    @Override
    public void setCId(long cid) {

    }

    @Override
    public String getPageTitle() {
        // Delegates to the current holder. The fixed fallback is used only before any holder
        // exists.
        if(mHolder != null){
            return mHolder.getPageTitle();
        }
        return "我的任务";
    }

    @Override
    public void refresh(Object data) {
        // Passing null re-renders the mission already held. Passing the same instance returns at
        // once, so changes made to fields of that same object are not redrawn by this call.
        if(data != null){
            if(data == this.mission){
                return;
            }
            this.mission = (Missions.Mission) data;
        }
        if(mission == null){
            return;
        }
        // Clears the previous holder's views so only one card is attached at a time.
        if(getChildCount()>0){
            removeAllViews();
        }
        // The `long` `cid` is cast to `int` to pick the card type. Cases 4 and 6 and any unknown
        // value share the `module_3` layout, and unknown values get the plain `HolderBase`.
        switch ((int) mission.cid){
            case 1:
                mHolder = new HolderDZ(getContext(), R.layout.training_fragment_ds_child_task_module_1, this);
                mHolder.bind(mission);
                break;
            case 2:
                mHolder = new HolderTraining(getContext(), R.layout.training_fragment_ds_child_task_module_2, this);
                mHolder.bind(mission);
                break;
            case 3:
                mHolder = new HolderStep(getContext(), R.layout.training_fragment_ds_child_task_module_step, this);
                mHolder.bind(mission);
                break;
            case 4:
                mHolder = new HolderDoSomething(getContext(), R.layout.training_fragment_ds_child_task_module_3, this);
                mHolder.bind(mission);
                break;
            case 5:
                mHolder = new HolderRun(getContext(), R.layout.training_fragment_ds_child_task_module_run, this);
                mHolder.bind(mission);
                break;
            case 6:
                mHolder = new HolderPlayGame(getContext(), R.layout.training_fragment_ds_child_task_module_3, this);
                mHolder.bind(mission);
                break;
            default:
                mHolder = new HolderBase(getContext(), R.layout.training_fragment_ds_child_task_module_3, this);
                mHolder.bind(mission);
                break;
        }

        if(mHolder != null){
            // A fresh presenter is created for each new holder. Click handlers read the outer
            // `presenter` field at click time, so they always reach the newest one.
            presenter = new DirectSportTaskPresenter(getContext(), mHolder);
            addView(mHolder.itemView);
            // Every holder layout must contain a `CardView` with id `cardView`; otherwise the cast
            // or the calls after it fail.
            cardView = (CardView) mHolder.itemView.findViewById(R.id.cardView);
            // Compat padding reserves room inside the view for the 12dp shadow set below.
            cardView.setUseCompatPadding(true);
            cardView.setPreventCornerOverlap(true);
            cardView.setRadius(UIUtils.dip2px(3));
            cardView.setCardElevation(UIUtils.dip2px(12));
            cardView.setMaxCardElevation(UIUtils.dip2px(12));
        }
    }

    /**
     *
     *
     * 运动
     *
     */

    class HolderDZ extends HolderBase {
        public HolderDZ(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public String getPageTitle() {
            return "训练";
        }

        @Override
        public String getDoTaskBtnName() {
            // A `joinId` greater than 0 picks the training label. `onClick` uses the same test to
            // choose between the two plan activities.
            if(mission.joinId>0){
                return "立即训练";
            }else{
                return "去定制";
            }
        }

        @Override
        public void doAfterToView() {
            desc.setText(mission.description);
        }

        @Override
        public void onClick(View view) {
            // Status codes used by every holder: 0 means not done, 1 means done with the reward
            // unclaimed, and 2 means claimed (see `toView`). Clicks with status 2 do nothing.
            if (mission.status == 0) {
                // Only `planType` 3 opens either plan activity in loop mode.
                boolean  isLoop = mission.planType == 3;
                if(mission.joinId>0){
                    PlanCustomActivity_.intent(itemView.getContext()).isLoop(isLoop).start();
                }else{
                    PlanCustomBuildActivity_.intent(itemView.getContext()).isLoop(isLoop).start();
                }

            } else if (mission.status == 1) {
                // The event carries a screen position derived from the reward text, and the
                // presenter receives it together with the mission id.
                TaskGetCoinEvent event = getTaskGetCoinEvent();
                presenter.getReward(mission.id, event);
            }
        }
    }

    class HolderTraining extends HolderBase {
        TextView desc2;
        ChooseCourseDialog dialog;

        public HolderTraining(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            super.initView();
            // One dialog is created per holder and reused on every click.
            dialog = new ChooseCourseDialog(DSTaskChildView.this.getContext());
            desc2 = (TextView) itemView.findViewById(R.id.desc2);
        }

        @Override
        public void doAfterToView() {
            desc.setText(mission.description);
            if (mission.status == 0) {
                desc2.setVisibility(VISIBLE);
                // Here `param` is the remaining minutes; for example, 15 renders as "还差15分钟".
                desc2.setText(String.format("还差%d分钟", mission.param));
            } else {
                // `INVISIBLE` rather than `GONE` keeps the row's space, so the layout does not
                // shift between states.
                desc2.setVisibility(INVISIBLE);
            }
        }


        @Override
        public void onClick(View view) {
            if (mission.status == 0) {
                presenter.showChooseDialog(dialog);
            } else if (mission.status == 1) {
                TaskGetCoinEvent event = getTaskGetCoinEvent();
                presenter.getReward(mission.id, event);
            }

        }

        @Override
        public String getDoTaskBtnName() {
            return "立即训练";
        }

        @Override
        public String getPageTitle() {
            return "训练";
        }
    }

    class HolderStep extends HolderBase {
        TextView step;
        TextView stepDesc;
        View setting;

        public HolderStep(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            super.initView();
            step = (TextView) itemView.findViewById(R.id.step);
            stepDesc = (TextView) itemView.findViewById(R.id.step_desc);
            setting = itemView.findViewById(R.id.setting);
            // The settings link works whatever the mission status is.
            setting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StepSettingActivity_.intent(view.getContext()).start();
                }
            });
        }

        @Override
        public void onRefresh() {
            doAfterToView();
        }

        @Override
        public void doAfterToView() {
            // A static counter shared app-wide, read each time the card is drawn.
            int currenntSteps = StepsCounterTask.steps;
            String s = String.valueOf(currenntSteps);
            SpannableString value = new SpannableString(String.format("已走%s步", s));
            // The spans cover only the digits after the two-character prefix. For 1234 steps the
            // range is 2 to 6, which leaves the trailing "步" unstyled.
            value.setSpan(new RelativeSizeSpan(1.5f), 2, s.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            value.setSpan(new StyleSpan(Typeface.BOLD), 2, s.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(0xffff0000), 2, s.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            step.setText(value);
            taskName.setText(mission.name);
            taskName.setVisibility(VISIBLE);
            desc.setText(mission.description);
            // Hidden while the task is not done. The goal branch below may show it again.
            startText.setVisibility(mission.status == 0 ? INVISIBLE : VISIBLE);

            stepDesc.setVisibility(VISIBLE);
            // Here `param` is the step goal. With a goal of 8000 and 6500 walked, `cha` is 1500,
            // giving "还差1500步". With 8200 walked, `cha` is -200, giving "超过200步", and a status-0
            // card switches to the claim button.
            int cha = mission.param - currenntSteps;
            if (cha > 0) {
                stepDesc.setText(String.format("还差%d步", Math.abs(cha)));
            } else {
                stepDesc.setText(String.format("超过%d步", Math.abs(cha)));
                if (mission.status == 0) {
                    rewardFlag.setImageResource(R.mipmap.training_ds_task_finish);
                    startText.setText("领取金币");
                    startText.setEnabled(true);
                    startText.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public String getDoTaskBtnName() {
            // An empty label, because the status-0 button is hidden by `doAfterToView` until the
            // goal is met.
            return "";
        }


        @Override
        public void onClick(View view) {
            // Does not call the presenter. It posts a `StepTaskFinishEvent` with the current
            // steps, the mission id, and the gold and location copied from `getTaskGetCoinEvent`,
            // for an EventBus subscriber to handle.
            int currenntSteps = StepsCounterTask.steps;
            TaskGetCoinEvent event = getTaskGetCoinEvent();

            StepTaskFinishEvent event1 = new StepTaskFinishEvent();
            event1.stepCnt = currenntSteps;
            event1.tid = mission.id;
            event1.gold = event.gold;
            event1.location = event.location;
            EventBus.getDefault().post(event1);
        }

        @Override
        public String getPageTitle() {
            return "步行";
        }

    }


    class HolderRun extends HolderBase {
        TextView distance;
        TextView more;

        public HolderRun(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            super.initView();
            distance = (TextView) itemView.findViewById(R.id.distance);
            desc = (TextView) itemView.findViewById(R.id.desc);
            more = (TextView) itemView.findViewById(R.id.more);
        }

        @Override
        public void doAfterToView() {
            desc.setText(mission.description);
            taskName.setText(mission.title);
            taskName.setVisibility(VISIBLE);
            // `RunUtils.calDistance` formats `param`. The spans cover those characters after the
            // two-character prefix, which leaves "km" plain.
            String acc = RunUtils.calDistance(mission.param);
            SpannableString value = new SpannableString(String.format("已跑%skm", acc));
            value.setSpan(new RelativeSizeSpan(1.5f), 2, acc.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            value.setSpan(new StyleSpan(Typeface.BOLD), 2, acc.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(0xffff0000), 2, acc.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            distance.setText(value);


            // This local variable shadows the field, which is why the field is reached as
            // `this.more`.
            SpannableString more = new SpannableString("更多数据");
            more.setSpan(new UnderlineSpan(), 0, more.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.more.setText(more);
            // Re-set on every `doAfterToView`, so the newest listener replaces the previous one.
            this.more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RunListActivity_.intent(view.getContext()).start();
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (mission.status == 0) {
                // Passes the button's horizontal centre and top edge on screen. For example, a
                // button at x=300 that is 200 wide, at y=1500, gives `vx` 400 and `vy` 1500.
                int[] screenXY = new int[2];
                view.getLocationOnScreen(screenXY);
                RunActivity_.intent(view.getContext()).vx(screenXY[0] + view.getWidth() / 2).vy(screenXY[1])
                        .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
            } else if (mission.status == 1) {
                presenter.getReward(mission.id, getTaskGetCoinEvent());
            }
        }

        @Override
        public String getDoTaskBtnName() {
            return "开始跑步";
        }

        @Override
        public String getPageTitle() {
            return "跑步";
        }

    }


    class HolderDoSomething extends HolderBase {
        TextView step;
        TextView stepDesc;
        TextView calorieDesc;

        public HolderDoSomething(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            super.initView();
            calorieDesc = (TextView) itemView.findViewById(R.id.calorie_desc);
            step = (TextView) itemView.findViewById(R.id.step);
            stepDesc = (TextView) itemView.findViewById(R.id.step_desc);
        }

        @Override
        public String getDoTaskBtnName() {
            // The label is chosen by the mission `id`, not the `cid`: 4, 5 and 6 get their own
            // labels and any other id a generic one.
            if (mission.id == 4)
                return "去分享";
            if (mission.id == 5)
                return "去发布";
            if (mission.id == 6)
                return "去邀请";
            return "去..";
        }

        @Override
        public void doAfterToView() {
            desc.setText(mission.description);
        }

        @Override
        public String getPageTitle() {
            return "社交";
        }

        @Override
        public void onClick(View view) {
            // For an unfinished task the mission id picks the action. Id 5 requires the hosting
            // context to be `MainActivity`, since the cast throws otherwise, and id 6 hands the
            // record id to the presenter.
            if (mission.status == 0) {
                if (mission.id == 4) {

                } else if (mission.id == 5) {
                    ((MainActivity) DSTaskChildView.this.getContext()).goToCircleTab();
                } else if (mission.id == 6) {
                    presenter.inviteFriend(mission.recordId);
                }
            } else if (mission.status == 1) {
                presenter.getReward(mission.id, getTaskGetCoinEvent());
            }
        }
    }

    class HolderPlayGame extends HolderBase {
        TextView step;
        TextView stepDesc;
        TextView calorieDesc;

        public HolderPlayGame(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            super.initView();
            calorieDesc = (TextView) itemView.findViewById(R.id.calorie_desc);
            step = (TextView) itemView.findViewById(R.id.step);
            stepDesc = (TextView) itemView.findViewById(R.id.step_desc);
        }

        @Override
        public String getDoTaskBtnName() {
            return "玩游戏";
        }

        @Override
        public void doAfterToView() {
            desc.setText(mission.description);
            if(mission.status == 0){
                // Compares today's `yyyyMMdd` string, in the default time zone, with the one
                // stored under `task_playgame`. A match marks the mission done, in memory only.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String currentDay = format.format(new Date());
                String lastDay = SharedPrefUtils.get("task_playgame","");
                if(lastDay.equals(currentDay)){
                     mission.status = 1;
                }
            }
            if(mission.status == 1){
                updateStatus();
            }
        }

        @Override
        public String getPageTitle() {
            return "玩游戏";
        }

        /**
         * Gives the card the same finished look that `HolderStep` uses once its goal is reached.
         */
        void updateStatus(){
            rewardFlag.setImageResource(R.mipmap.training_ds_task_finish);
            startText.setText("领取金币");
            startText.setEnabled(true);
            startText.setVisibility(VISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (mission.status == 0) {
                // Status and today's date are saved before the page opens. This keeps the card in
                // its claim state on any redraw the same day.
                mission.status = 1;

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                SharedPrefUtils.put("task_playgame",format.format(new Date()));
                updateStatus();

                WebActivity_.intent(view.getContext()).url("http://game.11h5.com/?chid=995").title(getPageTitle()).start();
            } else if (mission.status == 1) {
                // Claiming goes through a `ShareCallbackEvent` subscriber instead of
                // `presenter.getReward`.
                EventBus.getDefault().post(new ShareCallbackEvent(-3323));
            }
        }
    }

    /**
     * 每日任务
     */
    class HolderBase extends BaseViewHolder<Missions.Mission> implements IDirectSportTaskModuleView {
        ImageView image;
        TextView mainName;
        TextView desc;
        TextView startText;
        TextView rewardDesc;
        ImageView rewardFlag;
        TextView taskName;
        /**
         * Shown only when `mission.multiple` equals 2.
         */
        ImageView shuangbei;

        public HolderBase(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            image = (ImageView) itemView.findViewById(R.id.image);
            mainName = (TextView) itemView.findViewById(R.id.main_name);
            desc = (TextView) itemView.findViewById(R.id.desc);
            startText = (TextView) itemView.findViewById(R.id.start_text);
            rewardDesc = (TextView) itemView.findViewById(R.id.reward_desc);
            rewardFlag = (ImageView) itemView.findViewById(R.id.reward_flag);
            taskName = (TextView) itemView.findViewById(R.id.task_name);
            shuangbei = (ImageView) itemView.findViewById(R.id.shuangbei);
            // Applies the outer `imageHeight`. Using `LinearLayout` params expects the image's
            // parent in each layout to be a `LinearLayout`.
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
            // The holder itself is the click listener, so each subclass's `onClick` override
            // handles the button.
            startText.setOnClickListener(this);
        }

        @Override
        public void toView(Missions.Mission mission) {
            Glide.with(itemView).load(mission.pic).into(image);
            rewardDesc.setText(String.format("完成可获得%s金币奖励", Missions.getGoldStr(mission.gold)));
            // Status 0 shows the unfinished flag; any other status shows the finished one.
            rewardFlag.setImageResource(mission.status == 0 ? R.mipmap.training_ds_task_nofinish : R.mipmap.training_ds_task_finish);

            // A status outside 0 to 2 leaves the button text and enabled state as they are.
            if (mission.status == 0) {
                startText.setText(getDoTaskBtnName());
                startText.setEnabled(true);
            } else if (mission.status == 1) {
                startText.setText("领取金币");
                startText.setEnabled(true);
            } else if (mission.status == 2) {
                startText.setText("已领取");
                startText.setEnabled(false);
            }
            // Some layouts have no `main_name` view, hence the null check.
            if (mainName != null) {
                mainName.setText(mission.title);
            }
            // Hidden by default. `HolderStep` and `HolderRun` show it again in `doAfterToView`,
            // which runs last so subclass changes win over the base ones.
            taskName.setVisibility(INVISIBLE);
            if (mission.multiple == 2) {
                shuangbei.setVisibility(VISIBLE);
            } else {
                shuangbei.setVisibility(INVISIBLE);
            }
            doAfterToView();
        }

        /**
         * Builds the event's location from the reward text's on-screen position. The y value is
         * moved 80dp up and x is set to the screen centre minus 80dp. With a 1080px-wide screen at
         * 3x density and the text at y=1200, the location is (300, 960). The gold field is not set
         * here.
         */
        public TaskGetCoinEvent getTaskGetCoinEvent() {
            TaskGetCoinEvent event = new TaskGetCoinEvent();
            int[] screenXY = new int[2];
            rewardDesc.getLocationOnScreen(screenXY);

            screenXY[1] -= UIUtils.dip2px(80);
            screenXY[0] = UIUtils.screenWidth / 2 - UIUtils.dip2px(40) * 2;
            event.location = screenXY;
            return event;
        }

        /**
         * A hook run at the end of `toView` for subclass-specific text.
         */
        public void doAfterToView() {

        }

        public String getDoTaskBtnName() {
            return "立即训练";
        }

        @Override
        public void renderToRecycleView(List<ViewItemData> list) {

        }

        public String getPageTitle() {
            return "我的任务";
        }


        /**
         * A hook with no default behaviour; only `HolderStep` overrides it.
         */
        public void onRefresh() {

        }
    }
}
