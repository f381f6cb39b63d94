/*
 * Shows a training summary: time spent in whole minutes and an estimated calorie count from the
 * duration and difficulty extras. Both the back key and the close button open MainActivity_; the
 * next button also opens PostActivity_ and finishes.
 */
package com.quadavan.hiyd.bb;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.PostActivity_;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bb_activity_training_finish)
public class TrainingFinishActivity extends BaseActivity{

    @ViewById
    TextView timeSpendTv, calorieSpendValue;

    @Override
    public void onBackPressed() {
        MainActivity_.intent(this).start();
        super.onBackPressed();
    }

    @Click(R.id.nextBtn)
    void nextBtn(View v){
        MainActivity_.intent(this).start();
        PostActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.training_close)
    void trainingClose(){
        onBackPressed();
    }

    @Extra
    long mExerciseTotalTime;

    @Extra
    int difficulty;

    @AfterViews
    void onAfterViews(){
        // Milliseconds are rounded to seconds, then whole minutes are taken; for example, 90500 ms
        // gives 91 s and shows 1, while anything under 60 s shows <1.
        long times = Math.round(mExerciseTotalTime * 1.0f / 1000);

        String _times = "<1";
        if(times >= 60){
            _times = String.valueOf(times / 60);
        }
        // The float from calCalorie is rounded to the nearest whole number.
        int calorie = Math.round(calCalorie(difficulty, mExerciseTotalTime));

        setBoldSpannableString(timeSpendTv, _times, "分钟");
        setBoldSpannableString(calorieSpendValue, String.valueOf(calorie), "千卡");
    }

    void setBoldSpannableString(TextView view, String number, String unit){
        SpannableString _ss = new SpannableString(number);
        // Only the number gets 18dp bold text; the unit is appended afterwards in the view's own
        // style.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        _ss.setSpan(sizeSpan, 0, _ss.length(), SpannableString.SPAN_COMPOSING);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        _ss.setSpan(styleSpan, 0, _ss.length(), SpannableString.SPAN_COMPOSING);
        view.setText(_ss);
        view.append(" " + unit);
    }

    /**
     * Multiplies weight, speed and hours; for example, weight 60, speed 5 and 1800000 ms give 60 *
     * 5 * 0.5 = 150. When the application weight is 0, the saved preference is used, or 60 if none
     * is saved.
     */
    float calCalorie(int speed, long times){
        float weight = HiApplication.USER_WEIGHT;
        if (weight == 0) {
            weight = new UserPrefs_(HiApplication.app).weight().getOr(60f);
        }
        float efficient = 1f;
        // times is in milliseconds, converted to hours
        return weight * efficient * speed * times / (1000f * 60 * 60);
    }
}
