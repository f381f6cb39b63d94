/*
 * Backs a training summary: trained days, courses, the user's calorie target, the current and loop
 * plans, today's exercise items and a red-point counter. The calorie methods combine today's
 * exercise items with the static StepsCounterTask.steps, so their results change as that count
 * moves. Nested types model the target, the plan with its daily sub-items and response wrappers;
 * plan progress is read from each PlanSub's status, where only 1 counts as done.
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.StepsCounterTask;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;

import java.util.List;

public class Summarize extends BaseEntity implements RefreshPtrHelper.DataStore {
    public int trainedTotalDays;
    public List<Course> courses;
    public UserTarget userTarget;
    public Plan plan;
    public Plan loopPlan;
    public String customPic;
    public int loopPlanUnlock;
    public List<UserTakeExecriseItem> userTakeExecriseItems;
    public int calorie;
    public int addMeal;
    public int isHasFoodRecommend;
    public String defaultPlanPic;
    public RedPoint redPoint;

    /**
     * Returns [0] total, [1] type 1 calories, [2] type 2 calories, [3] step calories; other item
     * types are ignored. With a null item list all four stay 0, steps included. Example: type 1 of
     * 100, type 2 of 50 and 10000 steps give [450, 100, 50, 300].
     */
    public int[] getFireCalories() {
        int[] calories = new int[4];
        if (userTakeExecriseItems != null) {
            for (UserTakeExecriseItem userTakeExecriseItem : userTakeExecriseItems) {
                if (userTakeExecriseItem.type == 1) {
                    calories[1] += userTakeExecriseItem.calorie;
                } else if(userTakeExecriseItem.type == 2){
                    calories[2] += userTakeExecriseItem.calorie;
                }
            }
            calories[3] = getTodayStepCalorie();
        }
        for (int i = 1; i < calories.length; i++) {
            calories[0] += calories[i];
        }
        return calories;
    }

    public int getTodayTarget() {
        if(userTarget != null){
            return userTarget.todayTarget;
        }
        return 0;
    }

    /**
     * Defaults to level 1, not 0, when no target is set.
     */
    public int getLevel() {
        if (userTarget != null) {
            return userTarget.level;
        }
        return 1;
    }

    public int getCurrentCalorie() {
        if (userTarget != null) {
            return userTarget.currentCalorie;
        }
        return 0;
    }

    public int getQuantityCalorie() {
        if (userTarget != null) {
            return userTarget.quantityCalorie;
        }
        return 0;
    }

    public int getNextLevelCalorie() {
        if (userTarget != null) {
            return userTarget.nextLevelCalorie;
        }
        return 0;
    }

    /**
     * Progress through the current level band, clamped to 0..100: quantity 1000, next 2000,
     * current 1500 give 500 * 100 / 1000 = 50. A band narrower than 1 gives 0.
     */
    public int getCalorieBarProgress() {
        int total = getNextLevelCalorie() - getQuantityCalorie();
        if (total < 1) {
            return 0;
        }
        int v = (getCurrentCalorie() - getQuantityCalorie()) * 100 / total;
        if (v > 100) {
            v = 100;
        } else if (v < 0) {
            v = 0;
        }
        return v;
    }

    public int getTodayCalorieProgress() {
        int total = getTodayTarget();
        if (total < 1) {
            return 0;
        }
        // Capped at 100 but not floored; with a target of 300, 450 burnt calories compute 150 and
        // return 100.
        int v = getFireCalories()[0] * 100 / total;
        if (v > 100) {
            v = 100;
        }
        return v;
    }

    /**
     * Same ratio as getTodayCalorieProgress without the cap, so 450 of 300 returns 150.
     */
    public int getTodayOverCalorieProgress() {
        int total = getTodayTarget();
        if (total < 1) {
            return 0;
        }
        int v = getFireCalories()[0] * 100 / total;
        return v;
    }

    public int getTodayStepCalorie() {
        // 0.03 calories per step, truncated: 333 steps give 9.99, returned as 9.
        return (int) (getTodayStep() * 0.03f);
    }


    public int getTodayStep() {
        return StepsCounterTask.steps;
    }

    @Override
    public void clear() {

    }

    @Override
    public int getCount() {
        // The summary counts as one item for the refresh helper.
        return 1;
    }

    @Override
    public void setItems(List list, boolean isFresh) {

    }


    public static class UserTarget{
        public int level;
        public int currentCalorie;
        public int quantityCalorie;
        public int nextLevelCalorie;
        public int todayTarget;
        public String text;
        public int trainedTotalDays;


        /**
         * Same banded, clamped percentage as getCalorieBarProgress, computed from this target's
         * own fields.
         */
        public int getCalorieProgress() {
            int total = nextLevelCalorie - quantityCalorie;
            if (total < 1) {
                return 0;
            }
            int v = (currentCalorie - quantityCalorie) * 100 / total;
            if (v > 100) {
                v = 100;
            } else if (v < 0) {
                v = 0;
            }
            return v;
        }
    }

    public static class UserTargetOuter {
        public UserTarget obj;
    }




    public static class UserTodayTargetOuter {
        public TodayUserTarget obj;
    }

    public static class TodayUserTarget {
        public int todayCalorie;
        public int targetCalorie;
    }

    public static class Plan{
        public int type;
        public String planName;
        public String planPic;
        public int totalDays;
        public int phase;
        public List<PlanSub> items;
        public String restPic;
        public String testPic;
        public int _trainingGrade;
        public int currentIndex;
        public long joinId;
        public long testId;
        public long planId;
        public String dayText;
        public String dayName;
        public AuntPlan auntPlan;

        /**
         * True when every item has status 1, and also when items is null or empty.
         */
        public boolean isTodayFinish(){
            if(items != null) {
                for (PlanSub item : items) {
                    if (item.status != 1) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Returns the first item whose status is not 1, or the last item once all are done; null
         * when items is null or empty.
         */
        public PlanSub getLastProgressPlanSub() {
            if (items != null && !items.isEmpty()) {
                PlanSub playSub = null;
                for (PlanSub planSub : items) {
                    if (planSub.status != 1) {
                        playSub = planSub;
                        break;
                    }
                }
                if(playSub == null){
                    playSub = items.get(items.size() - 1);
                }

                return playSub;
            }
            return null;
        }

        public boolean isLastOne() {
            PlanSub playSub = getLastProgressPlanSub();
            // Compares by identity, so it is true when the first unfinished item is the last one
            // or every item is done.
            return playSub != null && AmahUtils.isNotEmpty(items) && items.get(items.size() - 1) == playSub;
        }

        public String getProgressStr(){
            String[] nr = new String[]{"零","一","二","三","四","五","六","七","八","九","十","十一"};
            String str = String.valueOf(phase);
            // Phase 0 to 11 maps to the matching nr entry; any other value keeps its decimal text,
            // and currentIndex is placed in the pattern as a number.
            if(phase > -1 && phase < nr.length){
                str = nr[phase];
            }
            return String.format("第%s阶段　第%d天",str, currentIndex);
        }

        public String getPic(){
            // Picture of the item in progress, or an empty string when there are no items.
            PlanSub playSub = getLastProgressPlanSub();
            String pic = "";
            if (playSub != null) {
                pic = playSub.getPic();
            }
            return pic;
        }
    }

    public static class AuntPlan{
        public int type;
        public String title;
        public String pic;
        public int calorie;
        public long trainingTime;
        public String courseName;
        public long courseId;
        public int day;
        public String text;
    }

    public static class PlanSub {
        public long joinId;
        public int courseDay;
        public String pic;
        public String fpic;
        public String name;
        public int status;
        public int calorie;
        public long trainingTime;
        public long courseId;

        /**
         * Prefers fpic when USER_GENDER is 2 and pic otherwise; if that one is empty, fpic is used
         * when non-empty, else pic. With gender 2, empty fpic and pic set, pic is returned.
         */
        public String getPic(){
            String pic;
            if (HiApplication.USER_GENDER == 2) {
                pic = fpic;
            } else {
                pic = this.pic;
            }
            if (TextUtils.isEmpty(pic)) {
                if (TextUtils.isEmpty(fpic)) {
                    pic = this.pic;
                } else {
                    pic = fpic;
                }
            }
            return pic;
        }
    }

    public static class HealthReport {
        public String text;
        public String pic;
        public int status;
    }
}
