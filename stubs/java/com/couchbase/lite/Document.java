// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/** A stored document: its id and a private copy of its properties. */
public class Document {
    final String id;
    HashMap<String, Object> data;

    Document(String id, HashMap<String, Object> data) {
        this.id = id;
        this.data = data != null ? data : new HashMap<>();
    }

    String getId() { return id; }

    /** A fresh copy of the properties (nested maps and lists copied too). */
    public Map<String, Object> toMap() { return Json.copyMap(data); }

    public MutableDocument toMutable() { return new MutableDocument(id, Json.copyMap(data)); }

    @Override
    public String toString() { return "Document{" + id + "}"; }
}
