/*
 * Shows a list of introduce groups as one vertical list in which each group becomes a title row
 * followed by its food rows or a single intro text row. launch puts the list into the arguments
 * and opens FoodIntroduceFragment_ in a PageActivity under the given title; that subclass fills
 * list and recyclerView, then calls doAfterViews. doAfterViews installs the layout manager, a
 * decoration that picks dividers from the view types of neighbouring rows, and the adapter, then
 * loadData flattens list into ViewItemData rows of type 0, 1 or 2. onCreateViewHolder maps those
 * types to holders, and tapping a food row opens FoodDetailFragment.
 */
package com.quadavan.hiyd.diet.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.fragment.ToolbarFragment;
import com.quadavan.hiyd.diet.db.remote.FoodDetail;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class FoodIntroduceFragment extends ToolbarFragment{
    /**
     * Filled from the "list" argument before the views exist; stays null when the argument is
     * absent.
     */
    ArrayList<FoodDetail.Introduce> list;

    RecyclerView recyclerView;

    public static void launch(Context context, List<FoodDetail.Introduce> list,String title) {
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here. The subclass name is launched so that argument injection and
        // view binding take place.
        args.putSerializable("list", (ArrayList<FoodDetail.Introduce>) list);
        PageActivity.launchActivity(context, title, FoodIntroduceFragment_.class.getName(), args);
    }

    void doAfterViews(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // Every row gets zero bottom offset except the last, which gets 10dp of space
                // below it.
                outRect.bottom = 0;
                if (pos >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(10);
                }
            }

            @Override
            public void onDrawOver(Canvas c, final RecyclerView parent, RecyclerView.State state) {
                int count = parent.getChildCount();
                // Divider paint: light grey, half a dp wide.
                Paint paint = new Paint();
                paint.setColor(0xffdfdfdf);
                paint.setStrokeWidth(UIUtils.dip2px(0.5f));
                for (int index = 0; index < count; index++) {
                    final View view = parent.getChildAt(index);
                    int left = view.getLeft();
                    // top and bottom are both the child's bottom edge, so each divider is a
                    // horizontal line along the bottom of its row.
                    int top = view.getBottom();
                    int right = view.getRight();
                    int bottom = view.getBottom();

                    int position = parent.getChildAdapterPosition(view);

                    int type = parent.getAdapter().getItemViewType(position);

                    // The last row has no following row to compare with, so nothing is drawn below
                    // it.
                    if (position < state.getItemCount() - 1) {
                        int nextType = parent.getAdapter().getItemViewType(position + 1);
                        // inset divider between consecutive items of the same type, full-width below a title
                        if ((type == 1 || type == 2) && type == nextType) {
                            // Inset 12dp from each end. Example: food, food (1, 1) gets the inset
                            // line; title, food (0, 1) gets a full-width line; food, title (1, 0)
                            // matches neither branch and gets none.
                            int padding = UIUtils.dip2px(12);
                            c.drawLine(left + padding, top, right - padding, bottom, paint);
                        } else if (type == 0 && (nextType == 1 || nextType == 2)) {
                            c.drawLine(left, top, right, bottom, paint);
                        }
                    }
                }
            }
        });
        // The adapter must be set before loadData, which casts getAdapter() to ListAdapter.
        recyclerView.setAdapter(new ListAdapter());

        loadData();
    }

    void loadData(){
        // A null or empty list leaves the adapter untouched and the screen empty.
        if(AmahUtils.isNotEmpty(list)){
            ArrayList<ViewItemData> foodlist = new ArrayList<>();
            for(int i = 0;i<list.size();i++){
                // Groups with foods yield a title plus one row per food; otherwise a non-empty
                // intro yields a title plus one text row; a group with neither adds nothing, not
                // even a title. Example: [{"A", foods x, y}, {"B", no foods, intro "t"}] becomes
                // (0,"A"), (1,x), (1,y), (0,"B"), (2,"t").
                if(AmahUtils.isNotEmpty(list.get(i).foods)){
                    // Concatenating "" gives a String, and a null groupName appears as the text
                    // "null".
                    foodlist.add(new ViewItemData(0,list.get(i).groupName+""));
                    if(list.get(i).foods!=null)
                        for (FoodDetail.IntroduceFood food : list.get(i).foods) {
                            foodlist.add(new ViewItemData(1, food));
                        }
                }else if(!TextUtils.isEmpty(list.get(i).intro)){
                    foodlist.add(new ViewItemData(0, list.get(i).groupName + ""));
                    foodlist.add(new ViewItemData(2, list.get(i).intro));
                }
            }

            ((ListAdapter) recyclerView.getAdapter()).resetItems(foodlist);
        }
    }

    /**
     * Maps view types to holders: 2 is intro text, 1 is a food row, 0 is a title built in code;
     * loadData produces only these three types.
     */
    class ListAdapter extends BaseListAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 2:
                    return new ItemHolder2(parent.getContext(), R.layout.diet_item_food_intro_2, parent);
                case 1:
                    return new ItemHolder1(parent.getContext(), R.layout.diet_item_food_intro_1, parent);
                case 0:
                    // Title rows have no layout file: a full-width, 40dp-tall TextView with
                    // centred 14dp dark grey text.
                    TextView view = new TextView(parent.getContext());
                    view.setTextColor(0xff424242);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(40)));
                    view.setGravity(Gravity.CENTER);
                    return new ItemHolderTitle(view);
                default:
                    return null;
            }
        }
    }


    /**
     * Binds titles directly, since the item view is itself the TextView.
     */
    class ItemHolderTitle extends BaseViewHolder<String> {

        public ItemHolderTitle(View view) {
            super(view);
        }
        @Override
        public void initView() {
        }
        @Override
        public void toView(String title) {
            ((TextView) itemView).setText(title);
        }


    }

    class ItemHolder1 extends BaseViewHolder<FoodDetail.IntroduceFood>{
        TextView name;
        TextView desc;
        public ItemHolder1(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
            // The holder is its own click listener, so onClick below runs on row taps; ItemHolder2
            // registers none, so intro rows do not react to taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(FoodDetail.IntroduceFood food) {
            name.setText(food.f);
            desc.setText(food.w);
        }

        @Override
        public void onClick(View v) {
            FoodDetailFragment.launch(v.getContext(), itemValue.p);
        }
    }

    /**
     * Shows one intro text string in the desc view of its layout.
     */
    class ItemHolder2 extends BaseViewHolder<String>{
        TextView desc;
        public ItemHolder2(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(String itemValue) {
            desc.setText(itemValue);
        }
    }
}
