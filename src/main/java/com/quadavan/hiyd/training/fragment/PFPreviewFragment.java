/*
 * Shows a portrait summary of physical-fitness test results in which each row can be opened to
 * adjust its value before submitting. doAfterViews locks the orientation, creates the
 * PFTestPresenter, installs an empty adapter with item spacing and asks the presenter to load the
 * tests passed in. renderToRecycleView, the IView callback, then replaces the adapter's items.
 * Each Holder1 row toggles a WheelView from its title bar and reports each selection to the
 * presenter with the row's adapter position. Tapping show_result submits the results for cid and
 * posts a PFOnFinishEvent on the EventBus.
 */
package com.quadavan.hiyd.training.fragment;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PFPreviewFragment extends BaseFragment implements IView {

    ImageView background;
    Toolbar toolbar;
    RecyclerView recyclerView;
    View show_result;
    String pic;
    ArrayList<PFTest> tests;
    long cid;

    void doAfterViews() {
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_USER_PORTRAIT);
        toolbar.setNavigationIcon(null);
        presenter = new PFTestPresenter(getActivity(), this);
        // The adapter starts with null items; renderToRecycleView later swaps in the real list,
        // and its cast holds only while the adapter stays a ListAdapter.
        recyclerView.setAdapter(new ListAdapter(null));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int p = parent.getChildLayoutPosition(view);
                // Every item gets 8 dp at top, left and right; only the item at position itemCount
                // - 1 also gets 50 dp at the bottom.
                int offset = UIUtils.dip2px(8);
                outRect.top = offset;
                outRect.left = offset;
                outRect.right = offset;
                // Extra space below the last item
                if (p >= state.getItemCount()-1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        presenter.pullPFTests(tests);
    }

    PFTestPresenter presenter;

    void show_result(View view) {
        // The view is disabled at once so repeated taps do not submit twice; onResume enables it
        // again.
        view.setEnabled(false);
        presenter.submitTestRusult(cid);
        EventBus.getDefault().post(new PFOnFinishEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the submit view on return, since show_result leaves it disabled.
        if (show_result != null) {
            show_result.setEnabled(true);
        }

    }

    /**
     * Replaces the adapter's items with the given list; the cast relies on doAfterViews having
     * installed a ListAdapter.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        ((ListAdapter) recyclerView.getAdapter()).resetItems(items);
    }


    public class ListAdapter extends BaseListAdapter {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            return new Holder1(getActivity(), R.layout.training_item_physicalfitness_phase_commit, parent);
        }

    }


    class Holder1 extends BaseViewHolder<PFTest> {
        TextView item_title;
        TextView item_value;
        WheelView wheelView;

        View item_title_bar;

        public Holder1(Context context, int layoutResId, ViewGroup parent) {
            super(context, layoutResId, parent);
        }

        @Override
        public void initView() {
            // Widgets are looked up once per holder; the listeners set below read itemValue and
            // getAdapterPosition when they fire, so they follow whichever item is bound at that
            // moment.
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_value = (TextView) itemView.findViewById(R.id.item_value);
            wheelView = (WheelView) itemView.findViewById(R.id.wheelView);
            item_title_bar = itemView.findViewById(R.id.item_title_bar);
            item_title_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the wheel, and when it becomes shown reloads its items with the
                    // current test result preselected, picking up any change since binding.
                    wheelView.setVisibility(wheelView.isShown() ? View.GONE : View.VISIBLE);
                    if (wheelView.isShown()) {
                        wheelView.setItems(getScoreList(), itemValue.testResult);
                    }
                }
            });
            wheelView.setTextSize(20);
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                    // Each selection, from a user scroll or set in code, is saved through the
                    // presenter and echoed into item_value.
                    presenter.saveTestRecord(getAdapterPosition(), item);
                    item_value.setText(item);

                }
            });
            // Starts collapsed; only the title bar reveals it.
            wheelView.setVisibility(View.GONE);
        }

        List<String> getScoreList() {
            // A FileInfo value yields the choices "1" to "150"; any other value is cast to a list
            // of Flexibility, and each level string becomes a choice in list order.
            if (itemValue.value instanceof FileInfo) {
                List<String> list = new ArrayList<>(150);
                for (int i = 1; i <= 150; i++) {
                    list.add(String.valueOf(i));
                }
                return list;
            } else {
                List<PhysicalFitness.Flexibility> score = (List<PhysicalFitness.Flexibility>) itemValue.value;
                List<String> scoreList = new ArrayList<>();
                for (PhysicalFitness.Flexibility f : score) {
                    scoreList.add(f.level);
                }
                return scoreList;
            }
        }

        @Override
        public void toView(PFTest s) {
            // Binding sets the title and result and reloads the wheel with that result selected,
            // so a recycled holder shows the new row's data.
            item_title.setText(s.name);
            item_value.setText(s.testResult);
            wheelView.setItems(getScoreList(), s.testResult);
        }

        @Override
        public void onClick(View v) {

        }
    }


}
