/*
 * Shows search results for a keyword in a pull-to-refresh list, and beside it a list of past
 * keywords kept in a local database for each search type. Subclasses supply the result adapter and
 * the page loading through onRefresh, and they must call onBaseAfterViews once the views are
 * bound; that call wires both lists and loads the history. A keyword arrives from the hosting
 * SearchActivity when the fragment becomes visible, while a tap on a history row hands its value
 * back to that activity. The type field splits the stored keywords, so each search kind keeps its
 * own history.
 */
package com.quadavan.hiyd.social.fragment.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.entity.SearchKeyword;
import com.quadavan.hiyd.social.SearchActivity;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.List;

public abstract class SearchFragment extends BaseFragment implements RefreshPtrHelper.Listener, OnItemClickListener {

    protected PtrFrameLayout ptrFrameLayout;
    /**
     * Every history query, insert and clear filters on this value, so each search kind has its own
     * keyword list.
     */
    int type;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;
    RecyclerView historyRecyclerView;
    /**
     * The current search term: onRefresh implementations send it, history rows highlight it, and
     * setMenuVisibility compares against it to skip repeat searches.
     */
    String keyword;
    RefreshPtrHelper ptrHelper;
    RefreshAdapter adapter;
    /**
     * May be null, in which case setKeyword stores nothing and the clear row deletes nothing.
     */
    RuntimeExceptionDao<SearchKeyword, Long> searchKeywordDao;
    SearchKeywordAdapter searchKeywordAdapter = null;

