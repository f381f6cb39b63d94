/*
 * Shows one user's physical-fitness test records as a list and loads them from the server one
 * timeline-keyed page at a time. onAfterViews puts a RecordAdapter inside a WrapAdapter. When
 * yourself is set, it also adds a header button and item clicks, then calls getRecord; onLazyLoad
 * and onRefresh call getRecord too. getRecord adds each response to the records list, and
 * RecordAdapter reads that list through a weak reference to the fragment. The timeline field holds
 * the paging cursor between calls: when it is null or empty, the next response replaces the list
 * instead of adding to it.
 */
package com.quadavan.hiyd.personal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.PFTestRecord;
import com.quadavan.hiyd.training.fragment.PFResultFragment_;
import com.quadavan.hiyd.training.framework.presenter.PhysicalFitnessPresenter;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 他人或自己的体测记录
 */
public class UserDetailPFFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled from the fragment arguments or saved state by UserDetailPFFragment_, and sent as
     * otherId on every request.
     */
    long userId;
    boolean yourself;

    StatefulLayout statefulLayout;
    RecyclerView recyclerView;

    /**
     * Backing list that RecordAdapter reads by position; getRecord clears it and adds to it.
     */
    private ArrayList<PFTestRecord.PFTestRecordSub> records = new ArrayList<>();
    private RecordAdapter recordAdapter;
    /**
     * Paging cursor taken from the last response; null on the first load and after onRefresh, so
     * the next response clears records before adding.
     */
    private String timeline;
    private Button button;

    void onAfterViews(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recordAdapter = new RecordAdapter(this);
        WrapAdapter wrapAdapter = new WrapAdapter(recordAdapter);
        // Only in this case do the header button and item clicks exist; otherwise button stays
        // null and the callbacks below skip its label.
        if(yourself){
            button = new Button(getActivity());
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setBackgroundResource(R.drawable.welcome_selector_btn);
            // The button is 40dp tall with a 15dp margin on every side.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, UIUtils.dip2px(40));
            int margin = UIUtils.dip2px(15);
            layoutParams.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(layoutParams);
            wrapAdapter.addHeader(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhysicalFitnessPresenter(getContext(), null).toPFDetail();
                }
            });
            wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
                    if(getActivity() == null) return;
                    if(records==null) return;
                    // Reads the tapped row's record from the shared list and opens its result page
                    // in a new activity.
                    PFTestRecord.PFTestRecordSub record = records.get(position);
                    if(record==null) return;
                    Intent intent = new Intent(getActivity(), PageFrameActivity.class);
                    intent.putExtra("recordId", record.id);
                    // PageFrameActivity receives the record id and the class name of the result
                    // fragment as extras.
                    intent.putExtra("fragmentClassName", PFResultFragment_.class.getName());
                    getActivity().startActivity(intent);
                }
            });
        }
        // The adapter is attached before the first getRecord, so onFinish can count items through
        // recyclerView.getAdapter().
        recyclerView.setAdapter(wrapAdapter);
        getRecord();
    }

    @Override
    protected void onLazyLoad() {
        getRecord();
    }

    public void getRecord(){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/physicalFitness/otherRecords.do").newBuilder();
        // The cursor is sent only for follow-up pages; the first request and any request after
        // onRefresh leave it out.
        if(timeline!=null) builder.addQueryParameter("timeline", timeline);
        builder.addQueryParameter("otherId", String.valueOf(userId));
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(this).cacheType(4).build().enqueue(request, new ResponseCallback<PFTestRecord>() {
            @Override
            public void onResponse(int what, PFTestRecord o) throws Exception {
                if(o != null){
                    if(records==null) return;
                    // An empty cursor marks a fresh load, so old rows are dropped; with a cursor
                    // set, the new rows are added after the old ones.
                    if(TextUtils.isEmpty(timeline)) records.clear();
                    // String.valueOf never returns null, so from the first response on the cursor
                    // is set and later calls add to the list instead of replacing it.
                    timeline = String.valueOf(o.timeline);
                    if( o.records != null ){
                        records.addAll(o.records);
                        // The button label depends only on whether this response carried records:
                        // with records it shows the first label, without records the second.
                        if(button!=null) button.setText("继续测试");
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }else if(button!=null) button.setText("参加测试");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress state is shown at the start of every request, including refreshes
                // and follow-up pages.
                statefulLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(recyclerView!=null&&recyclerView.getAdapter()!=null){
                    // After each request, whether it succeeded or not, the item count reported by
                    // the attached adapter decides between the empty view and the content view.
                    if(recyclerView.getAdapter().getItemCount()==0) statefulLayout.showEmpty();
                    else statefulLayout.showContent();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if(records!=null){
            // Clearing the cursor makes the next response replace the list.
            timeline = null ;
            getRecord();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the RecyclerView drop its link to the adapter chain when the
        // fragment is destroyed.
        if(recyclerView!=null) recyclerView.setAdapter(null);
        recordAdapter = null;
    }

    @Override
    protected boolean willRetainInstance() {
        return false;
    }

    /**
     * Holds the fragment only weakly and reads its records list on each call; once the fragment is
     * gone it reports zero items and binds nothing.
     */
    private static class RecordAdapter extends RecyclerView.Adapter<ViewHolder>{
        private WeakReference<UserDetailPFFragment> weak;

        public RecordAdapter(UserDetailPFFragment fragment){
            weak = new WeakReference<>(fragment);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_item_user_detail_pf,parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            UserDetailPFFragment fragment = weak.get();
            if(fragment!=null) holder.bindData(fragment.records.get(position));
        }

        @Override
        public int getItemCount() {
            UserDetailPFFragment fragment = weak.get();
            if(fragment!=null&&fragment.records!=null) return fragment.records.size();
            return 0;
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView timeTv;
        private TextView scoreTv;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            scoreTv = (TextView) itemView.findViewById(R.id.scoreTv);
        }

        public void bindData(PFTestRecord.PFTestRecordSub record){
            // Formats the record time as year, month, day and hours:minutes with Chinese date
            // markers.
            timeTv.setText(new SimpleDateFormat("yyyy年M月d日 hh:mm").format(record.time));
            String levelText;
            int color;
            // Picks the level from the score: above 80 is the top level, 60 up to and including 80
            // is the middle, below 60 is the lowest. For example, 80 falls to the middle branch
            // because the first test is strict.
            if(record.totalScore>80f) {
                levelText = "优秀";
                color = 0xffe54141;
            }else if(record.totalScore>=60){
                levelText = "正常";
                color = 0xff75c94c;
            }else {
                levelText = "较弱";
                color = 0xff6193d8;
            }
            // Three spaces separate the score text from the level label, so the label always sits
            // at the end of the string.
            String text = String.format("%s分   %s", record.totalScore, levelText);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            // Colors only the last two characters; every level label is two characters long, so
            // exactly the label takes the level color.
            spannableStringBuilder.setSpan(foregroundColorSpan, text.length()-2, text.length(), 256);
            scoreTv.setText(spannableStringBuilder);
        }
    }
}
