/*
 * Checks that StatefulLayout shows one state at a time. Its own children are the content (state
 * 0), progress hides them, and showEmpty swaps in the empty view the caller supplied, which starts
 * hidden.
 */
package com.quadavan.library.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatefulLayoutTest {

    /** Only one state is visible at a time; the layout's own children are the content, state 0. */
    @Test
    public void statesSwapContentAndCallerEmptyView() {
        StatefulLayout layout = new StatefulLayout(RuntimeEnvironment.getApplication());
        View content = new TextView(layout.getContext());
        layout.addView(content);
        View empty = new TextView(layout.getContext());
        // A caller-supplied empty view stays GONE while the layout shows content.
        layout.setEmptyView(empty);
        assertEquals(0, layout.getState());
        assertEquals(View.GONE, empty.getVisibility());

        // Progress hides the content.
        layout.showProgress();
        assertEquals(View.GONE, content.getVisibility());

        layout.showEmpty();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // Returning to content shows the children again and hides the empty view, and the state
        // reads 0.
        layout.showContent();
        assertEquals(0, layout.getState());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
