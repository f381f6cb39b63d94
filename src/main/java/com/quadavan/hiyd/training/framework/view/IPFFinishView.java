/*
 * View contract that starts a test and saves a record from an answer string.
 */
package com.quadavan.hiyd.training.framework.view;

public interface IPFFinishView extends IView {

    void tryStartTest();

    void saveTestRecord(String answer);
}
