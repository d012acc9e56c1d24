/*
 * Declares static native entry points into the core library for version and build strings and for
 * process environment variables; the class cannot be instantiated.
 */
package com.couchbase.lite.internal.core;

public final class C4 {
    private C4() {}

    // ---------------------
    // public native methods
    // ---------------------
    public static native String getVersion();

    public static native String getBuildInfo();

    public static native void setenv(String name, String value, int overwrite);

    public static native String getenv(String name);
}
