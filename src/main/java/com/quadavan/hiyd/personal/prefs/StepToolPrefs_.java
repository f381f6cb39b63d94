/*
 * Typed access to the private StepToolPrefs preference file, which holds only the disable string.
 * Reads go through disable(), which yields "" when unset. Writes go through edit(), whose editor
 * chains the same key and stores on apply().
 */
package com.quadavan.hiyd.personal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class StepToolPrefs_ extends SharedPreferencesHelper {
    public StepToolPrefs_(Context context) {
        // The file name must match what earlier runs wrote to, or saved values are no longer
        // found.
        super(context.getSharedPreferences("StepToolPrefs", Context.MODE_PRIVATE));
    }

    public StepToolPrefsEditor_ edit() {
        return new StepToolPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField disable() {
        return stringField("disable", "");
    }

    public static final class StepToolPrefsEditor_ extends EditorHelper<StepToolPrefsEditor_> {
        StepToolPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * The key string must equal the reader's "disable" key, or written values are never read
         * back.
         */
        public StringPrefEditorField<StepToolPrefsEditor_> disable() {
            return stringField("disable");
        }
    }

}
