/*
 * Reports the usable free space of a path's volume; a path that cannot be resolved gives 0.
 */
package com.quadavan.library.util;

import java.io.File;

public class SDCardUtils {

    /**
     * Bytes this app may still write on the file system that holds path.
     */
    public static long getFreeBytes(String path) {
        return new File(path).getUsableSpace();
    }
}
