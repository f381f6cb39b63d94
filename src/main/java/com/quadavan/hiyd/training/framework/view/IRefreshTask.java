/*
 * Callback for passing in a fresh mission list; unlike the view contracts it does not extend
 * IView.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.Missions;

import java.util.ArrayList;

public interface IRefreshTask {

    public void refreshTask(ArrayList<Missions.Mission> missions);
}
