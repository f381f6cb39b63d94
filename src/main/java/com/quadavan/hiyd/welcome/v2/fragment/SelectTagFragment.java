/*
 * Loads tag option groups from the allTagOptions endpoint, shows them as a vertical list of tag
 * pickers, and validates and serializes the user's choices into an OkHttp form. Each non-empty
 * group in the response gets an icon, a title and a key, and the last two groups start hidden
 * until the more button reveals them. The adapter never holds the raw list. selectedGender filters
 * a copy down to the tags that match a gender and hands that copy to the adapter. selectedGender
 * is called from FillInfoFragment on each gender change, and from here once the response arrives.
 * fillParams and getExtra read the adapter's filtered list.
 */
package com.quadavan.hiyd.welcome.v2.fragment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.hiyd.social.v2.model.TagGroup;
import com.quadavan.hiyd.welcome.model.AllTagOptionsResponse;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.widget.StatefulLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.welcome_fragment_tag)
public class SelectTagFragment extends BaseFragment {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    View more;

    RefreshAdapter<TagGroup, RecyclerView.ViewHolder> adapter;
    /**
     * Raw groups from the last response, holding tags for all genders. Only selectedGender reads
     * this list, and it stays unfiltered so that later gender changes start from the full set.
     */
    final ArrayList<TagGroup> items = new ArrayList<>();

    /**
     * Returns the first group with must == 1 that has no tag with checked == 1, adding nothing to
     * params, so the caller can report that group. Otherwise every group is put into a map keyed
     * by its tag key, such as "base", the map is added as one optionJson field, and null is
     * returned. Null is also returned, with nothing added, before any data has loaded.
     */
    public TagGroup fillParams(FormBody.Builder params) {
        Map<String, TagGroup> options = new HashMap<>();
        if (adapter == null) {
            return null;
        }
        ArrayList<TagGroup> items = adapter.items;
        if (items == null) {
            return null;
        }
        for (TagGroup tagGroup : items){
            if (tagGroup.must == 1){
                boolean selectd = false;
                for (Tag tag:tagGroup.tags){
                    if (tag.checked == 1){
                        selectd = true;
                        break;
                    }
                }
                if (!selectd){
                    return tagGroup;
                }
            }
            options.put(tagGroup.tag, tagGroup);
        }
        params.add("optionJson", JSON.toJSONString(options));
        return null;
    }

    public ArrayList<TagGroup> getExtra() {
        if (adapter != null) {
            return adapter.items;
        }
        return null;
    }

