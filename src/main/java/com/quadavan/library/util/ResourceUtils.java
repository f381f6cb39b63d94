/*
 * Looks up resource ids by name in the application's own package through Resources.getIdentifier,
 * with one public method per resource type.
 */
package com.quadavan.library.util;

import com.quadavan.library.BaseApplication;

/**
 * Resource ids of the app looked up by name; 0 when there is none.
 */
public class ResourceUtils {

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getMipmap(String name) {
        return getIdentifier(name, "mipmap");
    }

    private static int getIdentifier(String name, String type) {
        return BaseApplication.app.getResources().getIdentifier(name, type, BaseApplication.app.getPackageName());
    }
}
