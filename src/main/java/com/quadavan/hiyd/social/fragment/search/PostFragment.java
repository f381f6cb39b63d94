/*
 * Lists post search results for the current keyword. Rows show a post's title and content with the
 * keyword highlighted. onRefresh pulls one page from the post search endpoint, and a tap opens
 * that post's detail screen by id.
 */
package com.quadavan.hiyd.social.fragment.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.SearchHighlight;
import com.quadavan.hiyd.social.model.SearchPostResponse;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostFragment extends SearchFragment {
    @Override
    protected RefreshAdapter getAdapter() {
        return new RefreshAdapter<SearchPostResponse.Post, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.social_item_search_post, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView tvName = holder.itemView.findViewById(R.id.textView);
                TextView tvSub = holder.itemView.findViewById(R.id.sub);
                SearchPostResponse.Post post = items.get(position);
                // A null entry leaves both text views untouched, so a recycled row keeps whatever
                // text it last showed.
                if (post != null) {
                    tvName.setText(SearchHighlight.create(post.title, keyword));
                    tvSub.setText(SearchHighlight.create(post.content, keyword));
                }
            }
        };
    }

    @Override
    public void onRefresh(String page, boolean isRefresh) {
        // Only the path differs from the circle search request; keyword and page are added as
        // query parameters in the same way.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/search.do").newBuilder();
        httpBuilder.addQueryParameter("keyword", keyword).addQueryParameter("page", String.valueOf(page));
        Request request = new Request.Builder().url(httpBuilder.build()).build();
        // isRefresh selects cache type 3 for a pull-to-refresh and 0 for a further page.
        OKHttp.Builder builder = new OKHttp.Builder(this).cacheType(isRefresh ? 3 : 0);
        builder.build().enqueue(request, new ResponsePageCallBack<SearchPostResponse, RefreshPtrHelper>(ptrHelper, statefulLayout) {
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // Any exception here, such as a position past the end of items, a non-Post entry or a null
        // post, is printed and the tap does nothing.
        try {
            SearchPostResponse.Post post = (SearchPostResponse.Post) adapter.items.get(position);
            // Unlike the circle tap, only the post id is handed to the detail screen.
            PostDetailActivity_.intent(getActivity()).postId(post.id).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
