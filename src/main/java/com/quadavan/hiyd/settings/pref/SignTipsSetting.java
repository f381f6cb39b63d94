/*
 * Declares the preferences of the gold shop's daily sign-in reminder: whether it is on, the month
 * its prompt was last answered, and a marker of today's sign-in. Each reads as false or 0 until
 * stored.
 */
package com.quadavan.hiyd.settings.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The daily sign-in reminder of the gold shop.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SignTipsSetting {
    /**
     * Off by default, so the reminder stays off until it is turned on.
     */
    @DefaultBoolean(false)
    boolean isOpen();

    /**
     * The month (1 to 12) the reminder prompt was last answered in.
     */
    @DefaultInt(0)
    int lastSettingTipsMonth();

    /**
     * The user id shifted by the day of month + 8, stored when that user signed in that day.
     */
    @DefaultLong(0)
    long todayUserSign();
}
