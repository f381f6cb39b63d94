/*
 * Searches users by keyword over HTTP and lists them in a follow adapter, with the matched part of
 * each nickname highlighted. The base class calls onRefresh for each page and calls getAdapter
 * once while it wires the views.
 */
package com.quadavan.hiyd.social.fragment.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.SearchHighlight;
import com.quadavan.hiyd.social.adapter.FollowAdapter;
import com.quadavan.hiyd.social.adapter.holder.MasterHolder;
import com.quadavan.hiyd.social.model.UserSearchResult;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class UserFragment extends SearchFragment {

    private FollowAdapter adapter;

    /**
     * Each call requests one page for the current keyword. useCache selects cacheType 3, otherwise
     * 0, and the response is handed to a page callback built with the refresh helper and the
     * stateful layout.
     */
    @Override
    public void onRefresh(String page, boolean useCache) {
        HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN + "/relationship/queryAll.do").newBuilder()
                .addQueryParameter("keyword", keyword)
                .addQueryParameter("page", String.valueOf(page))
                .build();
        Request request = new Request.Builder().url(url)
                .build();
        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(useCache ? 3 : 0)
                .build();
        okHttp.enqueue(request, new ResponsePageCallBack<UserSearchResult, RefreshPtrHelper>(ptrHelper, statefulLayout) {
        });
    }

    @Override
    protected RefreshAdapter getAdapter() {
        // The nickname is highlighted with the keyword as it stands at bind time. Any error, such
        // as a missing user, is only logged, and this call then sets no nickname text.
        adapter = new FollowAdapter() {
            @Override
            protected void onMasterHolderBind(MasterHolder holder, UserSearchResult.SearchUser masterEntity) {
                try {
                    holder.nickTv.setText(SearchHighlight.create(masterEntity.user.nick, keyword));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
    }
}
