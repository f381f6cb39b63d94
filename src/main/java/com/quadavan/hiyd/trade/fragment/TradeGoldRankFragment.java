/*
 * Shows two ranking lists in a tabbed pager, each page a pull-to-refresh list loaded through
 * TradeIndexModel. doAfterViews sets the title, adds two tabs and links tab and page selection
 * both ways, then installs ViewPageAdapter. Each page built by the adapter gets its own
 * ListAdapter and calls loadData with its position plus one, so page 0 asks todayGold and page 1
 * asks totalGold. loadData turns the response into typed rows (1 own entry, 2 ranked entry, 3
 * update time) that ListAdapter maps to HolderRank or HolderRankUpdateTime.
 */
package com.quadavan.hiyd.trade.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.fragment.ToolbarFragment;
import com.quadavan.hiyd.social.UserDetailActivity_;
import com.quadavan.hiyd.trade.db.remote.TradeRankList;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.framework.model.TradeIndexModel;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.trade_fragment_gold_rank)
public class TradeGoldRankFragment extends ToolbarFragment {
    @ViewById
    ViewPager viewPager;

    @ViewById
    TabLayout tabLayout;

    /**
     * Runs once views are bound; viewPager and tabLayout must be non-null here, and the host
     * activity must be a PageActivity_ or the cast below throws.
     */
    @AfterViews
    void doAfterViews(){
        PageActivity_ pageActivity = (PageActivity_)getActivity();
        pageActivity.setTitleName("兑换商城");
        
        // Page swipes select the matching tab, and tab taps below set the matching page, so each
        // control keeps the other in step.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, so the pager must not hold
                // more pages than the two tabs added below.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        // Unselected tabs are grey and the selected tab red, the same red used for gold amounts in
        // HolderRank.
        tabLayout.setTabTextColors(0xff8a8a8a, 0xffe74c3c);
        
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab order fixes meaning: tab 0 pairs with page 0 and todayGold, tab 1 with page 1 and
        // totalGold.
        tabLayout.addTab(tabLayout.newTab().setText("今日赚钱排行"));
        tabLayout.addTab(tabLayout.newTab().setText("富豪排行榜"));

        viewPager.setAdapter(new ViewPageAdapter());

    }

    class ViewPageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // Fixed at two so pages line up one to one with the two tabs.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is attached to container further down and the
            // same view object is returned as the page key.
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.common_refresh_recycler_view,null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            PtrFrameLayout ptrLayout = view.findViewById(R.id.refresh_ptr_layout);

