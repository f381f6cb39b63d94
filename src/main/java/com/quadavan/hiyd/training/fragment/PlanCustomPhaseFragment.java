/*
 * Shows one plan phase: an optional description and a three-column grid of days, each with its day
 * number, name and state icon, drawn with thin grey separator lines. Tapping a day opens a popup
 * of that day's courses. Choosing one calls toStartPlanForBuildActivity on the host, which must be
 * a PlanCustomActivity. onAfterViews needs desc, recyclerView and phase set beforehand; the
 * underscore subclass does this. The grid reads the phase's item list through Adapter.
 */
package com.quadavan.hiyd.training.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.PlanCustomActivity;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlanCustomPhaseFragment extends BaseFragment{

    Plan.Phase phase;

    TextView desc;
    RecyclerView recyclerView;
    private Adapter adapter;

    /**
     * When phase is null only the grid layout and decoration are set up; no adapter is attached
     * and desc keeps its layout visibility.
     */
    void onAfterViews(){
        // The decoration below also assumes three columns, so a change here must be matched there.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // One dp in pixels, used both as the gap size and as the line stroke width.
            final int space = UIUtils.dip2px(1f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Cells in the first row, positions 0 to 2, get a top gap, every cell gets a
                // bottom gap, and all but the last column get a right gap.
                int position = parent.getChildLayoutPosition((view));
                if (position < 3) {
                    outRect.top = space;
                }
                outRect.bottom = space;
                // Counting from one makes the last column a multiple of three: position 4 becomes
                // 5, which gets a right gap, while position 5 becomes 6, which does not.
                position +=1;
                if (position % 3 != 0) {
                    outRect.right = space;
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Only children currently attached are drawn, matching the gaps getItemOffsets
                // reserved.
                final int size = parent.getChildCount();
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xffeeeeee);
                paint.setStrokeWidth(space);
                for (int i = 0; i < size; i++) {
                    final View child = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(child);
                    if (position < 3) {
                        // The first row's top line is lengthened by space so it also covers the
                        // gap to the right of the cell.
                        c.drawLine(child.getLeft(), child.getTop(), child.getRight() + space, child.getTop(), paint);
                    }
                    position +=1;
                    if (position % 3 != 0) {
                        // Vertical divider on the right edge, skipped for the last column just as
                        // in getItemOffsets.
                        c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                    }
                    // Every cell gets a bottom line, also lengthened by space to close the corner
                    // gap.
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight() + space, child.getBottom(), paint);
                }
            }
        });

        if(phase != null) {
            // A null or empty text hides the description instead of leaving a blank line.
            if (TextUtils.isEmpty(phase.text)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(phase.text);
                desc.setVisibility(View.VISIBLE);
            }
            adapter = new Adapter(phase);
            // Click handling is attached through the WrapAdapter, which is what the RecyclerView
            // receives as its adapter.
            WrapAdapter wrapAdapter = new WrapAdapter(adapter);
            wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, final View view, int position, long id, RecyclerView.ViewHolder holder) {
                    // No popup appears when the adapter is gone, the position has no item, the
                    // fragment is detached or the day has no courses.
                    if (adapter == null)
                        return;
                    final Plan.Phase.Item item = adapter.getItem(position);
                    if (item == null)
                        return;
                    if (getActivity() == null)
                        return;
                    // A final local copy lets the click listener match ids against exactly the
                    // courses the menu was built from.
                    final List<Plan.Phase.Item.Course> courses = new ArrayList<>();
                    if (item.courses != null && !item.courses.isEmpty())
                        courses.addAll(item.courses);
                    if (courses.isEmpty())
                        return;
                    PopupMenu menu = new PopupMenu(getActivity(), view);
                    Menu popupMenu = menu.getMenu();
                    for (Plan.Phase.Item.Course course : courses) {
                        // The menu item id carries the course id so onMenuItemClick can find the
                        // course again.
                        MenuItem menuItem = popupMenu.add(Menu.NONE, (int) course.courseId, Menu.NONE, course.name);
                        // Days with iconState 0 show no icons; otherwise course state 1 shows the
                        // done icon and any other state shows the undo icon.
                        menuItem.setIcon(item.iconState == 0 ? 0 : course.state == 1 ? R.mipmap.icon_custom_training_done : R.mipmap.icon_custom_training_undo);
                    }
                    // PopupMenu hides item icons by default; enable them on its private helper
                    try {
                        // If the field cannot be read or is not a MenuPopupHelper, the stack trace
                        // is printed and the menu still shows, just without icons.
                        Field field = menu.getClass().getDeclaredField("mPopup");
                        field.setAccessible(true);

                        MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(menu);
                        menuPopupHelper.setForceShowIcon(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            // Removes the highlight set when the menu was shown.
                            view.setBackgroundResource(0);
                        }
                    });
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Every course with the matching id starts the activity; the last
                            // argument is true when the day's iconState is not 0.
                            int courseId = menuItem.getItemId();
                            for (Plan.Phase.Item.Course course : courses) {
                                if (courseId == course.courseId && getActivity() != null) {
                                    ((PlanCustomActivity) getActivity()).toStartPlanForBuildActivity(course.courseId, course.cday, item.iconState != 0);
                                }
                            }
                            // Returning true marks the click as handled.
                            return true;
                        }
                    });
                    menu.show();
                    // Highlights the tapped cell while its menu is open.
                    view.setBackgroundColor(0xfff8f8f8);
                }
            });
            recyclerView.setAdapter(wrapAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the phase's item list itself, so the grid shows whatever that list contains when it
     * binds.
     */
    class Adapter extends RecyclerView.Adapter<ItemViewHolder>{
        List<Plan.Phase.Item> items;

        Adapter(Plan.Phase phase) {
            this.items = phase.items;
        }

        /**
         * Returns null for an out-of-range position or a null list, printing the stack trace, so
         * click callers can just check for null.
         */
        public Plan.Phase.Item getItem(int position) {
            try {
                return items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // iconState 0 clears both icons, 1 shows finish, 2 shows today and 3 shows
            // today-finished; any other value leaves the icons a recycled holder had before.
            Plan.Phase.Item item = items.get(position);
            holder.day.setText(String.valueOf(item.phaseDay));
            holder.name.setText(item.name);
            if (item.iconState == 0) {
                holder.finish.setImageResource(0);
                holder.type.setImageResource(0);
            }else if (item.iconState == 1) {
                holder.finish.setImageResource(R.mipmap.training_plan_custom_finish);
                holder.type.setImageResource(0);
            } else if (item.iconState == 2) {
                holder.finish.setImageResource(0);
                holder.type.setImageResource(R.mipmap.training_plan_custom_today);
            } else if (item.iconState == 3) {
                holder.finish.setImageResource(0);
                holder.type.setImageResource(R.mipmap.training_plan_custom_today_finish);
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports no items, so onBindViewHolder is never called with it.
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView day;
        TextView name;
        ImageView type;
        ImageView finish;

        /**
         * Finds the four child views once per holder so binding does no lookups.
         */
        public ItemViewHolder(View view) {
            super(view);
            day = view.findViewById(R.id.day);
            name = view.findViewById(R.id.name);
            finish = view.findViewById(R.id.finish);
            type = view.findViewById(R.id.type);
        }
    }
}
