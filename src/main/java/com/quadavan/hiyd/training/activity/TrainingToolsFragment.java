/*
 * Fragment form of the tools grid. After its views are bound, it creates a TrainingToolsPresenter
 * with itself as the IView, installs an empty adapter, an offset decoration and a three-column
 * grid, and then asks the presenter to load. renderToRecycleView swaps a list into the adapter.
 * Each Tool's _type selects both its icon source and what a tap opens: 0 means a remote icon and a
 * web link, and any other value is a mipmap id that picks a built-in screen.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.diet.activity.DietActivity_;
import com.quadavan.hiyd.diet.activity.EditBodyInfoForDietActivity_;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Tool;
import com.quadavan.hiyd.training.framework.presenter.TrainingToolsPresenter;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.recyclerview.ItemOffsetDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.List;

@EFragment(R.layout.training_fragment_training_tools)
public class TrainingToolsFragment extends BaseFragment implements IView {

    @ViewById
    RecyclerView recyclerView;

    TrainingToolsPresenter presenter;

    @AfterViews
    void doAfterViews() {
        // The host activity serves as the context. A new presenter is created every time the views
        // are bound.
        presenter = new TrainingToolsPresenter(getActivity(), this);

        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(0,0, 0, 0, 1, 1, 1, 1, false));
        // No span lookup is set, so each tile takes one of the three columns.
        GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        presenter.loadData();
        AuthApi.loadLastShape();
    }



    /**
     * The whole list is replaced, and the cast assumes the ListAdapter installed in doAfterViews.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        ((ListAdapter)recyclerView.getAdapter()).resetItems(items);
    }




    public class ListAdapter extends BaseListAdapter {


        public ListAdapter(List items) {
            super(items);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets the same tile holder and layout.
            return new ToolsHolder(getActivity(), R.layout.training_item_trainint_tools, parent);
        }




    }


    class ToolsHolder extends BaseViewHolder<Tool> {

        ImageView image;
        TextView title;
        View flag;
        public ToolsHolder(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }



        @Override
        public void initView() {
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }


        @Override
        public void toView(Tool value) {
            if(value._type == 0) {
                Glide.with(itemView)
                        .load(value.icon)
                        .fitCenter()
                        .into(image);
            } else {
                // local tools carry their mipmap resource id as the type
                Glide.with(itemView)
                        .load("android.resource://"+itemView.getContext().getPackageName()+"/" + value._type)
                        .fitCenter()
                        .into(image);
            }
            title.setText(value.name);
        }

        @Override
        public void onClick(View v) {
            // Type 0 opens the tool's url with a top bar and the tool's name as title. A type that
            // matches none of the four mipmap ids below does nothing on tap.
            if(itemValue._type == 0) {
                WebActivity_.intent(v.getContext())
                        .url(itemValue.url)
                        .needTopBar(true)
                        .title(itemValue.name)
                        .start();
            } else if(itemValue._type == R.mipmap.icon_ds_run) {
                // The tile's on-screen x and y go to the run screen, and the default window
                // animation is switched off.
                int[] mLocations = new int[2];
                v.getLocationOnScreen(mLocations);
                RunActivity_.intent(v.getContext())
                        .vx(mLocations[0])
                        .vy(mLocations[1])
                        .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .start();
            } else if(itemValue._type == R.mipmap.icon_ds_pf_test) {
                // This needs presenter to be set, either by doAfterViews or by the activity that
                // borrows this holder.
                presenter.gotoPfPage();
            } else if(itemValue._type == R.mipmap.icon_ds_eat) {
                // Without a food recommendation, the body-info edit screen opens instead of the
                // diet screen.
                if(HiApplication.isHasFoodRecommend == 1) {
                    // pick the meal tab by hour of day
                    int index = 1;
                    // The meal index works out as follows: before 10 it is 0; from 10 to 13 it is
                    // 1; from 14 to 15 it is 3 when addMeal is 1 and otherwise stays at the
                    // default 1; from 16 to 20 it is 2; from 21 on it is 2, or 3 with addMeal. For
                    // example, at 15:30 with addMeal 0, the diet screen opens on index 1.
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (hour < 10) {
                        index = 0;
                    } else if (hour < 14) {
                        index = 1;
                    } else if (hour < 16) {
                        if (HiApplication.addMeal == 1) {
                            index = 3;
                        }
                    } else if (hour < 21) {
                        index = 2;
                    } else {
                        index = 2;
                        if (HiApplication.addMeal == 1) {
                            index = 3;
                        }
                    }
                    DietActivity_.intent(v.getContext()).dietIndex(index).start();
                } else {
                    EditBodyInfoForDietActivity_.intent(v.getContext()).start();
                }
            } else if(itemValue._type == R.mipmap.icon_ds_food) {
                // This opens a fixed page without the top bar and title options used for type 0.
                WebActivity_.intent(v.getContext())
                        .url("http://m.food.example/")
                        .start();
            }
        }
    }

}
