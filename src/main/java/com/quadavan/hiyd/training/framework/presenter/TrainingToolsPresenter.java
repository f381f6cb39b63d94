/*
 * Builds the training tools grid from four built-in entries followed by the tools returned by the
 * server, all as view type 0. It also opens the physical fitness test after fetching that test's
 * entry data.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.PhysicalFitnessActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.Tool;
import com.quadavan.hiyd.training.framework.model.CourseListModel;
import com.quadavan.hiyd.training.framework.model.TrainingToolsModel;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class TrainingToolsPresenter extends BasePresenter<IView> {

    TrainingToolsModel model = new TrainingToolsModel();

    public TrainingToolsPresenter(Context context, IView v) {
        super(context,v);
    }

    public void loadData() {
        model.tools(mContext,new ResponseCallback<String>() {

            @Override
            public void onResponse(int statusCode, String data) throws Exception {
                ArrayList<ViewItemData> items = new ArrayList<ViewItemData>();

                // Built-in entries carry negative ids and a mipmap icon id in _type, and they are
                // added in this fixed order before any server tools.
                Tool tool = new Tool();
                tool.id = "-998";
                tool.name = "开始跑步";
                tool._type = R.mipmap.icon_ds_run;
                items.add(new ViewItemData(0,tool));
                //体适能测试
                tool = new Tool();
                tool.id = "-999";
                tool.name = "体适能测试";
                tool._type = R.mipmap.icon_ds_pf_test;
                items.add(new ViewItemData(0,tool));
                //饭餐推荐
                tool = new Tool();
                tool.id = "-997";
                tool.name = "饭餐推荐";
                tool._type = R.mipmap.icon_ds_eat;
                items.add(new ViewItemData(0,tool));
                //食物库
                tool = new Tool();
                tool.id = "-996";
                tool.name = "食物库";
                tool._type = R.mipmap.icon_ds_food;
                items.add(new ViewItemData(0,tool));

                // The response arrives as a raw JSON string parsed with fastjson; when parsing
                // yields null, only the four built-in entries are rendered.
                List<Tool> tools = JSON.parseArray(data,Tool.class);
                if(tools!=null) {
                    for (Tool t : tools) {
                        items.add(new ViewItemData(0, t));
                    }
                }
                mView.renderToRecycleView(items);
            }
        });
    }

    public void gotoPfPage() {
        // Each call makes a new request. The screen opens only when the response and its obj are
        // non-null, with obj giving both the id and the entry passed along.
        new CourseListModel().getPhysicalFitness(mContext,new ResponseCallback<PFEnter>() {
            @Override
            public void onResponse(int statusCode, PFEnter data) throws Exception {
                if(data!=null && data.obj!=null){
                    PhysicalFitnessActivity_.intent(mContext).cid(data.obj.id).enterSub(data.obj).start();
                }
            }
        });
    }
}
