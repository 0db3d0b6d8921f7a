/*
 * Holds the permission name strings as constants, one per permission, for use in code.
 */
package com.obvara.android.obvara;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvara.android.obvara.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obvara.android.obvara.beta.permission.MAPS_RECEIVE";
    }
}
