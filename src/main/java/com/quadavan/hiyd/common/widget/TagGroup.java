/*
 * A tag picker laid out as a grid whose cells widen with tag name length. init adds a RecyclerView
 * with item offsets, and setTags builds a GridLayoutManager from the current spanCount and
 * installs an adapter over the given list. A click toggles that Tag's checked flag in place,
 * applying the single-choice and maximum-count rules and consulting OnClick, then rebinds every
 * row. setGap must come before setTags, because spanCount is read only when the grid is built.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.library.recyclerview.ItemOffsetDecoration;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class TagGroup extends LinearLayout {


    RecyclerView recyclerView;

    int gap;
    int spanCount = 3;
    int orientation = OrientationHelper.VERTICAL;

    private OnClick onClick;

    private int itemLayout = R.layout.common_item_tag;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setGap(int gap) {
        this.gap = gap;
        // Three columns per gap unit: a gap of 2 gives six columns.
        this.spanCount = gap * 3;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setTags(final ArrayList<Tag> tags, final boolean single, final int max) {
        if (recyclerView == null) {
            return;
        }

        if (tags == null || tags.isEmpty()) {
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, orientation, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With gap 0 every tag takes one column.
                if (gap == 0) {
                    return 1;
                }
                if (tags == null || tags.isEmpty()) {
                    return 1;
                }
                try {
                    // Width grows with name length: a 5-character name takes 5/2+1 = 3 columns,
                    // and a 12-character name would take 7 but is capped at spanCount. Any
                    // exception, such as a null name, falls back to one column.
                    return Math.min(tags.get(position).name.length() / 2 + 1, spanCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter<TagViewHolder>() {
            @Override
            public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new TagViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(itemLayout, parent, false));
            }

            @Override
            public void onBindViewHolder(final TagViewHolder holder, int position) {
                Tag tag = tags.get(position);
                holder.textView.setText(tag.name);
                boolean checked = tag.checked == 1;
                holder.textView.setActivated(checked);
                holder.textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer
                        // bound to an item.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == -1) {
                            return;
                        }
                        Tag tag = tags.get(adapterPosition);
                        // A true result from clear consumes the click before any state changes.
                        if (onClick != null && onClick.clear(tag.id)) {
                            return;
                        }

                        ArrayList<Tag> prior = new ArrayList<>();
                        // In single mode every tag is unchecked first and the ones previously
                        // checked are remembered in prior, so they can be restored if the callback
                        // vetoes.
                        if (single) {
                            for (Tag t : tags) {
                                if (t.checked == 1) {
                                    prior.add(t);
                                }
                                t.checked = 0;
                            }
                        }

                        // Read after the single-mode reset, so in single mode this is always 0 and
                        // a click never deselects.
                        int checked = tag.checked == 1 ? 1 : 0;
                        if (checked != 0) {
                            // 取消选中时不理会回调的返回值
                            if (onClick != null) {
                                onClick.onClick(tag, checked != 0);
                            }
                            tag.checked = (checked == 1 ? 0 : 1);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            return;
                        }

                        // Counts checked tags and refuses once the count reaches max: with max 3
                        // and three already checked, the toast shows and nothing changes. This
                        // branch never asks the callback.
                        if (max > 0) {
                            int count = 0;
                            for (Tag t : tags) {
                                if (t.checked == 1) {
                                    count++;
                                }
                                if (count >= max) {
                                    ToastUtils.showToast(String.format("最多可选择%d个标签", max));
                                    return;
                                }
                            }
                        } else {
                            if (onClick != null) {
                                // Only when max is not positive can the callback veto a selection
                                // by returning true; the prior checks are then restored and the
                                // clicked tag stays unchecked.
                                if (onClick.onClick(tag, checked != 0)) {
                                    for (Tag t : prior) {
                                        t.checked = 1;
                                    }
                                    return;
                                }
                            }
                        }
                        // checked is always 0 here, so this always selects the tag, then rebinds
                        // all rows to show the new states.
                        tag.checked = (checked == 1 ? 0 : 1);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tags == null ? 0 : tags.size();
            }
        });
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);
        // Off so this list does not pass nested scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        int dimen = UIUtils.dip2px(8);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(0, dimen, 0, dimen, dimen, dimen, dimen, dimen, false));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(recyclerView, layoutParams);
    }

    public interface OnClick {

        /**
         * Return true to reject a selection; the result is ignored on deselection and not
         * requested when max is positive.
         */
        boolean onClick(Tag tag, boolean checked);

        /**
         * Called first on every click; return true to swallow it.
         */
        boolean clear(long tagId);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a TextView.
            textView = (TextView) itemView;
        }
    }
}
