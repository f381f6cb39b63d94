/*
 * Holds a physical-fitness result, made of five per-item PFResults plus total and body scores, and
 * turns it into display text. The total-score helpers compare totalScore with the inclusive
 * thresholds in SCORE_STANDRADS and index the parallel SCORE_STRS and COLORS arrays. PFResult does
 * the same, but applies its own configs thresholds to its raw number. Both arrays have one more
 * entry than the thresholds, and the last entry covers every value above all thresholds.
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class PFResultTotal extends BaseEntity {

    public PFResult upper;//	上肢力量
    public PFResult abdomen;//	腹背力量
    public PFResult flexibility;//	柔韧素质
    public PFResult leg;//	下肢力量
    public PFResult cardiorespiratoryEndurance;//	心肺耐力

    public float totalScore;// 总评分
    public float bodyScore;//体态分数
    public int age; //年龄
    public String pic;  //背景图
    public String sharePic; //分享图地址
    public String text; //描述;
    public UserBean user;//用户信息



    /**
     * Whole scores drop the decimal: 75.0 gives 75 followed by the suffix, while 82.46 gives 82.5.
     */
    public String getScoreStr() {
        if (totalScore == (int) totalScore) {
            return (int) totalScore + "分";

        } else {
            return String.format("%.1f分", totalScore);
        }
    }
    public String getBodyScoreStr() {
        if (bodyScore == (int) bodyScore) {
            return (int) bodyScore + "分";

        } else {
            return String.format("%.1f分", bodyScore);
        }
    }

    public static String[] SCORE_STRS = {"偏弱", "正常", "优秀"};
    public static int[] SCORE_STANDRADS={60, 80};
    public static int[] COLORS={0xff00b7ee, 0xff93cc66, 0xffea5555};

    /**
     * Bounds are inclusive: 60 gives index 0, both 60.5 and 80 give index 1, and 81 falls through
     * to the last entry.
     */
    public String getScoreShortComment() {

        String[] strs = SCORE_STRS;
        for (int i = 0; i < SCORE_STANDRADS.length; i++) {
            if(totalScore <= SCORE_STANDRADS[i])
                return strs[i];
        }
        return strs[strs.length - 1];
    }

    /**
     * Color comes from the same inclusive thresholds; a score above 80 takes the last color, like
     * getScoreShortComment.
     */
    public SpannableString getColorScore() {
        int colorIndex = COLORS.length - 1;
        for (int i = 0; i < SCORE_STANDRADS.length; i++) {
            if(totalScore <= SCORE_STANDRADS[i]) {
                colorIndex = i;
                break;
            }
        }
        // Unlike getScoreStr, this applies no rounding and no suffix: 72.25 shows as 72.25.
        String str = String.valueOf(totalScore);
        if(totalScore == (int)totalScore)
            str = String.valueOf((int)totalScore);
        SpannableString result = new SpannableString(str);
        result.setSpan(new ForegroundColorSpan(COLORS[colorIndex]), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    public String getScoreComment() {
        String[] strs = {"偏弱！要加油哦！", "正常！要坚持下去！", "优秀！非常棒！"};
        for (int i = 0; i < SCORE_STANDRADS.length; i++) {
            if(totalScore <= SCORE_STANDRADS[i])
                return strs[i];
        }
        return strs[strs.length - 1];
    }

    /**
     * Uses the fixed order upper, leg, abdomen, cardiorespiratory endurance, flexibility, which
     * differs from the field order; missing items stay in the list as null.
     */
    public List<PFResult> getPFResults(){
        List<PFResult> results = new ArrayList<>();
        results.add(upper);
        results.add(leg);
        results.add(abdomen);
        results.add(cardiorespiratoryEndurance);
        results.add(flexibility);
        return results;
    }

    public static class PFResult extends BaseEntity {
        public int number;//	1分钟引体向上：个 深蹲：个 仰卧起坐：个 坐位体前屈：cm   2000米跑：s
        public float score;//分数
        public String name;//名称
        public int[] configs;
        /**
         * Index used when number exceeds every threshold; it must stay within the three-entry
         * SCORE_STRS and COLORS arrays.
         */
        int strsLength = 3;

        public String getScoreStr() {
            if (score == (int) score) {
                return (int) score + "分";

            } else {
                return String.format("%.1f分", score);
            }
        }

        public String getScoreShortComment() {
            return SCORE_STRS[getScoreRangeIndex()];
        }

        /**
         * Compares the raw number, not score: with configs {10, 20}, 15 gives 1 and 25 gives
         * strsLength - 1, which is 2; null configs give 0.
         */
        int getScoreRangeIndex() {
            if (configs == null) return 0;
            int colorIndex = strsLength - 1;
            for (int i = 0; i < configs.length; i++) {
                if (number <= configs[i]) {
                    colorIndex = i;
                    break;
                }
            }
            return colorIndex;
        }

        public SpannableString getColorScoreShortComment(){
            int colorIndex = getScoreRangeIndex();
            String str = getScoreShortComment();
            SpannableString result = new SpannableString(str);
            result.setSpan(new ForegroundColorSpan(COLORS[colorIndex]), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return result;
        }

        public int[] getConfigs() {
            // The default thresholds are returned in a new array and are not stored in configs.
            if(configs == null) return new int[] {10, 20};
            if(configs.length == 3) {
                // A three-entry config is cut to its first two entries and written back, so
                // getScoreRangeIndex also sees only two thresholds from then on.
                configs = new int[] {configs[0], configs[1]};
            }
            return configs;
        }
    }
}
