/*
 * View contract that reads a chosen day and sets days with a count.
 */
package com.quadavan.hiyd.training.framework.view;

public interface ICourseChooseView extends IView {
    int getChooseDay();

    void setChooseDay(int days, int count);

}
