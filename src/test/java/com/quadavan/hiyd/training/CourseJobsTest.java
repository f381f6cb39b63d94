/*
 * Exercises the training catalogue: the guest home tab, a category's course list, keyword search,
 * and the tools tab together with the full tool list opened from home. Each test signs in, either
 * through Trainee.signUp or as a guest through a raw HTTP call, chooses the starting main tab
 * through a shared preference before MainActivity_ is built, and then waits for the server-fed
 * lists. Rows are found by the text they show rather than by position, so the checks hold whatever
 * order the server returns. The row and tools helpers are package-visible so other tests in this
 * package can reuse them.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.training.activity.CourseCategoryActivity_;
import com.quadavan.hiyd.training.activity.CourseListActivity_;
import com.quadavan.hiyd.training.activity.PhysicalFitnessActivity_;
import com.quadavan.hiyd.training.activity.RunActivity_;
import com.quadavan.hiyd.training.activity.SearchActivity_;
import com.quadavan.hiyd.training.activity.TrainingToolsActivity_;
import com.quadavan.hiyd.training.activity.TrainingToolsFragment;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** The course catalogue, search and the tools tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /** The row of the list showing the text. */
    static View row(RecyclerView list, String text) {
        // The list is laid out through Trainee.layout before scanning, because rows are read from
        // the child views and the list may not have laid any out yet; returns null when no row
        // shows the text.
        Trainee.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) if (Trainee.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** For a guest the home tab asks for the not-registered page, which has no courses of the user. */
    @Test
    public void guestHomeHasNoCourses() throws Exception {
        // Clearing the server first leaves no earlier user or course state behind that could show
        // up on the guest's home.
        Backend.reset();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.API + "/auth/guest.do").openConnection();
        // Enabling output makes the connection send a POST with the form body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("mobileSign=t".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply;
        try (InputStream in = c.getInputStream()) {
            reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The guest reply's data is mapped into a UserResponse and signed in through
        // AuthApi.login, the same path a login takes, so the home tab sees a guest session.
        AuthApi.login(JSON.toJavaObject(reply.getJSONObject("data"), UserResponse.class));
        // MAIN_TAB is read when MainActivity_ starts, so it must be stored before building the
        // activity to open on the training tab.
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_training);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Polled because the home fragment is created after setup returns; home() yields null
        // until then.
        Session.waitFor(() -> HomeJobsTest.home(main) != null);
        RecyclerView list = HomeJobsTest.home(main).getView().findViewById(R.id.recyclerView);
        // the plan booking entry and the custom course entry, nothing else
        Session.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(11, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(1));
    }

    /** A category of the catalogue opens the list of its courses. */
    @Test
    public void categoryListsItsCourses() throws Exception {
        Trainee.signUp();
        CourseCategoryActivity_ categories = Robolectric.buildActivity(CourseCategoryActivity_.class).setup().get();
        RecyclerView list = categories.findViewById(R.id.recyclerView);
        Session.waitFor(() -> row(list, "增肌塑形") != null);
        // The hot-recommendation row has no courses of its own in this check; it is only required
        // to show its name.
        assertTrue("the hot row shows its name", row(list, "热门推荐") != null);
        row(list, "增肌塑形").performClick();

        CourseListActivity_ courses = Trainee.next(categories, CourseListActivity_.class);
        RecyclerView courseList = courses.findViewById(R.id.recyclerView);
        Session.waitFor(() -> row(courseList, "腹肌撕裂者") != null);
        assertTrue(row(courseList, "俯卧撑进阶") != null);
        // A course of another category must not appear, proving the list is filtered by the
        // clicked category.
        assertEquals(null, row(courseList, "新手燃脂入门"));
    }

    /** A keyword searched lists the matching courses. */
    @Test
    public void searchFindsCourses() throws Exception {
        Trainee.signUp();
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        TextView box = search.findViewById(R.id.search);
        box.setText("腹");
        // Fires the keyboard's search action on the box, the same path as pressing search on the
        // soft keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        Session.waitFor(() -> row(results, "腹肌撕裂者") != null);
        // A course not matching the keyword must be absent from the results.
        assertEquals(null, row(results, "全身拉伸"));
    }

    /** The tools tab lists the built-in and the server's tools; the fitness test tile opens the test of the server. */
    @Test
    public void toolsTabOpensTheFitnessTest() throws Exception {
        Trainee.signUp();
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_tools);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The tools fragment exists only once MainActivity_ has attached it and its view is
        // created, so it is polled.
        Session.waitFor(() -> tools(main) != null);
        RecyclerView list = tools(main).getView().findViewById(R.id.recyclerView);
        // "身体数据" comes from the server, so waiting for it means the server's tools have been
        // merged into the list.
        Session.waitFor(() -> row(list, "身体数据") != null);
        row(list, "体适能测试").performClick();
        // peek waits without consuming, so the following getNextStartedActivity still gets the
        // same intent.
        Session.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhysicalFitnessActivity_.class.getName(), intent.getComponent().getClassName());
        // Defaulting to 0 makes a missing cid extra fail the check instead of passing silently.
        assertEquals(1, intent.getLongExtra("cid", 0));
    }

    /** From home tab 1: all the tools open as on the tools tab, a built-in tile its screen, a server tool its page. */
    @Test
    public void allToolsOpenAsOnTheTab() throws Exception {
        Trainee.signUp();
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_training);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> HomeJobsTest.home(main) != null);
        HomeJobsTest.home(main).getView().findViewById(R.id.alltools).performClick();
        TrainingToolsActivity_ all = Trainee.next(main, TrainingToolsActivity_.class);
        RecyclerView list = all.findViewById(R.id.recyclerView);
        Session.waitFor(() -> row(list, "身体数据") != null);
        row(list, "开始跑步").performClick();
        // The built-in running tile starts RunActivity_ directly, with no page in between.
        assertEquals(RunActivity_.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        row(list, "身体数据").performClick();
        Intent web = shadowOf(all).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        // The server tool opens a WebActivity_ whose url extra is exactly the address the server
        // gave for that tool.
        assertEquals("http://fitness.vendor.example/app/healthData", web.getStringExtra("url"));
    }

    /**
     * Returns null while no TrainingToolsFragment has a view, which lets callers poll with
     * Session.waitFor.
     */
    static TrainingToolsFragment tools(MainActivity_ main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof TrainingToolsFragment && f.getView() != null) return (TrainingToolsFragment) f;
        return null;
    }
}
