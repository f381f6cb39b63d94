/*
 * Presenter for the screen that starts one training day. loadData fetches the day's course detail
 * through TrainingModel and parses it on a background thread. It stores the result in
 * mDayCourseDetail and builds the list rows in mItems. tryRenderView then shows them once the view
 * reports ready and starts loadJoins, which updates or appends the row of people who finished. The
 * remaining methods act on the stored detail by handing navigation, downloads, video and course
 * choice to CourseBusiness, recording replaced exercises in mCourseExtInfo and switching the coach
 * gender.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.app.Activity;
import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.local.JoinPeoples;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailResponse;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.view.ICourseStartView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.api.BackgroundExecutor;

public class StartCourseBuildPresenter extends BasePresenter<ICourseStartView> {
	/**
	 * Detail of the single day loaded by loadData; it is null until a response parses, and most
	 * methods return early while it is null.
	 */
	CourseDetail mDayCourseDetail;
	CourseBusiness courseBusiness;
	/**
	 * Extra course state that fillExtInfo prepares from the detail; it is used when an exercise is
	 * replaced and when a course is chosen.
	 */
	CourseExtInfo mCourseExtInfo = new CourseExtInfo();
	/**
	 * Rows shown in the list: key 2 holds the CoursePhase and key 3 holds the JoinPeoples;
	 * onDestroy clears it.
	 */
	List<ViewItemData> mItems = new ArrayList<>();
	TrainingModel model = new TrainingModel();

	public StartCourseBuildPresenter(Context context, ICourseStartView view) {
		super(context, view);
		courseBusiness = new CourseBusiness(context);
	}
	
	/**
	 * Day number of the first course day; any failure along the chain, such as a null detail or an
	 * empty day list, is caught and gives day 1.
	 */
	public int getCurrentGenDay() {
		try {
			return mDayCourseDetail.getCourseDays().get(0).dayInfo.day;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * Renders only when the view, which must implement IAfterView, reports ready and a detail is
	 * stored; otherwise it does nothing, so it can be called again later.
	 */
	public void tryRenderView() {
		if (!((IAfterView) mView).isAfterView()) {
			return;
		}
		
		if (mItems == null) {
			return;
		}
		
		if (mDayCourseDetail == null) {
			return;
		}
		mView.showStatbar(mDayCourseDetail);
		mView.renderToRecycleView(mItems);
		// 加入的人员
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mDayCourseDetail != null) {
					// 加入特训
					loadJoins(mDayCourseDetail.id, getCurrentGenDay());
				}
			}
		});
	}
	
	/**
	 * 获取课程某天的信息
	 * @param courseId
	 * @param day
	 */
	public void loadData(long courseId, int day) {
		ResponseStringCallback callback =new ResponseStringCallback() {
			@Override
			public void onResponse(final String body) throws Exception {
				// Parsing runs on the background executor, so initViewDataForStartTraining and the
				// tryRenderView it calls also run off the calling thread.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						CourseDetailResponse r = CourseDetailPresenter
								.createCourseDetailData(body);
						// A body that fails to parse or has no data leaves the previous detail and
						// rows unchanged.
						if (r != null && r.data != null) {
							mDayCourseDetail = r.data;
							initViewDataForStartTraining(r.data);
						}
					}
				});			
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		};
		
		model.getTrainingDay(mContext, courseId, day, callback);
	}
	
	/**
	 * 将数据解析成Item Data 在UI 上显示
	 * 
	 * @param body
	 */
	private void initViewDataForStartTraining(final CourseDetail body) {
		// Rows are built in a separate list and only then copied into mItems, replacing the
		// earlier rows.
		List<ViewItemData> items = new ArrayList<>();
		
		List<CourseDetail.CourseDay> days = body.getCourseDays();
		// Only the first course day is used; with no days, mItems ends up empty and tryRenderView
		// still runs with the stored detail.
		if (days != null && !days.isEmpty()) {
			CoursePhase phase = new CoursePhase();
			phase.dayMinute = body.dayMinute;
			phase.dataInfo = days.get(0).dayInfo;
			phase.exerciseGroups = days.get(0).getExerciseGroups();
			items.add(new ViewItemData(2, phase));
		}

		// mDayCourseDetail is the same object as body here, because loadData stores it before
		// calling this method.
		fillExtInfo(mDayCourseDetail);
		mItems.clear();
		mItems.addAll(items);
		tryRenderView();
	}
	
	/**
	 * 填充扩展数据
	 * 
	 * @param info
	 */
	void fillExtInfo(CourseDetail info) {
		if (mCourseExtInfo != null && info != null) {
			// currentIndex is reset to 1 on every load, before prepareCourse reads the new detail.
			mCourseExtInfo.currentIndex = 1;
			mCourseExtInfo.prepareCourse(info);
		}
	}
	
	/**
	 * 加入的人员
	 * @param courseId
	 * @param day
	 */
	public void loadJoins(long courseId, int day) {
		model.latestFinishedPeople(mContext, new ResponseCallback<TrainingJoinPeople>() {
			@Override
			public void onResponse(int code, TrainingJoinPeople r)
					throws Exception {
				if (mItems == null || r == null) {
					return; 
				}
				
				if (mView == null) 
					return;
				
				// An empty user list leaves any existing join row as it is.
				if (r.users == null || r.users.isEmpty()) {
					return;
				}
				
				boolean notify = false;
				// An existing key 3 row is updated in place and its position is notified; the
				// first match ends the loop.
				for (int i = 0; i < mItems.size(); i++) {
					ViewItemData data = mItems.get(i);
					// 3: 加入人员的条目
					if (data.key == 3) {
						JoinPeoples peoples = (JoinPeoples) data.value;
						peoples.users = r.users;
						peoples.totalCard = r.totalCard;
						((IRecyclerViewOpt)mView).notifyItemChanged(data, i);
						notify = true;
						break;
					}
				}

				// With no key 3 row, a new one is appended at mItems.size() taken before the add,
				// so after one phase row it is inserted at position 1.
				if (!notify) {
					JoinPeoples peoples = new JoinPeoples();
					peoples.users = r.users;
					peoples.totalCard = r.totalCard;
					ViewItemData data = new ViewItemData(3,
							peoples);
					((IRecyclerViewOpt)mView).notifyItemInserted(data, mItems.size());
					mItems.add(data);
				}			
			}
		}, courseId, day);
	}
	

	/**
	 * 完成计划页面加载数据
	 */
	public void loadJoinScorePage(String courseId, long courseDayId, int day, TimelinePtrHelper helper, StatefulLayout layout) {
		// The page callback receives the pull-to-refresh helper and the stateful layout, which it
		// uses for paging and for load states.
		model.latestFinishedPost(mContext, courseId, courseDayId, day, new ResponsePageCallBack<TrainingPosts, TimelinePtrHelper>(helper, layout){});
	}
	
	/**
	 * 获取课程的资源大小
	 * @return
	 */
	public long getResoursesSize() {
		try {
			// Total file size of the first day's resources; any failure gives 0.
			return mDayCourseDetail.getCourseDays().get(0).getTotalFileSize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 进入MainAction，且选中此动作
	 * @param group
	 */
	public void toImportantExecrisePage(ExerciseGroup group) {
		try {
			// The cast needs the stored list to be an ArrayList; any exception from it or from the
			// lookup is caught and printed.
			List<ExerciseGroup> exerciseGroups = mDayCourseDetail.getCourseDays().get(0).getExerciseGroups();
			courseBusiness.toImportantExecrisePage((ArrayList<ExerciseGroup>) exerciseGroups, group);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 进入MainAction更换动作
	 * @param group
	 */
	public void toChangeExecrisePage(ExerciseGroup group) {
		if (mDayCourseDetail == null) {
			return ;
		}
		courseBusiness.toChangeExecrisePage(mDayCourseDetail, group);
	}
	
	/**
	 * 通知刚更换的动作
	 * @param actionId
	 * @param oldGroupId
	 * @param customId
	 */
	public void notifyChangeExecrise(int actionId, String oldGroupId, long customId) {
		if (mDayCourseDetail == null) {
			return;
		}
		
		List<CourseDetail.CourseDay> days = mDayCourseDetail.getCourseDays();
		// Replacements are recorded only when the detail holds exactly one day.
		if (days == null || days.size() != 1) {
			return;
		}
		
		List<ExerciseGroup> groups = days.get(0).getExerciseGroups();
		if(groups == null) {
			return;
		}
		
		for(int i = 0 ; i < groups.size(); i++) {
			ExerciseGroup g = groups.get(i);
			// Matches the replaced group by id, and only when its type is 1.
			if(g.id.equals(oldGroupId) && g.type == 1) {
				if(mCourseExtInfo == null) {
					return;
				}
				// The custom list is created from the groups on the first change; the change is
				// applied only when its size equals the group count, so index i refers to the same
				// slot in both.
				if (mCourseExtInfo.currentCustom == null) {
					mCourseExtInfo.createCustom(groups);
				}
				
				if (mCourseExtInfo.currentCustom == null) {
					return;
				}
				
				if (mCourseExtInfo.currentCustom.size() != groups.size()) {
					return;
				}
				
				mCourseExtInfo.changeCustomId(g, i, customId);
				return;
			}
		}
	}
	
	/**
	 * 开始训练
	 * @param dayIndex
	 * @param joinId
	 */
	public void startCourse(int dayIndex, long joinId) {
		startCourse(dayIndex, joinId, false);
	}
	
	/**
	 * 开始训练
	 * @param dayIndex
	 * @param joinId
	 * @param loop
	 */
	public void startCourse(int dayIndex, long joinId, boolean loop) {
		if (mDayCourseDetail == null) {
			return ;
		}
		
		if (courseBusiness == null) {
			return ;
		}
		// The stored dayIndex is one lower than the argument, for example 3 becomes 2.
		mDayCourseDetail.dayIndex = dayIndex - 1;
		mDayCourseDetail.joinId = joinId;
		mDayCourseDetail.isLoop = loop;
		courseBusiness.startCourse(mDayCourseDetail);
	}
	
	/**
	 * 选择课程
	 * @param dataString
	 * @param courseId
	 */
	public void chooseCourse(String dataString, long courseId) {
		courseBusiness.chooseCourse(dataString,courseId, mCourseExtInfo);
	}
	
	/**
	 * 更换教练
	 */
	public void changeCoach() {
		// Toggles the gender: 2 becomes 1 and any other value becomes 2. It is saved to prefs, the
		// global field and the detail, then sent to the view, which must implement IPlanView.
		int sex = HiApplication.COACH_GENDER == 2 ? 1 : 2;
		UserPrefs_ userPrefs = new UserPrefs_(HiApplication.app);
		userPrefs.coach().put(sex);
		HiApplication.COACH_GENDER = sex;
		if(mDayCourseDetail != null){
			mDayCourseDetail.setCoachGender(sex);
		}
		if (mView != null) {
			((IPlanView) mView).changeCoachGender(sex);
		}
	}
	

	public void share(){
		if(mDayCourseDetail == null){
			return;
		}

		if(mContext == null){
			return;
		}

		String shareTitle = "FitPal课程";
		String shredContent = mDayCourseDetail.getName();
		// The link gets a test host prefix when APP_DEBUG is set and ends with the course id.
		String targetUrl = "http://"+ (BaseApplication.APP_DEBUG ? "test." : "")+ "m.fitpal.example/sns/course?id=" + mDayCourseDetail.id;
		String imageUrl = "";
		// mContext must be an Activity for this cast.
		Utils.share((Activity)mContext, shareTitle ,shredContent,targetUrl,imageUrl);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		courseBusiness.onDestroy();
		mItems.clear();
	}

	public void playVideo(TextureVideoView videoView, CircleDLProgressView progressView, Exercise exercise) {
		if (courseBusiness != null) {
			courseBusiness.playVideo(videoView, progressView, exercise);
		}
	}

	public void downloadCourse(int index, TrainingDLProgressView progress, Runnable runnable) {
		if (mDayCourseDetail == null) {
			return ;
		}
		
		if (courseBusiness != null) {
			courseBusiness.downloadCourse(mDayCourseDetail, index, progress, runnable);
		}
	}
	
	/**
	 * 判断文件是否需要下载
	 * @param dayIndex
	 * @return
	 */
	public boolean checkCourseDayNeedDL(int dayIndex) {
		if(mDayCourseDetail == null) {
			return false;
		}
		
		// Collects the day's resources and keeps those still needing download; returns true when
		// at least one remains.
		DownloadResource dlResource = new DownloadResource(null);
		List<DownloadResource.Resource> needRs = dlResource.getNeedDownloadResources(
				dlResource.getResourcesByCourse(mDayCourseDetail, dayIndex, true, true));
		if (needRs != null && !needRs.isEmpty()) {
			return true;
		}
		return false;
	}

	public void chooseDay(final int day, final Runnable runnable) {
		if (mDayCourseDetail == null) {
			return;
		}
		// The runnable runs only when the response handler is invoked; a null runnable is allowed.
		ResponseCallback<Void> callback = new ResponseCallback<Void>() {
			@Override
			public void onResponse(int code, Void r) throws Exception {
				if (runnable != null)
					runnable.run();
			}
		};
		model.chooseDay(mContext, mDayCourseDetail.id, day, callback);
	}
}
