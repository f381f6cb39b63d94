/*
 * Shows one physical fitness test result: a header with total score, comment, background picture
 * and share button, above a list of per-item results. doAfterViews expects the views, resultTotal
 * and recordId to be set already. It locks the activity to portrait, wires the toolbar back
 * button, creates the PFTestPresenter and an empty ListAdapter, and then asks the presenter to
 * pull the results. Header and list content come in through renderHeaderView and
 * renderToRecycleView. Each row is a Holder1 whose checkbox shows or hides its score bar, and the
 * presenter is released in onDestroy.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.framework.presenter.PFTestPresenter;
import com.quadavan.hiyd.training.framework.view.IPFResultView;
import com.quadavan.hiyd.training.view.ScoreCircleView;
import com.quadavan.hiyd.training.view.TestScoreBarView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import java.util.List;

public class PFResultFragment extends BaseFragment implements IPFResultView{
    /**
     * The result summary and the record id handed to the presenter; both must be set before
     * doAfterViews runs.
     */
    PFResultTotal resultTotal;
    long recordId;

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView score_str;
    TextView score_desc;
    ScoreCircleView score;
    ImageView background;
    View share;
    /**
     * Read only in renderHeaderView, where a null value makes the share button visible.
     */
    UserPrefs_ userPrefs;

    /**
     * Created in doAfterViews and cleared in onDestroy; share() dereferences it without a check.
     */
    PFTestPresenter presenter;

    void doAfterViews(){
        // Keeps the host activity in portrait orientation, normal or reversed as the user's
        // rotation setting allows.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        presenter = new PFTestPresenter(getContext(), this);
        // The adapter starts with null items; renderToRecycleView later casts getAdapter() back to
        // ListAdapter, so setting another adapter type would break that cast.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int val = parent.getChildLayoutPosition(view);
                // Only the last item gets the 50 dp bottom offset; for example, with 6 items,
                // position 5 satisfies 5 >= 6 - 1.
                if(val >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        // Requested last, once the adapter exists, because renderToRecycleView casts and fills it.
        presenter.pullPFTestResults(resultTotal, recordId);
    }


    @Override
    public void renderToRecycleView(List<ViewItemData> modelList) {
        ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
        // resetItems swaps in the whole of modelList rather than appending to it.
        adapter.resetItems(modelList);
    }

    @Override
    public void renderHeaderView(PFResultTotal resultTotal) {
        // Share is shown for an unknown owner, missing prefs, or the current user's own result.
        if(resultTotal.user == null || userPrefs==null || resultTotal.user.id == userPrefs.id().get()){
            share.setVisibility(View.VISIBLE);
        }else {
            share.setVisibility(View.INVISIBLE);
        }

        score_desc.setText(resultTotal.text);
        score.setTextView(score_str);
        // An ARGB colour: white with alpha 0x88, which is about 53% opaque, used for the arc
        // background.
        score.setBgArcColor(0x88FFFFFF);
        // The total score is drawn against SCORE_STANDRADS as its scale.
        score.setScore(PFResultTotal.SCORE_STANDRADS, resultTotal.totalScore);
        // Glide ties the image load to this fragment's lifecycle and loads resultTotal.pic into
        // the header background.
        Glide.with(this).load(resultTotal.pic).into(background);
    }


    /**
     * Every row uses the same layout and Holder1, whatever the viewType.
     */
    public class ListAdapter extends BaseListAdapter {
        public ListAdapter(List<ViewItemData> items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder1 holder = new Holder1(getActivity(),R.layout.training_item_physicalfitness_result,parent);
            return holder;
        }

    }

    /**
     * Binds one PFResult row: a title, a checkbox whose text is the short comment, and a score bar
     * that is shown only while the checkbox is checked.
     */
    class Holder1 extends BaseViewHolder<PFResultTotal.PFResult>{

        TextView item_title;

        AppCompatCheckBox score_desc;

        TestScoreBarView testScoreBarView;


        public Holder1(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }

        @Override
        public void initView() {
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            score_desc = (AppCompatCheckBox) itemView.findViewById(R.id.score_desc);
            testScoreBarView = (TestScoreBarView) itemView.findViewById(R.id.testScoreBarView);
            // The listener is set once in initView, so it stays with the holder across every item
            // bound to it.
            score_desc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        testScoreBarView.setVisibility(View.VISIBLE);
                    }else {
                        testScoreBarView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void toView(PFResultTotal.PFResult t) {
            item_title.setText(t.name);
            score_desc.setText(t.getColorScoreShortComment());
            // Only the row at adapter position 4 passes true to setMode2; every other position
            // passes false.
            testScoreBarView.setMode2(getAdapterPosition() == 4);
            testScoreBarView.setValue(t.getConfigs(),t.number);
        }
    }

    /**
     * Called by the share click listener that onViewChanged binds.
     */
    void share(){
        presenter.shareTestResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is created only in doAfterViews, so it is null if the fragment was destroyed
        // before its view was created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Dropping the reference lets the presenter be collected after it is destroyed.
        presenter = null;
    }

}
