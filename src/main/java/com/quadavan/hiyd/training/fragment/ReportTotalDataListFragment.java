/*
 * Shows the all-time training report as a paged timeline. When lazy loading fires, getTotalReport
 * installs an adapter and a TimelinePtrHelper whose refresh listener requests pages of 30 entries,
 * passing the last timeline index for later pages. Each response that carries a summary is shown
 * through setupDataTrained, which writes the total training-day count into trainingDay, and is
 * also appended to items.
 */
package com.quadavan.hiyd.training.fragment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.ReportTotal;
import com.quadavan.hiyd.training.db.remote.SummarysResponse;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ReportTotalDataListFragment extends ReportDataListFragment {

    /**
     * Bound from the layout and cleared when the view is destroyed; setupDataTrained writes to it,
     * so it needs the view to exist.
     */
    TextView trainingDay;

    @Override
    protected void setupData() {
        // no-op;
    }

    @Override
    protected void onLazyLoad() {
        getTotalReport();
    }

    @Override
    public void setupDataTrained(SummarysResponse.Summarys item) {
        super.setupDataTrained(item);
        if (item.summary != null) {
            SummarysResponse.Summarys.Summary summary = item.summary;
            // The day count is sized at 22 dp (the true flag makes the size device-independent),
            // given a foreground color, and followed by the day unit character. For example,
            // totalDays 12 renders as a styled 12 followed by 天.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(String.valueOf(summary.totalDays));
            ss.setSpan(new AbsoluteSizeSpan(22, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xffe74c3c), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss).append("天");
            trainingDay.setText(ssb);
        }
    }

    private void getTotalReport() {
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        // Paging state lives in the helper, whose listener is called with the current last index
        // and direction for each load.
        ptrHelper = new TimelinePtrHelper(null, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String lastIndex, final boolean direction) {
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/getReport4Total.do").newBuilder();
                builder.addQueryParameter("count", "30");
                // An empty lastIndex means the first page, so the timeline parameter is left off.
                if (!TextUtils.isEmpty(lastIndex)) {
                    builder.addQueryParameter("timeline", lastIndex);
                }

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                // Inside this listener, this refers to the RefreshPtrHelper.Listener object, not
                // the fragment.
                new OKHttp.Builder(this)
                        .cacheType(3)
                        .build()
                        .enqueue(request, new ResponsePageCallBack<ReportTotal, TimelinePtrHelper>(ptrHelper, statefulLayout){
                            @Override
                            public void onResponse(int code, ReportTotal result) {
                                super.onResponse(code, result);
                                // Each page that includes a summary calls setupDataTrained and
                                // appends another summary entry to items.
                                if (result != null && result.summary != null) {
                                    SummarysResponse.Summarys summarys = new SummarysResponse.Summarys();
                                    summarys.summary = result.summary;
                                    setupDataTrained(summarys);
                                    items.add(summarys);
                                }
                            }
                        });
            }
        });

        ptrHelper.attach();
    }
}
