// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A document being written; Database.save stores it. */
public final class MutableDocument extends Document {
    public MutableDocument(String id) { super(id != null ? id : UUID.randomUUID().toString(), null); }

    MutableDocument(String id, HashMap<String, Object> data) { super(id, data); }

    /** Replaces all properties with (a copy of) the given ones. */
    public MutableDocument setData(Map<String, Object> data) {
        this.data = data != null ? Json.copyMap(data) : new HashMap<>();
        return this;
    }

    @Override
    public MutableDocument toMutable() { return new MutableDocument(id, Json.copyMap(data)); }
}
