/*
 * View contract for a search page that renders default hits, query results and default food hits.
 */
package com.quadavan.hiyd.training.framework.view.base;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.framework.view.IView;

import java.util.List;

public interface ISearchPage extends IView {

    /**
     * TYPE_DEF is 0 and the item codes run 1 to 4, so no two codes on this page share a value.
     */
    int TYPE_DEF = 0;
    int ITEM_MY_TRAINING_MULTI = 1;
    int ITEM_MY_TRAINING_SINGLE = 2;
    int ITEM_MY_CIRCLE = 3;
    int ITEM_MY_FOOD = 4;

    void renderDefHit(List<ViewItemData> defHit);

    void renderQueryResult();

    void renderDefHitFood(List<ViewItemData> defHit);

}
