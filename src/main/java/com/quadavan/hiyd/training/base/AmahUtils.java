/*
 * Stateless static helpers. copyObject round-trips an object through Java serialization in memory,
 * so every object it reaches must be Serializable.
 */
package com.quadavan.hiyd.training.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * Small helpers shared by the lists: an emptiness test and a deep copy through serialization.
 */
public class AmahUtils {

    /**
     * True only for a non-null collection with at least one element; null counts as empty.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /** A deep copy, so a row can change its copy without touching the course data it came from. */
    public static Object copyObject(Serializable source) {
        // Any failure, such as a field that cannot be serialized, is printed, and the original
        // object itself is returned, so the caller then shares it instead of holding a copy.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }
}
