/*
 * Loads the calorie exercise categories, shows them on the view and records a finished exercise.
 * loadTabs stores the category list in calorieBigItems and turns each category into a row of type
 * 0. getBigItemCount and getCalorieItems read that stored list, so they return 0 and null until a
 * response with a list has arrived.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CalorieBigItem;
import com.quadavan.hiyd.training.db.remote.CalorieBigItemList;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.framework.model.AddFireModel;
import com.quadavan.hiyd.training.framework.view.IAddFireView;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class AddFirePresenter extends
        BasePresenter<IAddFireView> {
    List<CalorieBigItem> calorieBigItems;
    AddFireModel model = new AddFireModel();

    public AddFirePresenter(Context ctx,IAddFireView view) {
        super(ctx,view);
    }

    public void loadTabs() {
        model.allExercise(mContext, new ResponseCallback<CalorieBigItemList>(){

            @Override
            public void onResponse(int responseCode, CalorieBigItemList response) throws Exception {
                List<ViewItemData> items = new ArrayList<>();
                // A response without a list still renders an empty row list along with the
                // background picture, and any categories stored earlier are kept.
                if(response.list!=null){
                    calorieBigItems = response.list;
                    for (CalorieBigItem bigItem:response.list){
                        items.add(new ViewItemData(0,bigItem));
                    }
                }
                mView.renderBackground(response.pic);
                mView.renderToRecycleView(items);
            }
        });
    }

    public void doFinishOtherExercise(CalorieItem item){
        model.finishOtherExercise(mContext, new ResponseCallback<Void>(){

            @Override
            public void onResponse(int responseCode, Void response) throws Exception {
                mView.onCommitCalorieDone();
            }
        }, item);
    }

    public int getBigItemCount(){
        return calorieBigItems == null ? 0 : calorieBigItems.size();
    }

    /**
     * bigItemPosition must be a valid index into the stored categories; that category's exercise
     * list is returned as is.
     */
    public List<CalorieItem> getCalorieItems(int bigItemPosition){
        return calorieBigItems != null ? calorieBigItems.get( bigItemPosition).exercises : null;
    }
}
