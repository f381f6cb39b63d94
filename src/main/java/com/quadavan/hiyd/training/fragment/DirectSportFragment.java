/*
 * Shows the training page as a horizontally swiping row of cards: a fat-loss training card first,
 * then mission cards whose ids fall between 1 and 10. It also shows a calorie header and animates
 * coin rewards. After the views are bound, the fragment builds the pager adapter and creates the
 * DirectSportPresenter, which loads data and calls back into the render methods below. The inner
 * adapter fakes an endless carousel: it reports a huge page count and maps each virtual position
 * onto the real item list through a modulo plus an offset. EventBus handlers turn app events (step
 * goals, shares, plan changes, returning to the foreground) into presenter reloads or the coin
 * animation.
 */
package com.quadavan.hiyd.training.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.MainActivity;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.event.GuideEvent;
import com.quadavan.hiyd.common.social.event.ShareCallbackEvent;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.fragment.AppBarLayoutListener;
import com.quadavan.hiyd.trade.activity.TradeIndexActivity_;
import com.quadavan.hiyd.training.ReportFinishService_;
import com.quadavan.hiyd.training.activity.ReportActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.base.viewpagercards.CardAdapter;
import com.quadavan.hiyd.training.base.viewpagercards.ICard;
import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.db.remote.MySports;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.hiyd.training.event.DirectSportTrainingEvent;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.event.StepTaskFinishEvent;
import com.quadavan.hiyd.training.event.TaskGetCoinEvent;
import com.quadavan.hiyd.training.event.TaskListRefreshEvent;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.hiyd.training.framework.model.DirectSportTaskModel;
import com.quadavan.hiyd.training.framework.presenter.DirectSportPresenter;
import com.quadavan.hiyd.training.framework.view.IDirectSportView;
import com.quadavan.hiyd.training.support.widget.cards.DSMoveUpChildView_;
import com.quadavan.hiyd.training.support.widget.cards.DSTaskChildView_;
import com.quadavan.hiyd.training.view.CalorieProgressBar;
import com.quadavan.hiyd.training.view.CalorieProgressLayout;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.training_direct_sport_fragment)
public class DirectSportFragment extends BaseFragment implements IDirectSportView, AppBarLayoutListener {

    /**
     * Target of the coin fly-in animation; its on-screen position is read each time an animation
     * starts.
     */
    @ViewById(R.id.gold) TextView gold;
    @ViewById(R.id.goldLayout) View goldLayout;
    @ViewById(R.id.viewPager) ViewPager viewPager;
    @ViewById(R.id.level) TextView levelDesc;
    @ViewById(R.id.desc) TextView desc;
    @ViewById(R.id.calorieProgress) CalorieProgressLayout calorieProgress;
    @ViewById(R.id.calorieProgressBar) CalorieProgressBar calorieProgressBar;
    @ViewById(R.id.statefulLayout) StatefulLayout statefulLayout;
    @ViewById(R.id.ptrFrameLayout) PtrFrameLayout ptrFrameLayout;
    @ViewById(R.id.root) CoordinatorLayout root;
    /**
     * Set to today's yyyyMMdd only when a non-empty task list is rendered, and compared against
     * today when the app returns to the foreground to detect a day change.
     */
    String currentDate;//当前时间

    /**
     * Written by renderHeader: true when the presenter last supplied a UserTarget header and false
     * for any other header type.
     */
    boolean isTrainingPage = true;//是否是减脂训练卡片的页面
    DirectSportPresenter presenter;
    /**
     * Current page title; setCustomTitleName only overwrites it while this fragment's menu is
     * visible.
     */
    String mTitle = "立刻去动";


