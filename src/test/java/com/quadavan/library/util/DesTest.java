/*
 * Checks that Des.encode is deterministic: the same input gives the same text, a one-digit change
 * gives different text, and the output never equals the input.
 */
package com.quadavan.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DesTest {

    /** The server compares the cipher text as it is, so it must not vary between calls. */
    @Test
    public void sameInputSameText_otherInputOtherText() throws Exception {
        String first = Des.encode("13800138000");
        assertEquals(first, Des.encode("13800138000"));
        assertNotEquals(first, Des.encode("13800138001"));
        // The cipher text must differ from the plain input, or nothing was encoded.
        assertNotEquals("13800138000", first);
    }
}
