/*
 * Declares the preferences of the daily training reminder, all false or 0 until stored, so a fresh
 * install has the reminder off at 00:00.
 */
package com.quadavan.hiyd.settings.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The daily training reminder: on or off, and its time once the user has chosen one.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface TrainingAlarm {
    @DefaultBoolean(false)
    boolean isOpen();

    /**
     * Whether a time was ever chosen; until then hour and min are not the user's.
     */
    @DefaultBoolean(false)
    boolean isSet();

    /**
     * Only the 24-hour time picker writes this, so it stays within 0 to 23; min stays within 0 to
     * 59.
     */
    @DefaultInt(0)
    int hour();

    @DefaultInt(0)
    int min();
}
