/*
 * View contract that adds the boolean isAfterView check on top of IView.
 */
package com.quadavan.hiyd.training.framework.view.base;

import com.quadavan.hiyd.training.framework.view.IView;

public interface IAfterView extends IView {

    boolean isAfterView();
}
