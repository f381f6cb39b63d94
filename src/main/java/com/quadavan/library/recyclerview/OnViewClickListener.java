/*
 * Receives clicks forwarded by BaseViewHolder from the views it listens to.
 */
package com.quadavan.library.recyclerview;

import android.view.View;

public interface OnViewClickListener {
    /**
     * @param position the adapter position of the holder whose view was clicked
     */
    void onViewClick(View view, int position);
}
