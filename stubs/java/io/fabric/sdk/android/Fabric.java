// Stand-in for Fabric's io.fabric.sdk.android.Fabric (unserved): keeps the registered kits in memory.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the kits that the application starts with.
 */
public class Fabric {

    private static final Map<Class<?>, Kit> kits = new HashMap<>();

    /**
     * Registers the given kits, replacing any earlier kit of the same class.
     */
    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Fabric.kits.put(kit.getClass(), kit);
        }
    }

    /**
     * Returns the registered kit of the given class.
     *
     * @throws IllegalStateException when {@link #with} registered none
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        Kit kit = kits.get(type);
        if (kit == null) {
            throw new IllegalStateException("Fabric.with must register " + type.getSimpleName() + " first");
        }
        return type.cast(kit);
    }
}
