/*
 * Shows one workout report fetched by its id: a user header, three workout totals and the
 * workout's steps as a list. onAfterViews sets up the list and a progress state, then enqueues a
 * GET for the report. The callback fills the header views, adds a date row as an adapter header,
 * refills recordList in reversed order and switches to the content state. RecordAdapter and
 * RecordViewHolder draw recordList, with item positions offset by the wrapping adapter's header
 * count.
 */
package com.quadavan.hiyd.training.activity;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.training.db.remote.ReportDetailResponse;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ReportDetailActivity extends BaseActivity {
    /**
     * Report id from the launching intent; it must be set before onAfterViews builds the request.
     */
    String id;
    ImageView avatarIv;
    TextView nickTv;
    ImageView levelIv;
    TextView titleTv;
    TextView countTv;
    TextView costTimeTv;
    TextView calorieSpendTv;

    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    private WrapAdapter adapter;
    /**
     * Backing list for RecordAdapter, cleared and refilled in full on each response.
     */
    private ArrayList<ReportDetailResponse.ObjBean.Step> recordList = new ArrayList<>();

    void onAfterViews() {
        // The wrapper adds header support around RecordAdapter; the date row is added through it
        // once data arrives.
        adapter = new WrapAdapter(new RecordAdapter());
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity()).type(0, R.drawable.divider_e0e0e0).create());
        recyclerView.setAdapter(adapter);
        // Progress stays on screen until a response with a non-null obj arrives; a null obj leaves
        // the state unchanged.
        statefulLayout.showProgress();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN + "/report/getDetail.do")
                .newBuilder().addQueryParameter("reportId",id);

        Request request = new Request.Builder().url(urlBuilder.build()).build();
        OKHttp.Builder httpBuilder = new OKHttp.Builder(this);
        httpBuilder.cacheType(4);
         httpBuilder.build().enqueue(request, new ResponseCallback<ReportDetailResponse>() {
            @Override
            public void onResponse(int code, ReportDetailResponse response) throws Exception {
                if(response.obj!=null){
                    UserBean user = response.obj.user;
                    if(user!=null){
                        Glide.with(getActivity()).load(user.head).apply(RequestOptions.circleCropTransform()).into(avatarIv);
                        nickTv.setText(user.nick);
                    }
                    ReportDetailResponse.ObjBean.WorkoutBean workout = response.obj.workout;
                    if(workout!=null){
                        titleTv.setText(workout.name);
                        formatText(countTv,"完成动作",workout.actionGroup,"个");
                        // costTime is in seconds: under 60 shows <1, otherwise whole minutes, e.g.
                        // 150 gives 2.
                        formatText(costTimeTv,"总计用时",workout.costTime<60?"<1":workout.costTime/60,"分钟");
                        formatText(calorieSpendTv,"消耗热量",workout.calorie,"千卡");

                        // Header row showing when the workout was recorded
                        TextView tv = new TextView(recyclerView.getContext());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // createTime is taken as epoch milliseconds and shown in the device's
                        // default time zone.
                        tv.setText(sdf.format(new Date(workout.createTime)));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        tv.setTextColor(0xff424242);
                        tv.setPadding(UIUtils.dip2px(16),UIUtils.dip2px(10),UIUtils.dip2px(10),
                                UIUtils.dip2px(10));
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.training_report_time,0, 0,0);
                        tv.setCompoundDrawablePadding(UIUtils.dip2px(8));
                        // The header sits before the step rows, which is why bindData subtracts
                        // the header count.
                        adapter.addHeader(tv);
                    }
                    recordList.clear();
                    recordList.addAll(response.obj.steps);
                    // The steps are reversed after copying, so the last step in the response is
                    // shown first.
                    Collections.reverse(recordList);
                    adapter.notifyDataSetChanged();
                    statefulLayout.showContent();
                }
            }
        });
    }

    void closeIv(){
        finish();
    }

    // Renders "label\nvalueunit" with the value enlarged
    private void formatText(TextView view ,String text1,Object text2,String text3){

        // For label 完成动作, value 12 and unit 个 the text is 完成动作\n12个. The span runs from 5 (label
        // length 4 plus the newline) to 7, so only the value is drawn at 20 dp.
        String text = String.format("%s\n%s%s",text1,String.valueOf(text2),text3);
        SpannableStringBuilder textSourceBuilder = new SpannableStringBuilder(text);
        int counStart = text1.length() + 1;
        int costStart = counStart + String.valueOf(text2).length();
        textSourceBuilder.setSpan(new AbsoluteSizeSpan(20, true),counStart,costStart, 256);
        view.setText(textSourceBuilder);
    }


    /**
     * Inner class so it can read recordList and the activity directly.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {


        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.training_item_report_detail, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            holder.bindData();
        }

        @Override
        public int getItemCount() {
            // Counts only the steps; the date row is not part of recordList.
            return recordList.size();
        }
    }


    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView actionNameTv;
        private TextView costTimeTv;

        public RecordViewHolder(View itemView) {
            super(itemView);
            actionNameTv = (TextView) itemView.findViewById(R.id.actionNameTv);
            costTimeTv = (TextView) itemView.findViewById(R.id.costTimeTv);

        }

        public void bindData() {
            // getAdapterPosition is the position in the wrapping adapter, so the header count is
            // subtracted to index recordList; with one header, position 1 reads step 0.
            ReportDetailResponse.ObjBean.Step step = recordList.get(getAdapterPosition() - adapter.getHeaderCount());
            if(step != null) {
                actionNameTv.setText(step.name);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                // costTime is in seconds, scaled to milliseconds and shown as minutes and seconds,
                // e.g. 95 gives 01:35.
                String costTine = sdf.format(step.costTime * 1000L);
                costTimeTv.setText(costTine);
            }
        }
    }
}
