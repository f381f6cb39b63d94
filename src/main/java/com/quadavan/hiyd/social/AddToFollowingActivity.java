/*
 * Lets the user find accounts to follow: a list of recommended users with up to three post
 * thumbnails each, and a nickname search shown in a second list. bindData runs once the views are
 * assigned. It wires the toolbar SearchView, sets up both RecyclerViews and their adapters, and
 * fetches the recommendations into masters, which MasterAdapter reads one row behind its header.
 * Typing or submitting a query calls search(0), and onLoadMore, the
 * FooterHolder.OnLoadMoreListener callback, asks for the next page. Follow and unfollow taps post
 * a FollowChangeEvent on EventBus, and onEventMainThread copies such an event onto the first
 * matching row.
 */
package com.quadavan.hiyd.social;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.adapter.FollowAdapter;
import com.quadavan.hiyd.social.adapter.holder.FooterHolder;
import com.quadavan.hiyd.social.adapter.holder.MasterHolder;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.model.RecommendMasterResult;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.model.UserSearchResult;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class AddToFollowingActivity extends ToolbarBaseActivity implements FooterHolder.OnLoadMoreListener {

    /**
     * Recommended users, drawn by mastersAdapter; must be assigned before bindData, which uses it
     * without a null check.
     */
    RecyclerView recyclerView;

    /**
     * Search results list; it becomes visible when a search reply arrives and is hidden again when
     * the SearchView closes.
     */
    RecyclerView searchRecyclerView;

    /**
     * Null until bindData creates it, which is why the event handler and the search callback check
     * it before use.
     */
    FollowAdapter searchAdapter;

    private MasterAdapter mastersAdapter;

    /**
     * Backing data for MasterAdapter: item i here is adapter position i + 1, because position 0 is
     * the header. Each recommendation reply replaces its contents.
     */
    private ArrayList<RecommendMasterResult.Master> masters = new ArrayList<>();

    /**
     * Must run after toolbar, recyclerView and searchRecyclerView are assigned and the menu
     * holding R.id.search is inflated, because the SearchView is taken from that menu item's
     * action view.
     */
    void bindData() {
        if (toolbar != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
            searchView.setQueryHint("输入昵称");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both submit and every text change restart at page 0, so each reply replaces
                    // the search list instead of appending to it.
                    keyword = query;
                    search(0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    keyword = newText;
                    search(0);
                    return true;
                }
            });
            // Closing clears and hides the results; returning false lets the SearchView continue
            // with its own close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchAdapter.clear();
                    searchRecyclerView.setVisibility(View.GONE);
                    return false;
                }
            });
            // Finds the query field inside the SearchView by the appcompat id so its cursor can be
            // shown and restyled.
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setCursorVisible(true);
            // Swap the cursor drawable via reflection; ignored where the field is unavailable
            try{
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(searchAutoComplete, R.drawable.bg_white);
            }catch (Exception e){

            }

        }
        searchAdapter = new FollowAdapter();
        // Leaves a 1dp gap below every search row.
        searchRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, UIUtils.dip2px(1));
            }
        });
        searchRecyclerView.setAdapter(searchAdapter);

        mastersAdapter = new MasterAdapter();
        // Leaves a 10dp gap below every recommended row, the header included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, UIUtils.dip2px(10));
            }
        });
        recyclerView.setAdapter(mastersAdapter);

        // Recommendations are fetched once, with an empty POST form; the reply replaces masters
        // and redraws the whole list.
        String url = HiApplication.DOMAIN + "/relationship/recommend.do";
        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(0)
                .build();
        okHttp.enqueue(request, new ResponseCallback<RecommendMasterResult>() {
            @Override
            public void onResponse(int code, RecommendMasterResult result) throws Exception {
                // Clearing before addAll makes masters mirror only the latest reply rather than
                // accumulate.
                masters.clear();
                masters.addAll(result.list);
                mastersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles a FollowChangeEvent. addOrRemove 1 sets following to 1, and any other value (the
     * adapter posts -1) sets it to 0. The recommendations are checked before the search results,
     * and the method returns at the first row whose user id matches, redrawing only that row.
     */
    public void onEventMainThread(FollowChangeEvent event) {
        if (mastersAdapter == null) {
            return;
        }
        if (masters == null) {
            return;
        }
        for (int i = 0; i < masters.size(); i++) {
            RecommendMasterResult.Master master = masters.get(i);
            if (master.user.id == event.id) {
                master.following = event.addOrRemove == 1 ? 1 : 0;
                // position 0 is the header
                mastersAdapter.notifyItemChanged(i + 1);
                return;
            }
        }
        if (searchAdapter == null) {
            return;
        }
        // Search rows are addressed by their index directly; this list has no header offset.
        List<UserSearchResult.SearchUser> users = searchAdapter.items;
        for (int i = 0; i < users.size(); i++) {
            UserSearchResult.SearchUser user = users.get(i);
            if (user.user.id == event.id) {
                user.following = event.addOrRemove == 1 ? 1 : 0;
                searchAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Last query text reported by the SearchView; every search request sends it, including
     * load-more pages.
     */
    private String keyword;
    /**
     * Page number taken from the last search reply, not the one requested. For example, after the
     * page 0 reply sets it to 0, onLoadMore requests page 1 and those rows are appended.
     */
    private int currentPage;

    /**
     * Posts the current keyword with the given page; page 0 replaces the search list with the
     * result, later pages are appended to it.
     */
    public void search(int page) {
        String url = HiApplication.DOMAIN + "/relationship/queryAll.do";
        FormBody formBody = new FormBody.Builder()
                .add("keyword", keyword)
                .add("page", String.valueOf(page))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(0)
                .build();
        okHttp.enqueue(request, new ResponseCallback<UserSearchResult>() {
            @Override
            public void onResponse(int code, UserSearchResult result) throws Exception {
                // The list is shown as soon as any reply comes back, even one with no rows.
                searchRecyclerView.setVisibility(View.VISIBLE);
                if (searchAdapter == null) {
                    return;
                }
                // A missing result or list empties the search list instead of leaving stale rows.
                if (result == null || result.list == null) {
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    return;
                }
                // Unlike list, result.page is not null-checked, so a reply that carries a list
                // must also carry page.
                currentPage = result.page.currentPage;
                // setItems is passed true only for page 0; pages requested by onLoadMore are
                // appended.
                searchAdapter.setItems(result.list, page == 0);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Requests the page after currentPage; the reply then sets currentPage to it.
        search(currentPage + 1);
    }

    /**
     * Supplies the menu in which bindData looks up R.id.search.
     */
    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_search;
    }

    /**
     * Holder for the single header row at position 0; only its text view is used.
     */
    private class MasterHeaderHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public MasterHeaderHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Position 0 is the header, with view type -1. Positions 1..n map to masters[0..n-1], so
     * getItemCount is masters.size() + 1, and the header still shows when there are no
     * recommendations.
     */
    private class MasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // -1 marks the header; every other position keeps the adapter's default view type, 0.
            if (position == 0) {
                return -1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                View header = LayoutInflater.from(AddToFollowingActivity.this).inflate(R.layout.social_header_recommend_master, parent, false);
                return new MasterHeaderHolder(header);
            }
            View view = LayoutInflater.from(AddToFollowingActivity.this).inflate(R.layout.social_item_recommend_master, parent, false);
            return new MasterHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == -1) {
                ((MasterHeaderHolder) holder).textView.setText("达人推荐");
                return;
            }
            final MasterHolder masterHolder = (MasterHolder) holder;
            // Subtracts one to skip the header, so position 3 reads masters[2].
            final RecommendMasterResult.Master master = masters.get(position - 1);
            Glide.with(holder.itemView).load(master.user.head).apply(RequestOptions.circleCropTransform()).into(masterHolder.avatarIv);
            masterHolder.nickTv.setText(master.user.nick);
            masterHolder.followTv.setSelected(master.following == 1);
            masterHolder.followTv.setText(master.following == 1 ? "取消关注" : "+ 关注");
            // Caps thumbnails at three: 5 posts give count 3, 2 posts give 2, and null posts give
            // 0.
            int count = 0;
            if (master.posts != null) {
                count = master.posts.size() <= 3 ? master.posts.size() : 3;
                for (int i = 0; i < count; i++) {
                    ViewGroup.LayoutParams params = masterHolder.photoList[i].getLayoutParams();
                    // Square thumbnails a third of the screen width after 24dp is removed. For
                    // example, where dip2px(24) is 72px, a 1080px screen gives (1080 - 72) / 3 =
                    // 336px.
                    params.height = params.width = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(24)) / 3;
                    final RecommendMasterResult.Post post = master.posts.get(i);
                    Glide.with(holder.itemView).load(post.pic).into(masterHolder.photoList[i]);
                    masterHolder.photoList[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PostDetailActivity_.intent(v.getContext()).extra("postId", post.id).extra("photo", post.pic).extra("user", master.user).start();
                        }
                    });
                }
            }
            // Holders are recycled, so slots from count onward lose their image and click
            // listener; otherwise they would keep another user's posts.
            for (int i = count; i < masterHolder.photoList.length; i++) {
                Glide.with(holder.itemView).clear(masterHolder.photoList[i]);
                masterHolder.photoList[i].setOnClickListener(null);
            }
            // One listener serves both the row and the follow button and tells them apart by the
            // clicked view; tapping the row opens the user's detail screen.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == masterHolder.itemView) {
                        UserBean user = master.user;
                        UserDetailActivity_.intent(view.getContext()).extra("userBean", user).start();
                    } else if (view == masterHolder.followTv) {
                        // following 0 means not followed, so a tap sends follow; any other value
                        // sends cancelFollow.
                        if (master.following == 0) {
                            String url = HiApplication.DOMAIN + "/relationship/follow.do";
                            FormBody formBody = new FormBody.Builder()
                                    .add("targetUid", String.valueOf(master.user.id))
                                    .build();
                            Request request = new Request.Builder()
                                    .url(url)
                                    .post(formBody)
                                    .build();
                            OKHttp okHttp = new OKHttp.Builder(this)
                                    .cacheType(0)
                                    .build();
                            okHttp.enqueue(request, new ResponseCallback<BaseEntity>() {
                                @Override
                                public void onResponse(int code, BaseEntity result) throws Exception {
                                    // Applies the change only for code 0 and only if the row is
                                    // still unfollowed. It updates this holder's button directly,
                                    // then broadcasts the change so onEventMainThread and other
                                    // subscribers can sync.
                                    if (code == 0 && master.following == 0) {
                                        master.following = 1;
                                        masterHolder.followTv.setSelected(true);
                                        masterHolder.followTv.setText("取消关注");

                                        FollowChangeEvent event = new FollowChangeEvent();
                                        event.addOrRemove = 1;
                                        event.id = master.user.id;
                                        EventBus.getDefault().post(event);
                                    }
                                }
                            });
                        } else {
                            String url = HiApplication.DOMAIN + "/relationship/cancelFollow.do";
                            FormBody formBody = new FormBody.Builder()
                                    .add("targetUid", String.valueOf(master.user.id))
                                    .build();
                            Request request = new Request.Builder()
                                    .url(url)
                                    .post(formBody)
                                    .build();
                            OKHttp okHttp = new OKHttp.Builder(this)
                                    .cacheType(0)
                                    .build();
                            okHttp.enqueue(request, new ResponseCallback<BaseEntity>() {
                                @Override
                                public void onResponse(int code, BaseEntity result) throws Exception {
                                    // Mirror of the follow branch; addOrRemove -1 is what
                                    // onEventMainThread turns into following 0.
                                    if (code == 0 && master.following != 0) {
                                        master.following = 0;
                                        masterHolder.followTv.setSelected(false);
                                        masterHolder.followTv.setText("+ 关注");

                                        FollowChangeEvent event = new FollowChangeEvent();
                                        event.addOrRemove = -1;
                                        event.id = master.user.id;
                                        EventBus.getDefault().post(event);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            masterHolder.itemView.setOnClickListener(listener);
            masterHolder.followTv.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return masters.size() + 1;
        }
    }
}
