/*
 * doAfterViews builds the page from report.sBody. Each inner list becomes one
 * SpannableStringBuilder, append adds each entry on its own line in its own colour, and addBlock
 * puts the result in a new TextView at the end of linearLayout. Both linearLayout and report must
 * be set before doAfterViews runs.
 */
package com.quadavan.hiyd.training.fragment;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.training.db.remote.HealthReport;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import java.util.List;

/**
 * The "美形身材" page of a health report: each row of the report's sBody as one block of coloured
 * lines, drawn like the detail blocks of MyData1Fragment.
 */
public class MyData2Fragment extends BaseFragment {
    LinearLayout linearLayout;

    HealthReport report;

    void doAfterViews() {
        // A null sBody adds nothing, while an empty inner list still adds an empty block.
        if (report.sBody != null) {
            for (List<HealthReport.SBody> row : report.sBody) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (int i = 0; i < row.size(); i++) {
                    append(sb, i, row.get(i).text, row.get(i).color);
                }
                addBlock(sb);
            }
        }
    }

    void append(SpannableStringBuilder sb, int i, String text, int color) {
        // A newline goes before every entry but the first, so three entries give three lines and
        // no trailing break.
        if (i > 0) {
            sb.append("\n");
        }
        // A null text gives an empty line.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        // The server colour is plain RGB; the alpha byte is made opaque.
        ss.setSpan(new ForegroundColorSpan(0xff000000 | color), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(ss);
    }

    void addBlock(CharSequence text) {
        TextView tv = new TextView(getContext());
        // White is only the default; each span's colour overrides it for the characters it covers.
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Blocks are spaced 16 dp apart, in the order the rows come.
        params.bottomMargin = UIUtils.dip2px(16);
        tv.setBackgroundColor(0xff34353a);
        tv.setPadding(UIUtils.dip2px(8), UIUtils.dip2px(4), UIUtils.dip2px(8), UIUtils.dip2px(4));
        tv.setLayoutParams(params);
        tv.setText(text);
        linearLayout.addView(tv);
    }
}
