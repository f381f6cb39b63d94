/*
 * Base view contract, so every interface extending it also renders a ViewItemData list.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.base.ViewItemData;

import java.util.List;

public interface IView {

    void renderToRecycleView(List<ViewItemData> drawables);
}
