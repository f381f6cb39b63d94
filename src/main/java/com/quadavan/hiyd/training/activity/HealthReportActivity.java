/*
 * Shows the user's past health reports as a scrollable line chart, plotting one metric at a time
 * as chosen in the scoreType radio group. Each onResume reloads the report list unless
 * ignoreRefresh was set, and the list is stored in items, oldest position first as plotted.
 * Checking a radio button after loading fires the group listener, which rebuilds the chart through
 * setChartData. Tapping a point loads that report's details and opens MyReportActivity_, setting
 * ignoreRefresh so that coming back does not reload. The view fields must be assigned before
 * onAfterViews runs, which HealthReportActivity_ does in onViewChanged.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.Paint;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.PersonalInfoFillActivity_;
import com.quadavan.hiyd.training.db.remote.HealthReport;
import com.quadavan.hiyd.training.db.remote.HealthReportMyList;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.widget.StatefulLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class HealthReportActivity extends ToolbarBaseActivity {
    LineChart chart;
    StatefulLayout statefulLayout;
    RadioGroup scoreType;

    /**
     * Child index of scoreType whose RadioButton is checked once data arrives; it defaults to 0,
     * so the first button is used.
     */
    int currentItem;
    /**
     * Reports in plotted order: the list index is the chart x index, which is how a tapped Entry
     * maps back to its report.
     */
    ArrayList<HealthReportMyList.Item> items;
    /**
     * Set just before opening a report detail so the following onResume skips the reload; onResume
     * clears it every time.
     */
    boolean ignoreRefresh;

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_training_fillreport;
    }

    void onAfterViews() {

        // Every redraw goes through this listener, so getChartData only needs to check a button to
        // refresh the chart.
        scoreType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1 here, so clearing the group before a reload does not draw
                // stale data.
                if (checkedId > 0) {
                    setChartData();
                }
            }
        });

        // no description text
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setNoDataText("还没有填写过美形报告");


        // Paint for the chart's info text, the centred grey 14dp message shown while there is no
        // data.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixel(14));
        chart.setPaint(paint, Chart.PAINT_INFO);

        // Zoom is off and drag is on, so together with the three-point visible range the user
        // scrolls sideways through the history.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(true);
        chart.setPinchZoom(false);
        chart.setScrollContainer(true);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = chart.getAxisLeft();
        // Four left-axis labels, not forced, so the chart may choose rounder values.
        leftAxis.setLabelCount(4, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setAxisLineColor(0xFFFFFFFF);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setYOffset(-Utils.convertDpToPixel(2));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0f);

        // Opens the detail screen for the tapped point's report.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(final Entry e, int dataSetIndex, Highlight h) {
                // A tap can arrive before any list has loaded, so it is ignored while items is
                // null or empty.
                if (items == null || items.isEmpty())
                    return;
                // Entries are created with x index i in setChartData, so the x index is the
                // position in items.
                final HealthReportMyList.Item item = items.get(e.getXIndex());
                if (item == null)
                    return;
                // Items with id 0 have no report to fetch; the blank placeholder added for a
                // single report hits this path when its id is 0.
                if (item.id == 0)
                    return;
                showProgressDialog("获取数据");

                // The detail request carries the report id together with the app's user id and
                // token as query parameters.
                HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/healthData")
                        .newBuilder()
                        .addQueryParameter("report_id", String.valueOf(item.id))
                        .addQueryParameter("user_id", String.valueOf(HiApplication.APP_UID))
                        .addQueryParameter("token", String.valueOf(HiApplication.APP_TOKEN))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                OKHttp okHttp = new OKHttp.Builder(HealthReportActivity.this)
                        .cacheType(0)
                        .build();
                okHttp.enqueue(request, new ResponseCallback<HealthReport>() {
                    @Override
                    public void onResponse(int code, HealthReport healthReport) throws Exception {
                        // Set before the detail screen starts, so the onResume on return keeps the
                        // current chart and selection.
                        ignoreRefresh = true;
                        MyReportActivity_.intent(getActivity()).report(healthReport).reportId(String.valueOf(item
                                .id)).planJoinId(-1L).start();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the "获取数据" progress dialog opened before the request.
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on the first resume and after returning from the fill screen, so a newly filled
        // report shows up.
        if (!ignoreRefresh)
            getChartData();
        ignoreRefresh = false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // The toolbar send action opens the same fill screen as onClickFill.
            onClickFill(null);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public void onClickFill(View view) {
        PersonalInfoFillActivity_.intent(this).start();
    }

    /**
     * Asks for up to 80 reports and shows the empty state when none arrive; otherwise it stores
     * them and lets the radio listener draw the chart.
     */
    private void getChartData() {
        showProgressDialog("获取报告数据");
        HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN + "/healthReport/viewMyList.do")
                .newBuilder()
                .addQueryParameter("count", "80")
                .build();
        Request request = new Request.Builder().url(httpUrl).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(3).build();
        okHttp.enqueue(request, new ResponseCallback<HealthReportMyList>() {
            @Override
            public void onResponse(int code, HealthReportMyList healthReport) throws Exception {
                // Clearing first makes the later setChecked a real change, so the listener fires
                // even when the same button was already checked.
                scoreType.clearCheck();
                if (healthReport.list == null || healthReport.list.isEmpty()) {
                    statefulLayout.showEmpty();
                    return;
                }
                // The returned order is reversed before plotting, so the first element of the
                // response ends up at the right end of the chart.
                Collections.reverse(healthReport.list);
                // With a single report a blank Item is put in front so the chart has two x
                // positions; [r] becomes [blank, r], and blank gets an empty label when its
                // createTime is 0.
                if (healthReport.list.size() == 1)
                    healthReport.list.add(0, new HealthReportMyList.Item());
                // Copied into an ArrayList so the subclass can store it with putSerializable.
                items = new ArrayList<>(healthReport.list);
                ((RadioButton) scoreType.getChildAt(currentItem)).setChecked(true);
                // Content is shown only after the chart data has been set through the listener.
                statefulLayout.showContent();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

        });
    }

    /**
     * Builds a single dataset from the metric of the checked button, one Entry per item at x index
     * i, then scrolls to the last point.
     */
    private void setChartData() {
        List<HealthReportMyList.Item> items = this.items;
        if (items == null || items.isEmpty())
            return;
        // Read once; a checked id that matches no case adds no entries, giving an empty dataset.
        int id = scoreType.getCheckedRadioButtonId();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                HealthReportMyList.Item item = items.get(i);
                switch (id) {
                    case R.id.scoreRb:
                        yVals1.add(new Entry(item.score, i));
                        break;
                    case R.id.bustRb:
                        yVals1.add(new Entry(item.bust, i));
                        break;
                    case R.id.waistsRb:
                        yVals1.add(new Entry(item.waists, i));
                        break;
                    case R.id.hipsRb:
                        yVals1.add(new Entry(item.hips, i));
                        break;
                    case R.id.armRb:
                        yVals1.add(new Entry(item.arm, i));
                        break;
                    case R.id.thighRb:
                        yVals1.add(new Entry(item.thigh, i));
                        break;
                }
            }
        }
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "报告分数");
        set1.setLineWidth(1f);
        set1.setCircleColor(0xFFFF6968);
        set1.setCircleRadius(4f);
        set1.setDrawCircleHole(false);
        set1.setColor(0xFFFF6968);
        set1.setDrawValues(true);
        set1.setDrawFilled(true);
        set1.setValueTextSize(12);
        set1.setFillColor(0x66FFC5C4);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1);

        // Builds one x label per item, so labels line up with entry indexes, including the blank
        // placeholder.
        ArrayList<String> xVals = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            // Starting at 0 means the first dated item never matches and gets the full yyyy/M/d
            // label. After that only a change of year brings the full form back, so three reports,
            // two in one year and one in the next, get full, M/d, full.
            int year = 0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/M/d");
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < items.size(); i++) {
                // A createTime of 0 marks an undated item and gets an empty label.
                if (items.get(i).createTime == 0)
                    xVals.add("");
                else {
                    long time = items.get(i).createTime;
                    calendar.setTimeInMillis(time);
                    if (year == calendar.get(Calendar.YEAR)) {
                        xVals.add(simpleDateFormat.format(new Date(time)));
                    } else {
                        year = calendar.get(Calendar.YEAR);
                        xVals.add(simpleDateFormat2.format(new Date(time)));
                    }
                }
            }
        }
        LineData data = new LineData(xVals, dataSets);
        chart.setData(data);
        // At most three x positions are visible at once; the rest is reached by dragging.
        chart.setVisibleXRangeMaximum(3);
        // Animation time grows by 50 ms per point, e.g. 10 reports animate for 500 ms.
        chart.animateX(data.getXValCount() * 50, Easing.EasingOption.EaseInOutQuart);
        // Scrolls to the last index, the right-most point.
        chart.moveViewToX(data.getXValCount() - 1);
    }
}
