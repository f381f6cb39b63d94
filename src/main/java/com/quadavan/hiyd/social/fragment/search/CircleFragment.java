/*
 * Lists circle search results for the current keyword. getAdapter supplies rows with each circle's
 * highlighted name, member and article counts and icon. onRefresh fetches one page of matches from
 * the circle search endpoint, and onItemClick opens the detail screen for the tapped circle. The
 * keyword, adapter, items, ptrHelper and statefulLayout it reads all come from SearchFragment, and
 * each page response goes to a ResponsePageCallBack built on that helper and layout.
 */
package com.quadavan.hiyd.social.fragment.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.SearchHighlight;
import com.quadavan.hiyd.social.model.SearchCircleResponse;
import com.quadavan.hiyd.social.v2.CircleDetailActivity_;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class CircleFragment extends SearchFragment {
    @Override
    protected RefreshAdapter getAdapter() {
        return new RefreshAdapter<SearchCircleResponse.Circle, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.social_item_search_circle, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Views are looked up on every bind rather than cached, because the holder is a
                // bare anonymous ViewHolder with no fields.
                TextView tvName = holder.itemView.findViewById(R.id.textView);
                TextView tvMember = holder.itemView.findViewById(R.id.member_count);
                TextView tvPost = holder.itemView.findViewById(R.id.post_count);
                ImageView ivImage = holder.itemView.findViewById(R.id.image);
                SearchCircleResponse.Circle circle = items.get(position);
                // The keyword is read at bind time, so rows bound after the keyword changes are
                // highlighted against the new one.
                tvName.setText(SearchHighlight.create(circle.name, keyword));
                tvMember.setText(String.format("成员：%d", circle.userCount));
                tvPost.setText(String.format("文章：%d", circle.articleCount));
                // Glide ties the load to the row's view, so a recycled row's earlier icon request
                // is replaced by this one.
                Glide.with(holder.itemView).load(circle.icon).into(ivImage);
            }
        };
    }

    @Override
    public void onRefresh(String page, boolean isRefresh) {
        // HttpUrl.parse returns null for a malformed base, so HiApplication.DOMAIN must form an
        // absolute http or https URL before newBuilder can be called.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(HiApplication.DOMAIN + "/circle/search.do").newBuilder();
        // The page string is sent as it is: for example, page "2" with keyword "yoga" yields
        // keyword=yoga&page=2 in the query.
        httpBuilder.addQueryParameter("keyword", keyword).addQueryParameter("page", String.valueOf(page));
        Request request = new Request.Builder().url(httpBuilder.build()).build();
        // A refresh passes cache type 3 and a further page passes 0; OKHttp.Builder decides what
        // each value means.
        OKHttp.Builder builder = new OKHttp.Builder(this).cacheType(isRefresh ? 3 : 0);
        builder.build().enqueue(request, new ResponsePageCallBack<SearchCircleResponse, RefreshPtrHelper>(ptrHelper, statefulLayout) {
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        // adapter.items is read here without its element type, hence the cast to Circle.
        SearchCircleResponse.Circle circle = (SearchCircleResponse.Circle) adapter.items.get(position);
        // The name, counts and icon travel with the id, so the detail screen receives the same
        // values the row showed.
        CircleDetailActivity_.intent(getActivity())
                .circleId(circle.id)
                .circleName(circle.name)
                .memberCount(circle.userCount)
                .articleCount(circle.articleCount)
                .logo(circle.icon)
                .start();
    }
}
