/*
 * Holds one public static InstanceHolder slot, null until code assigns it.
 */
package com.quaravex.nitro.tools;

public final class InstanceHolder {

    public static InstanceHolder instance;

}
