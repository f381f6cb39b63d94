/*
 * Loads one course's detail in two stages and feeds it to the course detail view as a list of
 * typed items. loadData fetches a simplified course and builds one key-2 item per day. It stores
 * that list with the simple data and calls tryRenderView. tryRenderView renders only once the view
 * reports isAfterView and renderCounter is still zero, and then starts loadJoins and
 * loadCourseDetail on background threads. loadJoins merges participants as a key-3 item, and
 * loadCourseDetail keeps the full detail in mCourseDetail, which the difficulty, navigation and
 * share methods read. mItems and both detail fields are shared by network callbacks, background
 * tasks and the UI thread.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseNewPhase;
import com.quadavan.hiyd.training.db.local.JoinPeoples;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailResponse;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimpleResponse;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.MusclePic;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.view.ICourseDetailView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public class CourseDetailPresenter extends BasePresenter<ICourseDetailView> {

    /**
     * One-based day index used by both toImportantExecrisePage methods; setSelectDay clamps it to
     * at least 1.
     */
    int selectDay = 1;

    /**
     * Full detail from loadCourseDetail; null until that request succeeds, so getDifficulty
     * returns 1, share does nothing and navigation fails quietly before then.
     */
    CourseDetail mCourseDetail;

    /**
     * Items handed to the recycler view: replaced as a whole by loadData, edited in place by
     * loadCourseDetail and loadJoins, cleared by onDestroy.
     */
    List<ViewItemData> mItems = new ArrayList<>();

    /**
     * Set by loadData; tryRenderView waits for it to be non-null and passes it to showStatbar.
     */
    CourseDetailSimple courseDetailSimple = null;
    /**
     * tryRenderView renders only while this is zero; one call to countPresenterRender stops all
     * later renders through tryRenderView.
     */
    int renderCounter=0;
     /**
      * Course id and detail URL saved by loadData for the follow-up requests that tryRenderView
      * starts.
      */
     long mCid =0;
     String mDetailUrl = "";

    public CourseDetailPresenter(Context context, ICourseDetailView courseDetailView) {
        super(context, courseDetailView);
        courseBusiness = new CourseBusiness(context);
    }

    /**
     * Builds the detail URL and handles joining, exercise navigation and video playback for this
     * presenter.
     */
    CourseBusiness courseBusiness;

    TrainingModel model = new TrainingModel();

    /**
     * The anonymous ResponsePageCallBack overrides nothing, so paging, the pull-to-refresh helper
     * and the layout states are all handled by the base class.
     */
    public void loadJoinScorePage(final String courseId, long start, int pageSize, final TimelinePtrHelper helper, StatefulLayout statefulLayout) {
        model.latestFinishedPost(mContext, courseId, start, pageSize, new ResponsePageCallBack<TrainingPosts, TimelinePtrHelper>(helper, statefulLayout) {
        });
    }
    /**
     * Fetches the latest people who finished the course and merges them into the list as the key-3
     * item. The callback runs after any response, including null or empty ones, except when the
     * view is already gone.
     */
    public void loadJoins(final long cid, final int size,final Runnable callback){
          model.latestFinishedPeople(mContext, new ResponseCallback<TrainingJoinPeople>() {
            @Override
             public void onResponse(int code, TrainingJoinPeople response) throws Exception {

                if(mItems !=null && response!=null){
                    // This return also skips the callback.
                    if(mView ==null){
                        return;
                    }
                    if(response.users!=null && !response.users.isEmpty()) {
                        boolean has = false;
                        // Only the first key-3 item is updated in place; the view is told which
                        // item and position changed.
                        for(int i=0;i<mItems.size();i++){
                            ViewItemData itemData=mItems.get(i);
                            if(itemData.key != 3) continue;
                            ((JoinPeoples)itemData.value).users=response.users;
                            ((JoinPeoples)itemData.value).totalCard=response.totalCard;
                            ((IRecyclerViewOpt)mView).notifyItemChanged(itemData,i);
                            has =true;
                            break;

                        }
                        // With no key-3 item yet, a new JoinPeoples item goes to the view's
                        // notifyItemInserted with the current list size as its position.
                        if(!has){
                            JoinPeoples joinPeoples = new JoinPeoples();
                            joinPeoples.users = response.users;
                            joinPeoples.totalCard = response.totalCard;
                            ViewItemData itemData = new ViewItemData(3,joinPeoples);
                            ((IRecyclerViewOpt)mView).notifyItemInserted(itemData, mItems.size());
                        }
                    }
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }, cid,  size);
    }
    /**
     * Parses the full detail and links shared resources into it. Each exercise-group comment gets
     * the FileInfo whose id equals its audioFileId, and each exercise gets the MusclePic with its
     * id. The first match wins. A null parse result, or one without data, comes back unchanged.
     */
    public static CourseDetailResponse createCourseDetailData(String response){
        CourseDetailResponse courseResponse = JSON.parseObject(response, CourseDetailResponse.class);
        if (courseResponse == null || courseResponse.data == null) {
            return courseResponse;
        }
        CourseDetail trainingCourse = courseResponse.data;
        if (trainingCourse.audioFiles != null&& !trainingCourse.audioFiles.isEmpty() ) {
            // Any exception, such as a null day or group list, is printed and ends this linking
            // pass, keeping links already made; the response is still returned.
            try {
                for (CourseDetail.CourseDay c : trainingCourse.getCourseDays()) {
                    for (ExerciseGroup e : c.getExerciseGroups()) {
                        if(e.comments !=null && !e.comments.isEmpty() ) {
                         for (ExerciseGroup.Comment sc : e.comments) {
                                      for(FileInfo fileInfo : trainingCourse.audioFiles){
                                          if(fileInfo.id==sc.audioFileId){
                                              sc.fileInfo = fileInfo;
                                              break;
                                          }
                                      }
                             }
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
         if (trainingCourse.musclePics != null&& !trainingCourse.musclePics.isEmpty() ) {
            try {
                for (CourseDetail.CourseDay c : trainingCourse.getCourseDays()) {
                    for (ExerciseGroup e : c.getExerciseGroups()) {
                        // Groups without exercises are skipped, but a null comment list in the
                        // first pass is checked the same way.
                        if(e.exercises ==null || e.exercises.isEmpty() ) continue;
                        for(Exercise exercise :e.exercises){
                              for(MusclePic musclePic :trainingCourse.musclePics){
                                    if(musclePic.id ==exercise.id){
                                        exercise.musclePic =musclePic;
                                        break;
                                    }
                              }
                        }

                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return courseResponse;
    }
    public void loadData(final long courseId, String fileName) {
      mCid=courseId;
      // The detail URL is computed now but requested only after the first render in tryRenderView.
      mDetailUrl=courseBusiness.getCourseDetailUrl(courseId,fileName);
      ResponseStringCallback responseCallback = new ResponseStringCallback() {
            @Override
            public void onResponse(final String response) throws Exception {

                // Parsing and list building run on BackgroundExecutor, not on the thread that
                // delivered the response.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        CourseDetailSimpleResponse courseResponse = JSON.parseObject(response, CourseDetailSimpleResponse.class);
                        // An unparsable response ends here with no view call at all.
                        if (courseResponse == null) {
                            return;
                        }
                        if (courseResponse.data == null) {
                            // Missing data shows the empty state, posted to the UI thread with no
                            // delay.
                            UiThreadExecutor.runTask("", new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null)
                                        mView.renderEmpty();
                                }
                            }, 0L);
                            return;
                        }
                        List<ViewItemData> mlist= new ArrayList<>();
                          // The response and its data were checked above.
                          List<CourseDetailSimple.CourseDay> courseDayList= courseResponse.data.courseDays;
                          // Days whose exerciseGroups is null get no item; for example, three days
                          // with the middle one null give two key-2 items.
                          if(courseDayList!=null && courseDayList.size() > 0){
                              CourseNewPhase tempCourse = null;
                              for (int i = 0; i < courseDayList.size(); i++) {
                                  if(courseDayList.get(i).exerciseGroups!=null){
                                      tempCourse = new CourseNewPhase();
                                      tempCourse.dataInfo = courseDayList.get(i).dayInfo;
                                      tempCourse.exerciseGroups = courseDayList.get(i).exerciseGroups;
                                      mlist.add(new ViewItemData(2, tempCourse));
                                  }
                              }
                          }

                        // The list is replaced before courseDetailSimple is set, so tryRenderView,
                        // called here on the background thread, sees both.
                        mItems = mlist;
                        courseDetailSimple = courseResponse.data;
                        tryRenderView();

                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the empty state directly, without going through
                // UiThreadExecutor.
                if (mView != null)
                    mView.renderEmpty();
            }
        };
         // The simple course is requested with HiApplication.USER_GENDER; the response goes to the
         // callback above.
         model.getTrainingSimple(mContext,courseId, HiApplication.USER_GENDER,responseCallback);
    }

    public void countPresenterRender(){
        renderCounter++;
    }
    /**
     * Called by loadData and possibly by the view, so it renders only when the view is ready, both
     * data fields are set and renderCounter is zero. It does not change renderCounter, so each
     * call that meets the conditions renders again and restarts both follow-up loads.
     */
    public void tryRenderView(){

        // mView must implement IAfterView, or this cast throws.
        if(((IAfterView)mView).isAfterView()&&mItems!=null&&courseDetailSimple!=null&&renderCounter==0){
            mView.renderToRecycleView(mItems);
            ( mView).showStatbar(courseDetailSimple);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // Passes size 0 and no callback.
                    loadJoins(mCid, 0,null);
                }
            });


            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {


                    loadCourseDetail(mDetailUrl);
                }
            });

        }
    }

    /**
     * Fetches the full detail from the given URL, keeps it in mCourseDetail and copies its intro
     * video into the first list item.
     */
    public void loadCourseDetail(String url) {

        ResponseStringCallback responseCallback = new ResponseStringCallback() {
            @Override
            public void onResponse(final String response) throws Exception {

                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CourseDetailResponse courseResponse = createCourseDetailData(response);
                        if (courseResponse == null) {
                            return;
                        }
                        mCourseDetail = courseResponse.data;
                        // The cast relies on the first item being a CourseNewPhase, as loadData
                        // builds; the whole list is rendered again from this background thread.
                        if(mItems !=null && !mItems.isEmpty() &&mCourseDetail!=null &&mCourseDetail.inVideo!=null) {
                            ((CourseNewPhase)mItems.get(0).value).inVideo=mCourseDetail.inVideo;
                            mView.renderToRecycleView(mItems);
                        }
                    }
                });
            }

            // Failures are ignored; mCourseDetail keeps its previous value.
            @Override
            public void onFailure(Call call, IOException e) {
            }

        };

         model.getTrainingPlan(mContext, url, responseCallback);

    }

    public void joinPlan(Course course) {
        courseBusiness.joinPlan(course);
    }

    public int getDifficulty(){
        return mCourseDetail == null ? 1 : mCourseDetail.difficulty;
    }

    public void setSelectDay(int selectDay) {
        // For example, 0 or -3 becomes 1, while 4 stays 4.
        this.selectDay = selectDay < 1 ? 1 : selectDay;
    }

    public void toImportantExecrisePage(ExerciseGroup exerciseGroup) {
        if (selectDay > 0) {
            try {
                // selectDay - 1 turns the one-based day into a list index. Any Throwable, such as
                // a null detail, an out-of-range day or a list that is not an ArrayList at the
                // cast, is printed and nothing opens.
                List<ExerciseGroup> exerciseGroups = mCourseDetail.getCourseDays().get(selectDay - 1).getExerciseGroups();
                courseBusiness.toImportantExecrisePage((ArrayList<ExerciseGroup>) exerciseGroups, exerciseGroup);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void toImportantExecrisePage(String exerciseGroupId) {
        if (selectDay > 0) {
            try {
                List<ExerciseGroup> exerciseGroups = mCourseDetail.getCourseDays().get(selectDay - 1).getExerciseGroups();
                if (exerciseGroups != null) {
                    // Linear search by id: the first matching group opens and the method returns;
                    // no match does nothing. A null group id throws and is caught below.
                    for (int i = 0; i < exerciseGroups.size(); i++) {
                        ExerciseGroup exerciseGroup = exerciseGroups.get(i);
                        if (exerciseGroup.id.equals(exerciseGroupId)) {
                            toImportantExecrisePage(exerciseGroup);
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void playVideo(TextureVideoView textureVideoView, CircleDLProgressView circleDLProgressView, Exercise exercise) {
        if (courseBusiness != null) {
            courseBusiness.playVideo(textureVideoView, circleDLProgressView, exercise);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list object stays non-null after clearing, so later callbacks see an empty list.
        mItems.clear();
    }

    public void share() {
        // mContext must be an Activity here, or the cast throws.
        share((Activity) mContext, mCourseDetail);
    }

    /**
     * Shares a course with a small thumbnail. The cover is downloaded and shrunk on a background
     * thread, then Utils.share runs on the UI thread. If any image step fails, the thumbnail path
     * is empty.
     */
    public static void share(final Activity activity,final CourseDetail courseDetail) {
        if (courseDetail == null || activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File picFile = null;
                try {
                    // submit().get() blocks until Glide has the file, which is why this runs on
                    // BackgroundExecutor.
                    picFile = Glide.with(context)
                            .asFile()
                            .load(courseDetail.getPic())
                            .submit()
                            .get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String thumb = "";
                if (picFile != null && picFile.exists()) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the image size into options, without loading
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                        options.inJustDecodeBounds = false;
                        // Integer division, so a 1080-pixel-wide image gives 8 and decodes about
                        // 135 pixels wide; widths under 128 give 0, which BitmapFactory treats as
                        // 1.
                        options.inSampleSize = options.outWidth / 128;
                        Bitmap bmp = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                        // A name-based UUID of the cached file's name means the same source file
                        // always maps to the same temp JPEG, so repeated shares overwrite it.
                        File dest = new File(FileUtils.getFileDir(context, "temp", true), UUID.nameUUIDFromBytes(picFile.getName().getBytes()).toString() + ".jpg");
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(dest));
                        thumb = dest.getAbsolutePath();
                        // Frees the bitmap once it has been written out.
                        bmp.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String path = thumb;
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        // Shares the course name, description, a course page link carrying the
                        // course id, and the thumbnail path; the link host gets an extra prefix
                        // when BaseApplication.APP_DEBUG is set.
                        Utils.share(activity, courseDetail.getName(), courseDetail.description,
                                "http://" + (BaseApplication.APP_DEBUG ? "test." : "") +
                                        "m.trainapp.example/sns/course?id=" + courseDetail.id, path);
                    }
                }, 0L);
            }
        });
    }
}
