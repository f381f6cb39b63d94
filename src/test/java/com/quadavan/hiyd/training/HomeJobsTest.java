/*
 * Drives the main screen on its training tab for a freshly signed-up trainee. It checks that a
 * course joined through the API shows in the home fragment's list with the level text, and that
 * confirming the long-press dialog on that row leaves the server with no joined course. The static
 * home lookup is also used by PlanJobsTest. Every check polls through Session.waitFor because the
 * list and texts fill in asynchronously.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.fragment.SummarizeFragment;
import com.quadavan.library.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The bodyweight home, tab 1 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Returns the first SummarizeFragment whose view exists, or null while none has one, so
     * callers poll it until it is non-null; a fragment without a view is skipped so that
     * getView().findViewById cannot be reached on null.
     */
    static SummarizeFragment home(MainActivity_ main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof SummarizeFragment && f.getView() != null) return (SummarizeFragment) f;
        return null;
    }

    /** The joined course shows on the home tab with the level; a long press quits it on the server. */
    @Test
    public void joinedCourseShowsAndLongPressQuitsIt() throws Exception {
        Trainee trainee = Trainee.signUp();
        trainee.api("/course/join.do", "cid=2");
        // Stored before the activity is built so that MainActivity_ opens on the training tab and
        // creates the home fragment.
        SharedPrefUtils.put("MAIN_TAB", R.id.tab_training);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Session.waitFor(() -> home(main) != null);
        SummarizeFragment home = home(main);
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        Session.waitFor(() -> Trainee.texts(Trainee.layout(list)).contains("腹肌撕裂者"));
        TextView level = home.getView().findViewById(R.id.level_desc);
        Session.waitFor(() -> level.getText().toString().equals("累计0千卡"));

        // the course row is the one right after the "my training" title
        int row = -1;
        // Scans only the children currently laid out, and the last one whose texts hold the course
        // name is kept.
        for (int i = 0; i < list.getChildCount(); i++) if (Trainee.texts(list.getChildAt(i)).contains("腹肌撕裂者")) row = i;
        list.getChildAt(row).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the joined-course list until it is empty; a failing request counts as not yet done
        // instead of ending the wait.
        Session.waitFor(() -> {
            try {
                return trainee.data("/course/joining.do").getJSONArray("list").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }
}
