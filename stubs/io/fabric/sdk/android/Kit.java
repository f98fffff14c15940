/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not served): a component started by Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * This stub declares none of the real Kit's abstract methods, such as getVersion and
 * getIdentifier.
 */
public abstract class Kit {
}
