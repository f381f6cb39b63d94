/*
 * View contract for a screen with a header, gold tips, a mission list, a card position and a
 * training section refreshed from MySports.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.Missions;
import com.quadavan.hiyd.training.db.remote.MySports;

import java.util.ArrayList;

public interface IDirectSportView extends IView {

    /**
     * Type codes 1 to 5, with TYPE_START after the four task types.
     */
    static final int TYPE_TASK_1 = 1;
    static final int TYPE_TASK_2 = 2;
    static final int TYPE_TASK_3 = 3;
    static final int TYPE_TASK_4 = 4;
    static final int TYPE_START = 5;

    /**
     * Takes a plain Object, so each implementation must cast the record itself.
     */
    void renderHeader(Object testRecord);

    void showGoldTips(int golds);

    void refreshTasks(ArrayList<Missions.Mission> missions);

    int getCardPosition();

    boolean isTrainingPage();

    void refreshTraining(MySports mySports);
}
