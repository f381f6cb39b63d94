/*
 * Text field whose drop-down suggestions come from the server's hot-word endpoint. After each
 * typed character, the adapter's DataFilter runs on the filter's worker thread. It sends the
 * current text and the configured type as query parameters and parses the "data" field of the JSON
 * reply into SearchKeyword entries, padded to 20 rows. publishResults then swaps in the adapter's
 * list and refreshes the drop-down, which is anchored under the app bar.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.entity.SearchKeyword;
import com.quadavan.hiyd.common.entity.SearchResponse;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Sent as the type query parameter and read at request time, so a change applies from the next
     * request. It stays 0 until setType is called.
     */
    private int type;
    
    public void setType(int type) {
		this.type = type;
	}

    private void init(){
        // A threshold of 1 starts filtering after the first character.
        setThreshold(1);
        setDropDownBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
        // The drop-down is positioned under the view with id appBarLayout rather than under this
        // field.
        setDropDownAnchor(R.id.appBarLayout);
        setAdapter(new Adapter());
    }

    private class Adapter extends BaseAdapter implements Filterable {
        /**
         * Replaced as a whole by publishResults. It becomes null when a filter yields nothing,
         * which is why getCount checks for null.
         */
        private ArrayList<SearchKeyword> items = new ArrayList<>();
        /**
         * Row padding in pixels, 12dp vertical and 15dp horizontal, applied in getView.
         */
        int padding =UIUtils.dip2px(12);
        int padding2 =UIUtils.dip2px(15);

        @Override
        public int getCount() {
            return items!=null?items.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the name, which the default Filter conversion turns into the text put in the
            // field when a row is picked.
            return items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView for each row; convertView is not reused.
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(0xff414242);
            textView.setPadding(padding2, padding, padding2, padding);
            textView.setBackgroundResource(R.drawable.common_bg_transparent);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(items.get(position).name);
            return textView;
        }

        @Override
        public Filter getFilter() {
            // Returns a new filter on each call, and that instance is the tag used by
            // OKHttp.cancelTag.
            return new DataFilter();
        }

        private class DataFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Uses the field's current text, not the constraint argument. Empty text leaves
                // the results with null values and a count of 0.
                String keyword = getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    HttpUrl parse = HttpUrl.parse(HiApplication.DOMAIN + "/other/hotWord.do");
                    HttpUrl url = parse.newBuilder().addQueryParameter("keyword", keyword).addQueryParameter("type", String.valueOf(type)).build();
                    Request request = new Request.Builder().url(url).build();
                    try {
                        // Cancels any request still running under this filter's tag before the
                        // blocking execute. The blocking call is allowed here because
                        // performFiltering runs off the main thread.
                        OKHttp.cancelTag(this);
                        Response response = new OKHttp.Builder(this).cacheType(3).build().execute(request);
                        if (response != null && response.isSuccessful()) {
                            // The reply must be a JSON object with a "data" field holding the
                            // SearchResponse. A missing field throws JSONException, which is
                            // caught below and leaves the results empty.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String data = jsonObject.getString("data");
                            SearchResponse searchResponse = JSON.parseObject(data, SearchResponse.class);
                            if (searchResponse != null) {
                                // pad the list to 20 entries with empty keywords
                                if (searchResponse.words != null && searchResponse.words.size()<20){
                                    // Example: if 7 words come back, 13 empty SearchKeyword
                                    // entries are added and the count becomes 20. Lists of 20 or
                                    // more are left as they are.
                                    int size = 20 - searchResponse.words.size();
                                    for (int i = 0;i<size;i++){
                                        SearchKeyword searchKeyword = new SearchKeyword();
                                        searchResponse.words.add(searchKeyword);
                                    }
                                }
                                filterResults.values = searchResponse.words;
                                filterResults.count = searchResponse.words!=null?searchResponse.words.size():0;
                            }
                        }
                    } catch (Exception e) {
                        // Network and parse failures are swallowed, so the drop-down is simply
                        // cleared.
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values may be null here, in which case getCount reports zero.
                items = (ArrayList<SearchKeyword>) results.values;
                // Non-empty results redraw the list. Otherwise notifyDataSetInvalidated tells the
                // widget that the data is gone.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

}
