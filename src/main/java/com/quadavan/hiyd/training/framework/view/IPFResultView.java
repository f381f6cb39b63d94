/*
 * View contract that renders a PFResultTotal header, with list items typed by one of two codes.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.PFResultTotal;

public interface IPFResultView extends IView {

    int ITEM_TYPE_NORMAL = 1;
    int ITEM_TYPE_IMG = 2;

    void renderHeaderView(final PFResultTotal result);
}