    @AfterViews
    void onAfterViews() {

        // Inside this anonymous subclass, items resolves to the adapter's own list set through
        // setItems, not to the fragment's raw list, because inherited fields take precedence over
        // those of the enclosing class.
        adapter = new RefreshAdapter<TagGroup, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_item_tag_group, parent, false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
                TagGroup group = items.get(position);
                View itemView = holder_.itemView;
                // Rows for hidden groups are collapsed with GONE.
                itemView.setVisibility(group.visible ? View.VISIBLE : View.GONE);
                TextView textView = itemView.findViewById(R.id.textView);
                com.quadavan.hiyd.common.widget.TagGroup groupTag = itemView.findViewById(R.id.tagGroup);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, group.resIcon, 0, 0);
                SpannableStringBuilder sbd = new SpannableStringBuilder(group.name);
                // A method of 0 means single choice. Any other value gets a grey second line
                // appended to the title that marks the group as multi-select.
                boolean singleSelect = group.method == 0;
                if (!singleSelect){
                    int start = sbd.length();
                    sbd.append("\n").append("(可多选)");
                    sbd.setSpan(new ForegroundColorSpan(0xFF8A8A8A), start, sbd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(sbd);
                groupTag.setItemLayout(R.layout.common_item_tag_soild);
                groupTag.setTags(group.tags, group.method == 0, group.moreLimit);
            }

            @Override
            public int getItemCount() {
                int count = 0;
                for (TagGroup group : items) {
                    if (group.visible) {
                        count++;
                    }
                }
                return count;
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity()).type(0, R.drawable.divider_personal_info_fill).create());
        HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN + "/user/allTagOptions.do").newBuilder().build();
        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        statefulLayout.showProgress();
        // The OKHttp wrapper is bound to this fragment. The progress view shown just before stays
        // up until selectedGender calls showContent.
        OKHttp.Builder builder = new OKHttp.Builder(this).cacheType(3);
        builder.build().enqueue(request, new ResponseCallback<AllTagOptionsResponse>() {
            @Override
            public void onResponse(int status, AllTagOptionsResponse response) throws Exception {
                // Rebuilds the raw list in a fixed order. insertItem drops groups that are null or
                // have no tags, and the last two groups are added hidden.
                items.clear();
                insertItem(items, response.base, R.mipmap.icon_tag_base, "健身基础", "base",true);
                insertItem(items, response.target, R.mipmap.icon_tag_target, "锻炼目标", "target",true);
                insertItem(items, response.information, R.mipmap.icon_tag_information, "兴趣资讯", "information",true);
                insertItem(items, response.exerciseType, R.mipmap.icon_tag_exercise, "活动指数", "exerciseType",true);
                insertItem(items, response.userType, R.mipmap.icon_tag_user_type, "我的描述", "userType", false);
                insertItem(items, response.favoritSport, R.mipmap.icon_tag_favorit, "喜爱运动", "favoritSport",false);
                // Filtering needs the gender chosen in a sibling FillInfoFragment. selectedGender
                // is what filters the list, hands it to the adapter and shows the content.
                FragmentManager manager = getFragmentManager();
                if (manager == null) {
                    return;
                }
                List<Fragment> fragments = manager.getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment == null) {
                        continue;
                    }
                    if (!(fragment instanceof FillInfoFragment)) {
                        continue;
                    }
                    selectedGender(((FillInfoFragment) fragment).getGender());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // On a network failure, the layout switches to its offline state.
                statefulLayout.showOffline();
            }
        });
    }

    @Click
    void more(View view) {
        // Reveals the hidden groups and then hides the button itself. selectedGender checks this
        // GONE state so that all groups stay visible after refiltering.
        if (adapter == null || adapter.items == null) {
            return;
        }
        for (TagGroup group : adapter.items) {
            group.visible = true;
        }
        adapter.notifyDataSetChanged();
        view.setVisibility(View.GONE);
    }

    /**
     * Works on a copy made by serializing items to JSON and parsing it back, so the raw list keeps
     * every tag. Tags with gender 0 are kept for everyone, and other tags only when they match:
     * with gender 2, tags of gender 0 and 2 stay and gender 1 tags are dropped.
     */
    public void selectedGender(int gender) {
        // Returns early if called before the first response has arrived. The gender is still
        // applied later, when onResponse looks up FillInfoFragment.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<TagGroup> newItems = JSON.parseArray(JSON.toJSONString(items), TagGroup.class);
        for(TagGroup group : newItems){
            ArrayList<Tag> tags = new ArrayList<>();
            for (Tag tag : group.tags){
                if (tag.gender == 0 || tag.gender == gender){
                    tags.add(tag);
                }
            }
            group.tags = tags;
        }
        if (more.getVisibility() == View.GONE){
            for (TagGroup group : newItems) {
                group.visible = true;
            }
        }
        adapter.setItems(newItems, true);
        adapter.notifyDataSetChanged();
        statefulLayout.showContent();
    }

    /**
     * Null groups, groups with null tags and groups with empty tags are skipped, so the list may
     * hold fewer than six groups. The tag key given here becomes the group's key in the JSON map
     * that fillParams builds.
     */
    private void insertItem(ArrayList<TagGroup> items, TagGroup group, int resId, String name, String tag, boolean visible) {
        if (group != null && group.tags != null && !group.tags.isEmpty()) {
            group.resIcon = resId;
            group.name = name;
            group.tag = tag;
            group.visible = visible;
            items.add(group);
        }
    }
}
