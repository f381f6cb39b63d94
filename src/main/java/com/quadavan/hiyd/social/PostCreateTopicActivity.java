/*
 * Lets the user pick an existing topic or type a new one, returning the chosen name to the caller.
 * The list always starts with a placeholder topic at row 0, whose name follows the search box.
 * Below it come topics from the server: recommended ones when the search text is empty, matching
 * ones otherwise. Each keystroke updates the placeholder and the button label, then reloads the
 * list through the pull-to-refresh helper. Tapping a named row, submitting the search or pressing
 * the button with text finishes through returnValue, which sets type 2 and the name as the result.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.github.magiepooh.recycleritemdecoration.VerticalItemDecoration;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.model.Topic;
import com.quadavan.hiyd.social.model.TopicResponse;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Describe：创建话题
 */

public class PostCreateTopicActivity extends ToolbarBaseActivity {

    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    PtrFrameLayout ptrFrameLayout;
    TextView nextBtn;

    /**
     * Current search text, which chooses the endpoint on refresh, names the placeholder row and is
     * the value nextBtn returns; it is saved and restored across recreation.
     */
    String searchKeyWord;

    TimelinePtrHelper ptrHelper;
    /**
     * Placeholder kept at row 0; the same object is reinserted on every reset, so the name typed
     * into search survives list reloads.
     */
    Topic newTopic;

    RefreshAdapter<Topic, RecyclerView.ViewHolder> adapter;

    void onAfterViews() {
        if (toolbar != null) {
            // With the navigation icon removed, the screen is left through nextBtn, a topic click,
            // a search submit or the back key.
            toolbar.setNavigationIcon(null);
        }
        adapter = new RefreshAdapter<Topic, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // View type 1, given only to position 0, selects the new-topic layout; every other
                // row uses the plain topic layout.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.social_item_post_create_topic_new : R.layout.social_item_post_create_topic, parent, false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView textView = holder.itemView.findViewById(R.id.name);
                Topic data = items.get(position);
                // Example: with search text run, row 0 reads +添加话题：#run# with the name in dark
                // grey; with no text it shows the 热门话题 header instead.
                if (position == 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (TextUtils.isEmpty(data.name)) {
                        builder.append("热门话题");
                    } else {
                        builder.append("+添加话题：");
                        SpannableString spannableString = new SpannableString(String.format("#%s#", data.name));
                        spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableString);
                    }
                    textView.setText(builder);
                } else {
                    textView.setText(String.format("#%s#", data.name));
                }
            }

            @Override
            public void setItems(List<Topic> items, boolean reset) {
                super.setItems(items, reset);
                // Only a reset inserts the placeholder, after the base class has replaced the
                // list, so server topics start at position 1; appended pages leave row 0 alone.
                if (reset) {
                    if (newTopic == null) {
                        newTopic = new Topic();
                    }
                    this.items.add(0, newTopic);
                }
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? 1 : 0;
            }
        };
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);

        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                // Any exception from the lookup is printed and the click is ignored rather than
                // crashing.
                try {
                    Topic topic = adapter.items.get(position);
                    // An empty name means row 0 with no search text, which is the header and
                    // cannot be chosen.
                    if (TextUtils.isEmpty(topic.name)) {
                        return;
                    }
                    returnValue(topic.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VerticalItemDecoration itemDecoration = ItemDecorations.vertical(this)
                .type(0, R.drawable.social_divider_location)
                .type(1, R.drawable.social_divider_location).create();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(wrapAdapter);

        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String key, boolean refreshBefore) {
                // Example: empty search text calls recommendTopic.do with targetUid only; text run
                // calls searchTopic.do with targetUid and keyword=run.
                String url = HiApplication.DOMAIN + (TextUtils.isEmpty(searchKeyWord) ? "/post/recommendTopic.do" : "/post/searchTopic.do");
                HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
                builder.addQueryParameter("targetUid", HiApplication.APP_UID);
                if (!TextUtils.isEmpty(searchKeyWord)) {
                    builder.addQueryParameter("keyword", searchKeyWord);
                }
                Request request = new Request.Builder()
                        .url(builder.build())
                        .get()
                        .build();
                // The callback gets ptrHelper and statefulLayout and overrides nothing, so page
                // results and state changes are handled by that base class.
                new OKHttp.Builder(PostCreateTopicActivity.this)
                        .cacheType(refreshBefore ? 4 : 0)
                        .build()
                        .enqueue(request, new ResponsePageCallBack<TopicResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                        });
            }
        });
        // Attached after the adapter and layout manager are set, since the helper was built with
        // both.
        ptrHelper.attach();
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint("输入新话题...");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting non-empty text returns it directly as the topic, even if it is
                    // not in the list; empty text returns false and stays on screen.
                    if (!TextUtils.isEmpty(query)) {
                        searchKeyWord = query;
                        returnValue(searchKeyWord);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Example: typing run sets the button to 确定, shows #run# in row 0 and
                    // refreshes with the search endpoint; clearing it restores 关闭 and the
                    // recommended list.
                    searchKeyWord = newText;
                    if (nextBtn != null) {
                        if (TextUtils.isEmpty(searchKeyWord)) {
                            nextBtn.setText("关闭");
                        } else {
                            nextBtn.setText("确定");
                        }
                    }
                    if (newTopic != null) {
                        newTopic.name = searchKeyWord;
                        adapter.notifyItemChanged(0);
                    }
                    if (ptrHelper != null) {
                        // Each text change starts a refresh, so each keystroke sends a request
                        // with the text at that moment.
                        ptrHelper.onRefresh();
                    }
                    return true;
                }
            });

            //get编辑搜索输入框的editText
            SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            // Sized at 16sp, with the IME action labelled 确定 and set to done, which submits the
            // query.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setMaxEms(16);
            textView.setImeActionLabel("确定", EditorInfo.IME_ACTION_DONE);
            textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the refresh helper after the base teardown; the null check covers a destroy
        // before onAfterViews ran.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_search;
    }

    void nextBtn() {
        // With no text the button acts as close and just goes back without a result; otherwise the
        // typed text is returned as the topic.
        if (TextUtils.isEmpty(searchKeyWord)) {
            onBackPressed();
        } else {
            returnValue(searchKeyWord);
        }
    }

    private void returnValue(String value) {
        final Intent intent = new Intent();
        // The caller receives the fixed type 2 and the chosen topic name under value, then the
        // screen finishes.
        intent.putExtra("type", 2);
        intent.putExtra("value", value);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
