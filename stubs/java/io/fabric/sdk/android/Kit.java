// Stand-in for Fabric's io.fabric.sdk.android.Kit (unserved): the type of what Fabric.with registers.
package io.fabric.sdk.android;

/**
 * A module that {@link Fabric#with} registers.
 */
public abstract class Kit {
}
