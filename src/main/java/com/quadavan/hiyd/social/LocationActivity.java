/*
 * Finds the current location once, then lists the places within a bound around it, 20 per page.
 * More pages load as the list scrolls. While a name is typed, the list shows input tips for the
 * city instead. The list state is kept across recreation. Replies are dropped when their page or
 * keyword no longer matches the current one, so slow answers cannot overwrite newer ones. Tapping
 * a row returns the choice through pick and finishes the activity.
 */
package com.quadavan.hiyd.social;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place of a post: the places around the current location, page by page, or the tips
 * for a typed name. The first row picks no place. Returns type 0 with the PoiItem as "item".
 */
@EActivity(R.layout.social_activity_location)
public class LocationActivity extends ToolbarBaseActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {

    @ViewById
    RecyclerView recyclerView;

    /**
     * The coordinates, lists, city code, keyword and page are saved with the instance. After
     * recreation the list comes back without a new location fix.
     */
    @InstanceState
    double latitude;
    @InstanceState
    double longitude;
    @InstanceState
    ArrayList<Parcelable> items = new ArrayList<>();
    @InstanceState
    ArrayList<Parcelable> tips = new ArrayList<>();
    @InstanceState
    String cityCode;
    @InstanceState
    String searchKeyWord;
    @InstanceState
    int searchPage;

    /**
     * Created only when a fix is requested, so it may stay null.
     */
    private AMapLocationClient locationClient;
    /**
     * Not saved with the instance, so after recreation it starts true again until the next page
     * reply arrives.
     */
    private boolean hasMore = true;
    private final Adapter adapter = new Adapter();

    @AfterViews
    void onAfterViews() {
        setTitleName("所在位置");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(ItemDecorations.vertical(this).type(0, R.drawable.social_divider_location).create());
        recyclerView.setAdapter(adapter);
        // Paging applies only to the nearby list. It is skipped while a keyword is typed, because
        // tips are then shown, and before the first fix, while cityCode is still null.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(new LoadMoreOnScrollListener.Listener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                if (TextUtils.isEmpty(searchKeyWord) && hasMore && cityCode != null) {
                    searchNearby(searchPage + 1);
                }
            }
        }));
        if (toolbar != null) {
            SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
            searchView.setQueryHint("搜索附近位置");
            // Every change of the text, including clearing it, updates searchKeyWord and the list.
            // Submitting adds nothing, because the list already follows the typed text.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchKeyWord = newText;
                    searchTips();
                    return true;
                }
            });
        }
        // A restored activity already has its places, so it locates again only when the list is
        // empty.
        if (items.isEmpty()) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setNeedAddress(true);
            // A single fix is enough to anchor the nearby search, so the client does not keep
            // reporting.
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_search;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix sets no city code, so the list keeps only the no-place row and paging stays
        // off.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        cityCode = location.getCityCode();
        // Page 0 starts a fresh list around the new position.
        searchNearby(0);
    }

    private void searchNearby(int page) {
        // searchPage is set before the request, so onPoiSearched can drop replies for any other
        // page.
        searchPage = page;
        // An empty keyword and type, limited to the city and bounded by a radius of 1000 around
        // the stored point, asks for everything nearby.
        PoiSearch.Query query = new PoiSearch.Query("", "", cityCode);
        query.setPageSize(20);
        query.setPageNum(page);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // Drops errors, empty results and replies for an older page. For example, a late reply for
        // page 1 that arrives after page 2 was requested is ignored.
        if (code != 1000 || result == null || result.getQuery() == null || result.getQuery().getPageNum() != searchPage) {
            return;
        }
        // Page 0 replaces the list, and later pages append to it.
        if (searchPage == 0) {
            items.clear();
        }
        items.addAll(result.getPois());
        // For example, with 3 pages in all, page 1 gives 2 < 3, so there are more pages. Page 2
        // gives 3 < 3, which is false, so paging stops.
        hasMore = searchPage + 1 < result.getPageCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    private void searchTips() {
        // An empty keyword clears the tips, and shown() switches back to the nearby places.
        if (TextUtils.isEmpty(searchKeyWord)) {
            tips.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // The keyword is captured so the callback can tell whether the text has changed since this
        // request was sent.
        final String keyword = searchKeyWord;
        InputtipsQuery query = new InputtipsQuery(keyword, cityCode);
        // The tips are limited to the city only when a city code is known. Before any fix the
        // search is not limited.
        query.setCityLimit(!TextUtils.isEmpty(cityCode));
        Inputtips inputtips = new Inputtips(this, query);
        inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int code) {
                // Replies for an older keyword are dropped. For example, typing "ca" then "caf"
                // ignores a late answer for "ca".
                if (code != 1000 || !keyword.equals(searchKeyWord)) {
                    return;
                }
                tips.clear();
                for (Tip tip : list) {
                    // a tip without a point is a search word, not a place
                    if (tip.getPoint() != null) {
                        tips.add(tip);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        inputtips.requestInputtipsAsyn();
    }

    /**
     * null picks no place.
     */
    void pick(PoiItem item) {
        Intent data = new Intent();
        data.putExtra("type", 0);
        data.putExtra("item", item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client if a fix was ever requested.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Row 0 is "no place"; then the tips while a name is typed, else the places around.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same empty-keyword test as searchTips decides which list is shown, so the rows and
         * the search mode stay in step.
         */
        List<Parcelable> shown() {
            return TextUtils.isEmpty(searchKeyWord) ? items : tips;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_search_post, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView name = holder.itemView.findViewById(R.id.textView);
            TextView sub = holder.itemView.findViewById(R.id.sub);
            PoiItem item = null;
            if (position == 0) {
                name.setText("不显示位置");
                sub.setText("");
            } else {
                // The list index is the row position minus one, because row 0 is the no-place row.
                // For example, row 5 shows element 4.
                Parcelable p = shown().get(position - 1);
                if (p instanceof Tip) {
                    Tip tip = (Tip) p;
                    // A tip is turned into a PoiItem, so pick always returns the same type
                    // whichever list was tapped.
                    item = new PoiItem(tip.getPoiID(), tip.getPoint(), tip.getName(), tip.getAddress());
                } else {
                    item = (PoiItem) p;
                }
                name.setText(item.getTitle());
                sub.setText(item.getSnippet());
            }
            // Row 0 keeps item null, so tapping it picks no place.
            final PoiItem picked = item;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(picked);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the shown list, for row 0. For example, 20 nearby places give 21 rows,
            // and an empty list still shows the no-place row.
            return 1 + shown().size();
        }
    }
}
