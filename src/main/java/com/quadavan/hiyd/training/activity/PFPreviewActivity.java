/*
 * Lets the user review and set fitness test results before submitting them. doAfterViews fixes the
 * screen to portrait, builds a PFTestPresenter and an empty adapter, and passes the tests extra to
 * pullPFTests; renderToRecycleView then fills the list. Each row shows a test's name and result,
 * and tapping its title bar toggles a WheelView. Choosing a value saves it through the presenter
 * at the row's adapter position. The commit button shows a progress dialog, submits for cid and
 * posts PFOnFinishEvent. Back opens an exit confirmation instead of leaving.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.event.PFOnFinishEvent;
import com.quadavan.hiyd.training.framework.presenter.PFTestPresenter;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.training.view.WheelView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.training_activity_pf_preview)
public class PFPreviewActivity extends BaseActivity implements IView{
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ImageView background;
    /**
     * Handed to pullPFTests to build the rows. cid is used when submitting.
     */
    @Extra
    ArrayList<PFTest> tests;
    @Extra
    String pic;
    @Extra
    long cid;
    PFTestPresenter presenter;
    @AfterViews
    void doAfterViews(){
        // USER_PORTRAIT lets the sensor or user choose the portrait direction but keeps the screen
        // upright.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        // With no navigation icon, leaving goes through onBackPressed's confirmation dialog.
        toolbar.setNavigationIcon(null);
        presenter = new PFTestPresenter(getActivity(),this);
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Every row gets an 8dp gap on top, left and right. Only the last row also gets
                // 50dp below it.
                outRect.top = UIUtils.dip2px(8);
                outRect.left = UIUtils.dip2px(8);
                outRect.right = UIUtils.dip2px(8);
                if (position >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        presenter.pullPFTests(tests);
    }

    @Click(R.id.btn_commit_result)
    void show_result(){
        showProgressDialog("提交结果");
        presenter.submitTestRusult(cid);
        // Posted right after the submit call returns, without waiting for its result.
        EventBus.getDefault().post(new PFOnFinishEvent());
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> viewItems) {
        ((ListAdapter) recyclerView.getAdapter()).resetItems(viewItems);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the dialog is the only way out: exit finishes
        // the activity and continue dismisses the dialog. The buttons are looked up after show(),
        // once the dialog's view exists.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTransparent)
                .setView(R.layout.training_layout_pf_video_exit)
                .setCancelable(false)
                .show();
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View btn_exit = dialog.findViewById(R.id.btn_exit);
        if (btn_exit != null)
            btn_exit.setOnClickListener(exitListener);
        View btn_continue = dialog.findViewById(R.id.btn_continue);
        if (btn_continue != null)
            btn_continue.setOnClickListener(continueListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixes the dialog width at 240dp after it is shown.
        params.width = UIUtils.dip2px(240);
        dialog.getWindow().setAttributes(params);
    }

    public class ListAdapter extends BaseListAdapter {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            RecyclerView.ViewHolder v = new Holder1(getActivity(),
                    R.layout.training_item_physicalfitness_phase_commit, parent);
            return v;
        }
    }

    /**
     * A row for one PFTest, with a collapsible WheelView used to pick its result.
     */
    class Holder1 extends BaseViewHolder<PFTest> {

        TextView item_title;
        TextView item_value;
        WheelView wheelView;
        View item_title_bar;

        public Holder1(Context context, int layoutId, ViewGroup viewGroup) {
            super(context, layoutId, viewGroup);
        }

        @Override
        public void initView() {
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_value = (TextView) itemView.findViewById(R.id.item_value);
            wheelView = (WheelView) itemView.findViewById(R.id.wheelView);
            item_title_bar = itemView.findViewById(R.id.item_title_bar);
            item_title_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the wheel. Items are reloaded only when it becomes shown,
                    // preselecting the current testResult.
                    wheelView.setVisibility(wheelView.isShown() ? View.GONE : View.VISIBLE);
                    if (wheelView.isShown())
                        wheelView.setItems(getScoreList(), itemValue.testResult);
                }
            });
            wheelView.setTextSize(20);

            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                    // Saves the chosen item by adapter position and mirrors it in the value label.
                    // The isUserScroll flag is not checked.
                    presenter.saveTestRecord(getAdapterPosition(),item);
                    item_value.setText(item);
                }
            });

            wheelView.setVisibility(View.GONE);
        }
        /**
         * A FileInfo value gives the strings "1" to "150". Any other value is cast to a list of
         * Flexibility and their level strings are used, and a value that is not a List throws
         * ClassCastException.
         */
        List<String> getScoreList(){
            if(itemValue.value instanceof FileInfo){
                List<String> items = new ArrayList<>(150);
                for (int i = 1; i <= 150; i++) {
                    items.add(String.valueOf(i));
                }
                return items;
            }else {
                List<PhysicalFitness.Flexibility> values = (List<PhysicalFitness.Flexibility>) itemValue.value;
                List<String> items = new ArrayList<>();
                for(PhysicalFitness.Flexibility f : values)
                    items.add(f.level);
                return items;
            }
        }
        @Override
        public void toView(PFTest itemValue) {
            item_title.setText(itemValue.name);
            item_value.setText(itemValue.testResult);
            // Each bind refills the wheel so a recycled row shows this test's choices and result.
            wheelView.setItems(getScoreList(), itemValue.testResult);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
