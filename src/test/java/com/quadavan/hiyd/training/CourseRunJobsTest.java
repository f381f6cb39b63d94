package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.MainPointActivity_;
import com.quadavan.hiyd.training.activity.PlanActivity_;
import com.quadavan.hiyd.training.activity.PlanDetailActivity_;
import com.quadavan.hiyd.training.activity.StartPlanActivity_;
import com.quadavan.hiyd.training.activity.VideoActivity_;
import com.quadavan.hiyd.training.activity.VideoDemoActivity_;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.widget.StatefulLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A course's introduction and joining it, running a joined course, its intro video, an exercise's key points. */
@RunWith(RobolectricTestRunner.class)
public class CourseRunJobsTest {

    static PlanActivity_ open(long id) {
        return Robolectric.buildActivity(PlanActivity_.class, PlanActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).id(id).get()).setup().get();
    }

    /** A course not joined opens its introduction; joining it there opens the course, stored on the server. */
    @Test
    public void introductionJoinsTheCourse() throws Exception {
        Trainee trainee = Trainee.signUp();
        PlanActivity_ plan = open(3);
        Session.waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
        PlanDetailActivity_ detail = Trainee.next(plan, PlanDetailActivity_.class);
        View header = detail.findViewById(R.id.appBarLayout);
        Session.waitFor(() -> Trainee.texts(header).contains("全身拉伸"));
        detail.findViewById(R.id.start_text).performClick();
        Session.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(StartPlanActivity_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, trainee.data("/course/joining.do").getJSONArray("list").getJSONObject(0).getLongValue("id"));
    }

    /** The introduction of a course the server doesn't have (any more) ends on the offline notice, to try again. */
    @Test
    public void missingCourseIntroductionShowsOffline() throws Exception {
        Trainee.signUp();
        Course gone = new Course();
        gone.id = 999;
        PlanDetailActivity_ detail = Robolectric.buildActivity(PlanDetailActivity_.class,
                PlanDetailActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).course(gone).get()).setup().get();
        StatefulLayout state = detail.findViewById(R.id.statefulLayout);
        // the offline notice (state 3), which tries again when tapped
        Session.waitFor(() -> state.getState() == 3);
    }

    /** A joined course skips the introduction. */
    @Test
    public void joinedCourseOpensDirectly() throws Exception {
        Trainee trainee = Trainee.signUp();
        trainee.api("/course/join.do", "cid=3");
        PlanActivity_ plan = open(3);
        Session.waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
        assertEquals(StartPlanActivity_.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    /** Course 1 joined on the day given: its start screen, showing first. */
    static StartPlanActivity_ startScreen(Trainee trainee, int day, String first) throws Exception {
        trainee.api("/course/join.do", "cid=1");
        trainee.api("/course/setCurrentIndex.do", "cid=1&courseDay=" + day);
        PlanActivity_ plan = open(1);
        Session.waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
        StartPlanActivity_ start = Trainee.next(plan, StartPlanActivity_.class);
        RecyclerView list = start.findViewById(R.id.recyclerView);
        // the day's first item is shown; the others follow it sideways
        Session.waitFor(() -> Trainee.texts(Trainee.layout(list)).contains(first));
        return start;
    }

    /** Course 1 joined on the day given, started from its start screen showing first: the screen opened to play the day. */
    static Intent startDay(Trainee trainee, int day, String first) throws Exception {
        StartPlanActivity_ start = startScreen(trainee, day, first);
        start.findViewById(R.id.start_layout).performClick();
        // off Wi-Fi the download of the videos is asked first
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (ask instanceof androidx.appcompat.app.AlertDialog && ask.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Session.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent video = shadowOf(start).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), video.getComponent().getClassName());
        return video;
    }

    /** The days of a joined course, opened from its start screen's menu: an exercise of a day opens its key points. */
    @Test
    public void dayListOpensAnExercise() throws Exception {
        StartPlanActivity_ start = startScreen(Trainee.signUp(), 1, "介绍视频");
        Toolbar toolbar = start.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.choose_progress, 0);
        PageFrameActivity days = Trainee.next(start, PageFrameActivity.class);
        RecyclerView list = days.findViewById(R.id.recyclerView);
        Session.waitFor(() -> Trainee.layout(list).findViewById(R.id.action_importance) != null);
        Session.waitFor(() -> {
            list.findViewById(R.id.action_importance).performClick();
            return shadowOf(days).peekNextStartedActivity() != null;
        });
        Intent points = shadowOf(days).getNextStartedActivity();
        assertEquals(MainPointActivity_.class.getName(), points.getComponent().getClassName());
        assertEquals(5, ((List<?>) points.getSerializableExtra("exerciseGroups")).size());
    }

    /** Starting the joined course downloads its videos and plays the day's exercises. */
    @Test
    public void startingACoursePlaysItsDay() throws Exception {
        Intent video = startDay(Trainee.signUp(), 2, "1.开合跳");
        // day 2: jumping jacks, crunches, plank, with a rest after each of the first two
        List<ExerciseGroup> groups = (List<ExerciseGroup>) video.getSerializableExtra("exerciseGroups");
        assertEquals(5, groups.size());
        assertEquals(106, groups.get(2).getExercise().id);
        assertEquals(1, video.getIntExtra("dayIndex", -1));
    }

    /** The course's first day opens on its intro video; after it, an exercise of one level shows no level button. */
    @Test
    public void firstDayOpensOnTheIntroVideo() throws Exception {
        VideoActivity_ video = Robolectric.buildActivity(VideoActivity_.class, startDay(Trainee.signUp(), 1, "介绍视频")).setup().get();
        Intent intro = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoDemoActivity_.class.getName(), intro.getComponent().getClassName());
        shadowOf(video).receiveResult(intro, Activity.RESULT_OK, null);
        // jumping jacks come in one level only
        View level = video.findViewById(R.id.training_op).findViewById(R.id.training_level);
        Session.waitFor(() -> level.getVisibility() == View.INVISIBLE);
    }

    /** An intro video the server doesn't have: its download's spinner goes, and nothing is kept as the video. */
    @Test
    public void missingIntroVideoEndsItsDownload() throws Exception {
        Trainee.signUp();
        String gone = "http://sns.api.fitness-site.example/media/gone.mp4";
        VideoDemoActivity_ demo = Robolectric.buildActivity(VideoDemoActivity_.class, VideoDemoActivity_.intent(
                org.robolectric.RuntimeEnvironment.getApplication()).url(gone).get()).setup().get();
        View spinner = demo.findViewById(R.id.progressBar);
        Session.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, demo.findViewById(R.id.progress).getVisibility());
        assertFalse(new java.io.File(com.quadavan.library.util.FileUtils.getFileDir(demo, "resources"),
                java.util.UUID.nameUUIDFromBytes(gone.getBytes()).toString()).exists());
    }

    /** An exercise's key points. */
    @Test
    public void keyPointsOfAnExercise() throws Exception {
        Trainee trainee = Trainee.signUp();
        ArrayList<ExerciseGroup> groups = new ArrayList<>(JSON.parseArray(trainee.data("/course/getDayInfo.do?courseId=2&day=1")
                .getJSONArray("mCourseDays").getJSONObject(0).getJSONArray("exerciseGroups").toJSONString(), ExerciseGroup.class));
        MainPointActivity_ points = Robolectric.buildActivity(MainPointActivity_.class,
                MainPointActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).exerciseGroups(groups).exerciseGroupIndex(0).get()).setup().get();
        Session.waitFor(() -> ((TextView) points.findViewById(R.id.name)).getText().toString().contains("卷腹"));
        assertTrue(Trainee.texts(points.findViewById(R.id.scrollView)).toString().contains("下背贴地"));
    }
}
