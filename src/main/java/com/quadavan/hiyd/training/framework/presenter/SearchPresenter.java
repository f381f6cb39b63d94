/*
 * Drives the search page: loadDefHit fetches default hits and sends course rows (key 1) and food
 * rows (key 2) to the view in two separate calls, each made only when its list is non-empty.
 * queryCourse forwards a non-empty keyword to the course search and hands the caller's callback
 * straight to the model.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.SearchCourseResponse;
import com.quadavan.hiyd.training.db.remote.SearchFood;
import com.quadavan.hiyd.training.framework.model.CourseListModel;
import com.quadavan.hiyd.training.framework.model.SearchModel;
import com.quadavan.hiyd.training.framework.view.base.ISearchPage;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;

public class SearchPresenter extends BasePresenter<ISearchPage> {
    SearchModel model = new SearchModel();
    CourseListModel courseListModel = new CourseListModel();

    public SearchPresenter(Context context, ISearchPage mView) {
        super(context, mView);
    }

    public void loadDefHit() {
        model.loadDefHit(mContext, new ResponseCallback<SearchCourseResponse>() {
            @Override
            public void onResponse(int code, SearchCourseResponse response) {
                ArrayList<ViewItemData> courses = new ArrayList<>();
                // When a section is empty, its render call is skipped entirely, so the view keeps
                // whatever that section showed before rather than being cleared.
                if (AmahUtils.isNotEmpty(response.courses)) {
                    for (Course course : response.courses) {
                        // key 1: course hit item
                        courses.add(new ViewItemData(1, course));
                    }
                    mView.renderDefHit(courses);
                }

                if (AmahUtils.isNotEmpty(response.foods)) {
                    ArrayList<ViewItemData> foodsss = new ArrayList<>();
                    for (SearchFood food : response.foods) {
                        // key 2: food hit item
                        foodsss.add(new ViewItemData(2, food));
                    }
                    mView.renderDefHitFood(foodsss);
                }
            }
        });

    }

    public void queryCourse(String key, ResponseCallback<SearchCourseResponse> responseCallback) {
        // TextUtils.isEmpty is true for both null and "", so in either case no request is made and
        // the caller's callback is never invoked.
        if (TextUtils.isEmpty(key)) return;
        model.courseSearch(mContext, key, "0", responseCallback);
    }
}
