/*
 * Spaces grid items apart and paints a divider strip below and to the right of each visible child.
 * getItemOffsets asks getSpanCount for the column count, then uses two position checks to choose
 * which of the right and bottom gaps a cell gets. onDraw then fills strips of that size along each
 * child's bottom and right edges. With a layout manager other than GridLayoutManager or
 * StaggeredGridLayoutManager, both checks return false and every item gets both gaps.
 */
package com.quadavan.hiyd.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Colour 0 is fully transparent, so the strips drawn in onDraw show nothing and the visible
     * spacing comes from the item offsets alone.
     */
    private Drawable mDivider = new ColorDrawable(0);

    /**
     * Gap width in pixels, used both as the item offset and as the strip thickness.
     */
    private int dividerSize;

    public GridItemDecoration(Context context, int dividerSize) {
        this.dividerSize = dividerSize;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();

        }
        // Stays -1 for any other layout manager; callers only use the value after their own
        // instanceof checks.
        return spanCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;

            // Widened by dividerSize so the strip also fills the corner square where it meets the
            // right-hand strip drawn by drawVertical.
            final int right = child.getRight() + params.rightMargin + dividerSize;

            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + dividerSize;

            mDivider.setBounds(left, top, right, bottom);

            mDivider.draw(c);

        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;

            final int bottom = child.getBottom() + params.bottomMargin;

            final int left = child.getRight() + params.rightMargin;

            final int right = left + dividerSize;

            mDivider.setBounds(left, top, right, bottom);

            mDivider.draw(c);

        }

    }

    /**
     * Despite its name, this tests for the last column in GridLayoutManager and vertical staggered
     * layouts: with spanCount 3, positions 2, 5 and 8 match. In a horizontal staggered layout the
     * count is floored to a multiple of spanCount and positions at or past it match, so 10 items
     * with spanCount 3 give 9 and only position 9.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            // 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                // 如果是最后一列，则不需要绘制右边
                if ((pos + 1) % spanCount == 0)
                    return true;
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests for the last row by flooring the item count to a multiple of spanCount. For example,
     * 10 items with spanCount 3 give 9, so only position 9 matches, while 9 items give 9 and no
     * position matches. A horizontal staggered layout swaps rows and columns, so it uses the
     * last-column test instead.
     */
    private boolean isLastRaw(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            if (pos >= childCount - childCount % spanCount) {
                // 如果是最后一行，则不需要绘制底部
                return true;

            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {

                if (pos >= childCount - childCount % spanCount) {
                    // 如果是最后一行，则不需要绘制底部
                    return true;

                }
            } else {

                if ((pos + 1) % spanCount == 0)
                {
                    return true;

                }

            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int spanCount = getSpanCount(parent);

        // The adapter's full item count, not the on-screen child count, so the row tests work on
        // absolute positions.
        int childCount = parent.getAdapter().getItemCount();

        // The last-row check runs first, so an item in both the last row and the last column gets
        // only the right gap.
        if (isLastRaw(parent, parent.getChildAdapterPosition(view), spanCount,
                childCount)) {

            outRect.set(0, 0, dividerSize, 0);

        } else if (isLastRow(parent, parent.getChildAdapterPosition(view),
                spanCount, childCount)) {

            outRect.set(0, 0, 0, dividerSize);

        } else {

            outRect.set(0, 0, dividerSize, dividerSize);

        }

    }

}
