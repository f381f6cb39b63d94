/*
 * Resolves directories under the app's internal or external files area, creating them on demand.
 * It also measures trees recursively, formats byte counts for display, deletes folder contents and
 * copies streams into files. getFolderSize and delAllFile both walk the tree depth first, and
 * deleteFolderFile builds on delAllFile.
 */
package com.quadavan.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * The app's working directories and plain file operations on them.
 */
public class FileUtils {

    /**
     * A directory under the app's internal files directory, made if missing.
     */
    public static File getFileDir(Context context, String name) {
        return getFileDir(context, name, false);
    }

    /**
     * With external, the directory lies under the app's external files directory (readable by
     * other apps, e.g. for sharing); without external storage it falls back to the internal one.
     */
    public static File getFileDir(Context context, String name, boolean external) {
        // Passing false also yields null here, so the single check below covers both the internal
        // choice and an unavailable external directory.
        File root = external ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir;
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles gives null for a plain file or for a missing or unreadable path. A plain file
        // then counts its own length, and anything else counts 0.
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            // Only file content is summed; directory entries add nothing of their own.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * Bytes as text with two decimals in the largest fitting unit, e.g. 1536 gives "1.50KB".
     */
    public static String getFormatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // The value is divided by 1024 while it still reaches the next unit, stopping at TB. For
        // example, 1536 divides once to 1.5 KB, while 1023 stays in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes print as the whole number with no decimals, e.g. 512 gives 512B.
        if (unit == 0) {
            return size + units[0];
        }
        // Rounding is half up to two places, and toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Deletes everything inside the folder, keeping the folder itself.
     */
    public static void delAllFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // A missing folder, or a path naming a plain file, lists as null, so nothing is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A subdirectory is emptied first because File.delete removes only empty
                // directories.
                delAllFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    /**
     * Deletes the folder's content; the folder itself only with deleteThisPath.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        delAllFile(path);
        if (deleteThisPath) {
            // This runs after delAllFile, so the folder is already empty when it is deleted.
            new File(path).delete();
        }
    }

    /**
     * Copies the stream into path in 8 KB chunks, replacing any existing file. It consumes the
     * caller's stream and closes both streams, even when the copy fails.
     */
    public static void save(String path, InputStream in) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
