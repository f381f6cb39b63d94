package com.quadavan.hiyd.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.activity.WebActivity_;
import com.quadavan.hiyd.diet.activity.DietActivity_;
import com.quadavan.hiyd.diet.activity.DietSuggestActivity_;
import com.quadavan.hiyd.diet.activity.EditBodyInfoForDietActivity_;
import com.quadavan.hiyd.diet.fragment.DietSuggestFragment;
import com.quadavan.hiyd.diet.fragment.ListFragment;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.training.activity.TrainingToolsFragment;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The diet screens through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DietJobsTest {

    /** The texts of a list's rows, laid out in a tall window. */
    private static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The meal page of the given type (0 breakfast ... 3 snacks). */
    private static RecyclerView meal(FragmentActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /** The tools tab (健身工具) of the home screen, the tile of that name tapped: the screen it starts. */
    private static Intent fromTools(String tile) throws Exception {
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_tools);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecyclerView[] tools = new RecyclerView[1];
        Session.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TrainingToolsFragment && f.getView() != null) tools[0] = f.getView().findViewById(R.id.recyclerView);
            }
            // the meal plan's tile leads to the plan once the home tab has heard that the user has one
            return tools[0] != null && rows(tools[0], R.id.title).contains(tile) && (HiApplication.isHasFoodRecommend == 1 || !tile.equals("饭餐推荐"));
        });
        tools[0].getChildAt(rows(tools[0], R.id.title).indexOf(tile)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The meal plan opened from its tile, the first visit's suggestion tapped away, the meal's tab tapped. */
    private static DietActivity_ mealPlan(int type) throws Exception {
        DietActivity_ plan = Robolectric.buildActivity(DietActivity_.class, fromTools("饭餐推荐")).setup().get();
        Session.waitFor(() -> plan.getSupportFragmentManager().findFragmentById(R.id.containerForDialog) != null);
        tap(plan, plan.findViewById(R.id.containerForDialog));
        Session.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return plan.getSupportFragmentManager().findFragmentById(R.id.containerForDialog) == null;
        });
        tap(plan, ((ViewGroup) plan.findViewById(R.id.tabs)).getChildAt(type));
        Session.waitFor(() -> meal(plan, type) != null && Session.texts(meal(plan, type), R.id.label).size() > 1);
        return plan;
    }

    /** A finger's tap on the middle of the view, through the window as the screen hands it on. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page of a web address, as a web view gets it. */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The meal plan opened before the body data, the data then entered from its settings: the banner's dots take in every page. */
    @Test
    public void bannerDotsFollowThePagesAfterTheBodyData() throws Exception {
        Session session = Session.signUp();
        DietActivity_ diet = Robolectric.buildActivity(DietActivity_.class).setup().get();
        Session.waitFor(() -> diet.getSupportFragmentManager().findFragmentById(R.id.containerForDialog) != null);
        View dots = diet.findViewById(R.id.indicator);
        diet.onMenuItemClick(((androidx.appcompat.widget.Toolbar) diet.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        Intent settings = shadowOf(diet).getNextStartedActivityForResult().intent;
        // the body data the settings screens calculate and store
        session.get("/appFood/ysjsq?sex=1&age=25&height=170&weight=60&target=2&factor=1.55");
        shadowOf(diet).receiveResult(settings, Activity.RESULT_OK, null);
        // a page a nutrient: four dots as wide as the bar is high, 5 sp apart
        int wide = dots.getHeight() / 2 * 2 * 4 + 3 * (int) (dots.getResources().getDisplayMetrics().scaledDensity * 5);
        Session.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return dots.getWidth() == wide;
        });
    }

    /** No meal plan before the body data; entered and calculated, the plan lists the meals. */
    @Test
    public void mealPlanComesOnlyAfterTheBodyData() throws Exception {
        Session.signUp();
        DietActivity_ empty = Robolectric.buildActivity(DietActivity_.class).setup().get();
        // the first visit's suggestion overlay comes once the meal plan request has ended
        Session.waitFor(() -> {
            for (Fragment f : empty.getSupportFragmentManager().getFragments()) if (f instanceof DietSuggestFragment) return true;
            return false;
        });
        assertEquals(0, meal(empty, 0).getAdapter().getItemCount());

        EditBodyInfoForDietActivity_ body = Robolectric.buildActivity(EditBodyInfoForDietActivity_.class).setup().get();
        TextView age = body.findViewById(R.id.ageTextView);
        Session.waitFor(() -> body.findViewById(R.id.submitButton).isEnabled());
        assertEquals("25岁", age.getText().toString());
        body.findViewById(R.id.reducedTextView).performClick();
        body.findViewById(R.id.sportTextView).performClick();
        body.findViewById(R.id.submitButton).performClick();

        DietSuggestActivity_ suggest = next(body, DietSuggestActivity_.class);
        ViewGroup details = suggest.findViewById(R.id.detailLayout);
        Session.waitFor(() -> details.getChildCount() == 4);
        assertTrue(((TextView) details.getChildAt(0)).getText().toString().startsWith("热量"));
        suggest.findViewById(R.id.submitButton).performClick();

        DietActivity_ plan = next(suggest, DietActivity_.class);
        Session.waitFor(() -> meal(plan, 0) != null && meal(plan, 0).getAdapter().getItemCount() == 5);
        List<String> breakfast = rows(meal(plan, 0), R.id.label);
        assertEquals("早餐", breakfast.get(0));
        assertEquals("换一批", breakfast.get(breakfast.size() - 1));
    }

    /** From the tools tab: a meal swapped gets other foods; snacks added make the snack page list both snacks. */
    @Test
    public void swapAMealThenAddSnacks() throws Exception {
        Session session = Session.signUp();
        session.get("/appFood/ysjsq?sex=2&age=28&height=163&weight=55&target=3&factor=1.375");
        DietActivity_ plan = mealPlan(1);
        RecyclerView lunchList = meal(plan, 1);
        List<String> lunch = Session.texts(lunchList, R.id.label);
        assertEquals("午餐", lunch.get(0));

        lunchList.scrollToPosition(lunchList.getAdapter().getItemCount() - 1);
        Session.waitFor(() -> Session.texts(lunchList, R.id.label).contains("换一批"));
        tap(plan, lunchList.getChildAt(lunchList.getChildCount() - 1).findViewById(R.id.label));
        lunchList.scrollToPosition(0);
        // back at the top: the same meal with another food
        Session.waitFor(() -> {
            List<String> now = Session.texts(lunchList, R.id.label);
            return now.size() > 1 && now.get(0).equals("午餐") && !now.get(1).equals(lunch.get(1));
        });

        tap(plan, ((ViewGroup) plan.findViewById(R.id.tabs)).getChildAt(3));
        Session.waitFor(() -> meal(plan, 3) != null && Session.texts(meal(plan, 3), R.id.label).contains("重新加餐"));
        RecyclerView snacks = meal(plan, 3);
        tap(plan, snacks.getChildAt(snacks.getChildCount() - 1).findViewById(R.id.label));
        Session.waitFor(() -> rows(meal(plan, 3), R.id.label).contains("下午加餐"));
        assertTrue(rows(meal(plan, 3), R.id.label).contains("晚上加餐"));
        assertEquals(3, session.get("/appFood/getFoods").getJSONObject("data").getJSONObject("args").getIntValue("plan"));
    }

    /** The calculation of the body data passed in: the day's calories and nutrients. */
    @Test
    public void calculationFollowsTheBodyData() throws Exception {
        Session.signUp();
        UserInfo info = new UserInfo();
        info.sex = 1;
        info.age = 30;
        info.height = 175;
        info.weight = 70;
        Intent intent = DietSuggestActivity_.intent(RuntimeEnvironment.getApplication()).userInfo(info).target(2).factor(1.375f).get();
        DietSuggestActivity_ suggest = Robolectric.buildActivity(DietSuggestActivity_.class, intent).setup().get();
        ViewGroup details = suggest.findViewById(R.id.detailLayout);
        Session.waitFor(() -> details.getChildCount() == 4);
        // 10*70 + 6.25*175 - 5*30 + 5 = 1648.75 at rest, x1.375 active, x0.8 to lose fat
        assertTrue(((TextView) details.getChildAt(0)).getText().toString().endsWith("1814千卡"));
        assertTrue(((TextView) details.getChildAt(1)).getText().toString().endsWith("126g"));
    }

    /** A food of the meal plan (from the tools tab) opened, then its category list paged to its end. */
    @Test
    public void foodDetailThenItsCategoryPagedToTheEnd() throws Exception {
        Session session = Session.signUp();
        session.get("/appFood/ysjsq?sex=1&age=30&height=175&weight=70&target=1&factor=1.2");
        DietActivity_ plan = mealPlan(0);
        RecyclerView breakfast = meal(plan, 0);
        String staple = Session.texts(breakfast, R.id.label).get(1);
        tap(plan, breakfast.getChildAt(1));

        PageActivity_ detail = next(plan, PageActivity_.class);
        TextView name = detail.findViewById(R.id.name);
        Session.waitFor(() -> staple.contentEquals(name.getText()));
        TextView category = detail.findViewById(R.id.more_category);
        assertEquals("谷薯主食", category.getText().toString());

        category.performClick();
        PageActivity_ page = next(detail, PageActivity_.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 150);
        list.scrollBy(0, 100000);
        Session.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // at the end: no more pages are asked for
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        Thread.sleep(300);
        Session.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertTrue(rows(list, R.id.name).contains("山药"));
    }

    /** From the tools tab: the food library tile opens the food library page, whose rows lead to the foods. */
    @Test
    public void foodLibraryTileListsTheFoods() throws Exception {
        Session.signUp();
        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, fromTools("食物库")).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        String library = read(url);
        assertTrue(library.contains("谷薯主食"));
        Matcher row = Pattern.compile("<a href=\"([^\"]+)\">米饭").matcher(library);
        assertTrue(library, row.find());
        String rice = read(new URL(new URL(url), row.group(1)).toString());
        assertTrue(rice, rice.contains("<title>米饭</title>") && rice.contains("116千卡"));
    }

    /** The body data's input check: a value out of range keeps the dialog open with the range; a valid one is taken. */
    @Test
    public void bodyDataOutOfRangeIsRefused() throws Exception {
        Session.signUp();
        EditBodyInfoForDietActivity_ body = Robolectric.buildActivity(EditBodyInfoForDietActivity_.class).setup().get();
        Session.waitFor(() -> body.findViewById(R.id.submitButton).isEnabled());
        TextView age = body.findViewById(R.id.ageTextView);
        age.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText value = dialog.findViewById(R.id.val);

        value.setText("151");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("只能输入 1-150 岁", ((TextView) dialog.findViewById(R.id.error)).getText().toString());
        assertEquals("25岁", age.getText().toString());

        value.setText("150");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("150岁", age.getText().toString());
    }
}
