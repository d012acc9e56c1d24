// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** N1QL ordering of values: missing < null < booleans < numbers < strings < arrays < dictionaries. */
final class Collation {
    private Collation() { }

    static int rank(Object v) {
        if (v == Expression.MISSING) { return 0; }
        if (v == null) { return 1; }
        if (v instanceof Boolean) { return 2; }
        if (v instanceof Number) { return 3; }
        if (v instanceof String) { return 4; }
        if (v instanceof List) { return 5; }
        if (v instanceof Map) { return 6; }
        return 4; // anything else compares as its text
    }

    static int compareNumbers(Number a, Number b) {
        boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
        return integral ? Long.compare(a.longValue(), b.longValue()) : Double.compare(a.doubleValue(), b.doubleValue());
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) { return Integer.compare(ra, rb); }
        switch (ra) {
            case 0: case 1: return 0;
            case 2: return Boolean.compare((Boolean) a, (Boolean) b);
            case 3: return compareNumbers((Number) a, (Number) b);
            case 5: {
                Iterator<Object> ia = ((List<Object>) a).iterator();
                Iterator<Object> ib = ((List<Object>) b).iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    int c = compare(ia.next(), ib.next());
                    if (c != 0) { return c; }
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            case 6: return compare(new TreeMap<>((Map<String, Object>) a).toString(), new TreeMap<>((Map<String, Object>) b).toString());
            default: return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
