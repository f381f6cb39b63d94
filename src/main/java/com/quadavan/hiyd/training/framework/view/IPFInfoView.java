/*
 * View contract that renders from an untyped Object, which implementations must cast.
 */
package com.quadavan.hiyd.training.framework.view;

public interface IPFInfoView extends IView {
    void renderByPFInfo(Object info);
}
