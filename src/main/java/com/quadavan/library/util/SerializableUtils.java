/*
 * Stores and restores single objects with Java object streams. The Context overloads resolve a
 * name inside the internal files directory and delegate to the File overloads. Writing replaces
 * the whole file. Failures in either direction are printed and swallowed, and both directions
 * close their stream through one quiet helper.
 */
package com.quadavan.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of one object per file: by name in the app's files directory, or to a given
 * file. A missing or unreadable file loads as null.
 */
public class SerializableUtils {

    public static void output(Context context, String name, Object object) {
        output(new File(context.getFilesDir(), name), object);
    }

    public static <T> T load(Context context, String name, Class<T> clazz) {
        return load(new File(context.getFilesDir(), name), clazz);
    }

    public static void output(File file, Object object) {
        ObjectOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // Parent directories are made first so that a nested name such as a/b can be
                // written.
                dir.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The object and everything it references must be Serializable; otherwise the
            // exception is only printed and the file is left incomplete.
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static <T> T load(File file, Class<T> clazz) {
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // clazz.cast throws ClassCastException for an object of another type, which the catch
            // turns into null like any other read failure.
            return clazz.cast(in.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Errors on close are ignored, since the read or write has already succeeded or failed by
     * then.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
