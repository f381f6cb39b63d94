/*
 * View contract that renders its main content from one DSTraining item.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.local.DSTraining;

public interface IDirectSportTrainingChildView extends IView {

    int TYPE_COURSE = 1;
    int TYPE_NO_COURSE = 2;
    int TYPE_DZ_COURSE = 3;
    int TYPE_DZ_COURSE_REST = 4;
    int TYPE_DZ_COURSE_AUNT = 5;
    int TYPE_DZ_COURSE_TEST = 6;

    /**
     * Same values as TYPE_COURSE and TYPE_NO_COURSE, so these two sets can only be told apart by
     * where the value is used.
     */
    int TYPE_SETTING_COURSE = 1;
    int TYPE_SETTING_COURSE_DZ = 2;

    void renderMain(DSTraining item);
}
