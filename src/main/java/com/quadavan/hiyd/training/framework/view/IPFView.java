/*
 * View contract that renders a PhysicalFitness object into the view.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.PhysicalFitness;

public interface IPFView extends IView {

    void rendToView(PhysicalFitness physicalFitness);
}
