/*
 * Builds the course list for ChooseCourseDialog from the summary that SummarizeModel.index
 * returns. Negative ids mark entries that are not real courses.
 */
package com.quadavan.hiyd.training.framework.bs;

import android.content.Context;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseSimple;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.Summarize;
import com.quadavan.hiyd.training.framework.model.SummarizeModel;
import com.quadavan.hiyd.training.support.widget.ChooseCourseDialog;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;

public class CardBusiness extends BaseBusiness {

    public CardBusiness(Context context) {
        super(context);
    }

    public void showChooseCourseDialog(final ChooseCourseDialog chooseCourseDialog) {
        // The dialog is filled only inside the callback, once the response arrives; a null summary
        // leaves the dialog unchanged.
        new SummarizeModel().index(mContext,new ResponseCallback<Summarize>() {

            @Override
            public void onResponse(int code, Summarize summarize) throws Exception {
                if(summarize == null) return ;
                ArrayList<ViewItemData> itemDatas = new ArrayList<>();
                // At most one custom-plan entry is added: the loop plan takes precedence over the
                // plan, and the two get the distinct ids -101 and -100.
                if (summarize.loopPlan != null) {
                    CourseSimple courseit = new CourseSimple();
                    courseit.id = -101L;
                    courseit.name = summarize.loopPlan.dayName + " (定制训练)";
                    ViewItemData viewItemData = new ViewItemData(0, courseit);
                    itemDatas.add(viewItemData);
                } else if (summarize.plan != null) {
                    CourseSimple courseit = new CourseSimple();
                    courseit.id = -100L;
                    courseit.name = summarize.plan.dayName + " (定制训练)";
                    ViewItemData viewItemData = new ViewItemData(0, courseit);
                    itemDatas.add(viewItemData);
                }
                // Real courses follow the plan entry, keeping their own ids and names in the order
                // of the response.
                if (summarize.courses != null) {
                    for (Course c : summarize.courses) {
                        CourseSimple courseit = new CourseSimple();
                        courseit.id = c.id;
                        courseit.name = c.getName();
                        ViewItemData viewItemData = new ViewItemData(0, courseit);
                        itemDatas.add(viewItemData);
                    }
                }
                // When there is neither a plan nor a course, a placeholder with id -999 is added,
                // so the list always holds at least one entry before the final item.
                if (itemDatas.isEmpty()) {
                    CourseSimple courseit = new CourseSimple();
                    courseit.id = -999L;
                    courseit.name = "暂无";
                    ViewItemData viewItemData = new ViewItemData(0, courseit);
                    itemDatas.add(viewItemData);
                }
                {
                    CourseSimple courseit = new CourseSimple();
                    courseit.id = -1L;
                    courseit.name = "选择其他课程";
                    ViewItemData viewItemData = new ViewItemData(0, courseit);
                    itemDatas.add(viewItemData);
                }
                chooseCourseDialog.setData(itemDatas);
            }
        });
    }
}
