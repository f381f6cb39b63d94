/*
 * Loads the course category page, turns it into typed rows for the view, and opens the right
 * screen when a category is tapped. loadData keeps the whole response in mAllCategory and the rows
 * in mItems. showByType reads mAllCategory to decide where to go. joinCourse and quitCourse edit
 * its joined ids in place, so later taps see the change without a reload.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.hiyd.training.activity.CourseListActivity_;
import com.quadavan.hiyd.training.activity.PlanDetailActivity_;
import com.quadavan.hiyd.training.activity.StartPlanActivity_;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.AllCategory;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.framework.model.CourseListModel;
import com.quadavan.hiyd.training.framework.view.ICourseCategoryView;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryPresenter extends BasePresenter<ICourseCategoryView> {
    List<ViewItemData> mItems;
    CourseListModel model = new CourseListModel();
    AllCategory mAllCategory;

    public CourseCategoryPresenter(Context ctx,ICourseCategoryView view) {
        super(ctx,view);
    }

    public void loadData(){
        model.allCategory(mContext, new ResponseCallback<AllCategory>(){

            @Override
            public void onResponse(int responseCode, AllCategory response) throws Exception {
                if(response==null)
                    return;

                CourseCategoryPresenter.this.mAllCategory = response;

                List<ViewItemData> items = new ArrayList<>();
                // Rows go in a fixed order: the banner when ads exist, the all header, new
                // courses, recommended courses, then one ITEM_TYPE row per category.
                if(AmahUtils.isNotEmpty(response.ads)){
                    items.add(new ViewItemData(ICourseCategoryView.ITEM_BANNER, response.ads));
                }

                // An ITEM_ALL header row is always added, even when every other section is missing.
                items.add(new ViewItemData(ICourseCategoryView.ITEM_ALL, ""));

                if(response.newCourses!=null) {
                    items.add(new ViewItemData(ICourseCategoryView.ITEM_NEW, response.newCourses));
                }

                if(response.recommend!=null) {
                    items.add(new ViewItemData(ICourseCategoryView.ITEM_HOT, response.recommend));
                }

                if(response.list!=null) {
                    for (int i=0;i<response.list.size();i++){
                        ViewItemData viewItemData = new ViewItemData(ICourseCategoryView.ITEM_TYPE, response.list.get(i));
                        items.add(viewItemData);
                    }
                }
                CourseCategoryPresenter.this.mItems = items;
                mView.renderToRecycleView(items);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(mItems == null || mItems.isEmpty()){
                    if(mView != null){
                        mView.renderEmpty();
                    }
                }
            }
        });
    }

    /**
     * Opens the category as a normal list rather than the new-course list.
     */
    public void showByType(AllCategory.AllCategorySub allCategorySub){
        showByType(allCategorySub, false);
    }

    public void showByType(AllCategory.AllCategorySub allCategorySub,boolean isNewList){
        // Does nothing until loadData has stored a response, or when no category is given.
        if(mAllCategory!=null && allCategorySub!=null){

            // A category with one or zero courses skips the list: a joined course opens the start
            // screen, and otherwise a course with a detail URL opens its detail page. With
            // courseSize 1, not joined and an empty detailUrl, neither case applies and the list
            // opens below.
            if (allCategorySub.courseSize<=1) {
                //分类下只有一门课程时直接进入课程
                Course course = new Course();
                course.id = allCategorySub.courseId;
                course.detailUrl = allCategorySub.detailUrl;

                if (mAllCategory.isJoined(allCategorySub.courseId)) {
                    StartPlanActivity_.intent(mContext).course(course).start();
                    return;
                }
                if (!TextUtils.isEmpty(allCategorySub.detailUrl)) {
                    PlanDetailActivity_.intent(mContext).course(course).start();
                    return;
                }
            }
            CourseListActivity_.intent(mContext).categoryId(allCategorySub.id).categoryTitle(allCategorySub.getName()).isNewList(isNewList).start();
        }
    }

    public void quitCourse(long cid){
        if(mAllCategory!=null&&mAllCategory.joiningIds!=null && mAllCategory.joiningIds.contains(cid)){
            // The id is boxed so it is matched by value against the stored ids.
            mAllCategory.joiningIds.remove(Long.valueOf(cid));
        }
    }

    public void joinCourse(long cid){
        if(mAllCategory!=null&&mAllCategory.joiningIds!=null && !mAllCategory.joiningIds.contains(cid)){
            mAllCategory.joiningIds.add(cid);
        }
    }


}
