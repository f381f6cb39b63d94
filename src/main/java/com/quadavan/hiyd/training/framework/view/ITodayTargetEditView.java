/*
 * View contract that renders an AllTargets object for editing.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.AllTargets;

public interface ITodayTargetEditView extends IView {

    void renderToView(AllTargets allTargets);
}
