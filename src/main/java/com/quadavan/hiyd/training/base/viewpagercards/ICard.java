/*
 * Contract for a pager card: its CardView, title, a settable id and a refresh hook.
 */
package com.quadavan.hiyd.training.base.viewpagercards;

import androidx.cardview.widget.CardView;

public interface ICard {
    public CardView getCardView();
    public String getPageTitle();
    public void setCId(long id);
    public long getCId();
    public void refresh(Object object);
}
