// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

/** Where a database lives: by default the files dir of the context given to CouchbaseLite.init. */
public final class DatabaseConfiguration {
    private final String directory;

    public DatabaseConfiguration() {
        this.directory = CouchbaseLite.getContext().getFilesDir().getAbsolutePath();
    }

    String getDirectory() { return directory; }

    @Override
    public String toString() { return "DatabaseConfiguration{directory=" + directory + "}"; }
}
