/*
 * Declares the login preference keys. LoginPrefs_ backs each one with the same key name and a
 * default of empty string, 0 or false.
 */
package com.quadavan.hiyd.personal.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LoginPrefs {
    @DefaultString("")
    String type();

    @DefaultString("")
    String value();

    int guideTrainingVersion();
    int guideHiVersion();

    boolean isRegister();
}
