/*
 * Validates mobile numbers against one precompiled pattern, rejecting null or empty input before
 * matching.
 */
package com.quadavan.library.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits, starting with 1 and a second digit from 3 to 9.
     */
    public static boolean isMobileValid(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }
}
