package com.obvara.android.obvara.util.reflection;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;

/**
 * Reads bean properties by name.
 */
public class ReflectionUtils {

    /**
     * Calls the public getter of the property, "getName" for "name". Returns null, after
     * logging, when there is no such getter or it fails.
     */
    public static Object getProperty(Object object, String property) {
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        try {
            return object.getClass().getMethod("get" + suffix).invoke(object);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            return null;
        }
    }
}
