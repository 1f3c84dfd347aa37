/*
 * Plain stand-in (not served) for Fabric's Kit, the base type of the kits handed to Fabric.with.
 * It does nothing.
 */
package io.fabric.sdk.android;

/**
 * Declares nothing here, unlike Fabric's abstract Kit.
 */
public abstract class Kit {
}
