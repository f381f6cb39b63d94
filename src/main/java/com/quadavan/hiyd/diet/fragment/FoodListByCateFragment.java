/*
 * Shows the paged list of foods in one group, fetched from the server by group id. launch stores
 * groupId and categoryName as arguments and opens FoodListByCateFragment_ in a PageActivity titled
 * with the category name. doAfterViews builds the list and a PagePhpPtrHelper whose refresh
 * callback calls loadData with a page cursor, then loads the first page itself. Each response goes
 * to a ResponsePageCallBack holding the helper and the stateful layout. The adapter implements
 * RefreshPtrHelper.DataStore so rows can be appended, counted and cleared, and tapping a row opens
 * FoodDetailFragment with the food's pinyin.
 */
package com.quadavan.hiyd.diet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.fragment.ToolbarFragment;
import com.quadavan.hiyd.diet.base.PagePhpPtrHelper;
import com.quadavan.hiyd.diet.db.remote.FoodByGroup;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class FoodListByCateFragment extends ToolbarFragment{
    /**
     * Both fields are filled from arguments before doAfterViews runs; groupId is sent with every
     * request.
     */
    String groupId;
    String categoryName;

    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    PagePhpPtrHelper ptrHelper;

    public static void launch(Context context, String groupId,String categoryName) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("categoryName", categoryName);
        PageActivity.launchActivity(context, categoryName, FoodListByCateFragment_.class.getName(), args);
    }

    void doAfterViews(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The divider drawable is tied to view type 0, the only type the adapter's rows carry.
        recyclerView.addItemDecoration(
                ItemDecorations.vertical(getActivity())
                        .type(0, R.drawable.divider_vertical_margin_left_right_10)
                        .create()
        );

        recyclerView.setAdapter(new ListAdapter());
        recyclerView.setItemAnimator(null);

        // Passing the adapter as the DataStore works because ListAdapter implements
        // RefreshPtrHelper.DataStore; every refresh forwards its page cursor to loadData.
        ptrHelper = new PagePhpPtrHelper(null, recyclerView, (RefreshPtrHelper.DataStore) recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {

            @Override
            public void onRefresh(String pageCursor, boolean byPull) {
                loadData(pageCursor);
            }

        });
        // The first page does not wait on the helper; it comes from the explicit loadData(null)
        // call below.
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();

        loadData(null);
    }

    void loadData(final String page) {
        // Example: groupId "12" and page "2" give DOMAIN_M + "/appFood/list?group_id=12&page=2"; a
        // null or empty page, as on the first load, leaves out the page parameter.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/list").newBuilder();
        builder.addQueryParameter("group_id", String.valueOf(groupId));
        if (!TextUtils.isEmpty(page)) {
            builder.addQueryParameter("page", String.valueOf(page));
        }
        Request request = new Request.Builder()
                .url(builder.build()).build();
        // The request is bound to this fragment through the OKHttp builder and run asynchronously;
        // the callback reports results to ptrHelper and statefulLayout.
        OKHttp.Builder cnBuilder = new OKHttp.Builder(this);
        cnBuilder.cacheType(4).build().enqueue(request, new ResponsePageCallBack<FoodByGroup,PagePhpPtrHelper>(ptrHelper, statefulLayout) {
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check is needed because the view field can already be cleared by the time
        // onDestroy runs.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    class ListAdapter extends BaseListAdapter implements  RefreshPtrHelper.DataStore<FoodByGroup.FoodSimple> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(parent.getContext(), R.layout.diet_item_food_list_bycategory, parent);
        }

        /**
         * Wraps each food as a type 0 row and appends it to mItems; clearOlds is not consulted,
         * and removing rows is left to clear().
         */
        @Override
        public void setItems(List<FoodByGroup.FoodSimple> items, boolean clearOlds) {
            // Does nothing until the base adapter has a backing list.
            if (mItems == null) return;

            if (AmahUtils.isNotEmpty(items)) {
                ArrayList<ViewItemData> foodlist = new ArrayList<>();
                for(FoodByGroup.FoodSimple food : items){
                    foodlist.add(new ViewItemData(0,food));
                }
                mItems.addAll(foodlist);
            }
        }

        @Override
        public int getCount() {
            // The DataStore count is the adapter's own item count.
            return getItemCount();
        }

        @Override
        public void clear() {
            if (mItems != null) {
                mItems.clear();
            }
        }
    }

    class ItemHolder extends BaseViewHolder<FoodByGroup.FoodSimple>{
        ImageView image;
        TextView name;
        TextView desc;
        public ItemHolder(Context context, int resId, ViewGroup parent) {
            super(context, resId, parent);
        }

        @Override
        public void initView() {
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);

            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(FoodByGroup.FoodSimple food) {
            // Glide bound to itemView ties the image load to that view's lifecycle.
            Glide.with(itemView).load(food.icon).into(image);
            name.setText(food.name);
            desc.setText(food.heat);
        }

        @Override
        public void onClick(View v) {
            // Opens the detail page for the tapped row, passing its pinyin.
            FoodDetailFragment.launch(v.getContext(), itemValue.pinyin);
        }
    }
}
