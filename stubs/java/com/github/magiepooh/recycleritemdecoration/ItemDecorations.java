/*
 * Stand-in for magiepooh's recycler-itemdecoration library, which no Maven repository serves.
 * Own code written from the app's calls; it holds only the members the app calls.
 */
package com.github.magiepooh.recycleritemdecoration;

import android.content.Context;

public final class ItemDecorations {

    private ItemDecorations() {
    }

    public static VerticalItemDecoration.Builder vertical(Context context) {
        return new VerticalItemDecoration.Builder(context);
    }
}
