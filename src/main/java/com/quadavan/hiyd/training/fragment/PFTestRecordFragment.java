/*
 * Shows a user's past fitness test records under a short intro and a start button. doAfterViews
 * fills the static texts, installs an empty ListAdapter, adds space after the last row and locks
 * portrait. It then creates the presenter and asks it to load records; list data arrives later
 * through renderToRecycleView, which replaces the adapter's items. Each row shows a test's date
 * and total score, and tapping a row asks the presenter to show that result. The start button
 * joins the plan for cid, passing a callback that finishes the activity. renderByPFInfo loads a
 * background image whose address is kept in pic across state saves.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.db.remote.PFTestRecord;
import com.quadavan.hiyd.training.framework.presenter.PhysicalFitnessPresenter;
import com.quadavan.hiyd.training.framework.view.IPFInfoView;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.List;

@EFragment(R.layout.training_fragment_pf_test_record)
public class PFTestRecordFragment extends BaseFragment implements IView,IPFInfoView {

    /**
     * Bound by id; the subclass maps camel-case names to snake-case ids, such as customTitleName
     * to custom_title_name.
     */
    @ViewById
    TextView customTitleName;
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView short_desc;
    @ViewById
    TextView tips_desc;

    @ViewById
    ImageView background;

    /**
     * The plan id passed to joinPlan, read from the fragment arguments.
     */
    @FragmentArg
    long cid;

    @AfterViews
    void doAfterViews(){
        customTitleName.setText("体适能测试");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        short_desc.setText("你将通过10分钟的时间来测试你的身体素质，按科学依据根据您的需求量身定制一套训练计划");
        tips_desc.setText("tips:建议每两周完成一次测试");
        // The adapter must stay a ListAdapter because renderToRecycleView casts to it. It starts
        // with no items.
        recyclerView.setAdapter(new ListAdapter(null));

        // Extra space below the last item
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Only the last row matches. With 6 items, position 5 gets UIUtils.dip2px(50) of
                // extra bottom offset.
                if (position >= state.getItemCount() -1){
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        // The presenter is created only here, so doStartText and row clicks depend on the views
        // having been built first.
        presenter = new PhysicalFitnessPresenter(getContext(),this);
        // This call does not fill the list; the rows come later through renderToRecycleView.
        presenter.loadTestRecord();
    }

    @Click(R.id.start_text)
    void doStartText(){

        // cid selects the plan to join, and the callback finishes the host activity.
        presenter.joinPlan(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        }, cid);
    }


    PhysicalFitnessPresenter presenter;
    @UiThread
    @Override
    public void renderToRecycleView(List<ViewItemData> viewItemDatas) {
        ((ListAdapter) recyclerView.getAdapter()).resetItems(viewItemDatas);
    }

    /**
     * There is a single view type, so every row is a Holder1.
     */
    public class ListAdapter extends BaseListAdapter {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder1(getActivity(), R.layout.training_item_pf_test_record, parent);
        }
    }

    class Holder1 extends BaseViewHolder<PFTestRecord.PFTestRecordSub>{

        public Holder1(Context context, @LayoutRes int resId, ViewGroup parent) {
            super(context, resId, parent);
            // The holder itself acts as the row's click listener; see onClick below.
            itemView.setOnClickListener(this);
        }

        TextView time;
        TextView score;

        @Override
        public void initView() {
            time = (TextView) itemView.findViewById(R.id.time);
            score = (TextView) itemView.findViewById(R.id.score);
        }

        @Override
        public void toView(PFTestRecord.PFTestRecordSub itemValue) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(itemValue.time);
            StringBuilder builder = new StringBuilder();
            // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month 0
            // and day 5 print as -1-5 after the year. The device's default time zone applies.
            builder.append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) + 1)).append("-").append(calendar.get(Calendar.DAY_OF_MONTH));
            time.setText(builder.toString());

            // A temporary PFResultTotal carries only this record's total score, so its
            // getColorScore result can be reused for the row.
            PFResultTotal resultTotal = new PFResultTotal();
            resultTotal.totalScore = itemValue.totalScore;
            score.setText(resultTotal.getColorScore());
        }

        @Override
        public void onClick(View v) {
            // Passes the id from the holder's itemValue to the presenter.
            presenter.showPFTestRusult(itemValue.id);
        }
    }

    @Override
    public void renderByPFInfo(Object info) {
        // info.toString() is used as the image address, and pic keeps it across instance state
        // saves.
        pic = info.toString();
        Glide.with(this).load(pic).into(background);
    }

    @InstanceState
    String pic;
}
