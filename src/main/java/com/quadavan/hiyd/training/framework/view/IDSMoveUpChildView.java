/*
 * View contract that renders its main content from a day count.
 */
package com.quadavan.hiyd.training.framework.view;

public interface IDSMoveUpChildView extends IView {

    int TYPE_COURSE = 1;
    int TYPE_NO_COURSE = 2;
    int TYPE_DZ_COURSE = 3;
    int TYPE_DZ_COURSE_REST = 4;
    int TYPE_DZ_COURSE_AUNT = 5;
    int TYPE_DZ_COURSE_TEST = 6;


    /**
     * These reuse 1 and 2 from the TYPE_ codes above, so a bare int does not show which set it
     * belongs to.
     */
    int TYPE_SETTING_COURSE = 1;
    int TYPE_SETTING_COURSE_DZ = 2;

    void renderMain(int days);

}
