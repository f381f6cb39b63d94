/*
 * Shows a food's nutrition data as a vertical list. The launch method packs a list of
 * FoodDetail.Nutrition groups into the arguments, and once the views exist doAfterViews sets up
 * the RecyclerView, its dividers and its adapter before loadData flattens the groups into rows.
 * Type 0 rows are two-column rows drawn by ItemHolder from a three-string array, and type 1 rows
 * are centered group titles built in code. The divider decoration reads the same view types, so
 * row types and divider rules must change together.
 */
package com.quadavan.hiyd.diet.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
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

public class FoodNutritionFragment extends ToolbarFragment{
    
    /**
     * Nutrition groups read from the "list" argument before the views are set up; they stay null
     * when no list was passed.
     */
    ArrayList<FoodDetail.Nutrition> list;
    
    RecyclerView recyclerView;
    
    /**
     * Must run after recyclerView is bound, since it is used at once; loadData is called last
     * because it needs the adapter set here.
     */
    void doAfterViews(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last adapter item gets 10dp of bottom space; every other item gets
                // zero.
                int itemPosition = parent.getChildLayoutPosition(view);
                outRect.bottom = 0;
                if (itemPosition >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(10);
                }
            }
    
            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                // Draws a 0.5dp gray line at each visible child's bottom edge; top and bottom are
                // both the child's bottom, so every line is horizontal.
                int childCount = parent.getChildCount();
                Paint paint = new Paint();
                paint.setColor(0xffdfdfdf);
                paint.setStrokeWidth(UIUtils.dip2px(0.5f));
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int left = child.getLeft();
                    int top = child.getBottom();
                    int right = child.getRight();
                    int bottom = child.getBottom();
                    
                    int position = parent.getChildAdapterPosition(child);
                    int viewType = parent.getAdapter().getItemViewType(position);
                    // The last item never gets a line. A type 0 row followed by another type 0 row
                    // gets a line inset 12dp on each side, a type 1 title gets a full-width line,
                    // and a type 0 row followed by a title gets none.
                    if (position < state.getItemCount() - 1) {
                        int nextViewType = parent.getAdapter().getItemViewType(position + 1);
                        if (viewType == 0 && viewType == nextViewType) { //item
                            int padding = UIUtils.dip2px(12);
                            canvas.drawLine(left + padding, top, right - padding, bottom, paint);
                        } else if (viewType == 1) {//header
                            canvas.drawLine(left, top, right, bottom, paint);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(new ListAdapter());
        loadData();
    }
    
    void loadData() {
        // Leaves the adapter without rows when AmahUtils.isNotEmpty reports the list as empty.
        if (!AmahUtils.isNotEmpty(list)) {
            return;
        }
        List<ViewItemData> items = new ArrayList<>();
        // The column-header row carries the marker "0", which makes ItemHolder color it red; data
        // rows carry "1".
        items.add(new ViewItemData(0,  new String[]{"0", "营养元素","每100g"}));
        // Example: one group A with entries {x, 5g} and {y} yields the header row, title A, then
        // the row x/5g; {y} is dropped by the length check, because a row needs both a name and a
        // value.
        for (int i = 0; i < list.size(); i++) {
            items.add(new ViewItemData(1, String.valueOf(list.get(i).groupName)));
            for (String[] strings : list.get(i).list) {
                if (strings != null && strings.length > 1){
                    items.add(new ViewItemData(0, new String[]{"1", strings[0], strings[1]}));
                }
            }
        }
        ((ListAdapter) recyclerView.getAdapter()).resetItems(items);
    }
    
    class ListAdapter extends BaseListAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = new ItemHolder(parent.getContext(), R.layout.diet_item_food_nutrition, parent);
                    break;
                case 1:
                    TextView textView = new TextView(parent.getContext());
                    textView.setTextColor(0xff424242);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(40)));
                    textView.setGravity(Gravity.CENTER);
                    viewHolder = new ItemHolderTitle(textView);
                    break;
            }
            return viewHolder;
        }
    }
    
    class ItemHolderTitle extends BaseViewHolder<String> {
    
        public ItemHolderTitle(View itemView) {
            super(itemView);
        }
    
        @Override
        public void initView() {
        
        }
    
        @Override
        public void toView(String data) {
            ((TextView) itemView).setText(data);
        }
    }
    
    class ItemHolder extends BaseViewHolder<String[]> {
    
        TextView name;
        TextView desc;
    
        public ItemHolder(Context context, int layoutResId, ViewGroup viewGroup) {
            super(context, layoutResId, viewGroup);
        }
    
        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }
    
        /**
         * Expects the three-element array that loadData builds: the color marker, the name, then
         * the value.
         */
        @Override
        public void toView(String[] data) {
            int color;
            if (data[0].equals("0")) {
                color = 0xffe74c3c;
            }else {
                color = 0xff424242;
            }
            name.setTextColor(color);
            desc.setTextColor(color);
            name.setText(data[1]);
            desc.setText(data[2]);
        }
    }



    /**
     * nutritionList must be an ArrayList or null, because it is cast before being stored under the
     * "list" key that FoodNutritionFragment_ reads back. The host activity is given
     * FoodNutritionFragment_ so that the argument injection and view binding that lead to
     * doAfterViews take place.
     */
    public static void launch(Context context, List<FoodDetail.Nutrition> nutritionList, String title) {
        Bundle args = new Bundle();
        args.putSerializable("list", (ArrayList) nutritionList);
        PageActivity.launchActivity(context, title, FoodNutritionFragment_.class.getName(), args);
    }
}
