/*
 * Loads the training summary page from SummarizeModel, turns the response into an ordered list of
 * typed ViewItemData rows for the view, and routes the page's taps to other screens.
 * loadDataByRefreshMode is the entry point. Its callback stores the response in mSummarize,
 * updates the new-course and new-tool tips from stored prefs, builds the rows and picks the meal
 * icon. The navigation methods read state written by that callback (isLoop, dietIndex and
 * mSummarize), so they reflect the most recent successful load, and toEat does nothing until one
 * has arrived.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.activity.DietActivity_;
import com.quadavan.hiyd.diet.activity.EditBodyInfoForDietActivity_;
import com.quadavan.hiyd.training.activity.CourseCategoryActivity_;
import com.quadavan.hiyd.training.activity.PlanCustomActivity_;
import com.quadavan.hiyd.training.activity.PlanCustomBuildActivity_;
import com.quadavan.hiyd.training.activity.StartPlanForBuildActivity_;
import com.quadavan.hiyd.training.activity.TrainingToolsActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.base.prefs.TipsPrefs_;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.RedPoint;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;
import com.quadavan.hiyd.training.fragment.AddFireFragment;
import com.quadavan.hiyd.training.framework.model.SummarizeModel;
import com.quadavan.hiyd.training.framework.view.ISummarizeView;
import com.quadavan.library.net.extend.ResponseListDataCallBack;
import com.quadavan.library.widget.StatefulLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class SummarizePresenter extends BasePresenter<ISummarizeView> {

    SummarizeModel model = new SummarizeModel();
    /**
     * Latest response, read by toEat and getMyDefinedCalorieItems and cleared in onDestroy.
     */
    Summarize mSummarize;
    /**
     * Set by setDZIsLoop while the rows are built and passed on by toCalenderCourse and
     * toSubCourse; branches that never call setDZIsLoop leave the value from an earlier load.
     */
    boolean isLoop;
    /**
     * Meal slot chosen by setDietIconAndText and handed to the diet screen by toEat.
     */
    int dietIndex;
    List<ViewItemData> mItems;

    public SummarizePresenter(Context context, ISummarizeView v) {
        super(context,v);
    }


    public void loadData(StatefulLayout statefulLayout, final Runnable onFinishRunnalble) {
        // Same as loadDataByRefreshMode with isLoadMore false.
        loadDataByRefreshMode(statefulLayout,onFinishRunnalble,false);
    }

    public void loadDataByRefreshMode(StatefulLayout statefulLayout, final Runnable onFinishRunnalble, boolean isLoadMore) {
        model.getSummarizePage(mContext,new ResponseListDataCallBack<Summarize>(statefulLayout) {
            @Override
            public void onResponse(int statusCode, Summarize summarize) {
                // Base handling runs before any of this page's own work.
                super.onResponse(statusCode, summarize);
                mSummarize = summarize;
                RedPoint redPoint = summarize.redPoint;
                if (redPoint != null) {
                    TipsPrefs_ tipsPrefs = new TipsPrefs_(mContext);
                    TipsPrefs_.TipsPrefsEditor_ editor = tipsPrefs.edit();
                    // A tip shows only when the server's counter is above the one saved at the
                    // last load, and the new counters are then saved; with stored 3 and server 5
                    // the course tip shows once, and the next load with 5 shows nothing.
                    mView.showNewCourseTips(tipsPrefs.courseLastPoint().get() < summarize.redPoint.course);
                    mView.showNewToolTips(tipsPrefs.toolsLastPoint().get() < summarize.redPoint.tool);
                    editor.courseLastPoint().put(summarize.redPoint.course);
                    editor.toolsLastPoint().put(summarize.redPoint.tool);
                    editor.apply();
                }
                List<ViewItemData> items = new ArrayList<>();

                // With neither a plan nor a loop plan the page offers a starting row: type 11 with
                // the default picture when loopPlanUnlock is 0, or a synthetic custom plan of type
                // 24 at grade 1 when it is 1; any other unlock value adds no row.
                if (summarize.plan == null && summarize.loopPlan == null) {
                    if (summarize.loopPlanUnlock == 0) {
                        items.add(new ViewItemData(11, summarize.defaultPlanPic));
                    } else if (summarize.loopPlanUnlock == 1) {
                        Summarize.Plan dzPlan = new Summarize.Plan();
                        dzPlan.planPic = summarize.defaultPlanPic;
                        dzPlan.planName = "定制计划";
                        setDZIsLoop(dzPlan, 1);
                        items.add(new ViewItemData(24, dzPlan));
                    }
                } else {
                    // A loop plan wins over a plan; it gets a heading row of type 17 and grade 2,
                    // which turns isLoop on.
                    if (summarize.loopPlan != null) {
                        items.add(new ViewItemData(17, ""));
                        setDZIsLoop(summarize.loopPlan, 2);
                        items.add(new ViewItemData(getMyCourseItemType(summarize.loopPlan), summarize.loopPlan));
                    } else if (summarize.plan != null) {
                        // Plan type 999 gets no heading: row 23 with the plan when loops are
                        // unlocked, or row 11 with the default picture when they are not.
                        if (summarize.plan.type == 999) {
                            if (summarize.loopPlanUnlock == 1) {
                                items.add(new ViewItemData(23, summarize.plan));
                            } else if (summarize.loopPlanUnlock == 0) {
                                items.add(new ViewItemData(11, summarize.defaultPlanPic));
                            }
                        } else {
                            items.add(new ViewItemData(17, ""));
                            setDZIsLoop(summarize.plan, 1);
                            items.add(new ViewItemData(getMyCourseItemType(summarize.plan), summarize.plan));
                        }
                    }
                }

                boolean courseNotEmpty = summarize.courses != null && !summarize.courses.isEmpty();
                if (courseNotEmpty) {
                    // courses lasting at most one day are moved to the end
                    List<Course> courses = new ArrayList<>(summarize.courses);
                    // The loop walks the original list while moving entries in the copy, so each
                    // one-day course is visited once. For A (3 days), B (1) and C (5) the copy
                    // ends as A, C, B and the rows get types 13, 13, 14, keeping the relative
                    // order inside each group.
                    for (Course course : summarize.courses) {
                        if (course.getDays() <= 1) {
                            courses.remove(course);
                            courses.add(course);
                        }
                    }
                    // The course heading row is added only when there is at least one course.
                    items.add(new ViewItemData(4, ""));
                    for (Course course : courses) {
                        items.add(new ViewItemData((course.getDays() <= 1 ? 14 : 13), course));
                    }
                }
                // The custom picture row is always last, even with no plan and no courses.
                items.add(new ViewItemData(2,summarize.customPic));

                mItems = items;
                mView.renderToRecycleView(items);
                // Both diet flags mean on when 1; the raw values are also copied into static
                // HiApplication fields for code outside this presenter.
                setDietIconAndText(mSummarize.isHasFoodRecommend==1,mSummarize.addMeal==1);
                HiApplication.isHasFoodRecommend = mSummarize.isHasFoodRecommend;
                HiApplication.addMeal = mSummarize.addMeal;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The caller's runnable runs after the base finish handling; null is allowed.
                if (onFinishRunnalble != null)
                    onFinishRunnalble.run();
            }

            @Override
            public void onFailure(Call request, IOException e) {
            }

        });
    }

    /**
     * Stores the grade on the plan and sets isLoop to true only for grade 2.
     */
    void setDZIsLoop(Summarize.Plan dZPlan, int trainingGrade) {
        dZPlan._trainingGrade = trainingGrade;
        isLoop = trainingGrade == 2;
    }

    /**
     * When diet recommendation is on, picks the icon, label and dietIndex from the current hour;
     * the add-meal icon and label are the defaults that the hour branches may replace.
     */
    void setDietIconAndText(boolean isDietOpen,boolean isAddMeal){
        int dietIcon;
        String dietText = "";
        dietIndex = 0;
        if(isDietOpen){
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            dietIcon =R.mipmap.main_add_meal;
            dietText ="加餐推荐";
            // Hours 0–9 give breakfast (index 0), 10–13 lunch (1), 14–15 add-meal (3) or lunch
            // without it, 16–20 dinner (2), and 21–23 add-meal or dinner. At 15:30 with isAddMeal
            // the defaults stay and dietIndex is 3; at 22:00 without it the result is dinner with
            // 2.
            if(hour<10){
                dietIcon = R.mipmap.main_breakfast;
                dietIndex = 0;
                dietText ="早餐推荐";
            }else if(hour<14){
                dietIcon = R.mipmap.main_lunch;
                dietIndex = 1;
                dietText ="午餐推荐";
            }else if(hour<16){
                if(isAddMeal){
                    dietIndex = 3;
                }else {
                    dietIcon =  R.mipmap.main_lunch;
                    dietIndex = 1;
                    dietText ="午餐推荐";
                }
            }else if(hour<21){
                dietIcon =  R.mipmap.main_dinner;
                dietIndex = 2;
                dietText ="晚餐推荐";
            }else{
                if(isAddMeal){
                    dietIndex = 3;
                }else {
                    dietIcon = R.mipmap.main_dinner;
                    dietIndex = 2;
                    dietText ="晚餐推荐";
                }
            }

        }else{
            // With diet off, the generic icon is shown and index 0 is used.
            dietIcon = R.mipmap.main_diet;
            dietText ="饮食推荐";
            dietIndex = 0;
        }
     mView.setDietIconAndText(dietIcon,dietText);
    }

    /**
     * Maps plan type to a row type: 2 gives 18; 3 gives 19 only when auntPlan exists with a type
     * other than 2, and 18 otherwise; 4 gives 21; anything else gives 10.
     */
    int getMyCourseItemType(Summarize.Plan plan) {
        int result;
        if (plan.type == 2) {
            result = 18;
        } else if (plan.type == 3) {
            if (plan.auntPlan != null && plan.auntPlan.type != 2) {
                result = 19;
            } else {
                result = 18;
            }
        } else if (plan.type == 4) {
            result = 21;
        } else {
            result = 10;
        }
        return result;
    }

    /**
     * Returns a new list of the user's items of type 2, which is empty before the first load or
     * when the response has none.
     */
    public ArrayList<UserTakeExecriseItem> getMyDefinedCalorieItems() {
        ArrayList<UserTakeExecriseItem> definedItems = new ArrayList<>();
        if (mSummarize != null && mSummarize.userTakeExecriseItems != null) {
            for (UserTakeExecriseItem item : mSummarize.userTakeExecriseItems) {
                if (item.type == 2) {
                    definedItems.add(item);
                }
            }
        }
        return definedItems;
    }


    public void toAllCourses() {
        CourseCategoryActivity_.intent(mContext).start();
    }

    public void toTools() {
        TrainingToolsActivity_.intent(mContext).start();
    }

    public void toEat() {
        // Ignored until a summary has loaded, since the target screen depends on
        // isHasFoodRecommend.
        if(mSummarize==null)
            return;
        if(mSummarize.isHasFoodRecommend==1) {
            // dietIndex comes from the last setDietIconAndText call, so it follows the hour at
            // load time, not at tap time.
            DietActivity_.intent(mContext).dietIndex(dietIndex).start();
        }else{
            EditBodyInfoForDietActivity_.intent(mContext).start();
        }
    }

    public void bookMyCourse() {
        PlanCustomBuildActivity_.intent(mContext).start();
    }

    public void toCalenderCourse(){
        PlanCustomActivity_.intent(mContext).isLoop(isLoop).start();
    }

    public void bookLoopCourse() {
        // Unlike bookMyCourse, always asks the build screen for a loop plan.
        PlanCustomBuildActivity_.intent(mContext).isLoop(true).start();
    }

    public void toSubCourse(Summarize.PlanSub s) {
        // isLoop is the value from the last load.
        StartPlanForBuildActivity_.intent(mContext).cid(s.courseId).day(s.courseDay).joinId(s.joinId).isLoop(isLoop).start();
    }

    public void toAddCalorieItem() {
        AddFireFragment.lanugh(mContext, getMyDefinedCalorieItems());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the response and rows, so toEat becomes a no-op afterwards.
        mSummarize = null;
        mItems = null;
    }
}
