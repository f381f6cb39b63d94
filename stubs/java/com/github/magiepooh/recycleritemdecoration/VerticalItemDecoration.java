/*
 * Stand-in for magiepooh's recycler-itemdecoration library, which no Maven repository serves.
 * Own code written from the app's calls; it holds only the members the app calls.
 * It decorates for real: below every item of a given view type it leaves a gap as high as that
 * type's drawable (its intrinsic height) and draws the drawable there, across the list's width.
 */
package com.github.magiepooh.recycleritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final SparseArray<Drawable> drawables;

    VerticalItemDecoration(SparseArray<Drawable> drawables) {
        this.drawables = drawables;
    }

    /** The drawable below the item of this view, or null when its type has none. */
    private Drawable drawableOf(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return null;
        }
        return drawables.get(adapter.getItemViewType(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable drawable = drawableOf(view, parent);
        if (drawable == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, Math.max(0, drawable.getIntrinsicHeight()));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable drawable = drawableOf(child, parent);
            if (drawable == null || drawable.getIntrinsicHeight() <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            drawable.setBounds(left, top, right, top + drawable.getIntrinsicHeight());
            drawable.draw(c);
        }
    }

    public static class Builder {
        private final Context context;
        private final SparseArray<Drawable> drawables = new SparseArray<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder type(int viewType, @DrawableRes int drawableRes) {
            return type(viewType, ContextCompat.getDrawable(context, drawableRes));
        }

        public Builder type(int viewType, Drawable drawable) {
            drawables.put(viewType, drawable);
            return this;
        }

        public VerticalItemDecoration create() {
            return new VerticalItemDecoration(drawables.clone());
        }
    }
}
