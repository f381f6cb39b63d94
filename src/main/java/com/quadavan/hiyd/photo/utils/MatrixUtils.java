/*
 * Reads Android Matrix values in order to map points and report scale factors.
 */
package com.quadavan.hiyd.photo.utils;

import android.graphics.Matrix;

public class MatrixUtils {
    
    /**
     * Applies only the scale and translate entries, ignoring skew, rotation and perspective, and
     * maps a second point when pts has length 4; for example, scale 2 with translate 10 maps x 5
     * to 20.
     */
    public static void mapPoints(Matrix m, float[] pts) {
        float[] values = new float[9];
        m.getValues(values);

        pts[0] = pts[0] * values[0] + values[2];
        pts[1] = pts[1] * values[4] + values[5];

        if (pts.length == 4) {
            pts[2] = pts[2] * values[0] + values[2];
            pts[3] = pts[3] * values[4] + values[5];
        }
    }

    /** 返回float[0]为X轴缩放值，float[1]为Y轴缩放值 */
    public static float[] getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float[] scale = new float[2];
        // These diagonal entries equal the scale factors only when the matrix has no rotation or
        // skew.
        scale[0] = values[0];
        scale[1] = values[4];
        return scale;
    }

    public static float[] getValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

}
