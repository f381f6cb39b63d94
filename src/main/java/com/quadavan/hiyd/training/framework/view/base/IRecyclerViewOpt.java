/*
 * View contract adding insert and change notifications, each passing the affected object with its
 * position.
 */
package com.quadavan.hiyd.training.framework.view.base;

import com.quadavan.hiyd.training.framework.view.IView;

public interface IRecyclerViewOpt extends IView {

    void notifyItemInserted(Object object, int position);

    void notifyItemChanged(Object object, int position);
}
