/*
 * Shows a user's run history as a pull-to-refresh list grouped by month, with delete on long
 * press. The view fields are filled from outside before onAfterViews runs, and that method builds
 * the adapter, the item decorations and a TimelinePtrHelper whose refresh callback calls getData.
 * getData requests a page and hands the response to a ResponsePageCallBack built on ptrHelper and
 * statefulLayout. The adapter's setItems override is where each month group becomes a header row
 * followed by its tracks. Tapping a run row opens its detail screen, and confirming the long-press
 * dialog calls deleteRecord, which resets the helper and reloads.
 */
package com.quadavan.hiyd.training.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.db.remote.RunTrackListResponse;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RunListActivity extends ToolbarBaseActivity {

    PtrFrameLayout ptrFrameLayout;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;
    TextView totalSpace;
    RefreshAdapter<RunTrackListResponse.Track, RecyclerView.ViewHolder> adapter;

    /**
     * Reference year for header rows. The first setItems call fills it with the current year when
     * it is empty, and it is kept after that, so only headers of months in other years show a
     * year.
     */
    private String year;
    TimelinePtrHelper ptrHelper;

    void onAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        adapter = new RefreshAdapter<RunTrackListResponse.Track, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // View type 1 inflates the month header layout and any other value inflates the
                // run layout. Both layouts must contain the name, distance, pace and calorie views
                // that onBindViewHolder looks up.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.training_item_run_head : R.layout.training_item_run, parent, false);
                return new VH(view);
            }
            @Override
            public int getItemViewType(int position) {
                // setItems sets 1 on headers and leaves the tracks' own value untouched. The bind
                // and click code treat 0 as a run row and 1 as a header.
                return items.get(position).viewType;
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                View root = holder.itemView;
                TextView name = root.findViewById(R.id.name);
                TextView distance = root.findViewById(R.id.distance);
                TextView pace = root.findViewById(R.id.pace);
                TextView calorie = root.findViewById(R.id.calorie);
                View error = root.findViewById(R.id.error);
                RunTrackListResponse.Track track = items.get(position);
                int viewType = track.viewType;
                name.setText(track.name);
                if(viewType == 0){
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // space is divided by 1000 and shown with two decimals, so 5234 becomes 5.23.
                    // The three spans cover only this number, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
                    // the unit appended after it unstyled.
                    builder.append(String.format("%.2f", track.space / 1000f));
                    builder.setSpan(new ForegroundColorSpan(0xff424242), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(1.4f), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("公里");
                    distance.setText(builder);
                    // pace is split into minutes and seconds by integer division. For 330000 this
                    // gives 330000/1000/60 = 5 and 330000/1000%60 = 30, shown as 5′ 30″.
                    pace.setText(String.format("%d′ %d″", track.pace/1000/60, track.pace / 1000 % 60));
                    calorie.setText(String.valueOf(track.calorie));
                    // The error marker is hidden only when state is 1, and any other state shows
                    // it. INVISIBLE keeps the view's layout space.
                    error.setVisibility(track.state == 1 ? View.INVISIBLE : View.VISIBLE);
                }else if(viewType == 1){
                    TextView year = root.findViewById(R.id.year);
                    // track.year is set only on headers of months outside the reference year, so
                    // the label is gone for months in that year.
                    if(TextUtils.isEmpty(track.year)){
                        year.setVisibility(View.GONE);
                    }else{
                        year.setVisibility(View.VISIBLE);
                        year.setText(track.year);
                    }
                    pace.setText(String.format("%d′ %d″配速", track.pace/1000/60, track.pace / 1000 % 60));
                    distance.setText(String.format("%.2f公里", track.space / 1000f));
                    calorie.setText(String.format("%d千卡", track.calorie));
                }
            }

            // Flattens the monthly groups into a month header row followed by that month's tracks
            @Override
            public void setItems(List items, boolean clear) {
                // With clear false, the new groups are appended after the existing rows. A month
                // group that arrives again in a later call gets another header row.
                if(clear){
                    this.items.clear();
                }
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("M月d日");
                SimpleDateFormat monthFormat = new SimpleDateFormat("M月");
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                if(TextUtils.isEmpty(year)){
                    year = yearFormat.format(new Date());
                }
                // A null or empty list adds nothing, so after a clear the list stays empty.
                if(items != null && !items.isEmpty()){
                    for(RunTrackListResponse.Month month : (List<RunTrackListResponse.Month>) items){
                        // Months without tracks get no header row either.
                        if(month.tracks == null || month.tracks.isEmpty()){
                            continue;
                        }
                        // The header is a synthetic Track that carries the month totals: name is
                        // the month label, pace the average pace, and space and calorie the
                        // totals.
                        RunTrackListResponse.Track head = new RunTrackListResponse.Track();
                        head.name = monthFormat.format(new Date(month.time));
                        head.calorie = month.totalCalorie;
                        head.pace = month.avgPace;
                        head.space = month.totalSpace;
                        head.viewType = 1;
                        String y = yearFormat.format(new Date(month.time));
                        if(!y.equals(year)){
                            head.year = y;
                        }
                        this.items.add(head);
                        for(RunTrackListResponse.Track track: month.tracks){
                            // Each track's name is overwritten with a day label built from
                            // createTime, so the name from the response is never shown.
                            track.name = monthDateFormat.format(new Date(track.createTime));
                            this.items.add(track);
                        }
                    }
                }
            }
        };
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, final int position, long id, RecyclerView.ViewHolder viewHolder) {
                try {
                    // position is read directly from adapter.items. An out-of-range index throws
                    // and is ignored, and header rows do nothing on tap.
                    RunTrackListResponse.Track track = adapter.items.get(position);
                    if(track.viewType == 0) {
                        RunDetailActivity_.intent(getActivity()).id(track.id).start();
                    }
                }catch (Exception ignored){

                }
            }
        });
        recyclerView.setAdapter(wrapAdapter);
        // Rows of view type 1 stay pinned while their month scrolls, and dividers are applied only
        // to type-0 run rows.
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1).enableDivider(false).create());
        recyclerView.addItemDecoration(ItemDecorations.vertical(this).type(0, R.drawable.divider_vertical_margin_left_right_10).create());
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String timeline, boolean refresh) {
                getData(timeline, refresh);
            }
        }){
            @Override
            protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the first attached child is adapter position 0 and
                // the base helper also agrees. Any exception leaves atTop false and blocks the
                // pull.
                boolean atTop = false;
                try {
                    atTop = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return atTop && super.checkCanDoRefresh(frame, content, header);
            }
        };
        ptrHelper.attach();
        statefulLayout.setEmptyImageResource(R.mipmap.empty_run);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ptrHelper is created only in onAfterViews, so it can be null here.
        if(ptrHelper != null){
            ptrHelper.destroy();
        }
    }

    public void getData(String timeline, boolean refresh){

        // The timeline parameter is added only when it is non-empty.
        HttpUrl.Builder url = HttpUrl.parse(HiApplication.DOMAIN + "/track/list.do").newBuilder();
        if(!TextUtils.isEmpty(timeline))
            url.addQueryParameter("timeline", timeline);
        Request request = new Request.Builder().url(url.build()).build();
        OKHttp.Builder builder = new OKHttp.Builder(this);
        // The cache type is 4 for a refresh and 0 otherwise.
        builder.cacheType(refresh ? 4 : 0);
        builder.build().enqueue(request, new ResponsePageCallBack<RunTrackListResponse, TimelinePtrHelper>(ptrHelper, statefulLayout){
            @Override
            public void onResponse(int code, RunTrackListResponse response) {
                // The base callback runs first. The total label changes only for a non-zero total,
                // so a zero total keeps whatever text the label already had.
                super.onResponse(code, response);
                if(response.totalSpace != 0) {
                    totalSpace.setText(String.format("%s公里", RunUtils.calDistance(response.totalSpace)));
                }
            }
        });
    }

    /**
     * Sends the record id to hidden.do. The list changes only after a response, when the helper is
     * reset and a refresh is triggered so the rows are reloaded.
     */
    public void deleteRecord(long id){
        HttpUrl.Builder url = HttpUrl.parse(HiApplication.DOMAIN + "/track/hidden.do").newBuilder();
        url.addQueryParameter("id", String.valueOf(id));
        Request request = new Request.Builder().url(url.build()).build();
        OKHttp.Builder builder = new OKHttp.Builder(this);
        builder.cacheType(0);
        builder.build().enqueue(request, new ResponseCallback<BaseResponse>(){
            @Override
            public void onResponse(int code, BaseResponse response) throws Exception {
                if(ptrHelper != null)
                {
                    ptrHelper.reset();
                    ptrHelper.onRefresh();
                }
            }
        });
    }

    /**
     * Holder shared by header and run rows. Its long-press handler opens a delete confirmation for
     * the item at its current adapter position.
     */
    class VH extends RecyclerView.ViewHolder{
        public VH(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The position is read at press time rather than bind time. An invalid
                        // position throws and is only logged, so no dialog appears.
                        final RunTrackListResponse.Track track = adapter.items.get(getAdapterPosition());
                        new AlertDialog.Builder(getActivity()).setMessage("删除跑步记录")
                                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteRecord(track.id);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }
}
