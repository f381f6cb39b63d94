/*
 * View contract that renders a TryTrainingDetail object as the header.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;

public interface ITryTrainingDetailView extends IView {
    void renderHeader(TryTrainingDetail model);
}
