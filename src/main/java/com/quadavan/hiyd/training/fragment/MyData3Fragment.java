/*
 * Reuses MyData2Fragment's append and addBlock and changes only which list of the report is read;
 * linearLayout and report come from the same inherited fields.
 */
package com.quadavan.hiyd.training.fragment;

import android.text.SpannableStringBuilder;

import com.quadavan.hiyd.training.db.remote.HealthReport;

import java.util.List;

/**
 * The "健美身材" page of a health report: the report's strongBody rows, drawn as MyData2Fragment
 * draws its rows.
 */
public class MyData3Fragment extends MyData2Fragment {

    @Override
    void doAfterViews() {
        // A null strongBody leaves the page empty; each inner list becomes one block.
        if (report.strongBody != null) {
            for (List<HealthReport.StrongBody> row : report.strongBody) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (int i = 0; i < row.size(); i++) {
                    append(sb, i, row.get(i).text, row.get(i).color);
                }
                addBlock(sb);
            }
        }
    }
}
