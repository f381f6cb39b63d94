package com.quadavan.hiyd.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.diet.activity.DietActivity_;
import com.quadavan.hiyd.diet.activity.DietSuggestActivity_;
import com.quadavan.hiyd.diet.activity.EditBodyInfoForDietActivity_;
import com.quadavan.hiyd.diet.fragment.DietSuggestFragment;
import com.quadavan.hiyd.diet.fragment.ListFragment;
import com.quadavan.hiyd.diet.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The diet jobs D1-D4 through their screens, against the backend replacement. */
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

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** D2 then D1: no meal plan before the body data; entered and calculated, the plan lists the meals. */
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

    /** D1: a meal swapped gets other foods; snacks added make the snack page list both snacks. */
    @Test
    public void swapAMealThenAddSnacks() throws Exception {
        Session session = Session.signUp();
        session.get("/appFood/ysjsq?sex=2&age=28&height=163&weight=55&target=3&factor=1.375");
        DietActivity_ plan = Robolectric.buildActivity(DietActivity_.class).setup().get();
        Session.waitFor(() -> meal(plan, 1) != null && meal(plan, 1).getAdapter().getItemCount() > 0);
        List<String> lunch = rows(meal(plan, 1), R.id.label);

        RecyclerView lunchList = meal(plan, 1);
        lunchList.getChildAt(lunchList.getChildCount() - 1).findViewById(R.id.label).performClick();
        Session.waitFor(() -> !rows(meal(plan, 1), R.id.label).equals(lunch));
        assertEquals(lunch.size(), rows(meal(plan, 1), R.id.label).size());
        assertNotEquals(lunch.get(1), rows(meal(plan, 1), R.id.label).get(1));

        ((RadioButton) ((ViewGroup) plan.findViewById(R.id.tabs)).getChildAt(3)).setChecked(true);
        Session.waitFor(() -> meal(plan, 3) != null && rows(meal(plan, 3), R.id.label).contains("重新加餐"));
        RecyclerView snacks = meal(plan, 3);
        snacks.getChildAt(snacks.getChildCount() - 1).findViewById(R.id.label).performClick();
        Session.waitFor(() -> rows(meal(plan, 3), R.id.label).contains("下午加餐"));
        assertTrue(rows(meal(plan, 3), R.id.label).contains("晚上加餐"));
        assertEquals(3, session.get("/appFood/getFoods").getJSONObject("data").getJSONObject("args").getIntValue("plan"));
    }

    /** D3: the calculation of the body data passed in: the day's calories and nutrients. */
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

    /** D4: a food of the meal plan opened, then its category list paged to its end. */
    @Test
    public void foodDetailThenItsCategoryPagedToTheEnd() throws Exception {
        Session session = Session.signUp();
        session.get("/appFood/ysjsq?sex=1&age=30&height=175&weight=70&target=1&factor=1.2");
        DietActivity_ plan = Robolectric.buildActivity(DietActivity_.class).setup().get();
        Session.waitFor(() -> meal(plan, 0) != null && meal(plan, 0).getAdapter().getItemCount() == 5);
        RecyclerView breakfast = meal(plan, 0);
        String staple = rows(breakfast, R.id.label).get(1);
        breakfast.getChildAt(1).performClick();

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
    /** D2's input check: a value out of range keeps the dialog open with the range; a valid one is taken. */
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
