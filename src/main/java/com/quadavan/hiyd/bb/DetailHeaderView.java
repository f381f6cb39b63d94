/*
 * Header view for a course. Its TextView fields are assigned by a subclass after inflation.
 * updateInfo writes the course's weeks, week_days and difficulty as text whose leading value is
 * enlarged and bold. The difficulty code is mapped to a label from a fixed table of five codes.
 * The description can be toggled between two lines and its full length by the two click methods.
 */
package com.quadavan.hiyd.bb;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.bb.resp.Course;

import java.util.HashMap;
import java.util.Map;

public class DetailHeaderView extends LinearLayout {


    TextView duration;

    TextView duration_desc;

    TextView fire;

    TextView avg;

    TextView name;

    TextView body_part;

    TextView short_desc;

    TextView equipment;

    TextView joinCnt;

    TextView level;

    TextView short_desc_more;


    public DetailHeaderView(Context context) {
        super(context);

    }

    public DetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets the description grow to any number of lines and hides the clicked more link. short_desc
     * must already be bound.
     */
    void short_desc_more(View view) {
        short_desc.setMaxLines(Integer.MAX_VALUE);
        view.setVisibility(GONE);
    }

    /**
     * Limits the description to two lines again and shows the more link so it can be expanded.
     */
    void short_desc(View view) {
        short_desc.setMaxLines(2);
        short_desc_more.setVisibility(VISIBLE);
    }

    public void updateInfo(Course course) {
        // A null course leaves every view unchanged.
        if (course != null) {
            Map<String, String> map = new HashMap<>();
            map.put("H1", "零基础");
            map.put("H2", "初级");
            map.put("H3", "中级");
            map.put("H4", "高级");
            map.put("H5", "标准");
            duration.setText(getLovelySpan(course.getWeeks(), "周"));
            fire.setText(getLovelySpan(course.getWeek_days(), "天"));
            // A difficulty code that is not in the map gives a null unit, which String.format
            // prints as "null".
            avg.setText(getLovelySpan(course.getDifficulty(), map.get(course.getDifficulty())));
            if(!TextUtils.isEmpty(course.getDescription())){
                // The replace puts an extra tab after each newline-tab pair before the text is
                // parsed as HTML. An empty or null description keeps the previous text.
                short_desc.setText(Html.fromHtml(course.getDescription().replace("\n\t","\n\t\t")));
            }
        }
    }

    private SpannableString getLovelySpan(String value, String unit) {
        // For example, value "4" with unit "周" gives "4周", with only the "4" at twice the size and
        // bold.
        SpannableString ss = new SpannableString(String.format("%s%s", value, unit));

        // A null value is printed as "null" by format, so the span covers those characters.
        ss.setSpan(new RelativeSizeSpan(2f), 0, String.valueOf(value).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(value).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
