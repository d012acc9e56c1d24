// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.Map;

/** One sort key of a query: a property, ascending unless descending() is called. */
public abstract class Ordering {
    Ordering() { }

    abstract int compare(Map<String, Object> a, Map<String, Object> b);

    public static SortOrder property(String property) { return new SortOrder(Expression.property(property)); }

    /** Ordering by an expression. */
    public static final class SortOrder extends Ordering {
        private final Expression expression;
        private boolean ascending = true; // until descending() is called

        SortOrder(Expression expression) { this.expression = expression; }

        public Ordering descending() { ascending = false; return this; }

        @Override
        int compare(Map<String, Object> a, Map<String, Object> b) {
            int c = Collation.compare(expression.evaluate(a), expression.evaluate(b));
            return ascending ? c : -c;
        }
    }
}