    @AfterViews
    void doAfterViews(){
        // The adapter is attached before the presenter exists, so the presenter is assigned right
        // after; the training card reads presenter data whenever the adapter instantiates it.
        initViewPager();
        presenter = new DirectSportPresenter(getContext(),this);
        presenter.loadData();
        // Stops pull-to-refresh from starting while the user drags the card pager sideways.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (presenter != null){
                    presenter.loadData();
                }
                loadTasks();
            }
        });
        loadTasks();
        setCustomTitleName(mTitle);
    }


    /**
     * Starts ReportFinishService with its post action, then asks the presenter for the task list;
     * the service is skipped when the fragment is detached.
     */
    void loadTasks(){
        if (getActivity() != null){
            ReportFinishService_.intent(getActivity()).post().start();
        }
        if (presenter != null){
            presenter.loadTasks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from an activity started by this fragment reloads the presenter
        // data.
        if (resultCode == Activity.RESULT_OK){
            presenter.loadData();
        }
    }


    void initViewPager() {
        // The base elevation is 2dp converted to pixels; getBaseElevation hands it out through the
        // CardAdapter interface.
        CardFragmentPagerAdapter adapter = new CardFragmentPagerAdapter(UIUtils.dip2px(2));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CardFragmentPagerAdapter adapter = (CardFragmentPagerAdapter) viewPager.getAdapter();
                ViewItemData viewItemData = adapter.getItem(adapter.getRPosition(position));
                for (int i=0; i < viewPager.getChildCount(); i++){//重置页面标题并刷新卡片
                    View view = viewPager.getChildAt(i);
                    // For the training item, every child that is a DSMoveUpChildView_ gets the
                    // title and fresh MySports data; mission cards are matched by id against the
                    // selected mission instead.
                    if (viewItemData.value instanceof String){
                        if (view instanceof DSMoveUpChildView_){
                            ICard card = (ICard) view;
                            setCustomTitleName(card.getPageTitle());
                            card.refresh(presenter.getmMySports());
                        }
                    }else if (viewItemData.value instanceof Missions.Mission && view instanceof DSTaskChildView_){
                        Missions.Mission mission = (Missions.Mission) viewItemData.value;
                        ICard card = (ICard) view;
                        if (mission.id == card.getCId()){
                            setCustomTitleName(card.getPageTitle());
                            card.refresh(viewItemData.value);
                        }
                    }
                }
                // The header switches between training and daily mode depending on whether the
                // selected item is the training placeholder, whose value is a String.
                boolean isTraining = viewItemData.value instanceof String;
                presenter.showHeader(isTraining);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Keeps the real cards in items, with a placeholder at index 0 for the training card. It
     * reports itemCount as the page count, which becomes Integer.MAX_VALUE once tasks arrive, so
     * the pager can scroll without end in both directions.
     */
    class CardFragmentPagerAdapter extends PagerAdapter implements CardAdapter {
        private float mBaseElevation;

        /**
         * Rotation added to each virtual position so the card under the current pager position
         * stays the same after the item list changes; it is always kept below the real count.
         */
        int offset = 0;

        List<ViewItemData> items = new ArrayList<>();

        /**
         * Starts at 1, with only the training placeholder; it switches to Integer.MAX_VALUE on the
         * first task refresh and stays there.
         */
        private int itemCount;

        public CardFragmentPagerAdapter(float baseElevation) {
            // The empty String value is what marks this item as the training card throughout the
            // adapter and the page listener.
            items.add(new ViewItemData(0, ""));
            mBaseElevation = baseElevation;
            itemCount = items.size();
            notifyDataSetChanged();
        }


        public void refreshTraining(){
            // Only a rebuild is needed while the training card is showing; getItemPosition
            // returning POSITION_NONE makes notifyDataSetChanged recreate every page.
            if (getRPosition(viewPager.getCurrentItem()) == 0){
                notifyDataSetChanged();
            }
        }
        public void refreshTasks(List<ViewItemData> missionItems) {
            refreshTasks(missionItems, -1);
        }

        public void refreshTasks(List<ViewItemData> missionItems, int position) {
            // The item under the pager is captured from the old list before the list is replaced,
            // so its new index can be found afterwards.
            ViewItemData current = null;
            if (getRCount() > 0) {
                current = items.get(getRPosition(viewPager.getCurrentItem()));
            }
            List<ViewItemData> datas = new ArrayList<>();
            datas.add(0, new ViewItemData(0, ""));

            for (ViewItemData warperMission : missionItems) {
                Missions.Mission mission = (Missions.Mission) warperMission.value;
                // Missions outside ids 1 to 10 are dropped from the carousel; the training
                // placeholder is always re-added at index 0.
                if (mission.id >= 1 && mission.id <= 10){
                    datas.add(warperMission);
                }
            }

            this.items = datas;
            // On the first refresh the count jumps to Integer.MAX_VALUE and the pager jumps to the
            // real count times 40000. For example, with 4 items it starts at 160000, which gives
            // 160000 % 4 = 0, so the training card shows first and there is room to swipe either
            // way.
            if (itemCount == 1) {
                itemCount = Integer.MAX_VALUE;
                notifyDataSetChanged();
                viewPager.setCurrentItem(getRCount() * 40000,false);
            } else {
                // On later refreshes the pager position is kept and only the offset changes. It is
                // reset to 0 so scrollTOPosition can pick a new one, and it stays 0 when the old
                // card is no longer in the list.
                offset = 0;
                if (current != null) {
                    scrollTOPosition(current);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Finds the smallest i for which (current position + i) % real count equals the target's
         * new index, and stores it as offset. Example: at position 160000 with 5 items and the
         * mission now at index 3, 160000 % 5 = 0, so offset becomes 3.
         */
        void scrollTOPosition(ViewItemData viewItemData) {
            int pos = viewPager.getCurrentItem();
            int count = getRCount();
            if (count < 1){
                return;
            }
            if (viewItemData.value instanceof String) {//留下标题页面
                for (int i = 0; i < count; i++) {
                    // For the training card the target index is 0.
                    int ePos = i + pos;
                    if (ePos % count == 0) {
                        offset = i;
                        return;
                    }
                }
            } else if (viewItemData.value instanceof Missions.Mission) {
                // Mission cards are matched by id rather than by object, because the refreshed
                // list holds new ViewItemData wrappers.
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).value instanceof Missions.Mission
                            && ((Missions.Mission) items.get(j).value).id == ((Missions.Mission) viewItemData.value).id) {
                        for (int i = 0; i < count; i++) {
                            int ePos = i + pos;
                            if ((ePos % count) == j) {
                                offset = i;
                                return;
                            }
                        }
                    }
                }
            }
        }


        @Override
        public float getBaseElevation() {
            return mBaseElevation;
        }


        @Override
        public int getCount() {
            return itemCount;
        }

        /**
         * Real number of items, unlike getCount, which reports the virtual page count.
         */
        public int getRCount() {
            return items.size();
        }

        public ViewItemData getItem(int position) {
            return items.get(position);
        }

        /**
         * Maps a virtual pager position to a real index as (position % count + offset), wrapped
         * once. Example: 3 items, offset 2, position 4 gives 4 % 3 + 2 = 3, which wraps to 0. One
         * subtraction is enough because both parts are below the count. An empty list yields 0.
         */
        public int getRPosition(int position) {
            if (getRCount() == 0) {
                return 0;
            }

            int rPosition = position % getRCount() + offset;

            return rPosition > getRCount() - 1 ? rPosition - getRCount() : rPosition;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int rP = getRPosition(position);
            ViewItemData viewItemData = items.get(rP);
            //is Training
            ICard card ;
            // A String value builds a training card filled from the presenter's MySports; any
            // other value is treated as a mission card.
            if (viewItemData.value instanceof String) {
                card = DSMoveUpChildView_.build(getContext());
                card.refresh(presenter.getmMySports());
            } else {
                Missions.Mission mission = (Missions.Mission) viewItemData.value;
                card = DSTaskChildView_.build(getContext());
                card.refresh(mission);
            }
            // The card is returned as the page key, which isViewFromObject compares by identity.
            container.addView((ViewGroup) card);

            return card;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ViewGroup) object);
        }

        @Override
        public CardView getCardViewAt(int position) {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Click(R.id.statLayout)
    void statLayout(View view) {
        if (getActivity() == null){
            return;
        }
        // The new activity scales up from the bounds of the tapped view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                0, 0,view.getWidth(),view.getHeight());
        ActivityCompat.startActivity(getActivity(), ReportActivity_.intent(this).get(), options.toBundle());
    }

    @Click(R.id.goldCenter)
    void goldCenter(View view) {
        TradeIndexActivity_.intent(getContext()).start();
    }

    /**
     * 渲染卡片集合视图
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> tasks ){
        // Nothing is rendered before the adapter has been attached.
        if (viewPager.getAdapter() == null){
            return;
        }
        if (tasks != null && !tasks.isEmpty()){
            ((CardFragmentPagerAdapter) viewPager.getAdapter()).refreshTasks(tasks);
            // Recording today's date here is what lets the foreground handler notice a later day
            // change.
            currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            statefulLayout.showContent();
        }else if (presenter != null && presenter.getmMySports() == null){
            statefulLayout.showOffline();
            statefulLayout.setOfflineClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ptrFrameLayout.autoRefresh(true);
                }
            });
        }

        // Always ends the pull-to-refresh spinner, whichever branch ran.
        ptrFrameLayout.refreshComplete();
    }

    /**
     * 渲染头部
     * @param header
     */
    @Override
    public void renderHeader(Object header) {
        // The header type decides the mode: UserTarget shows cumulative calories and level, while
        // TodayUserTarget shows today's progress toward the daily target.
        isTrainingPage = header instanceof Summarize.UserTarget;
        if (isTrainingPage){//减脂训练，显示累计卡路里
            Summarize.UserTarget userTarget = (Summarize.UserTarget) header;
            String levelStr = String.valueOf(userTarget.currentCalorie);
            SpannableString levelSpan  = new SpannableString(String.format("累计%s千卡",levelStr));
            // The spans start after the two-character prefix and cover only the number. For 350
            // the text is 累计350千卡 and the span covers indexes 2 to 5.
            levelSpan.setSpan(new RelativeSizeSpan(1.5f), 2, levelStr.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            levelSpan.setSpan(new StyleSpan(Typeface.BOLD), 2, levelStr.length()+ 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
            levelSpan.setSpan(new ForegroundColorSpan(Color.BLACK),2,levelStr.length()+ 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//黑色
            levelDesc.setText(levelSpan);
            // Level and progress for the training mode come from the presenter rather than from
            // the header object.
            calorieProgress.setLevel(userTarget.level,presenter.getCalorieProgress());
            calorieProgressBar.setProgress(presenter.getCalorieProgress());
            desc.setText(userTarget.text);
        }else if (header instanceof Summarize.TodayUserTarget){//直接运动，显示今日目标
            Summarize.TodayUserTarget userTarget = (Summarize.TodayUserTarget) header;
            String levelStr = String.valueOf(userTarget.todayCalorie);
            SpannableString levelSpan  = new SpannableString(String.format("今日消耗%s千卡",levelStr));
            // Same styling as above, but the prefix here is four characters long, so the number
            // starts at index 4.
            levelSpan.setSpan(new RelativeSizeSpan(1.5f), 4, levelStr.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            levelSpan.setSpan(new StyleSpan(Typeface.BOLD), 4, levelStr.length()+ 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
            levelSpan.setSpan(new ForegroundColorSpan(Color.BLACK),4,levelStr.length()+ 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//黑色
            // The absolute gap serves both messages: with target 200 and 250 burned it reads over
            // by 50, and with 150 burned it reads 50 left.
            int distance = Math.abs(userTarget.targetCalorie - userTarget.todayCalorie);
            // This is integer percent, rounded down. For 150 of 200 it gives 75. A targetCalorie
            // of 0 counts as 100. Anything over 100 is capped at 100 below.
            int progress = userTarget.targetCalorie != 0 ? (userTarget.todayCalorie*100)/ userTarget.targetCalorie : 100;
            String extraTxt = "";
            // Reaching or passing the target switches to the exceeded message before the value is
            // capped.
            if (progress >= 100){
                extraTxt = String.format("超过今日目标%d千卡",distance);
                progress =100;
            }else {
                extraTxt = String.format("距离今日目标还有%d千卡",distance);
            }
            desc.setText(extraTxt);
            levelDesc.setText(levelSpan);
            // A level of -1 is passed in daily mode, whereas training mode passes the user's
            // level.
            calorieProgress.setLevel(-1,progress);
            calorieProgressBar.setProgress(progress);
        }

    }

    @Override
    public void showGoldTips(int gold) {
        // The gold count is formatted by Missions.getGoldStr before being inserted into the label.
        this.gold.setText(String.format("已获%s金币", Missions.getGoldStr(gold)));
    }

    void showGoldTips(){
        if (!goldLayout.isShown()){
            // Slides the layout up from one full height below its place to its place over 300 ms,
            // and only when the layout is not already on screen.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(300);
            goldLayout.startAnimation(translateAnimation);
            goldLayout.setVisibility(View.VISIBLE);
        }
    }

    void showGuide(){
        // The guide event is posted only while this fragment's menu is visible.
        if (!isMenuVisible()){
            return;
        }
        EventBus.getDefault().post(new GuideEvent(1));
    }

    /**
     * The MySports argument is not used; the adapter rebuilds its pages only when the training
     * card is current.
     */
    @Override
    public void refreshTraining(MySports training) {
        ((CardFragmentPagerAdapter) viewPager.getAdapter()).refreshTraining();
    }

    @Override
    public void refreshTasks(ArrayList<Missions.Mission> missions) {

    }

    @Override
    public int getCardPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public boolean isTrainingPage(){
        return isTrainingPage;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible ){
            showGuide();
        }
    }

    void setCustomTitleName(String mTitle) {
        // The title and stored mTitle change only while visible and attached, and the host
        // activity must be a MainActivity for the cast.
        if (isMenuVisible()){
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null){
                this.mTitle = mTitle;
                activity.setCustomTitleNname(mTitle);
            }
        }
    }

    public void onEventMainThread(PostCreateEvent event) {
    }

    /**
     * 步数任务完成
     * @param event
     */
    public void onEventMainThread(StepTaskFinishEvent event) {
        // The step count and a coin event built from the finish event's gold and screen location
        // are passed to the presenter together.
        TaskGetCoinEvent taskGetCoinEvent = new TaskGetCoinEvent();
        taskGetCoinEvent.gold = event.gold;
        taskGetCoinEvent.location = event.location;
        presenter.submitStepTaskResult(DirectSportTaskModel.TYPE_TASK_ID_STEP, event.stepCnt, taskGetCoinEvent);
    }

    /**
     * 分享回调，按分享 id 提交对应任务
     * @param event
     */
    public void onEventMainThread(ShareCallbackEvent event) {
        if (presenter == null){
            return;
        }
        // The share id selects the task: -3321 submits achievement, -3323 play game, any positive
        // id share info, and -3322 or any other value submits nothing.
        if (event.id != -3322) {
            if (event.id == -3321) {
                presenter.submitTaskResult(DirectSportTaskModel.TYPE_TASK_ID_ACHIEVEMENT, 0);
            } else if (event.id == -3323) {
                presenter.submitTaskResult(DirectSportTaskModel.TYPE_TASK_ID_PLAY_GAME, 0);
            } else if (event.id > 0) {
                presenter.submitTaskResult(DirectSportTaskModel.TYPE_TASK_ID_SHARE_INFO, 0);
            }
        }
    }

    /**
     * 刷新任务卡片
     * @param event
     */
    public void onEventMainThread(TaskListRefreshEvent event) {
        if (presenter != null){
            presenter.refreshTasks();
        }
    }

    /**
     * 加入或退出计划，刷新任务卡片
     * @param event
     */
    public void onEventMainThread(PlanJoinEvent event) {
        if (presenter != null){
            presenter.refreshTasks();
        }
    }

    /**
     * 金币动画
     * @param event
     */
    public void onEventMainThread(TaskGetCoinEvent event) {
        //金币小图标大小
        int width = UIUtils.dip2px(40);
        // Eight 40dp coin icons are added to the root at the event location.
        int height = UIUtils.dip2px(40);
        Context context = getContext();
        for (int i = 0; i < 8; i++) {
            ImageView iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.FIT_START);
            iconView.setImageResource(R.mipmap.icon_training_task_coin);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // Each icon is shifted right by i times one eighth of 16dp, using integer division, so
            // the icons form a short horizontal row.
            int[] offset = getAnimImageOffset(i);
            layoutParams.leftMargin = event.location[0] + offset[0];
            layoutParams.topMargin = event.location[1] + offset[1];
            root.addView(iconView, layoutParams);
            // Start delays grow by 100 ms per icon, so the coins leave one after another.
            animGiftView(iconView,null,  event.location, event.gold, i * 100);
        }
    }

    int[] getAnimImageOffset(int i) {
        return new int[]{
                (UIUtils.dip2px(16) / 8) * i,
                0
        };
    }

    /**
     * Moves a view from fromLocation to the gold layout's current screen position. When giftImage
     * is null, giftMeView is animated instead; at the end giftImage is removed from root, and
     * giftMeView has its alpha, scale and translation reset and is hidden.
     */
    void animGiftView(View giftImage, View giftMeView,int[] fromLocation, final int addMeds, long delay) {
        final View finalGiftImage = giftImage == null ?giftMeView:giftImage;
        int[] toLocation = new int[2];
        goldLayout.getLocationOnScreen(toLocation);

        // Both offsets are in screen pixels, measured from the start location passed in.
        int xOffset = toLocation[0] - fromLocation[0];
        int yOffset = toLocation[1] - fromLocation[1];

        TranslateAnimation translateAniX = new TranslateAnimation(0, xOffset, 0, 0);
        translateAniX.setInterpolator(new LinearInterpolator());
        translateAniX.setRepeatCount(0);
        translateAniX.setRepeatMode(Animation.RESTART);
            /* 保持动画结束时的状态 */
        translateAniX.setFillAfter(true);

        TranslateAnimation translateAniY = new TranslateAnimation(0, 0, 0, yOffset);
        // X moves at a constant speed while Y accelerates, so the coin follows a curved path
        // toward the gold layout.
        translateAniY.setInterpolator(new AccelerateInterpolator(2));
        translateAniY.setRepeatCount(0);
        translateAniX.setRepeatMode(Animation.RESTART);
            /* 保持动画结束时的状态 */
        translateAniY.setFillAfter(true);
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(false);
        aniSet.addAnimation(translateAniY);
        aniSet.addAnimation(translateAniX);
        // Each coin flies for 800 ms after its own start delay.
        aniSet.setDuration(800);
        aniSet.setStartOffset(delay);

        finalGiftImage.startAnimation(aniSet);

        aniSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed on a later pass of the main thread's message loop rather
                // than inside the animation callback itself.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (giftImage != null){
                            root.removeView(giftImage);
                        }
                    }
                });
                if (giftMeView != null) {
                    giftMeView.setAlpha(1f);
                    giftMeView.setScaleX(1f);
                    giftMeView.setScaleY(1f);
                    giftMeView.setTranslationX(0f);
                    giftMeView.setTranslationY(0f);
                    giftMeView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void onEventMainThread(DirectSportTrainingEvent event){
        // Triggers a pull refresh, whose handler reloads both data and tasks.
        if (ptrFrameLayout != null){
            ptrFrameLayout.autoRefresh();
        }
    }

    @Override
    public void onEventMainThread(OnForegroundEvent event) {
        // Tasks are refreshed here only while the page is not visible.
        if (!isMenuVisible() && presenter != null){//页面不可见时刷新任务
            presenter.refreshTasks();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        //当时间发生变化时，需要重新加载数据
        if (TextUtils.isEmpty(currentDate)) {
            currentDate = sdf.format(new Date());
        }
        String dateStr = sdf.format(new Date());
        // A different day reloads presenter data. currentDate itself is only updated later, when
        // renderToRecycleView gets a non-empty task list.
        if (!dateStr.equals(currentDate) ){
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }

    @Override
    public boolean isTop() {
        return true;
    }

    public void onEventMainThread(TrainingReportEvent event){
        refreshTasks();
    }

    public void onEventMainThread(TrainingJoinAndQuit event){
        // Joining or quitting training reloads all presenter data rather than only the tasks.
        if (presenter != null){
            presenter.loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tasks are refreshed on resume only while the fragment's menu is visible; the foreground
        // handler covers the opposite case.
        if (isMenuVisible() && presenter != null){
            presenter.refreshTasks();
        }
    }

    void refreshTasks(){
        if (presenter != null){
            presenter.refreshTasks();
        }
    }
}
