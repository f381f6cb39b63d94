package com.quadavan.hiyd.training.base.viewpagercards;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    /**
     * Factor applied to the base elevation to get the maximum elevation
     */
    public final int MAX_ELEVATION_FACTOR = 8;

    /**
     * Returns the base elevation for the cards
     *
     * @return The elevation in pixels
     */
    public float getBaseElevation();

    /**
     * Returns the cards number
     *
     * @return The cards number
     */
    public int getCount();

    /**
     * Returns the corresponding {@link CardView} at a specific position
     *
     * @param position The desired position
     *
     * @return The desired view
     */
    public CardView getCardViewAt(int position);
}
