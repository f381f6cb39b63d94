/*
 * Index helpers over an ordered list of ExerciseGroup entries, in which only entries of type 1
 * count as exercise groups and entries of other types sit between them. Each method scans forward
 * or backward from an index or matches by id. Any exception is caught and printed, and the method
 * returns a fallback (null, 0 or the last index), so callers must tell a fallback apart from a
 * real match.
 */
package com.quadavan.hiyd.training.framework;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

import java.util.ArrayList;

public class ExerciseGroupUtils {

    /**
     * Returns the first type-1 entry after index. With no match it returns the last entry scanned
     * even though its type is not 1, and null when index+1 is past the end; for example, types
     * [1,2,1] from index 0 give element 2, and from index 2 give null.
     */
    public static ExerciseGroup getNextExerciseGroup(ArrayList<ExerciseGroup> data, int index) {
        ExerciseGroup exerciseGroup = null;
        try {
            if (data != null) {
                for (int i = (index + 1); i < data.size(); i++) {
                    exerciseGroup = data.get(i);
                    if (exerciseGroup.type == 1) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exerciseGroup;
    }

    /**
     * Returns the first type-1 index after index; with no match it returns data.size()-1 (types
     * [1,2] from index 0 give 1), and 0 for null data.
     */
    public static int getNextExerciseGroupIndex(ArrayList<ExerciseGroup> data, int index) {
        try {
            if (data != null) {
                for (int i = (index + 1); i < data.size(); i++) {
                    if (data.get(i).type == 1) {
                        return i;
                    }
                }
                return data.size() - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Scans backward for the nearest type-1 index before index; it returns 0 when none is found,
     * which looks the same as a match at position 0.
     */
    public static int getPreviousExerciseGroupIndex(ArrayList<ExerciseGroup> data, int index) {
        try {
            if (data != null) {
                for (int i = (index -1); i >= 0; i--) {
                    if (data.get(i).type == 1) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches by id with equals, so a null id on a scanned entry or a null currentExerciseGroup
     * lands in the catch and returns 0, the same as no match.
     */
    public static int getCurrentExerciseGroupIndex(ArrayList<ExerciseGroup> data, ExerciseGroup currentExerciseGroup) {
        try {
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id.equals(currentExerciseGroup.id)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static ExerciseGroup getCurrentExerciseGroup(ArrayList<ExerciseGroup> data, int index) {
        ExerciseGroup exerciseGroup = null;
        try {
            if (data != null) {
                // Clamps the index into range: -3 gives element 0, and with size 5 an index of 9
                // gives element 4. An empty list throws, and the fallback get(-1) throws too, so
                // the result stays null.
                exerciseGroup = data.get(index < 0 ? 0 : index >= data.size() ? (data.size() - 1) : index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (data != null) {
                    exerciseGroup = data.get(data.size() - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return exerciseGroup;
    }

    /**
     * Counts the type-1 entries in the whole list, ignoring entries of other types.
     */
    public static int getExerciseGroupSize(ArrayList<ExerciseGroup> data) {
        int size = 0;
        try {
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    ExerciseGroup exerciseGroup = data.get(i);
                    if (exerciseGroup.type == 1) {
                        size++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Counts the type-1 entries strictly after index; for example, types [1,2,1,1] from index 1
     * give 2.
     */
    public static int getExerciseGroupResidueSize(ArrayList<ExerciseGroup> data, int index) {
        int count = 0;
        try {
            if (data != null) {
                for (int i = (index + 1); i < data.size(); i++) {
                    ExerciseGroup exerciseGroupChild = data.get(i);
                    if (exerciseGroupChild.type == 1) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
