/*
 * Marker view contract adding nothing to the list rendering inherited from IView.
 */
package com.quadavan.hiyd.training.framework.view;

public interface IDirectSportTaskModuleView extends IView {

}
