// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import android.content.Context;

/** Process-wide set-up: remembers the application context whose files dir holds the databases. */
public final class CouchbaseLite {
    private static volatile Context sContext;

    private CouchbaseLite() { }

    public static void init(Context context) {
        if (context == null) { throw new IllegalArgumentException("context cannot be null"); }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("Need to call CouchbaseLite.init() before using Couchbase Lite");
        }
        return sContext;
    }
}
