/*
 * Backs the TrainingAlarm preferences with the private preferences file "TrainingAlarm". The
 * readers return fields with defaults of false or 0. edit() returns a chained editor whose puts
 * take effect together on apply or commit. Callers must check isSet before trusting hour and min,
 * because an unset time reads as 0 and 0, the same as a chosen midnight.
 */
package com.quadavan.hiyd.settings.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TrainingAlarm_ extends SharedPreferencesHelper {
    public TrainingAlarm_(Context context) {
        super(context.getSharedPreferences("TrainingAlarm", Context.MODE_PRIVATE));
    }

    public TrainingAlarmEditor_ edit() {
        return new TrainingAlarmEditor_(getSharedPreferences());
    }

    public BooleanPrefField isOpen() {
        return booleanField("isOpen", false);
    }

    public BooleanPrefField isSet() {
        // With the default false, a missing key means no time was chosen, and callers fall back to
        // another time.
        return booleanField("isSet", false);
    }

    public IntPrefField hour() {
        return intField("hour", 0);
    }

    public IntPrefField min() {
        return intField("min", 0);
    }

    public static final class TrainingAlarmEditor_ extends EditorHelper<TrainingAlarmEditor_> {
        TrainingAlarmEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<TrainingAlarmEditor_> isOpen() {
            return booleanField("isOpen");
        }

        public BooleanPrefEditorField<TrainingAlarmEditor_> isSet() {
            return booleanField("isSet");
        }

        /**
         * Hour and minute are separate keys. Writing both in one editor chain, as the save button
         * does, stores them in a single apply so they never mix two saves.
         */
        public IntPrefEditorField<TrainingAlarmEditor_> hour() {
            return intField("hour");
        }

        public IntPrefEditorField<TrainingAlarmEditor_> min() {
            return intField("min");
        }
    }
}
