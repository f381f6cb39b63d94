/*
 * SharedPreferences wrapper for the file "PersonalPrefs". photoCreateFlag reads the int stored
 * under the key "photoCreateFlag", and edit returns an editor whose photoCreateFlag writes to the
 * same key.
 */
package com.quadavan.hiyd.personal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class PersonalPrefs_ extends SharedPreferencesHelper {
    public PersonalPrefs_(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        super(context.getSharedPreferences("PersonalPrefs", Context.MODE_PRIVATE));
    }

    public PersonalPrefsEditor_ edit() {
        return new PersonalPrefsEditor_(getSharedPreferences());
    }

    public IntPrefField photoCreateFlag() {
        // A key that was never written reads as 0.
        return intField("photoCreateFlag", 0);
    }

    public static final class PersonalPrefsEditor_ extends EditorHelper<PersonalPrefsEditor_> {
        PersonalPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<PersonalPrefsEditor_> photoCreateFlag() {
            return intField("photoCreateFlag");
        }
    }

}
