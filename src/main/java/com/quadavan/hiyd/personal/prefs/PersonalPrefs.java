package com.quadavan.hiyd.personal.prefs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Per-user flags of the personal screens, stored under the file named after the interface.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PersonalPrefs {
    /**
     * 0 once the photo create screen is not to be offered after a workout.
     */
    int photoCreateFlag();
}
