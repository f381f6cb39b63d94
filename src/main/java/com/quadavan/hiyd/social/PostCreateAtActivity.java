/*
 * Shows a list of users to mention and returns the tapped user's nick to the caller. onAfterViews
 * runs once the view fields and toolbar are bound. It builds the row adapter, wraps it for item
 * clicks, and hands the list, the frame and the adapter to a RefreshPtrHelper whose listener
 * builds each page request. The searchKeyWord field is shared by the search box callbacks and that
 * request builder, so editing the query and reloading changes both the endpoint and the keyword
 * filter of the next load. ptrHelper is released in onDestroy.
 */
package com.quadavan.hiyd.social;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.github.magiepooh.recycleritemdecoration.VerticalItemDecoration;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.model.UserSearchResult;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostCreateAtActivity extends ToolbarBaseActivity {

    PtrFrameLayout ptrFrameLayout;

    StatefulLayout statefulLayout;

    RecyclerView recyclerView;

    /**
     * Filter text from the search box. Null or empty selects the followers endpoint; any other
     * value selects the search endpoint and is sent as the keyword.
     */
    String searchKeyWord;

    /**
     * Needs recyclerView, ptrFrameLayout and statefulLayout already assigned, since they are used
     * here without null checks; only toolbar is checked.
     */
    void onAfterViews(){

        adapter = new RefreshAdapter<UserSearchResult.SearchUser, RecyclerView.ViewHolder>(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.social_item_post_create_at, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; its
                // toString only calls the parent's.
                return new RecyclerView.ViewHolder(itemView){
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;

                TextView nickTv = (TextView) view.findViewById(R.id.nickTv);
                ImageView avatarIv = (ImageView) view.findViewById(R.id.avatarIv);

                UserSearchResult.SearchUser user = items.get(position);

                // A null entry clears both views so a recycled row does not keep the previous
                // user's nick and avatar.
                if(user != null){
                    nickTv.setText(user.user.nick);
                    Glide.with(holder.itemView).load(user.user.head).apply(RequestOptions.circleCropTransform()).into(avatarIv);
                }else{
                    nickTv.setText("");
                    avatarIv.setImageBitmap(null);
                }

            }
        };

        final WrapAdapter wrapAdapter = new WrapAdapter(adapter);

        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int position, long id, RecyclerView.ViewHolder vh) {
                // A bad position or a null user throws here; the exception is printed and the
                // screen stays open with no result set.
                try{
                    UserSearchResult.SearchUser item = adapter.items.get(position);
                    Intent intent = new Intent();
                    // The caller receives type 1 and the nick as value, then this screen closes
                    // with RESULT_OK.
                    intent.putExtra("type", 1);
                    intent.putExtra("value", item.user.nick);
                    setResult(RESULT_OK, intent);
                    finish();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VerticalItemDecoration itemDecoration = ItemDecorations.vertical(this)
                .type(0, R.drawable.social_divider_location)
                .create();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(wrapAdapter);

        // The helper calls onRefresh with a page value; an empty page adds no page parameter.
        ptrHelper = new RefreshPtrHelper<>(ptrFrameLayout, recyclerView, adapter, new RefreshPtrHelper.Listener() {

            @Override
            public void onRefresh(String page, boolean isNew) {
                // Example: with searchKeyWord empty the URL is DOMAIN +
                // /relationship/followers.do?targetUid=APP_UID; with "abc" it is DOMAIN +
                // /relationship/queryAll.do?targetUid=APP_UID&keyword=abc, plus &page=2 when page
                // is "2".
                HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN + (TextUtils.isEmpty(searchKeyWord) ? "/relationship/followers.do" : "/relationship/queryAll.do")).newBuilder()
                        .addQueryParameter("targetUid", HiApplication.APP_UID);
                if(!TextUtils.isEmpty(searchKeyWord)){
                    urlBuilder.addQueryParameter("keyword", searchKeyWord);
                }
                if(!TextUtils.isEmpty(page)){
                    urlBuilder.addQueryParameter("page", page);
                }
                Request request = new Request.Builder()
                        .url(urlBuilder.build())
                        .get().build();

                OKHttp.Builder builder = new OKHttp.Builder(PostCreateAtActivity.this);
                OKHttp okHttp = builder.cacheType(0).build();
                // The callback body is empty, so handling of the parsed UserSearchResult is left
                // to ResponsePageCallBack, which is given the helper and the stateful layout.
                okHttp.enqueue(request, new ResponsePageCallBack<UserSearchResult, RefreshPtrHelper>(ptrHelper, statefulLayout){

                });
            }
        });
        ptrHelper.attach();

        // The search item comes from menu_search through getToolbarInflateMenu; without a toolbar
        // no search box is wired and only the followers list loads.
        if(toolbar != null){
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setQueryHint("搜索用户ID、昵称...");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // A non-empty query that differs from the stored keyword is saved and reported
                    // as handled, but no reload starts here. Returning false lets SearchView run
                    // its default submit behaviour.
                    if(!TextUtils.isEmpty(query) && !query.equals(searchKeyWord)){
                        PostCreateAtActivity.this.searchKeyWord = query;
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every edit, including clearing the box, stores the text and reloads; an
                    // empty box switches back to the followers list.
                    PostCreateAtActivity.this.searchKeyWord = newText;
                    if(PostCreateAtActivity.this.ptrHelper != null){
                        PostCreateAtActivity.this.ptrHelper.onRefresh();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Set in onAfterViews and null before it, so onDestroy checks it before releasing it.
     */
    RefreshPtrHelper ptrHelper;
    RefreshAdapter<UserSearchResult.SearchUser, RecyclerView.ViewHolder> adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ptrHelper != null){
            ptrHelper.destroy();
        }
    }

    @Override
    protected int getToolbarInflateMenu() {
        // menu_search must contain the R.id.search item whose action view onAfterViews casts to
        // SearchView.
        return R.menu.menu_search;
    }
}
