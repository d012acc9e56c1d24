// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** The rows of one execution; next() and the iterator share one cursor. */
public final class ResultSet implements Iterable<Result> {
    private final List<Result> results;
    private int position;

    ResultSet(List<Result> results) { this.results = results; }

    /** The next row, or null after the last. */
    public Result next() { return position < results.size() ? results.get(position++) : null; }

    @Override
    public Iterator<Result> iterator() {
        return new Iterator<Result>() {
            @Override
            public boolean hasNext() { return position < results.size(); }

            @Override
            public Result next() {
                if (!hasNext()) { throw new NoSuchElementException(); }
                return results.get(position++);
            }
        };
    }
}
