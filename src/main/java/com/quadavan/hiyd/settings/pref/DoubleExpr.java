/*
 * Declares the single int preference status of the double-gold card, which reads as 0 until a
 * value is stored.
 */
package com.quadavan.hiyd.settings.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The double-gold card: 0 none, 1 granted (tomorrow's reminder pending), 2 its reminder shown.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface DoubleExpr {
    @DefaultInt(0)
    int status();
}
