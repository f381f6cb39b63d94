/*
 * Builds a filterable, sortable course list for the course list view. loadData and loadNewList
 * first refresh the ids of joined courses, then fetch courses and call tryRenderView.
 * tryRenderView builds the filter options from those courses and applies each group's default.
 * selectFilter keeps one choice per group in selectedFilterItems (1 training point, 2 difficulty,
 * 3 sort order) and renders multi-day courses as key-2 items followed by single-day courses as
 * key-3 items. isJoin, joinCourse and quitCourse keep the joined ids in step locally.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseFilterType;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseList;
import com.quadavan.hiyd.training.db.remote.JoiningCourseList;
import com.quadavan.hiyd.training.db.remote.TrainningPoints;
import com.quadavan.hiyd.training.framework.model.CourseListModel;
import com.quadavan.hiyd.training.framework.view.ICourseListView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CourseListPresenter extends BasePresenter<ICourseListView> {

    /**
     * Ids of joined courses: replaced by each joining response and edited by joinCourse and
     * quitCourse.
     */
    List<Long> courseIds = new ArrayList<>();

    /**
     * Last non-empty course list; a null or empty response keeps the previous one.
     */
    List<Course> courses;
    List<CourseFilterType> allFilterItems = new ArrayList<>();

    /**
     * One selected filter per group type; initFilterItems seeds the defaults, and selectFilter
     * reads all three.
     */
    HashMap<Integer, CourseFilterType> selectedFilterItems = new HashMap<>(3);

    CourseListModel model = new CourseListModel();

    public CourseListPresenter(Context context, ICourseListView courseListView) {
        super(context, courseListView);
    }
    public void loadData(final long categoryId){

        model.joining( mContext, new ResponseCallback<JoiningCourseList>() {
            @Override
            public void onResponse(int code, JoiningCourseList response) throws Exception {
                if(response !=null){
                    courseIds.clear();
                    courseIds.addAll(response.getIds());
                }
                // Courses load even when the joining response is null, keeping the old ids.
                loadCourses(categoryId);
            }
        });

    }
    public void loadNewList(){
        model.joining( mContext, new ResponseCallback<JoiningCourseList>() {
            @Override
            public void onResponse(int code, JoiningCourseList response) throws Exception {
                if(response !=null){
                    courseIds.clear();
                    courseIds.addAll(response.getIds());
                }
                model.newCourses(mContext, new ResponseCallback<CourseList>() {
                    @Override
                    public void onResponse(int code, CourseList response) {
                        if(response!=null && response.list!=null && !response.list.isEmpty())
                            courses = response.list;
                        // tryRenderView runs even after an empty response, so an earlier list may
                        // be rendered again.
                        tryRenderView();
                    }
                });
            }
        });

    }
    public void loadCourses(final long categoryId){

            model.all(mContext,categoryId, new ResponseCallback<CourseList>() {
                @Override
                public void onResponse(int code, CourseList response) {
                    if(response!=null && response.list!=null && !response.list.isEmpty())
                      courses = response.list;
                    tryRenderView();
                }
            });

    }

    public void tryRenderView(){

        // mView must implement IAfterView; before the view is ready nothing is shown.
        if(((IAfterView)mView).isAfterView()){
            if(courses!=null){
                initFilterItems(courses);
                // initFilterItems has just reset every group to its default, so passing null
                // applies those defaults.
                selectFilter(null);
            }else{
                mView.hideFilterBar();
            }
        }
    }


    /**
     * Counts how often each training-point name appears across all courses. It then rebuilds the
     * groups in order: the type-1 default plus one item per name, by descending count; the type-2
     * default plus difficulties 1 to 5; and the type-3 default plus two sort keys. Each default
     * also becomes the group's current selection, so earlier choices are lost.
     */
    void initFilterItems(List<Course> courses) {
        HashMap<String, AtomicInteger> tmp = new HashMap<>();
        if (courses != null) {
            allFilterItems.clear();
            for (Course course : courses) {
                if(course.trainingPoints !=null) {
                    for (TrainningPoints trainingPoint : course.trainingPoints) {
                        AtomicInteger atomicInteger = tmp.get(trainingPoint.name);
                        if (atomicInteger == null) {
                            tmp.put(trainingPoint.name, new AtomicInteger(1));
                        } else {
                            atomicInteger.incrementAndGet();
                        }
                    }
                }
            }
            allFilterItems.add(new CourseFilterType("不限部位", "", 1));
            initFilterText( allFilterItems.get(allFilterItems.size() - 1));
            for (String s : tmp.keySet()) {
                CourseFilterType mType = new CourseFilterType(s, s, 1);
                mType._courseCnt = tmp.get(s).intValue();
                int index = -1;
                // Index 0 is the type-1 default, so the scan starts at 1. A name goes before the
                // first item with a smaller count, so ties keep the map's order; for example,
                // counts 5 and 3 with a new 4 give 5, 4, 3.
                for (int i = 1; i < allFilterItems.size(); i++) {
                    if (allFilterItems.get(i)._courseCnt < mType._courseCnt) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    allFilterItems.add(mType);
                } else {
                    allFilterItems.add(index, mType);
                }
            }
            allFilterItems.add(new CourseFilterType("全部难度", "", 2));
            initFilterText( allFilterItems.get(allFilterItems.size() - 1));
            for (int i = 1; i < 6; i++) {
                // Keys "1" to "5" match String.valueOf(course.difficulty) in selectFilter.
                allFilterItems.add(new CourseFilterType("H" + i, String.valueOf(i), 2));
            }
            allFilterItems.add(new CourseFilterType("默认排序", "", 3));
            initFilterText( allFilterItems.get(allFilterItems.size() - 1));
            allFilterItems.add(new CourseFilterType("难度优先", "1", 3));
            allFilterItems.add(new CourseFilterType("人气优先", "2", 3));
        }
    }
    void initFilterText(CourseFilterType courseFilterType) {
        selectedFilterItems.put(courseFilterType.type, courseFilterType);
        mView.setFilterText(courseFilterType);
    }


    /**
     * Needs courses and all three group selections to be set, so initFilterItems must have run
     * first; a non-null item replaces its group's choice first.
     */
    public void selectFilter(CourseFilterType selectedItem) {
        if (selectedItem != null) {
            mView.setFilterText(selectedItem);
            selectedFilterItems.put(selectedItem.type, selectedItem);
        }
        CourseFilterType partFilter = selectedFilterItems.get(1);
        CourseFilterType diffFilter = selectedFilterItems.get(2);
        CourseFilterType sortFilter = selectedFilterItems.get(3);

        List<ViewItemData> items = new ArrayList<>();
        List<Course> filterCourses = new ArrayList<>();
        List<Course> singleDayCourses  = new ArrayList<>();

        for (Course course : courses) {
            // An empty key matches everything; the training-point test is a substring match on
            // getTrainningPointsStr, so a name contained in a longer name also matches.
            boolean isSelected = (TextUtils.isEmpty(diffFilter.key) ||
                    String.valueOf(course.difficulty).equals(diffFilter.key)) &&
                    (TextUtils.isEmpty(partFilter.key) ||
                            course.getTrainningPointsStr().contains(partFilter.key));

            if (isSelected) {
                int index = -1;
                // Stable insertion sort. Key "1" inserts before the first course of higher
                // difficulty, giving ascending difficulty. Key "2" inserts before the first course
                // with a lower pioneer value, giving descending pioneer. Any other key keeps the
                // source order; for example, difficulties 3, 1, 2 with key "1" become 1, 2, 3.
                for (int i = 0; i < filterCourses.size(); i++) {
                    Course child = filterCourses.get(i);
                    boolean condition;
                    if ("1".equals(sortFilter.key)) {
                        condition = child.difficulty > course.difficulty;
                    } else if ("2".equals(sortFilter.key)) {
                        condition = child.pioneer < course.pioneer;
                    } else {
                        condition = false;
                    }
                    if (condition) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    filterCourses.add(course);
                } else {
                    filterCourses.add(index, course);
                }
            }
        }
        // Courses of at most one day are held back so they follow all multi-day courses, in the
        // same sorted order.
        for (Course course : filterCourses) {
            if (course.getDays() <= 1) {
                singleDayCourses.add(course);
            }
        }
        for (Course course : filterCourses) {
            if (course.getDays() > 1) {
                items.add(new ViewItemData(2, course));
            }
        }
        for (Course course : singleDayCourses) {
            items.add(new ViewItemData(3, course));
        }
        mView.renderToRecycleView(items);
    }
    public void showFilterMenu(int groupType) {
        CourseFilterType filterCourse = selectedFilterItems.get(groupType);
        List<ViewItemData> items = new ArrayList<>();
        for (CourseFilterType course : allFilterItems) {
            if (course.type == groupType) {
                // The selected group's key marks the matching option; every option of the group
                // becomes a key-0 item.
                course._isSelected = filterCourse.key.equals(course.key);
                items.add(new ViewItemData(0, course));
            }
        }
        mView.showFilterMenu(items);
    }

    public boolean isJoin(long courseId) {
        return courseIds.contains(courseId);
    }

    public void quitCourse(long courseId){
          // The long argument boxes to Long, so remove(Object) removes the value, not an index.
          if(courseIds.contains(courseId))
              courseIds.remove(courseId);
    }
    public void joinCourse(long courseId){
        // The contains check keeps each id in the list only once.
        if(!courseIds.contains(courseId))
            courseIds.add(courseId);
    }
}
