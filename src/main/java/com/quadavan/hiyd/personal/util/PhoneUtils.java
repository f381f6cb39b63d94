/*
 * Display helper that hides the middle digits of a phone number, keeping the first three and the
 * last four.
 */
package com.quadavan.hiyd.personal.util;

import android.text.TextUtils;

/**
 * Phone number display helpers.
 */
public class PhoneUtils {

    /**
     * Masks the middle of a mobile number, e.g. "13812345678" shows as "138****5678". Numbers too
     * short to have a middle are shown as they are.
     */
    public static CharSequence hide(String mobile) {
        if (TextUtils.isEmpty(mobile) || mobile.length() < 8) {
            return mobile;
        }
        // Every character from index 3 up to the last four becomes a star, so length 8 gives one
        // star and length 11 gives four.
        int end = mobile.length() - 4;
        StringBuilder builder = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < end; i++) {
            builder.append('*');
        }
        return builder.append(mobile.substring(end));
    }
}