    /**
     * Stores the keyword once per type and value, reloads the results and hides the history list
     * when historyRecyclerView is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (searchKeywordDao != null) {
            try {
                // An existing row with the same value and type is looked up first, so searching a
                // term again adds no duplicate. The old row keeps its old id, and with it its old
                // place in the id-ordered history.
                SearchKeyword searchKeyword = searchKeywordDao.queryBuilder().where().eq("value", keyword).and().eq("type", type).queryForFirst();
                if (searchKeyword == null) {
                    searchKeyword = new SearchKeyword();
                    searchKeyword.value = keyword;
                    searchKeyword.type = type;
                    searchKeywordDao.createOrUpdate(searchKeyword);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Starts the result load for the new keyword. Auto refresh is turned off in
        // onBaseAfterViews, so nothing else triggers this first load.
        if (ptrHelper != null) {
            ptrHelper.onRefresh();
        }
        if (historyRecyclerView != null) {
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs recyclerView, historyRecyclerView and ptrFrameLayout to be bound already, and runs
     * once per created view. It builds the result list around the subclass adapter, then builds
     * the history list, and ends by loading the history.
     */
    void onBaseAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.divider_vertical_margin_left_right_10)
                .create());
        // getAdapter is only called here, so a subclass can create its adapter at this point and
        // keep its own reference to it.
        adapter = getAdapter();
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(recyclerView, this);
        recyclerView.setAdapter(wrapAdapter);
        // The helper pages through the raw adapter, while the recycler shows the click-handling
        // wrapper around it.
        ptrHelper = new RefreshPtrHelper(ptrFrameLayout, recyclerView, adapter, this);
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();

        searchKeywordAdapter = new SearchKeywordAdapter();
        WrapAdapter wrapSearchKeywordAdapter = new WrapAdapter(searchKeywordAdapter);
        wrapSearchKeywordAdapter.setOnItemClickListener(historyRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
                if (searchKeywordAdapter == null) {
                    return;
                }
                try {
                    // Positions map straight onto items, with the header at 0, so the newest
                    // stored keyword is at position 1. Any failure, such as a stale position, is
                    // caught and only logged below.
                    SearchKeyword searchKeyword = searchKeywordAdapter.items.get(position);
                    // the header row is not clickable
                    if (searchKeyword.viewType == 100) {
                        return;
                    }
                    // the footer row clears the history of this type
                    if (searchKeyword.viewType == 200) {
                        // Deletes every stored keyword of this type, then reloads; the empty
                        // result hides the history list.
                        if (searchKeywordDao != null) {
                            DeleteBuilder<SearchKeyword, Long> deleteBuilder = searchKeywordDao.deleteBuilder();
                            deleteBuilder.where().eq("type", type);
                            deleteBuilder.delete();
                        }
                        loadHistory();
                    } else {
                        // A keyword row hands its value to the activity instead of calling
                        // setKeyword directly.
                        SearchActivity searchActivity = (SearchActivity) getActivity();
                        if (searchActivity != null) {
                            searchActivity.setSearchKeyword(searchKeyword.value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        historyRecyclerView.addItemDecoration(ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.divider_vertical_margin_left_right_10)
                .create());
        historyRecyclerView.setAdapter(wrapSearchKeywordAdapter);
        loadHistory();
    }

    void loadHistory() {
        try {
            // Takes the ten highest ids of this type, newest first. For example, ten stored rows
            // plus the header and footer give twelve list rows.
            List<SearchKeyword> searchKeywordList = searchKeywordDao.queryBuilder().limit(10L).orderBy("id", false).where().eq("type", type).query();
            // An empty result gets no header or footer, so the adapter count stays at zero and
            // updateKeywordList hides the list.
            if (searchKeywordList != null && !searchKeywordList.isEmpty()) {
                // wrap the history with a header row and a "clear" footer row
                SearchKeyword header = new SearchKeyword();
                header.viewType = 100;
                header.value = "最近搜索过";
                searchKeywordList.add(0, header);
                SearchKeyword footer = new SearchKeyword();
                footer.viewType = 200;
                footer.value = "清空搜索记录";
                searchKeywordList.add(footer);
            }
            updateKeywordList(searchKeywordList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void updateKeywordList(List<SearchKeyword> searchKeywordList) {
        if (searchKeywordAdapter != null) {
            searchKeywordAdapter.setItems(searchKeywordList, true);
            searchKeywordAdapter.notifyDataSetChanged();
        }
        // With no history the history list is hidden and the stateful layout shows its offline
        // view in its place; a tab whose view is gone has nothing to hide.
        if (searchKeywordAdapter.getItemCount() == 0 && historyRecyclerView != null) {
            historyRecyclerView.setVisibility(View.GONE);
            if (statefulLayout != null) {
                statefulLayout.showOffline();
            }
        }
    }

    /**
     * Treats becoming visible as the sign that this tab is now selected. It pulls the activity's
     * current keyword and searches only when that keyword is non-empty and differs from the last
     * one, so returning to a tab does not reload unchanged results.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            SearchActivity searchActivity = (SearchActivity) getActivity();
            if (searchActivity == null) {
                return;
            }
            String keyword = searchActivity.getSearchKeyword();
            if (!TextUtils.isEmpty(keyword) && !keyword.equals(this.keyword)) {
                setKeyword(keyword);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the refresh helper and detaches the history adapter, so the recycler no longer
        // holds that adapter once the fragment is destroyed.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
        if (historyRecyclerView != null) {
            historyRecyclerView.setAdapter(null);
        }
    }


    /**
     * Called once by onBaseAfterViews to get the adapter for the search results.
     */
    protected abstract RefreshAdapter getAdapter();

    /**
     * Shows history rows as bare TextViews styled by viewType: 100 is the header, 200 is the clear
     * footer, and any other value is a stored keyword.
     */
    class SearchKeywordAdapter extends RefreshAdapter<SearchKeyword, KeywordViewHolder> {
        int verticalPadding = UIUtils.dip2px(12);
        int headerLeftPadding = UIUtils.dip2px(10);
        int horizontalPadding = UIUtils.dip2px(15);

        @Override
        public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            if (viewType == 100) {
                textView.setTextColor(0xff8a8a8a);
                textView.setPadding(headerLeftPadding, verticalPadding / 2, 0, verticalPadding / 2);
            } else if (viewType == 200) {
                textView.setTextColor(0xff8a8a8a);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
                textView.setBackgroundResource(R.drawable.common_bg_transparent);
            } else {
                textView.setTextColor(0xff424242);
                textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                textView.setBackgroundResource(R.drawable.common_bg_transparent);
            }
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new KeywordViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(KeywordViewHolder holder, int position) {
            // Only the first match of the fragment's current keyword is highlighted, and it is
            // read at bind time. For value "yoga mat" and keyword "mat", indexOf gives 5 and the
            // span covers 5 to 8.
            String value = items.get(position).value;
            if (!TextUtils.isEmpty(value)) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value);
                if (!TextUtils.isEmpty(keyword)) {
                    int index = value.indexOf(keyword);
                    if (index > -1) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffe74c3c), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.textView.setText(spannableStringBuilder);
            } else {
                // An empty or null value is set as it is, with no span.
                holder.textView.setText(value);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The item's viewType also serves as the RecyclerView view type, which is how
            // onCreateViewHolder tells header, footer and keyword rows apart.
            return items.get(position).viewType;
        }
    }

    /**
     * Holds the row, which is itself the TextView created in onCreateViewHolder.
     */
    class KeywordViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
