/*
 * Declares a single string key, disable, defaulting to empty; StepToolPrefs_ stores it in its own
 * preference file.
 */
package com.quadavan.hiyd.personal.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface StepToolPrefs {
    @DefaultString("")
    String disable();
}
