package com.quadavan.library.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.helper.RefreshPtrHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose items a RefreshPtrHelper fills page by page.
 */
public abstract class RefreshAdapter<T, U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<U>
        implements RefreshPtrHelper.DataStore<T> {

    public ArrayList<T> items = new ArrayList<>();

    /**
     * Appends the items, after dropping the old ones when refresh is set.
     */
    @Override
    public void setItems(List<T> items, boolean refresh) {
        if (refresh) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
    }
}
