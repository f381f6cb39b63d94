/*
 * View contract for a course category screen, with an empty state and the list rendering inherited
 * from IView.
 */
package com.quadavan.hiyd.training.framework.view;

public interface ICourseCategoryView extends IView {

    /**
     * Item type codes from 1 to 6, each distinct.
     */
    public static final int ITEM_ALL = 1;
    public static final int ITEM_PF = 2;
    public static final int ITEM_HOT= 3;
    public static final int ITEM_TYPE = 4;
    public static final int ITEM_NEW = 5;
    public static final int ITEM_BANNER = 6;

    void renderEmpty();

}
