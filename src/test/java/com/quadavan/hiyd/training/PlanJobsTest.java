/*
 * Exercises the custom plan flow on Robolectric screens, each test signing up a fresh trainee and
 * reading server state back through trainee.data or trainee.api. Plans are either built through
 * the target bubbles or created directly with /planV2/select.do and /planV2/join.do. The plan
 * screen, a plan day, the home test card and the phase test finish screen are then driven by
 * clicks and checked by the activities they start. submitTest is the shared step that submits a
 * phase test result and waits for its outcome text, and the last two tests both rely on it.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.PlanCustomActivity_;
import com.quadavan.hiyd.training.activity.NewStepTestActivity_;
import com.quadavan.hiyd.training.activity.PlanCustomBuildSecondActivity_;
import com.quadavan.hiyd.training.activity.PlanShareActivity_;
import com.quadavan.hiyd.training.activity.StartPlanForBuildActivity_;
import com.quadavan.hiyd.training.activity.TrainingTestFinishActivity_;
import com.quadavan.hiyd.training.activity.VideoActivity_;
import com.quadavan.hiyd.training.view.BubbleView;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import backend.State;

/** Building a plan, joining it, menstruation mode, a day of it, its phase test. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    /** The target chosen makes a plan of its courses; joining it is stored and leads to sharing it. */
    @Test
    public void buildThenJoinAPlan() throws Exception {
        Trainee trainee = Trainee.signUp();
        PlanCustomBuildSecondActivity_ build = Robolectric.buildActivity(PlanCustomBuildSecondActivity_.class).setup().get();
        RadioGroup bases = build.findViewById(R.id.base_level);
        // Waits for the three base levels to be loaded into the radio group before the bubbles are
        // laid out and filled.
        Session.waitFor(() -> bases.getChildCount() == 3);
        BubbleView targets = build.findViewById(R.id.bubbleView);
        // Gives the view a fixed 1000 by 1000 frame before fillBubbles, so positions given as
        // fractions of the width become pixel coordinates: 62 % and 44 % map to 620 and 440.
        targets.layout(0, 0, 1000, 1000);
        targets.fillBubbles();
        // the first bubble is the longest name, 增强体能, centred at 62 % and 44 % of the width
        targets.ItemTouched(620, 440);
        assertEquals("[增强体能]", targets.getSelectedTag().toString());
        // a further layout pass of the screen keeps the choice
        targets.requestLayout();
        // Waits until the requested layout has actually run, so the second assertion checks the
        // selection after the relayout and not before it.
        Session.waitFor(() -> !targets.isLayoutRequested());
        assertEquals("[增强体能]", targets.getSelectedTag().toString());
        build.findViewById(R.id.next).performClick();
        // Waits until the next click has queued an activity start before Trainee.next is asked for
        // the plan screen.
        Session.waitFor(() -> shadowOf(build).peekNextStartedActivity() != null);

        PlanCustomActivity_ plan = Trainee.next(build, PlanCustomActivity_.class);
        Session.waitFor(() -> Trainee.texts(plan.findViewById(R.id.name)).contains("定制训练计划"));
        // Nothing has been trained yet, so building the plan leaves the home index at zero
        // calories.
        assertEquals(0, trainee.data("/home/indexV3.do").getIntValue("calorie"));
        // The start layout joins the plan; afterwards myPlan carries a positive joinId and the
        // plan screen has started the share screen.
        plan.findViewById(R.id.start_layout).performClick();
        Session.waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null);
        assertEquals(PlanShareActivity_.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        JSONObject mine = trainee.data("/planV2/myPlan.do");
        assertTrue(mine.getLongValue("joinId") > 0);
        // the plan trains the courses of its target (1 and 4) day by day
        assertEquals(1, mine.getJSONArray("phaseList").getJSONObject(0).getJSONArray("items").getJSONObject(0)
                .getJSONArray("courses").getJSONObject(0).getLongValue("courseId"));
    }

    /** Today's course of the plan opens with its day and plays it. */
    @Test
    public void planDayPlaysItsCourse() throws Exception {
        Trainee trainee = Trainee.signUp();
        // Creates the plan directly on the server with base 1 and target 2, skipping the build
        // screen; the returned data id is the plan id that join.do takes.
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[2]}")).getJSONObject("data").getLongValue("id");
        long joinId = trainee.api("/planV2/join.do", "planId=" + planId).getJSONObject("data").getLongValue("joinId");
        // The day screen gets course 2, day 1 and the join id through the generated intent
        // builder.
        StartPlanForBuildActivity_ day = Robolectric.buildActivity(StartPlanForBuildActivity_.class,
                StartPlanForBuildActivity_.intent(RuntimeEnvironment.getApplication()).cid(2).day(1).joinId(joinId).isLoop(false).get()).setup().get();
        Session.waitFor(() -> Trainee.texts(day.findViewById(R.id.name)).contains("腹肌撕裂者"));
        day.findViewById(R.id.start_layout).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A confirmation dialog may or may not appear after the start click; its positive button
        // is pressed only when one is showing, so the test goes on in both cases.
        if (ask instanceof androidx.appcompat.app.AlertDialog && ask.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Session.waitFor(() -> shadowOf(day).peekNextStartedActivity() != null);
        Intent video = shadowOf(day).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), video.getComponent().getClassName());
        // The join id must travel on to the video screen; a missing extra reads as the default 0
        // and fails the check.
        assertEquals(joinId, video.getLongExtra("joinId", 0));
    }

    /** Menstruation mode switched on in the calendar shows the gentle course of those days, the calendar stays. */
    @Test
    public void menstruationModeShowsItsCourse() throws Exception {
        Trainee trainee = Trainee.signUp();
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[1]}")).getJSONObject("data").getLongValue("id");
        // The plan is joined before the plan screen opens, so the screen loads it and shows its
        // name.
        trainee.api("/planV2/join.do", "planId=" + planId);
        PlanCustomActivity_ plan = Robolectric.buildActivity(PlanCustomActivity_.class).setup().get();
        Session.waitFor(() -> Trainee.texts(plan.findViewById(R.id.name)).contains("定制训练计划"));
        plan.findViewById(R.id.auntCheckBox).performClick();
        // Waits for a dialog that holds R.id.textView, so the text read next comes from the dialog
        // the checkbox opened.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView) != null);
        assertEquals("经期做些舒缓的拉伸，放松身体", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
        // The plan screen stays open after the dialog, which is how the calendar is shown to stay.
        assertFalse(plan.isFinishing());
    }

    /** From home tab 1: on the test day the plan's card starts the test of its join, which is then submitted. */
    @Test
    public void homeTestCardTestIsSubmitted() throws Exception {
        Trainee trainee = Trainee.signUp();
        // a plan built twice, the second joined: its join has another id than the plan
        trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[1]}"));
        // Only this second select's id is joined, and the planJoins row is looked up by it below.
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[1]}")).getJSONObject("data").getLongValue("id");
        trainee.api("/planV2/join.do", "planId=" + planId);
        // joined three days ago: today is the phase's last day, its test
        JSONObject join = State.where("planJoins", "planId", planId).get(0);
        // Moves phaseStart three days of milliseconds earlier (3 × 24 × 3600 × 1000 = 259 200 000)
        // in the row returned by State.where, before the home screen loads the plan.
        join.put("phaseStart", join.getLongValue("phaseStart") - 3 * 24L * 3600 * 1000);
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_training);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> HomeJobsTest.home(main) != null);
        RecyclerView list = HomeJobsTest.home(main).getView().findViewById(R.id.recyclerView);
        Session.waitFor(() -> Trainee.texts(Trainee.layout(list)).contains("开始测试"));
        // Clicks every laid-out card whose start text reads 开始测试; rows without a start_text view
        // are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView start = list.getChildAt(i).findViewById(R.id.start_text);
            if (start != null && start.getText().toString().equals("开始测试")) start.performClick();
        }
        // Read without a wait, so the click must already have queued the test screen's start.
        Intent test = shadowOf(main).getNextStartedActivity();
        assertEquals(NewStepTestActivity_.class.getName(), test.getComponent().getClassName());
        // the test played to its end hands the id on to its finish screen as planId
        submitTest(test.getLongExtra("planJoinId", 0), 1, "测试通过");
    }

    /** The phase test's finish screen for the plan id, every exercise done with the feeling at that index: submitted. */
    static TrainingTestFinishActivity_ submitTest(long planId, int feelIndex, String outcome) throws Exception {
        // Both maps have keys 1 to 3 with labels such as 感受1 and 完成1, handed to the finish screen
        // as its feel and status configuration.
        HashMap<Integer, String> feel = new HashMap<>(), status = new HashMap<>();
        for (int i = 1; i <= 3; i++) {
            feel.put(i, "感受" + i);
            status.put(i, "完成" + i);
        }
        TrainingTestFinishActivity_ finish = Robolectric.buildActivity(TrainingTestFinishActivity_.class,
                TrainingTestFinishActivity_.intent(RuntimeEnvironment.getApplication()).planId(planId).testId(1).phase(1)
                        .feelConfig(feel).statusConfig(status).get()).setup().get();
        RadioGroup done = finish.findViewById(R.id.status), felt = finish.findViewById(R.id.feel);
        // Status child 0 is always checked; only the feel choice varies between callers.
        done.check(done.getChildAt(0).getId());
        // feelIndex is a child position in the feel group and must be below its child count;
        // callers pass 1 and 2.
        felt.check(felt.getChildAt(feelIndex).getId());
        finish.findViewById(R.id.nextBtn).performClick();
        TextView result = finish.findViewById(R.id.test_result);
        // startsWith, not equals, because the result text goes on past the expected opening words.
        Session.waitFor(() -> result.getText().toString().startsWith(outcome));
        return finish;
    }

    /** A failed phase test keeps the plan in its phase (to do it again), a passed one moves it to the next. */
    @Test
    public void phaseTestMovesThePlanOnlyWhenPassed() throws Exception {
        Trainee trainee = Trainee.signUp();
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[1]}")).getJSONObject("data").getLongValue("id");
        trainee.api("/planV2/join.do", "planId=" + planId);
        // all done but very tired fails the test, all done and a little tired passes it
        String[] outcomes = {"根据你的测试结果", "测试通过"};
        for (int phase = 0; phase < 2; phase++) {
            // Phase 0 checks feel index 2 and expects 根据你的测试结果, a fail that keeps phaseIndex at 0;
            // phase 1 checks index 1 and expects 测试通过, which moves phaseIndex to 1, so the loop
            // index is also the expected phase.
            TrainingTestFinishActivity_ finish = submitTest(planId, 2 - phase, outcomes[phase]);
            // In both outcomes the finish button leads back to the plan screen.
            finish.findViewById(R.id.finishBtn).performClick();
            Session.waitFor(() -> shadowOf(finish).peekNextStartedActivity() != null);
            assertEquals(PlanCustomActivity_.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
            assertEquals(phase, trainee.data("/planV2/myPlan.do").getIntValue("phaseIndex"));
        }
    }
}
