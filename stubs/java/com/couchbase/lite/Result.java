// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/** One row: with SelectResult.all(), { <database name>: <document properties> }. */
public final class Result {
    private final HashMap<String, Object> row;

    Result(HashMap<String, Object> row) { this.row = row; }

    public Map<String, Object> toMap() { return row; }
}
