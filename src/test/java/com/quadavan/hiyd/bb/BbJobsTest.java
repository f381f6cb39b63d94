/*
 * Robolectric tests that drive the equipment-course screens against an in-process backend: the
 * filtered course list, the course detail with its join and quit actions, the day and exercise
 * rows, the exercise demo, the workout player and the training summary. Each test signs up a fresh
 * Session and then starts a fragment or activity through Robolectric. Session.waitFor polls until
 * the screen's asynchronous loads have landed. Results are checked both on the views and on what
 * the server now reports through session.get. Started activities are not launched automatically,
 * so each test builds the next screen from the intent captured through shadowOf.
 */
package com.quadavan.hiyd.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.Comment;
import com.quadavan.hiyd.bb.resp.Course;
import com.quadavan.hiyd.bb.resp.Exercise;
import com.quadavan.hiyd.social.PostActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The equipment courses through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BbJobsTest {

    /**
     * Returns every adapter item, not only the rows on screen, in adapter order. It reaches them
     * by unwrapping the WrapAdapter to its TypeAdapter. Each item is cast to Course, so any other
     * item type in the list throws ClassCastException.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((TypeAdapter) ((com.quadavan.library.recyclerview.adapter.WrapAdapter) list.getAdapter()).getWrapped()).getItems()) names.add(((Course) item).getName());
        return names;
    }

    /**
     * Works only after the fragment's view exists; before that getView() is null and this throws.
     */
    private static RecyclerView list(ListFragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Hosts the fragment in a bare AppCompatActivity's content view. commitNow attaches it
     * synchronously, so its view exists when the wait starts. The wait expects six courses and
     * three filter tabs, the counts the fixture data yields, so both loads are known to have
     * finished before any test touches the filter.
     */
    private static ListFragment_ openList() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListFragment_ fragment = (ListFragment_) ListFragment_.builder().build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Session.waitFor(() -> list(fragment).getAdapter().getItemCount() == 6 && fragment.filterLayout.getChildCount() == 3);
        return fragment;
    }

    /** Picking a target in the filter menu reloads the list with only that target's courses. */
    @Test
    public void filterChangesTheList() throws Exception {
        Session.signUp();
        ListFragment_ fragment = openList();

        // The tab is found by its tag, not its position. Its text starts as the heading and, once
        // a value is chosen, shows that value.
        CompoundButton targetTab = fragment.filterLayout.findViewWithTag("course_target");
        assertEquals("目标", targetTab.getText().toString());
        // Checking the tab fills filterWrapLayout with the target rows that are scanned below.
        targetTab.setChecked(true);
        View fatLoss = null;
        // Keeps the last row whose label matches. If no row matches, fatLoss stays null and the
        // click below fails the test with a NullPointerException.
        for (int i = 0; i < fragment.filterWrapLayout.getChildCount(); i++) {
            View row = fragment.filterWrapLayout.getChildAt(i);
            if ("减脂".contentEquals(((CheckedTextView) row.findViewById(R.id.type)).getText())) fatLoss = row;
        }
        fatLoss.performClick();
        Session.waitFor(() -> list(fragment).getAdapter().getItemCount() == 2);

        assertEquals("[哑铃全身燃脂, 龙门架减脂循环]", names(list(fragment)).toString());
        assertEquals("减脂", targetTab.getText().toString());
        // After a pick the tab shows the choice but is unchecked again, which is how the menu
        // closing is observed here.
        assertFalse(targetTab.isChecked());
    }

    /** A course opened from the list is joined, then quit; the server holds the join in between. */
    @Test
    public void joinThenQuit() throws Exception {
        Session session = Session.signUp();
        ListFragment_ fragment = openList();
        RecyclerView list = list(fragment);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Robolectric only records the intent the row click started; the detail screen is then
        // built from that exact intent.
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        DetailActivity_ detail = Robolectric.buildActivity(DetailActivity_.class, open).setup().get();
        // Waits for two things: the start button, which appears once the course has loaded, and
        // the course's two comments, which arrive in the same adapter as Comment items.
        Session.waitFor(() -> detail.start_text.getVisibility() == View.VISIBLE && comments(detail) == 2);
        assertEquals("哑铃全身燃脂", detail.customTitleName.getText().toString());

        detail.start_text.performClick();
        // The quit entry is only on the menu once the join has succeeded, so its presence marks
        // the join as done.
        Session.waitFor(() -> detail.toolbar.getMenu().findItem(R.id.quit) != null);
        JSONObject joined = session.get("/BbApi/Index?id=1").getJSONObject("data");
        assertTrue(joined.getBooleanValue("isJoin"));

        detail.toolbar.getMenu().performIdentifierAction(R.id.quit, 0);
        Session.waitFor(() -> detail.start_text.getVisibility() == View.VISIBLE);
        // Both the detail endpoint and the list endpoint must agree after the quit; the list's
        // first entry's join_status is back to 0.
        assertFalse(session.get("/BbApi/Index?id=1").getJSONObject("data").getBooleanValue("isJoin"));
        assertEquals(0, session.get("/BbApi/List").getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("join_status"));
    }

    /**
     * Counts only the Comment items among all adapter items, ignoring the header and the day rows.
     */
    private static int comments(DetailActivity detail) {
        int n = 0;
        for (Object item : ((TypeAdapter) ((com.quadavan.library.recyclerview.adapter.WrapAdapter) detail.recyclerView.getAdapter()).getWrapped()).getItems()) {
            if (item instanceof Comment) n++;
        }
        return n;
    }

    /**
     * Joins through the API before the screen opens, so the detail loads in its joined state. The
     * Course carries only bb_cid, which is enough for the activity to fetch the rest. The visible
     * start_layout and progressView mark that joined state.
     */
    private static DetailActivity_ openJoined(Session session, String bbCid) throws Exception {
        session.get("/BbApi/join?id=" + bbCid);
        Course course = new Course();
        course.setBb_cid(bbCid);
        Intent intent = DetailActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).course(course).get();
        DetailActivity_ detail = Robolectric.buildActivity(DetailActivity_.class, intent).setup().get();
        Session.waitFor(() -> detail.start_layout.getVisibility() == View.VISIBLE && detail.progressView.getVisibility() == View.VISIBLE);
        return detail;
    }

    /** An exercise the server no longer has: its card's play button comes back, to try again. */
    @Test
    public void exerciseCardWithoutItsVideoCanBeTriedAgain() throws Exception {
        DetailActivity_ detail = openJoined(Session.signUp(), "1");
        RecyclerView rows = detail.recyclerView;
        // The title match is exact, including the two full-width spaces in front.
        Session.waitFor(() -> Session.texts(rows, R.id.title).contains("　　第1天 上肢燃脂"));
        int row = 0;
        while (rows.getChildAt(row).findViewById(R.id.start) == null) row++;
        View day = rows.getChildAt(row);
        day.performClick();
        // The day row holds its own nested exercise list, which is filled only after the row is
        // clicked.
        RecyclerView exercises = day.findViewById(R.id.recyclerView);
        Session.waitFor(() -> exercises.getChildCount() > 0);
        View play = exercises.getChildAt(0).findViewById(R.id.action_play);
        // Deletes the exercise's record from the backend table by the id on the play button's tag,
        // so the fetch that play starts finds nothing.
        backend.State.table("bbExercises").remove(backend.State.find("bbExercises", Long.parseLong(((Exercise) play.getTag()).exercise_id)));

        play.performClick();
        // The button hides synchronously on the click, before any answer arrives.
        assertEquals(View.GONE, play.getVisibility());
        Session.waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, exercises.getChildAt(0).findViewById(R.id.progress).getVisibility());
    }

    /** Day 1 done, today is a rest day: it is checked in first, and the player opens on the day after it. */
    @Test
    public void restDayIsCheckedInBeforeThePlayerOpens() throws Exception {
        Session session = Session.signUp();
        // The join answer carries the join_id that the sign-in call needs; signing in day 1 marks
        // the first day done.
        long joinId = session.get("/BbApi/join?id=1").getJSONObject("data").getLongValue("join_id");
        session.get("/BbApi/signin?join_id=" + joinId + "&day=1");
        DetailActivity_ detail = openJoined(session, "1");

        detail.start_layout.performClick();

        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("weekIndex", -1));
        // Indexes are zero-based: days[1] is the rest day, so dayIndex 2 is the day after it.
        assertEquals(2, player.getIntExtra("dayIndex", -1));
        // The lambda cannot throw checked exceptions, so a failed request is rethrown as an
        // AssertionError.
        Session.waitFor(() -> {
            try {
                return session.get("/BbApi/Index?id=1").getJSONObject("data").getJSONArray("infos").getJSONObject(0)
                        .getJSONArray("weeks").getJSONObject(0).getJSONArray("days").getJSONObject(1).getIntValue("is_Signin") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** An exercise's demo screen shows the exercise the server describes. */
    @Test
    public void exerciseDemoShowsItsDetail() throws Exception {
        Session.signUp();
        // Only the id is set; name, equipment and feel must come from the server's answer.
        Exercise press = new Exercise();
        press.exercise_id = "501";
        ArrayList<Exercise> exercises = new ArrayList<>();
        exercises.add(press);
        Intent intent = ExerciseActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).exercises(exercises).exerciseIndex(0).get();
        ExerciseActivity_ activity = Robolectric.buildActivity(ExerciseActivity_.class, intent).setup().get();
        Session.waitFor(() -> "哑铃卧推".contentEquals(activity.name.getText()));
        assertTrue(activity.equipments.getText().toString().contains("哑铃"));
        assertEquals("胸大肌", activity.feel.getText().toString());
    }

    /**
     * From home tab 0: a joined course opens, a day's exercises open, its workout plays to its end, the
     * day is signed in on the server and the summary opens; it leads home and to a new post.
     */
    @Test
    public void courseDayPlayedToItsEndFromHome() throws Exception {
        Session session = Session.signUp();
        session.get("/BbApi/join?id=1");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> main.findViewById(R.id.recyclerView) != null && ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The controller is kept rather than only its activity, so the detail screen can be paused
        // like a screen going to the background.
        ActivityController<DetailActivity_> detailScreen = Robolectric.buildActivity(DetailActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView rows = detailScreen.get().recyclerView;
        Session.waitFor(() -> Session.texts(rows, R.id.title).contains("　　第1天 上肢燃脂"));
        // Row 0 is the DetailHeaderView; its avg field shows the course level.
        assertEquals("H2初级", ((DetailHeaderView) rows.getChildAt(0)).avg.getText().toString());
        int row = 0;
        while (rows.getChildAt(row).findViewById(R.id.start) == null) row++;
        View day = rows.getChildAt(row);
        day.performClick();
        RecyclerView exercises = day.findViewById(R.id.recyclerView);
        Session.waitFor(() -> exercises.getAdapter().getItemCount() == 3 && exercises.getChildCount() > 0);
        day.findViewById(R.id.start).performClick();
        // Pauses the detail screen before the player is built, as the platform would when the
        // player comes to the front.
        detailScreen.pause();

        VideoPlayActivity_ player = Robolectric.buildActivity(VideoPlayActivity_.class, shadowOf(detailScreen.get()).getNextStartedActivity()).setup().get();
        // the day's one clip lasts 2 s
        Session.waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so the clip's timers fire. The player
            // finishes itself at the clip's end, after about four polls for 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return player.isFinishing();
        });
        Intent summary = shadowOf(player).getNextStartedActivity();
        assertEquals(TrainingFinishActivity_.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("difficulty", 0));
        Session.waitFor(() -> {
            try {
                // After day 1 is signed in, the list entry's join_currentIndex moves on to 2.
                return session.get("/BbApi/List").getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("join_currentIndex") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        TrainingFinishActivity_ finish = Robolectric.buildActivity(TrainingFinishActivity_.class, summary).setup().get();
        // A workout shorter than one minute is shown as "<1 分钟" rather than as 0 minutes.
        assertEquals("<1 分钟", finish.timeSpendTv.getText().toString());
        finish.findViewById(R.id.nextBtn).performClick();
        // home first, the post composer on top of it
        assertEquals(PostActivity_.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity_.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        // Both screens are started and the summary closes itself.
        assertTrue(finish.isFinishing());
    }
    /** A workout's sums: the time in whole minutes, the calories from the user's weight, the course's intensity and the hours. */
    @Test
    public void summaryCountsMinutesAndCalories() throws Exception {
        Session.signUp();
        // the new account weighs 60 kg: 60 x intensity 3 x 1.5 h = 270 kcal
        Intent intent = TrainingFinishActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication())
                .mExerciseTotalTime(90 * 60 * 1000L).difficulty(3).get();
        TrainingFinishActivity_ finish = Robolectric.buildActivity(TrainingFinishActivity_.class, intent).setup().get();
        assertEquals("90 分钟", finish.timeSpendTv.getText().toString());
        assertEquals("270 千卡", finish.calorieSpendValue.getText().toString());
    }
}
