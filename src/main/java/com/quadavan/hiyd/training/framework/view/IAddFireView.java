/*
 * View contract for a screen that adds, edits and submits calorie items, and exposes its
 * AddFirePresenter on top of the list rendering inherited from IView.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.framework.presenter.AddFirePresenter;

public interface IAddFireView extends IView{

    void addCalorieItem();

    void openModifyCalorie(CalorieItem calorieItem);

    void commitCalorie(CalorieItem item);

    void onCommitCalorieDone();

    void renderBackground(String url);

    AddFirePresenter getPresenter();
}
