/*
 * RecyclerView adapter base that flattens sections into one list: each section takes one header
 * row, its items, and a footer row when hasFooterInSection says so. getItemCount sums those sizes.
 * locate walks the sections again for every type lookup and bind, turning a flat position into a
 * section and an index that marks a header, item or footer. Subclasses supply the counts, the item
 * view types and the create and bind callbacks.
 */
package com.quadavan.hiyd.personal.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list made of sections, each a header row, its items and an optional footer row. Subclasses
 * give the counts and the holders per part; a position in the list is mapped to its section and
 * the item's index inside it.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;

    /**
     * {section, index in section} of a list position; index -1 is the header, the section's item
     * count is the footer.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0, count = getSectionCount(); section < count; section++) {
            // Example: section 0 with 2 items and a footer has size 4 (header 0, items 1 and 2,
            // footer 3). Section 1 with 1 item and no footer follows at 4 and 5, so position 5
            // gives {1, 0}.
            int size = 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
            if (position < start + size) {
                return new int[]{section, position - start - 1};
            }
            start += size;
        }
        // Reached for a position at or past the end of the last section.
        throw new IndexOutOfBoundsException("position " + position);
    }

    public boolean isSectionHeaderPosition(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0, sections = getSectionCount(); section < sections; section++) {
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            return TYPE_SECTION_HEADER;
        }
        // Only a section with a footer can reach an index equal to its item count, so sections
        // without one never report a footer.
        if (at[1] == getItemCountForSection(at[0])) {
            return TYPE_SECTION_FOOTER;
        }
        return getSectionItemViewType(at[0], at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and footers use the fixed negative types, so subclass item types must avoid -1
        // and -2, or those rows would get header or footer holders.
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            onBindSectionHeaderViewHolder(holder, at[0]);
        } else if (at[1] == getItemCountForSection(at[0])) {
            onBindSectionFooterViewHolder(holder, at[0]);
        } else {
            onBindItemViewHolder(holder, at[0], at[1]);
        }
    }

    /**
     * By default every item gets type 0; position is the index within the section, not within the
     * list.
     */
    protected int getSectionItemViewType(int section, int position) {
        return 0;
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position);
}