            recyclerView.setLayoutManager(
                    new LinearLayoutManager(
                            getContext(),LinearLayoutManager.VERTICAL,false));
            // Each page owns a separate ListAdapter, which loadData later fills through
            // recyclerView.getAdapter().
            recyclerView.setAdapter(new ListAdapter());
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                // No extra spacing is reserved: the divider is drawn over the rows rather than
                // between them.
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                }

                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

                    // A new Paint is built on every draw pass, with a half-dp light grey stroke.
                    int childCount = parent.getChildCount();
                    Paint paint = new Paint();
                    paint.setColor(0xffdfdfdf);

                    paint.setStrokeWidth(UIUtils.dip2px(0.5f));

                    // Divider under each row except the first and the last
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        int left = child.getLeft();
                        int top = child.getBottom();
                        int right = child.getRight();
                        int bottom = child.getBottom();
                        int index = parent.getChildAdapterPosition(child);
                        // Worked example with 5 items: index 4, the last row, gets no line, index
                        // 0 is skipped below, and indices 1 to 3 get one line each. With
                        // loadData's row order the last row is the update-time row, and the first
                        // is the own entry when mine is present.
                        if(index < state.getItemCount() - 1) {
                            // The line is inset 12dp from both the left and the right edge of the
                            // row.
                            int margin = UIUtils.dip2px(12);

                            left += margin;
                            right -= margin;
                            if(index > 0) {
                                // top and bottom are both the child's bottom, so this is a
                                // horizontal line along the row's lower edge.
                                c.drawLine(left, top, right, bottom, paint);
                            }
                        }
                    }
                }
            });

            // Keeps pull-to-refresh from reacting to horizontal drags, so swiping between pages is
            // not taken as a pull.
            ptrLayout.disableWhenHorizontalMove(true);
            ptrLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout refreshLayout) {
                    // position + 1 turns the zero-based page index into the type loadData expects:
                    // 1 for page 0, 2 for page 1.
                    loadData(position + 1,recyclerView,refreshLayout);
                }
            });

            // Must be attached before returning; isViewFromObject matches this same view object.
            container.addView(view);
            // First load starts as soon as the page is created, without a pull; the refresh layout
            // is passed so onFinish can end its indicator.
            loadData(position + 1,recyclerView,ptrLayout);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A removed page is rebuilt by a later instantiateItem call, which loads its data
            // again.
            container.removeView((ViewGroup)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Fetches one ranking and replaces the given list's rows; type 1 selects todayGold and any
     * other value totalGold. recyclerView must hold a ListAdapter, as set in instantiateItem.
     */
    void loadData(int type,RecyclerView recyclerView,PtrFrameLayout ptrLayout){
        ResponseCallback callback = new ResponseCallback<TradeRankList>(){
            @Override
            public void onResponse(int statusCode, TradeRankList response) throws Exception {
                // A null response leaves the current rows untouched.
                if(response != null){
                    List<ViewItemData> datas = new ArrayList<>();
                    
                    // Row type 1, the user's own entry, comes first and only when mine is present.
                    if(response.mine != null) {
                        datas.add(new ViewItemData(1, response.mine));
                    }
                    
                    if(AmahUtils.isNotEmpty(response.rank)){
                        for(int i = 0; i < response.rank.size();i++){
                            // Overwrites _no with the one-based position, so ranks follow list
                            // order: the first item shows 1, the third 3.
                            response.rank.get(i)._no = String.valueOf(i + 1);

                            datas.add(new ViewItemData(2,response.rank.get(i)));
                        }
                    }
                    
                    // Row type 3, the update time, is always last, even when both mine and rank
                    // are empty.
                    datas.add(new ViewItemData(3, TimeFormatter.format(response.time)));
                    ((ListAdapter)recyclerView.getAdapter()).resetItems(datas);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh indicator for both the initial load and pulls.
                ptrLayout.refreshComplete();
            }
        };

        if(type == 1){
            new TradeIndexModel().todayGold(getContext(),callback);
        }else{
            new TradeIndexModel().totalGold(getContext(),callback);
        }
    }
    /**
     * Maps the row types set in loadData to holders: 1 and 2 use HolderRank with different
     * layouts, 3 uses HolderRankUpdateTime; any other type yields null.
     */
    class ListAdapter extends BaseListAdapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if(viewType == 1){
                holder = new HolderRank(parent.getContext(),R.layout.trade_item_gold_rank_1,parent);
            }else if(viewType == 2){
                holder = new HolderRank(parent.getContext(),R.layout.trade_item_gold_rank_2,parent);
            }else if(viewType == 3){
                holder = new HolderRankUpdateTime(parent.getContext(),R.layout.trade_item_gold_rank_updatetime,parent);
            }
            return holder;
        }
    }

    /**
     * Binds the formatted time string from row type 3 into a single text view.
     */
    class HolderRankUpdateTime extends BaseViewHolder<String> {
        TextView rank;

        public HolderRankUpdateTime(Context context, @LayoutRes int layoutRes, ViewGroup parent) {
            super(context, layoutRes, parent);
        }

        @Override
        public void initView() {
            rank = itemView.findViewById(R.id.rank);
        }

        @Override
        public void toView(String response) {
            rank.setText(String.format("排名更新：%s",response));
        }
    }

    /**
     * Binds one ranking entry for both the own-entry and ranked-entry layouts, and opens the
     * user's detail page on tap.
     */
    class HolderRank extends BaseViewHolder<TradeRankList.TradeRank> {
        ImageView image;
        TextView no;
        TextView nick;
        TextView gold;

        public HolderRank(Context context, @LayoutRes int layoutRes, ViewGroup parent) {
            super(context, layoutRes, parent);
        }

        @Override
        public void initView() {
            gold = itemView.findViewById(R.id.gold);
            nick = itemView.findViewById(R.id.nick);
            image = itemView.findViewById(R.id.image);
            no = itemView.findViewById(R.id.no);

            // The holder itself handles the click; see onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(TradeRankList.TradeRank tradeRank) {
            // Only set when the layout has a view with id no, since findViewById returns null
            // otherwise.
            if(no != null){
                no.setText(String.valueOf(tradeRank._no));
            }

            // Nickname and circle-cropped avatar are only bound when the entry has a user.
            if(tradeRank.user != null) {
                nick.setText(String.valueOf(tradeRank.user.nick));
                Glide.with(itemView).load(tradeRank.user.head)
                        .apply(RequestOptions.circleCropTransform()).into(image);
            }

            // score goes through getGoldStr, which divides by 100: 1250 becomes "12.5" and 300
            // becomes "3", then the unit text is appended.
            String str = TradeSign.getGoldStr(tradeRank.score);
            SpannableString ss = new SpannableString(String.format("%s金币",str));
            // Only the number, characters 0 to str.length(), is coloured red; the appended unit
            // keeps the default colour.
            ss.setSpan(new ForegroundColorSpan(0xffe74c3c),0,
                    str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            gold.setText(ss);
        }

        @Override
        public void onClick(View v) {
            // Passes the entry's user to the detail page under the key userBean.
            UserDetailActivity_.intent(v.getContext())
                    .extra("userBean",itemValue.user).start();
        }
    }
}
