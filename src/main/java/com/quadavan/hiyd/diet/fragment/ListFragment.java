/*
 * Shows one meal's suggested foods as a flat RecyclerView list built from a GetFoodsResponse.
 * refreshList picks one Random entry and turns it into items, a list of Food objects, in which
 * synthetic entries with negative ids mark the header (-2), snack labels (-1), the switch-batch
 * footer (-10) and the add-meal row (-11). The adapter uses those ids directly as view types,
 * while real foods become type 0 or 1. The type field chooses the content: values below 3 show one
 * main meal, and others show the afternoon and evening snacks. Row clicks call DietActivity to
 * open details, change foods or change the plan, so the host activity must be a DietActivity.
 */
package com.quadavan.hiyd.diet.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.activity.DietActivity;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends BaseFragment {

    /**
     * Values 0, 1 and 2 pick breakfast, lunch or dinner, and 3 or more shows the snack sections;
     * only the value 3 itself flags end rows and shows the cancel button.
     */
    int type;
    RecyclerView recyclerView;

    StatefulLayout statefulLayout;
    ArrayList<GetFoodsResponse.Random> random;
    /**
     * Plan number from the last refreshList call that had data; 3 makes refreshList read the
     * fourth response entry when there are four.
     */
    int dietPlan;
    void onAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Dividers are chosen per view type: plain food rows (0), end-flagged food rows (1), snack
        // labels (-1) and the switch-batch footer (-10).
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.divider_vertical_margin_left_right_10)
                .type(1, R.drawable.divider_vertical_space_10_with_line)
                .type(-1, R.drawable.divider_vertical_margin_left_right_10)
                .type(-10, R.drawable.divider_vertical)
                .create());
        recyclerView.setAdapter(new Adapter());
        // Builds rows from a response already held in random, using the dietPlan stored with it.
        if (random != null) {
            refreshList(random, dietPlan);
        }
    }

    public void refreshList(List<GetFoodsResponse.Random> random, int dietPlan) {
        if (random == null || random.isEmpty()) {
            return;
        }

        this.dietPlan = dietPlan;
        items = new ArrayList<>();
        GetFoodsResponse.Random meals;
        // Example: dietPlan 3 with four entries reads random.get(3); dietPlan 3 with three
        // entries, or any other plan, reads random.get(0).
        if (dietPlan == 3 && random.size() == 4) {
            meals = random.get(3);
        } else {
            meals = random.get(0);
        }
        if (type < 3) {//早中晚
            GetFoodsResponse.Random.MealType.Food food;
            GetFoodsResponse.Random.MealType mealType;
            //head
            String mealName = "";
            food = new GetFoodsResponse.Random.MealType.Food();
            food.id = -2;
            switch (type) {
                case 0://breakfast
                    food.name = getString(R.string.tips_breakfast);
                    items.add(food);
                    mealName = "breakfast";
                    mealType = meals.breakfast;
                    break;
                case 1://lunch
                    food.name = getString(R.string.tips_lunch);
                    items.add(food);
                    mealName = "lunch";
                    mealType = meals.lunch;
                    break;
                case 2://dinner
                    food.name = getString(R.string.tips_dinner);
                    items.add(food);
                    mealName = "dinner";
                    mealType = meals.dinner;
                    break;
                // Reached only for negative type values: no header or foods are added, and the
                // footer gets an empty weight_unit.
                default:
                    mealType = null;
            }
            refreshFoods(mealType);
            //foot
            food = new GetFoodsResponse.Random.MealType.Food();
            food.id = -10;
            food.unit = "";
            food.name = "换一批";
            food.weight = 0;
            food.weight_unit = mealName;
            items.add(food);
        } else {//加餐
            GetFoodsResponse.Random.MealType.Food food;
            //head
            food = new GetFoodsResponse.Random.MealType.Food();
            food.id = -2;
            food.name = getString(R.string.tips_addmeal);
            items.add(food);
            //teatime
            if (meals.teatime != null) {
                food = new GetFoodsResponse.Random.MealType.Food();
                food.id = -1;
                food.name = "下午加餐";
                items.add(food);
                refreshFoods(meals.teatime);
            }
            //latesnack
            if (meals.latesnack != null) {
                food = new GetFoodsResponse.Random.MealType.Food();
                food.id = -1;
                food.name = "晚上加餐";
                items.add(food);
                refreshFoods(meals.latesnack);
            }
            //foot
            if (items.size() > 1) {
                food = new GetFoodsResponse.Random.MealType.Food();
                food.id = -10;
                food.unit = "";
                food.name = "换一批";
                food.weight = 3;
                food.weight_unit = "teatime";
                items.add(food);
            } else {
                food = new GetFoodsResponse.Random.MealType.Food();
                food.id = -11;
                food.unit = "";
                food.name = "重新加餐";
                items.add(food);
            }
        }
        // Before the views exist, only items is rebuilt; the adapter reads the field once it is
        // attached.
        if (null != recyclerView) {
            if (null != recyclerView.getAdapter()) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the non-null food categories in a fixed order: staple, meat, vegetables, fruit,
     * dairy, then nut.
     */
    private void refreshFoods(GetFoodsResponse.Random.MealType mealType) {
        if (mealType == null) {
            return;
        }
        if (mealType.staple != null) {
            items.add(mealType.staple);//主食
        }
        if (mealType.meat != null) {
            items.add(mealType.meat);//肉禽蛋奶
        }
        if (mealType.vegetables != null) {
            items.add(mealType.vegetables);//蔬菜
        }
        if (mealType.fruit != null) {
            items.add(mealType.fruit);//水果
        }
        if (mealType.dairy != null) {
            items.add(mealType.dairy);//奶制品
        }
        if (mealType.nut != null) {
            items.add(mealType.nut);//坚果
        }
        // With type exactly 3, the last item added so far is flagged end, and getItemViewType maps
        // it to type 1 for its divider; if the snack had no foods, that item is the -1 label,
        // whose negative id makes the flag have no effect.
        if (type == 3) {
            items.get(items.size() - 1).end = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != recyclerView) {
            // Detaches the adapter so the RecyclerView stops holding it once the fragment is
            // destroyed.
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Rows for the adapter, replaced as a whole by each refreshList that has data; null until
     * then, which getItemCount treats as zero rows.
     */
    ArrayList<GetFoodsResponse.Random.MealType.Food> items;

    class Adapter extends RecyclerView.Adapter<DescViewHolder> {
        @Override
        public DescViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DescViewHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Negative view types come straight from the synthetic row ids; types 0 and 1 both
            // fall to default and get the food layout, differing only in their dividers.
            switch (viewType) {
                case -1://meal
                    viewHolder = new MealViewHolder(inflater.inflate(R.layout.diet_item_list_meal, parent, false));
                    break;
                case -2://desc
                    viewHolder = new DescViewHolder(inflater.inflate(R.layout.diet_item_list_desc, parent, false));
                    break;
                case -10://batch switcher
                    viewHolder = new FootViewHolder(inflater.inflate(R.layout.diet_item_list_foot, parent, false));
                    break;
                case -11://add meal
                    viewHolder = new AddMealViewHolder(inflater.inflate(R.layout.diet_item_list_addmeal, parent, false));
                    break;
                default:
                    viewHolder = new FoodViewHolder(inflater.inflate(R.layout.diet_item_list_food, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DescViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            GetFoodsResponse.Random.MealType.Food food = items.get(position);
            // The id is cast to int. Any id of 0 or more is a real food and becomes 1 when flagged
            // end, else 0; for example, id 57 without the flag gives 0, while id -10 stays -10.
            int viewType = (int) food.id;
            if (viewType >= 0) {
                viewType = (food.end ? 1 : 0);
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    class DescViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public DescViewHolder(View itemView) {
            super(itemView);
            label = ((TextView) itemView.findViewById(R.id.label));
        }

        public void bind(final GetFoodsResponse.Random.MealType.Food data) {
            label.setText(data.name);
        }
    }

    /**
     * Adds nothing to DescViewHolder; snack label rows use it, and FoodViewHolder builds on it.
     */
    class MealViewHolder extends DescViewHolder {

        public MealViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FoodViewHolder extends MealViewHolder {
        TextView kcal;
        TextView desc;
        ImageView image;
        View expand;
        View arrow;

        public FoodViewHolder(View itemView) {
            super(itemView);
            kcal = ((TextView) itemView.findViewById(R.id.kcal));
            desc = ((TextView) itemView.findViewById(R.id.desc));
            image = ((ImageView) itemView.findViewById(R.id.image));
            expand = itemView.findViewById(R.id.expand);
            arrow = itemView.findViewById(R.id.arrow);
        }

        public void bind(final GetFoodsResponse.Random.MealType.Food data) {
            super.bind(data);
            // Holders are reused across positions, so the arrow, the expanded tag and the image
            // are reset on every bind; otherwise a row would keep the previous food's expanded
            // state and picture.
            ViewCompat.setRotation(arrow, 0);
            expand.setTag(null);
            image.setImageBitmap(null);
            image.setVisibility(View.GONE);
            // %.0f rounds the calorie value, so 123.6 shows as 124; %d requires weight to hold an
            // integer.
            kcal.setText(String.format("%.0f千卡", data.calorie));
            desc.setText(String.format("%s(约%d%s)", data.need_unit, data.weight, data.weight_unit));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive after the fragment is detached, when getActivity returns
                    // null.
                    if (getActivity() == null) {
                        return;
                    }
                    ((DietActivity) getActivity()).startActivity4Detail(data.py);
                }
            });

            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the expanded state; a missing tag counts as collapsed, so the
                    // first click expands the row.
                    if (v.getTag() != null ? (Boolean) v.getTag() : false) {
                        v.setTag(false);
                        ViewCompat.setRotation(arrow, 0);
                        image.setVisibility(View.GONE);
                    } else {
                        v.setTag(true);
                        ViewCompat.setRotation(arrow, 180);
                        image.setVisibility(View.VISIBLE);
                        // The image is loaded only on expand; any exception from the load,
                        // including a null info_detail, is caught and printed, and the row stays
                        // expanded without a picture.
                        try {
                            Glide.with(itemView).load(data.info_detail.img_url).into(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    class FootViewHolder extends DescViewHolder {
        TextView cancel;

        public FootViewHolder(View itemView) {
            super(itemView);
            cancel = ((TextView) itemView.findViewById(R.id.cancel));
        }

        public void bind(final GetFoodsResponse.Random.MealType.Food data) {
            super.bind(data);

            // Only a type 3 list offers cancel, which calls changePlan(0); INVISIBLE rather than
            // GONE keeps the button's space, so the label does not shift.
            if (type == 3) {
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((DietActivity) getActivity()).changePlan(0);
                    }
                });
            } else {
                cancel.setVisibility(View.INVISIBLE);
            }

            // Passes the weight and weight_unit stored on the footer by refreshList as the
            // arguments of changeFoods.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((DietActivity) getActivity()).changeFoods(data.weight, data.weight_unit);
                }
            });
        }
    }

    class AddMealViewHolder extends DescViewHolder {

        public AddMealViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Tapping this row calls changePlan(3), the plan value for which refreshList reads the
         * fourth response entry.
         */
        public void bind(final GetFoodsResponse.Random.MealType.Food data) {
            super.bind(data);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((DietActivity) getActivity()).changePlan(3);
                }
            });
        }
    }
}
