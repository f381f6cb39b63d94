/*
 * Checks how TrainingReport and FinishRequest turn repetition counts and milliseconds into whole
 * seconds and calories, at a fixed user weight of 60 kg, and which arguments end up in the workout
 * summary.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.FinishRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The figures a finished workout reports: calories by weight, difficulty and time; seconds rounded once. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFiguresTest {

    /**
     * Makes a report for an exercise whose id, name and difficulty all come from the difficulty
     * argument, so each difficulty stands for a distinct exercise.
     */
    static TrainingReport report(int difficulty, int count, long millis) {
        Exercise e = new Exercise();
        e.id = difficulty;
        e.name = "e" + difficulty;
        e.difficulty = difficulty;
        return new TrainingReport(e, count, millis);
    }

    @Test
    public void workoutAddsItsExercises() {
        // The app-wide static weight is set first, since the calorie figures depend on it.
        HiApplication.USER_WEIGHT = 60f;
        ArrayList<TrainingReport> reports = new ArrayList<>();
        // 60 kg x 2 x 1 min = 2 kcal; 60 kg x 1 x 30.5 s = 0.508 kcal
        reports.add(report(2, 10, 60000));
        reports.add(report(1, 8, 30500));
        // 30500 ms is kept in the report as 30 whole seconds.
        assertEquals(30, reports.get(1).costTime);
        FinishRequest request = FinishRequest.createFinishRequest(7, 2, 90500, reports, 5);
        // The exercises' 2 and 0.508 kcal come out as a workout total of 3.
        assertEquals(3, request.workout.calorie);
        // The workout time comes from the 90500 ms argument, not from the reports' 60 + 30 s: 90.5
        // s is reported as 91.
        assertEquals(91, request.workout.costTime);
        assertEquals(3, request.workout.day);
        assertEquals(2, request.workout.actionGroup);
        assertEquals(5, request.joinId);
    }
}
