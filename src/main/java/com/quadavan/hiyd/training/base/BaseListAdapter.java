/*
 * Rows live in mItems, the one list read by getItemCount, getItemViewType and onBindViewHolder.
 * Subclasses build a holder for each view type, and resetItems replaces or extends the rows and
 * then redraws all of them.
 */
package com.quadavan.hiyd.training.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of ViewItemData: an item's key is its view type and its value is bound to the
 * holder made for that type. An item that is not a ViewItemData is bound as it is, with type 0.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the list given to the constructor itself, not a copy.
     */
    protected List mItems;

    public BaseListAdapter() {
        this(new ArrayList());
    }

    public BaseListAdapter(List items) {
        mItems = items;
    }

    public List getItems() {
        return mItems;
    }

    public void resetItems(List items) {
        resetItems(items, true);
    }

    public void resetItems(List items, boolean clear) {
        if (mItems == null) {
            mItems = new ArrayList();
        }
        // Passing the held list itself neither clears nor re-adds it, which would otherwise empty
        // or double it. With clear false the items are appended, so [a, b] with [c] becomes [a, b,
        // c].
        if (clear && mItems != items) {
            mItems.clear();
        }
        if (items != null && mItems != items) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        return item instanceof ViewItemData ? ((ViewItemData) item).key : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItems.get(position);
        // A holder that is not a BaseViewHolder gets nothing bound, and the value passed must fit
        // the holder's type argument.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(item instanceof ViewItemData ? ((ViewItemData) item).value : item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItems == null ? 0 : mItems.size();
    }
}
